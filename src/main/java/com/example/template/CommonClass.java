/*
 * Implements the mod's shared gameplay. Stones held in one hand change the item in the other hand,
 * and the forging table runs the same stone handlers on a copy. Identified dungeon stones schedule
 * a delayed teleport into a dungeon dimension, where a template structure is placed, stocked with
 * loot and later filled with mobs. init loads config, registers content and the /puyu team
 * commands, and adds event listeners that send clicks, respawns, ticks and entity spawns into
 * these static methods. Item progress lives in each stack's tag, mainly EmeraldUpgradeLevel and
 * UpgradeLucky. Dungeon runs share static maps keyed by player UUID, which
 * tickPendingDungeonTeleport drains when it is called for a player.
 */
package com.example.template;

import com.example.template.armor.ArmorLevelingHandler;
import com.example.template.block.entity.ForgingTableBlockEntity;
import com.example.template.config.ModConfig;
import com.example.template.extension.PlayerExtension;
import com.example.template.item.DungeonAffix;
import com.example.template.item.DungeonRefiningHandler;
import com.example.template.item.ItemTypeUtils;
import com.example.template.monster.MonsterLevelHandler;
import com.example.template.network.NetworkHandler;
import com.example.template.refining.RefiningHandler;
import com.example.template.smashing.SmashingHandler;
import com.example.template.talent.TalentAttributeHandler;
import com.example.template.talent.TalentData;
import com.example.template.talent.TalentEventHandler;
import com.example.template.talent.TalentType;
import com.example.template.team.TeamManager;
import com.example.template.tool.ToolLevelingHandler;
import com.example.template.weapon.WeaponLevelingHandler;
import com.google.common.collect.Multimap;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.LootEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.Vec3;

public class CommonClass {

    /**
     * Resource locations in this class write the "puyu" namespace as a literal instead of using
     * this constant, so changing the value here does not move the dungeon keys or the structure
     * template lookups.
     */
    public static final String MOD_ID = "puyu";

    // Dungeon dimension keys
    public static final ResourceKey<Level> DUNGEON_LEVEL_KEY =
        ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("puyu", "dungeon"));
    public static final ResourceKey<DimensionType> DUNGEON_TYPE_KEY =
        ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("puyu", "dungeon_type"));

    /**
     * Public fixed identifiers for attack modifiers. UUID.fromString throws
     * IllegalArgumentException during class initialisation if a string is malformed, so a bad edit
     * here stops the whole class from loading.
     */
    public static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    public static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    /**
     * Four identifiers picked by array index, so any code that indexes this array has to stay
     * within 0 to 3.
     */
    private static final UUID[] ARMOR_MODIFIER_UUID_PER_SLOT = {
            UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"),
            UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"),
            UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"),
            UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")
    };

    /**
     * Private modifier identifiers built from repeated digit patterns. Each one must stay distinct
     * from the others so that modifiers keyed by them cannot replace one another.
     */
    private static final UUID EMERALD_ATTACK_BONUS_ID = UUID.fromString("c0c0c0c0-c0c0-c0c0-c0c0-c0c0c0c0c0c0");
    private static final UUID ARMOR_BONUS_HEAD_ID = UUID.fromString("a1a1a1a1-a1a1-a1a1-a1a1-a1a1a1a1a1a1");
    private static final UUID ARMOR_BONUS_CHEST_ID = UUID.fromString("a2a2a2a2-a2a2-a2a2-a2a2-a2a2a2a2a2a2");
    private static final UUID ARMOR_BONUS_LEGS_ID = UUID.fromString("a3a3a3a3-a3a3-a3a3-a3a3-a3a3a3a3a3a3");
    private static final UUID ARMOR_BONUS_FEET_ID = UUID.fromString("a4a4a4a4-a4a4-a4a4-a4a4-a4a4a4a4a4a4");
    private static final UUID TOUGHNESS_BONUS_HEAD_ID = UUID.fromString("b1b1b1b1-b1b1-b1b1-b1b1-b1b1b1b1b1b1");
    private static final UUID TOUGHNESS_BONUS_CHEST_ID = UUID.fromString("b2b2b2b2-b2b2-b2b2-b2b2-b2b2b2b2b2b2");
    private static final UUID TOUGHNESS_BONUS_LEGS_ID = UUID.fromString("b3b3b3b3-b3b3-b3b3-b3b3-b3b3b3b3b3b3");
    private static final UUID TOUGHNESS_BONUS_FEET_ID = UUID.fromString("b4b4b4b4-b4b4-b4b4-b4b4-b4b4b4b4b4b4");
    private static final UUID TOOL_SPEED_BONUS_ID = UUID.fromString("d0d0d0d0-d0d0-d0d0-d0d0-d0d0d0d0d0d0");
    private static final UUID TOOL_MAX_LEVEL_BONUS_ID = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");
    private static final UUID SHIELD_ARMOR_MAINHAND_ID = UUID.fromString("f1f1f1f1-f1f1-f1f1-f1f1-f1f1f1f1f1f1");
    private static final UUID SHIELD_ARMOR_OFFHAND_ID = UUID.fromString("f2f2f2f2-f2f2-f2f2-f2f2-f2f2f2f2f2f2");

    // Bounds of every generated dungeon structure
    private static final List<BlockPos[]> DUNGEON_AREAS = new ArrayList<>();
    /**
     * Scheduled dungeon entries keyed by player UUID. handleDungeonStoneUse writes them.
     * tickPendingDungeonTeleport removes an entry when it falls due or when the player is already
     * in the dungeon. A second put for the same player replaces the first, so a player has at most
     * one pending entry.
     */
    private static final Map<UUID, PendingDungeonTeleport> PENDING_DUNGEON = new HashMap<>();
    /**
     * Delayed mob waves keyed by player UUID. executeDungeonTeleport fills this map only when the
     * structure reported its bounds. The tick removes an entry when it falls due, and
     * returnFromDungeon also removes it so that a player who leaves early triggers no wave.
     */
    private static final Map<UUID, PendingDungeonSpawn> PENDING_SPAWNS = new HashMap<>();

    /**
     * Names of structure templates in the puyu namespace. Identifying a dungeon stone picks one of
     * them, and buildCustomNbtDungeon draws from them when the type is not fixed. List.of makes
     * the list immutable, and its size is the bound for both random picks.
     */
    public static final List<String> CUSTOM_STRUCTURES = List.of(
            "111", "222", "333",
            "444", "555", "666",
            "cherrycastle", "europevilla", "pirateship"
    );

    /**
     * Enchanted books count as upgradable only while their breakthrough counter is below 3, so a
     * book with count 2 passes and one with count 3 does not. Any other stack is upgradable when
     * it is a weapon, a ranged weapon, armor or a tool.
     */
    public static boolean isUpgradable(ItemStack stack) {
        if (ItemTypeUtils.isEnchantedBook(stack)) {
            int count = stack.m_41784_().m_128451_("PuyuBreakthroughCount");
            return count < 3; // at most 3 breakthroughs per book
        }
        return isUpgradableWeapon(stack) || isUpgradableArmor(stack) || isUpgradableTool(stack);
    }

    /**
     * A thin wrapper over ItemTypeUtils. Melee and ranged weapons share the weapon path, and
     * applyModStatsToLoot checks this first when it picks a loot cap.
     */
    public static boolean isUpgradableWeapon(ItemStack stack) {
        return ItemTypeUtils.isWeapon(stack) || ItemTypeUtils.isRangedWeapon(stack);
    }

    public static boolean isUpgradableArmor(ItemStack stack) {
        return ItemTypeUtils.isArmor(stack);
    }

    public static boolean isUpgradableTool(ItemStack stack) {
        return ItemTypeUtils.isTool(stack);
    }

    /**
     * Lists the seven stone items that drive Case A of the right-click listener. The dungeon stone
     * is left out, so the listener handles it separately in Case B, and a dungeon stone in the
     * other hand becomes a target rather than the stone. An empty stack returns false before the
     * item comparison.
     */
    public static boolean isModStone(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item == ModItems.WEAPON_UPGRADE_STONE.get() ||
                item == ModItems.LUCKY_STONE.get() ||
                item == ModItems.REFINING_STONE.get() ||
                item == ModItems.LOCK_STONE.get() ||
                item == ModItems.SMASHING_STONE.get() ||
                item == ModItems.BREAKTHROUGH_STONE.get() ||
                item == ModItems.GOD_REINFORCEMENT_STONE.get();
    }

    /**
     * Sends the click to a handler chosen by the stone's item. The upgradable check is computed
     * once up front. Refining, locking and smashing skip it because their handlers decide validity
     * and report it through the returned boolean. Any unmatched combination leaves success false.
     */
    private static void processModStoneUse(Player player, ItemStack stone, ItemStack target) {
        boolean success = false;
        boolean upgradable = isUpgradable(target);

        // The weapon upgrade stone and the god reinforcement stone both go to enhanceItem. The
        // difference between them, a guaranteed success and a bypass of the dual threshold, is
        // decided inside that method by checking the stone's item again.
        if (stone.m_150930_(ModItems.WEAPON_UPGRADE_STONE.get())) {
            if (upgradable) {
                enhanceItem(player, target, stone);
                success = true;
            }
        } else if (stone.m_150930_(ModItems.LUCKY_STONE.get())) {
            if (upgradable) {
                applyLuckyStone(player, target, stone);
                success = true;
            }
        } else if (stone.m_150930_(ModItems.REFINING_STONE.get())) {
            // Dungeon stones are refined by their own handler
            if (target.m_150930_(ModItems.DUNGEON_STONE.get())) {
                success = DungeonRefiningHandler.handleRefining(player, target, stone);
            } else {
                success = RefiningHandler.handleRefining(player, target, stone);
            }
        } else if (stone.m_150930_(ModItems.LOCK_STONE.get())) {
            // The lock stone has no upgradable pre-check. RefiningHandler.handleLocking alone
            // decides whether the target qualifies.
            success = RefiningHandler.handleLocking(player, target, stone);
        } else if (stone.m_150930_(ModItems.SMASHING_STONE.get())) {
            success = SmashingHandler.handleSmashing(player, target, stone);
        } else if (stone.m_150930_(ModItems.BREAKTHROUGH_STONE.get())) {
            // Gear and books take the breakthrough path first. A dungeon stone target is accepted
            // only when the player is a ServerPlayer, because the dungeon stone handler needs a
            // server player to hand back a split-off stone.
            if (upgradable) {
                handleBreakthroughItem(player, target, stone);
                success = true;
            } else if (target.m_150930_(ModItems.DUNGEON_STONE.get()) && player instanceof ServerPlayer sp) {
                handleBreakthroughDungeonStone(sp, target, stone);
                success = true;
            }
        } else if (stone.m_150930_(ModItems.GOD_REINFORCEMENT_STONE.get())) {
            if (upgradable) {
                enhanceItem(player, target, stone);
                success = true;
            }
        }

        // The shared failure message is sent only while the level flag f_46443_ is clear. Handlers
        // that refuse for their own reasons usually send their own message before returning false.
        if (!success && !player.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237113_("\u00a7c\u65e0\u6cd5\u5bf9\u8be5\u7269\u54c1\u4f7f\u7528\u6b64\u529f\u80fd\u77f3\uff01"), true);
        }
    }

    /**
     * Runs one reinforcement attempt. The order of checks is: refuse at the max level, refuse at
     * or above the dual threshold unless the stone is the god stone, look up the rate, force it to
     * 100 for the god stone, take the stone, double the rate for a lucky item, then roll. A roll
     * above the rate sends the item into the failure penalties, and any other roll adds one level.
     */
    private static void enhanceItem(Player player, ItemStack target, ItemStack stone) {
        CompoundTag targetTag = target.m_41784_();
        int currentLevel = targetTag.m_128451_("EmeraldUpgradeLevel");
        int maxLevel = ItemTypeUtils.getMaxReinforcementLevel(target);
        int dualThreshold = ItemTypeUtils.getDualReinforcementThreshold(target);
        String typeName = ItemTypeUtils.getReinforcementTypeName(target);

        // At the max level nothing is taken and the tag is untouched. The error sound plays so the
        // click still gives feedback.
        if (currentLevel >= maxLevel) {
            player.m_5661_(Component.m_237113_("\u00a7c\u8fd9\u4ef6" + typeName + "\u5df2\u7ecf\u8fbe\u5230\u6700\u9ad8\u5f3a\u5316\u7b49\u7ea7\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }

        // From the dual threshold on, only the dual-wield fusion or the god stone can upgrade
        if (currentLevel >= dualThreshold && !stone.m_150930_(ModItems.GOD_REINFORCEMENT_STONE.get())) {
            player.m_5661_(Component.m_237113_("\u00a7c\u7b49\u7ea7 >= " + dualThreshold + " \u65f6\uff0c\u5fc5\u987b\u53cc\u6301\u4e24\u4ef6\u540c\u7b49\u7ea7\u540c\u79cd" + typeName + "\u8fdb\u884c\u878d\u5408\u5f3a\u5316\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }

        // The rate comes from the current level before any change, so a +4 item uses the entry for
        // going from +4 to +5.
        int successChance = getReinforcementSuccessRate(target, currentLevel);

        // The god reinforcement stone always succeeds
        if (stone.m_150930_(ModItems.GOD_REINFORCEMENT_STONE.get())) {
            successChance = 100;
            player.m_5661_(Component.m_237113_("\u00a76\u4e0d\u6b86\u7389\u5df2\u751f\u6548\uff01100% \u6210\u529f\uff01"), false);
        }

        // The stone is taken here, after both refusal checks, so a refused attempt (max level, or
        // at or above the dual threshold) never costs a stone. It is taken after the god stone
        // check, since a used-up last stone no longer reads as a god stone.
        if (!player.m_150110_().f_35937_) stone.m_41774_(1);

        // The lucky flag doubles the rate once and is removed whether the roll then succeeds or
        // fails. Example: a 60% rate becomes 120 and is capped to 100.
        if (targetTag.m_128471_("UpgradeLucky")) {
            successChance *= 2;
            if (successChance > 100) successChance = 100;

            targetTag.m_128473_("UpgradeLucky");
            player.m_5661_(Component.m_237113_("\u00a7d\u5e78\u8fd0\u52a0\u6210\u5df2\u751f\u6548\uff01\u5f53\u524d\u6210\u529f\u7387\uff1a" + successChance + "%"), false);
        }

        // A success needs roll to be no higher than successChance, so a chance of 100 succeeds on
        // every roll up to 100.
        int roll = player.m_9236_().f_46441_.m_188503_(100) + 1;

        if (roll > successChance) {
            handleReinforcementFailure(player, target, targetTag, currentLevel);
        } else {
            performReinforcementUpgrade(player, target, targetTag, currentLevel, 1);
        }
    }

    /**
     * Tools use two rates split at ModConfig.TOOL_DUAL_THRESHOLD. Armor and weapons index a config
     * array by the current level, and levels past the end reuse the last entry. Example: with a
     * 10-entry array, level 12 reads rates[9].
     */
    private static int getReinforcementSuccessRate(ItemStack stack, int currentLevel) {
        if (ItemTypeUtils.isTool(stack)) {
            return currentLevel < ModConfig.TOOL_DUAL_THRESHOLD ?
                    ModConfig.TOOL_SUCCESS_RATE_LOW : ModConfig.TOOL_SUCCESS_RATE_HIGH;
        } else if (ItemTypeUtils.isArmor(stack)) {
            int[] rates = ModConfig.ARMOR_SUCCESS_RATES;
            return currentLevel < rates.length ? rates[currentLevel] : rates[rates.length - 1];
        } else {
            int[] rates = ModConfig.WEAPON_SUCCESS_RATES;
            return currentLevel < rates.length ? rates[currentLevel] : rates[rates.length - 1];
        }
    }

    /**
     * Dual-wield fusion: consumes the off-hand copy to try upgrading the main-hand item.
     */
    private static boolean tryDualUpgrade(Player player, ItemStack mainHand, ItemStack offHand) {
        // Dual-wield fusion needs no stone. The return value tells the right-click listener
        // whether the click was handled. A refusal for mismatched levels still returns true so the
        // click is swallowed, and false lets the event pass on to normal item use.
        CompoundTag mainTag = mainHand.m_41784_();
        CompoundTag offTag = offHand.m_41784_();

        int mainLevel = mainTag.m_128451_("EmeraldUpgradeLevel");
        int offLevel = offTag.m_128451_("EmeraldUpgradeLevel");
        int maxLevel = ItemTypeUtils.getMaxReinforcementLevel(mainHand);
        int dualThreshold = ItemTypeUtils.getDualReinforcementThreshold(mainHand);
        String typeName = ItemTypeUtils.getReinforcementTypeName(mainHand);

        // Only allow dual upgrade if level >= threshold and < max
        if (mainLevel >= dualThreshold && mainLevel < maxLevel) {
            // Levels must be exactly equal, so a +12 main-hand item needs a +12 sacrifice. Nothing
            // is taken on a mismatch.
            if (mainLevel != offLevel) {
                player.m_5661_(Component.m_237113_("\u00a7c\u796d\u54c1" + typeName + "\u7b49\u7ea7\u4e0d\u5339\u914d\uff01\u9700\u8981\u4e00\u4ef6 +" + mainLevel + " \u7684\u540c\u79cd" + typeName + "\u3002"), true);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
                return true; // Consumed action
            }

            // Consume Sacrifice
            offHand.m_41774_(1);
            // The sacrifice is taken before the roll, with no check of the abilities flag, so it
            // is lost whether the upgrade succeeds or fails.
            player.m_5661_(Component.m_237113_("\u00a7e\u6d88\u8017\u4e86\u796d\u54c1" + typeName + "\uff0c\u5f00\u59cb\u5f3a\u5316..."), true);

            // Fusion uses one configured rate for every level, unlike the per-level table that
            // enhanceItem reads.
            int successChance = ModConfig.DUAL_UPGRADE_SUCCESS_RATE;

            // Apply Lucky Bonus if present
            if (mainTag.m_128471_("UpgradeLucky")) {
                successChance *= 2;
                if (successChance > 100) successChance = 100;
                mainTag.m_128473_("UpgradeLucky");
                player.m_5661_(Component.m_237113_("\u00a7d\u5e78\u8fd0\u52a0\u6210\u5df2\u751f\u6548\uff01\u5f53\u524d\u6210\u529f\u7387\uff1a" + successChance + "%"), false);
            }

            // The roll and the outcomes match enhanceItem. A failure applies the same
            // threshold-based penalties to the main-hand item.
            int roll = player.m_9236_().f_46441_.m_188503_(100) + 1;

            if (roll > successChance) {
                // Apply normal failure penalties
                handleReinforcementFailure(player, mainHand, mainTag, mainLevel);
            } else {
                performReinforcementUpgrade(player, mainHand, mainTag, mainLevel, 1);
            }
            return true;
        }
        // Returning false below the threshold or at the max level lets two identical low-level
        // items in both hands be used normally.
        return false;
    }

    /**
     * Handles two kinds of target. Enchanted books gain one level on a single random enchantment.
     * Gear tries to gain two reinforcement levels. A null player means a forge preview, so
     * messages, sounds and stone use are skipped and the random draws are fixed values.
     */
    private static void handleBreakthroughItem(Player player, ItemStack target, ItemStack stone) {
        CompoundTag tag = target.m_41784_();
        // Books keep their own breakthrough counter, independent of EmeraldUpgradeLevel.
        // isUpgradable also reads this counter.
        if (ItemTypeUtils.isEnchantedBook(target)) {
            int count = tag.m_128451_("PuyuBreakthroughCount");
            // The cap of 3 matches the limit in isUpgradable. A capped book is refused before the
            // stone is taken.
            if (count >= 3) {
                if (player != null) {
                    player.m_5661_(Component.m_237113_("\u00a7c\u8be5\u9644\u9b54\u4e66\u5df2\u8fbe\u5230\u6700\u5927\u7a81\u7834\u6b21\u6570\uff01"), true);
                }
                return;
            }
            // A book with no stored enchantments is refused before the stone is taken, because the
            // random index below needs at least one entry.
            ListTag enchants = EnchantedBookItem.m_41163_(target);
            if (enchants.isEmpty()) {
                if (player != null) {
                    player.m_5661_(Component.m_237113_("\u00a7c\u8be5\u9644\u9b54\u4e66\u6ca1\u6709\u4efb\u4f55\u9b54\u5492\uff01"), true);
                }
                return;
            }
            // From this point the stone is spent even if the roll fails.
            if (player != null && !player.m_150110_().f_35937_) {
                stone.m_41774_(1);
            }
            // Each further breakthrough is less likely to succeed
            int successChance = 0;
            // Counts 0, 1 and 2 give 80, 50 and 20 percent. A count of 3 cannot reach this point
            // because of the cap check above.
            if (count == 0) {
                successChance = 80;
            } else if (count == 1) {
                successChance = 50;
            } else if (count == 2) {
                successChance = 20;
            }
            // A null player fixes the roll at 1 and the index at 0, so the preview shows the first
            // enchantment raised by one level.
            int roll = player != null ? player.m_9236_().f_46441_.m_188503_(100) + 1 : 1;
            if (roll <= successChance) {
                int randomIndex = player != null ? player.m_9236_().f_46441_.m_188503_(enchants.size()) : 0;
                // The entry is edited inside the list and the list is written back under
                // StoredEnchantments. The lvl value gets one added with no cap, and the counter
                // rises only on success.
                CompoundTag enchantTag = enchants.m_128728_(randomIndex);
                int currentLevel = enchantTag.m_128451_("lvl");
                enchantTag.m_128405_("lvl", currentLevel + 1);
                tag.m_128365_("StoredEnchantments", enchants);
                tag.m_128405_("PuyuBreakthroughCount", count + 1);
                if (player != null) {
                    player.m_5661_(Component.m_237113_("\u00a7d\u00a7l\u7a81\u7834\u6210\u529f\uff01\u9b54\u5492\u7b49\u7ea7\u63d0\u5347\uff01"), true);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            } else if (player != null) {
                player.m_5661_(Component.m_237113_("\u00a7c\u7a81\u7834\u5931\u8d25\uff01\u9644\u9b54\u4e66\u5b89\u7136\u65e0\u6059\u3002"), true);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            return;
        }

        // The gear branch reads the same level, max level and type name that enhanceItem uses.
        int currentLevel = tag.m_128451_("EmeraldUpgradeLevel");
        int maxLevel = ItemTypeUtils.getMaxReinforcementLevel(target);
        String typeName = ItemTypeUtils.getReinforcementTypeName(target);
        // A lucky item refuses a breakthrough and keeps both its flag and the stone. With a null
        // player the method returns without a message.
        if (tag.m_128471_("UpgradeLucky")) {
            if (player == null) return;
            player.m_5661_(Component.m_237113_("\u00a7c\u5e78\u8fd0\u77f3\u4e0e\u7a81\u7834\u77f3\u4e0d\u80fd\u540c\u65f6\u4f7f\u7528\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }
        // A breakthrough adds two levels, so it needs room for both
        if (currentLevel >= maxLevel - 1) {
            // Example with a max of 20: level 19 is refused because 19 >= 19, and level 18 can
            // reach 20.
            if (player != null) player.m_5661_(Component.m_237113_("\u00a7c\u8be5" + typeName + "\u7b49\u7ea7\u8fc7\u9ad8\uff0c\u65e0\u6cd5\u4f7f\u7528\u7a81\u7834\u77f3\uff08\u9700\u8fde\u5347\u4e24\u7ea7\uff09\uff01"), true);
            return;
        }
        // The stone is taken only after both refusals.
        if (player != null && !player.m_150110_().f_35937_) {
            stone.m_41774_(1);
        }
        // Below the dual threshold the normal rate applies, and from the threshold a fixed 40
        // replaces it. Ten is then added and the total capped at 100. Example: a 70% rate gives
        // 80, and at the threshold the result is 50.
        int baseChance = getReinforcementSuccessRate(target, currentLevel);
        if (currentLevel >= ItemTypeUtils.getDualReinforcementThreshold(target)) {
            baseChance = 40;
        }
        int successChance = baseChance + 10;
        if (successChance > 100) {
            successChance = 100;
        }
        // As with books, the preview's roll is fixed at 1, so it shows a success.
        int roll = player != null ? player.m_9236_().f_46441_.m_188503_(100) + 1 : 1;
        // With a null player the roll is 1 and successChance is at least 10 whenever the base rate
        // is not negative, so this failure branch is reached only with a real player.
        if (roll > successChance) {
            player.m_5661_(Component.m_237113_("\u00a7c\u7a81\u7834\u5931\u8d25\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Half of the failures destroy the item
            if (player.m_9236_().f_46441_.m_188499_()) {
                // The destroyed outcome takes the item itself. The other half of failures leaves
                // the level unchanged, unlike the downgrade outcome in handleReinforcementFailure.
                target.m_41774_(1);
                player.m_5661_(Component.m_237113_("\u00a74\u7269\u54c1\u5df2\u56e0\u7a81\u7834\u5931\u8d25\u800c\u5f7b\u5e95\u6bc1\u574f\uff01"), true);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.0F);
            } else {
                player.m_5661_(Component.m_237113_("\u00a7e\u5e78\u514d\u4e8e\u96be\uff0c\u7269\u54c1\u672a\u6bc1\u574f\u3002"), true);
            }
        } else {
            if (player != null) player.m_5661_(Component.m_237113_("\u00a7d\u00a7l\u7a81\u7834\u6210\u529f\uff01\u7b49\u7ea7\u8fde\u5347\u4e24\u7ea7\uff01"), true);
            // Two levels are requested, and performReinforcementUpgrade caps the result at the
            // type's max level.
            performReinforcementUpgrade(player, target, tag, currentLevel, 2);
        }
    }

    /**
     * Failure penalties for weapons, armor and tools.
     * At or above the dual threshold: 25% destroyed, 50% downgraded, 25% unharmed.
     * Below it, non-armor items at level 10+ have a 20% chance to be downgraded.
     */
    private static void handleReinforcementFailure(Player player, ItemStack item, CompoundTag tag, int currentLevel) {
        player.m_5661_(Component.m_237113_("\u00a7c\u5f3a\u5316\u5931\u8d25\uff01"), true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);

        // The threshold is read again from the item so that weapons, armor and tools each use
        // their own value.
        int dualThreshold = ItemTypeUtils.getDualReinforcementThreshold(item);

        // Worked split of penaltyRoll: 1 to 25 destroys the item, 26 to 75 drops it one level, and
        // 76 to 100 leaves it unharmed.
        if (currentLevel >= dualThreshold) {
            int penaltyRoll = player.m_9236_().f_46441_.m_188503_(100) + 1;
            if (penaltyRoll <= 25) {
                item.m_41774_(1);
                player.m_5661_(Component.m_237113_("\u00a74\u88c5\u5907\u5df2\u56e0\u5f3a\u5316\u5931\u8d25\u800c\u81ea\u6bc1\uff01"), true);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.0F);
            } else if (penaltyRoll <= 75) {
                downgradeReinforcement(player, item, tag, currentLevel);
            } else {
                player.m_5661_(Component.m_237113_("\u00a7e\u5f3a\u5316\u5931\u8d25\uff0c\u4f46\u88c5\u5907\u5b89\u7136\u65e0\u6059\u3002"), true);
            }
        }
        else if (currentLevel >= 10 && !(item.m_41720_() instanceof ArmorItem)) {
            int roll = player.m_9236_().f_46441_.m_188503_(100) + 1;
            if (roll <= 20) {
                downgradeReinforcement(player, item, tag, currentLevel);
            }
        }
    }

    /**
     * Lowers the level by one and rebuilds the display name from the saved original name. The
     * AttributeModifiers list copied on the first upgrade is left unchanged.
     */
    private static void downgradeReinforcement(Player player, ItemStack item, CompoundTag tag, int currentLevel) {
        // Level 0 is a floor. Nothing is written and no message is sent.
        if (currentLevel <= 0) return;
        int newLevel = currentLevel - 1;
        tag.m_128405_("EmeraldUpgradeLevel", newLevel);
        updateItemName(item, tag, newLevel);
        player.m_5661_(Component.m_237113_("\u00a74\u5f3a\u5316\u5931\u8d25\uff0c\u88c5\u5907\u7b49\u7ea7\u4e0b\u964d\u81f3 +" + newLevel), true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11665_, SoundSource.PLAYERS, 1.0F, 0.5F);
    }

    /**
     * Applies a successful upgrade. On the first upgrade it copies the item's default modifiers
     * into the tag, then writes the capped new level and renames the item. With a real player it
     * also plays feedback, may drop a bonus breakthrough stone and announces the max level.
     */
    private static void performReinforcementUpgrade(Player player, ItemStack item, CompoundTag tag, int currentLevel, int levelsToAdd) {
        // On the first upgrade, copy the default attribute modifiers into NBT
        if (!tag.m_128425_("AttributeModifiers", Tag.TAG_LIST)) {
            // The main hand and off hand are always read, and armor also reads all four armor
            // slots. Only slots where the item has default modifiers add entries. Once the
            // AttributeModifiers list exists, this block is skipped, so later upgrades do not add
            // duplicates.
            List<EquipmentSlot> slotsToCheck = new ArrayList<>();
            slotsToCheck.add(EquipmentSlot.MAINHAND);
            slotsToCheck.add(EquipmentSlot.OFFHAND);
            if (ItemTypeUtils.isArmor(item)) {
                slotsToCheck.addAll(Arrays.asList(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));
            }
            for (EquipmentSlot slot : slotsToCheck) {
                Multimap<Attribute, AttributeModifier> defaults = item.m_41720_().m_7167_(slot);
                for (Map.Entry<Attribute, AttributeModifier> entry : defaults.entries()) {
                    addAttributeModifierToNbt(item, entry.getKey(), entry.getValue(), slot);
                }
            }
        }

        // Example: a two-level breakthrough at 19 with a max of 20 produces 21, which is capped to
        // 20.
        int newLevel = currentLevel + levelsToAdd;
        int maxLevel = ItemTypeUtils.getMaxReinforcementLevel(item);
        if (newLevel > maxLevel) newLevel = maxLevel; // Cap at max

        // The level is stored before the rename because updateItemName builds the prefix from
        // newLevel, and readers of EmeraldUpgradeLevel expect the new value.
        tag.m_128405_("EmeraldUpgradeLevel", newLevel);
        updateItemName(item, tag, newLevel);
        // Without a player (forge preview) only the item changes
        if (player == null) return;

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.m_5661_(Component.m_237113_("\u00a7a\u5f3a\u5316\u6210\u529f\uff01\u5f53\u524d\u7b49\u7ea7: +" + newLevel), true);

        // Chance of a bonus breakthrough stone
        if (player.m_9236_().f_46441_.m_188501_() < ModConfig.BREAKTHROUGH_STONE_DROP_CHANCE) {
            ItemEntity itemEntity = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), new ItemStack(ModItems.BREAKTHROUGH_STONE.get()));
            player.m_9236_().m_7967_(itemEntity);
            player.m_5661_(Component.m_237113_("\u00a7d\u4f60\u610f\u5916\u83b7\u5f97\u4e86\u4e00\u5757\u7a81\u7834\u77f3\uff01"), false);
        }

        // This compares the capped value, so a two-level breakthrough that hits the cap also
        // triggers the max-level message.
        if (newLevel == maxLevel) {
            player.m_5661_(Component.m_237113_("\u00a76\u606d\u559c\uff01\u88c5\u5907\u5df2\u5f3a\u5316\u81f3\u6ee1\u7ea7\uff01\u83b7\u5f97\u989d\u5916\u5956\u52b1\u5c5e\u6027\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /**
     * Preview without a lucky stone. It passes the empty stack so the lucky step is skipped.
     */
    public static ItemStack getForgingPreview(ItemStack target, ItemStack stone) {
        return getForgingPreview(target, stone, ItemStack.f_41583_);
    }

    /**
     * Runs a stone's effect on a copy with a null player, so nothing is consumed and no message is
     * sent. Only lucky, refining, lock and breakthrough stones give a result here. Any other stone
     * returns the empty stack.
     */
    public static ItemStack getForgingPreview(ItemStack target, ItemStack stone, ItemStack lucky) {
        if (target.m_41619_() || stone.m_41619_()) return ItemStack.f_41583_;

        // The slot's stack is never changed. Every handler below works on this copy.
        ItemStack result = target.m_41777_();
        boolean valid = false;

        // 1. Process Main Stone
        if (stone.m_150930_(ModItems.LUCKY_STONE.get())) {
            if (isUpgradable(result)) {
                applyLuckyStone(null, result, stone);
                valid = true;
            }
        } else if (stone.m_150930_(ModItems.REFINING_STONE.get())) {
            // Refining and locking receive a null player. Their returned boolean decides whether a
            // preview appears.
            valid = RefiningHandler.handleRefining(null, result, stone);
        } else if (stone.m_150930_(ModItems.LOCK_STONE.get())) {
            valid = RefiningHandler.handleLocking(null, result, stone);
        } else if (stone.m_150930_(ModItems.BREAKTHROUGH_STONE.get())) {
            if (isUpgradable(result)) {
                handleBreakthroughItem(null, result, stone);
                valid = true;
            } else if (result.m_150930_(ModItems.DUNGEON_STONE.get())) {
                handleBreakthroughDungeonStone(null, result, stone);
                valid = true;
            }
        }

        // 2. Process Lucky Stone (if compatible with main action)
        if (valid && !lucky.m_41619_() && lucky.m_150930_(ModItems.LUCKY_STONE.get())) {
            // The lucky stone is applied after the main action, so it only sets UpgradeLucky on
            // the result for a later upgrade. It never changes the main action's roll.
            applyLuckyStone(null, result, lucky);
        }

        if (valid) {
            // The marker tells the preview apart from a real result. processForgingAction removes
            // it from the real output.
            result.m_41784_().m_128379_("PuyuForgingPreview", true);
            return result;
        }

        return ItemStack.f_41583_;
    }

    /**
     * Slots 0 to 3 of the block entity hold the target, the main stone, an optional lucky stone
     * and the output. The result is computed on a copy with real rolls. Inputs are taken only on
     * success, and the menu slots are refreshed so the open screen matches the block entity.
     */
    public static void processForgingAction(ServerPlayer player, ForgingTableBlockEntity be, int actionType) {
        ItemStack target = be.m_8020_(0);
        ItemStack stone = be.m_8020_(1);
        ItemStack lucky = be.m_8020_(2);
        ItemStack currentOutput = be.m_8020_(3);

        // Without a target and a main stone nothing can be computed, so the method returns before
        // touching any slot.
        if (target.m_41619_() || stone.m_41619_()) {
            player.m_5661_(Component.m_237113_("\u00a7c\u8bf7\u653e\u5165\u88c5\u5907\u548c\u529f\u80fd\u77f3\uff01"), true);
            return;
        }

        // The output slot must be empty. A result is never merged into or overwrites an item
        // already there.
        if (!currentOutput.m_41619_()) {
            player.m_5661_(Component.m_237113_("\u00a7c\u8bf7\u5148\u53d6\u8d70\u8f93\u51fa\u69fd\u4e2d\u7684\u7269\u54c1\uff01"), true);
            return;
        }

        // The handlers work on copies of the target and the stones, so the stones are used up
        // only by the shrink below.
        ItemStack result = target.m_41777_();
        // success follows the same rules as getForgingPreview. Only the four stone types handled
        // below can succeed.
        boolean success = false;

        // Process Stone
        if (stone.m_150930_(ModItems.LUCKY_STONE.get())) {
            // Each handler gets a copy of the stone, so its own stone use hits the copy. The slot
            // loses exactly one stone further down.
            if (isUpgradable(result)) {
                applyLuckyStone(player, result, stone.m_41777_());
                success = true;
            }
        } else if (stone.m_150930_(ModItems.REFINING_STONE.get())) {
            success = RefiningHandler.handleRefining(player, result, stone.m_41777_());
        } else if (stone.m_150930_(ModItems.LOCK_STONE.get())) {
            success = RefiningHandler.handleLocking(player, result, stone.m_41777_());
        } else if (stone.m_150930_(ModItems.BREAKTHROUGH_STONE.get())) {
            if (isUpgradable(result)) {
                handleBreakthroughItem(player, result, stone.m_41777_());
                success = true;
            } else if (result.m_150930_(ModItems.DUNGEON_STONE.get())) {
                handleBreakthroughDungeonStone(player, result, stone.m_41777_());
                success = true;
            }
        }

        // Process Lucky (if compatible)
        if (success && !lucky.m_41619_() && lucky.m_150930_(ModItems.LUCKY_STONE.get())) {
            // A copy of the lucky stone is passed for the same reason as the main stone.
            applyLuckyStone(player, result, lucky.m_41777_());
        }

        // All inputs are taken and the output is written only in this branch. A failure leaves
        // every slot as it was.
        if (success) {
            // The real result must not carry the preview marker
            result.m_41784_().m_128473_("PuyuForgingPreview");

            // Consume Items
            target.m_41774_(1);
            // After each input loses one item, an emptied slot is set to the empty stack
            // explicitly.
            if (target.m_41619_()) be.m_6836_(0, ItemStack.f_41583_);

            stone.m_41774_(1);
            if (stone.m_41619_()) be.m_6836_(1, ItemStack.f_41583_);

            // Slot 2 loses one item whenever it is not empty.
            if (!lucky.m_41619_()) {
                lucky.m_41774_(1);
                if (lucky.m_41619_()) be.m_6836_(2, ItemStack.f_41583_);
            }

            // Clear the stale preview in the output slot first
            if (player.f_36096_ != null) {
                for (Slot s : player.f_36096_.f_38839_) {
                    if (s.f_40218_ == be && s.f_40219_ == 3) {
                        s.m_5852_(ItemStack.f_41583_);
                        break;
                    }
                }
            }

            // The output is stored and then m_6596_ is called on the block entity, before the menu
            // slots are rewritten from it.
            be.m_6836_(3, result);
            be.m_6596_();

            // Push the new slot contents to the open menu
            if (player.f_36096_ != null) {
                // Each menu slot bound to this block entity is rewritten from the block entity's
                // current contents. Index 3 gets the result object itself. The menu method called
                // after the loop follows these slot writes.
                for (Slot s : player.f_36096_.f_38839_) {
                    if (s.f_40218_ == be) {
                        if (s.f_40219_ == 0) s.m_5852_(be.m_8020_(0));
                        if (s.f_40219_ == 1) s.m_5852_(be.m_8020_(1));
                        if (s.f_40219_ == 2) s.m_5852_(be.m_8020_(2));
                        if (s.f_40219_ == 3) s.m_5852_(result);
                    }
                }
                player.f_36096_.m_38946_();
            }

            // Feedback
            player.m_9236_().m_5594_(null, be.m_58899_(), SoundEvents.f_11671_, SoundSource.BLOCKS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237113_("\u00a7a\u7cbe\u953b\u5b8c\u6210\uff0c\u6210\u679c\u5df2\u751f\u6210\u5728\u8f93\u51fa\u69fd\uff01"), true);
            // The final call on the player follows the slot and sound updates.
            player.m_6915_();
        } else {
            // The combination failed, so the inputs stay in place.
            player.m_5661_(Component.m_237113_("\u00a7c\u8be5\u7269\u54c1\u7ec4\u5408\u65e0\u6cd5\u5728\u6b64\u5904\u8fdb\u884c\u7cbe\u953b\uff01"), true);
        }
    }

    /**
     * The order matters. The config loads first because registration and the handlers may read
     * ModConfig values. The five registries run before commands, network and event listeners are
     * registered.
     */
    public static void init() {
        System.out.println("Puyu Mod (Common) initializing...");

        // Also called by /puyu reload, so config values can change while the server runs.
        ModConfig.load();

        ModEffects.register();
        ModBlocks.register();
        ModItems.register();
        ModBlockEntities.register();
        ModMenuTypes.register();

        // Only the reload literal has a requires check, using 2 as its argument. Every team
        // subcommand has none and runs for any source that resolves to a player.
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) -> dispatcher.register(
                Commands.m_82127_("puyu")
                        .then(Commands.m_82127_("reload")
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> {
                                    // Reloading replaces the ModConfig values at once, so rates
                                    // and chances read later use the new values.
                                    ModConfig.load();
                                    context.getSource().m_288197_(() -> Component.m_237113_("\u00a7aPuyu Mod \u914d\u7f6e\u6587\u4ef6\u5df2\u91cd\u65b0\u52a0\u8f7d\uff01"), true);
                                    return 1;
                                }))
                        // Team Commands
                        .then(Commands.m_82127_("team")
                                .then(Commands.m_82127_("create")
                                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                                .executes(context -> {
                                                    // A quoted Brigadier string argument, so team names
                                                    // may contain spaces. createTeam reports failure by
                                                    // returning null.
                                                    String name = StringArgumentType.getString(context, "name");
                                                    ServerPlayer player = context.getSource().m_81375_();
                                                    TeamManager manager = TeamManager.get(player.m_284548_());
                                                    if (manager.createTeam(name, player.m_20148_()) != null) {
                                                        context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u6210\u529f\u521b\u5efa\u961f\u4f0d: " + name), true);
                                                        return 1;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u521b\u5efa\u961f\u4f0d\u5931\u8d25\uff0c\u53ef\u80fd\u540d\u79f0\u5df2\u5b58\u5728\u6216\u4f60\u5df2\u5728\u961f\u4f0d\u4e2d\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("join")
                                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                                .executes(context -> {
                                                    // Joining by name calls joinTeam directly and needs
                                                    // no invite. The accept subcommand below checks for
                                                    // an invite first.
                                                    String name = StringArgumentType.getString(context, "name");
                                                    ServerPlayer player = context.getSource().m_81375_();
                                                    TeamManager manager = TeamManager.get(player.m_284548_());
                                                    if (manager.joinTeam(name, player.m_20148_())) {
                                                        context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u6210\u529f\u52a0\u5165\u961f\u4f0d: " + name), true);
                                                        return 1;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u52a0\u5165\u961f\u4f0d\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u961f\u4f0d\u662f\u5426\u5b58\u5728\u4e14\u4f60\u4e0d\u5728\u5176\u4ed6\u961f\u4f0d\u4e2d\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("leave")
                                        .executes(context -> {
                                            // leaveTeam's result is ignored, so the success
                                            // message is sent even when the player was in no team.
                                            ServerPlayer player = context.getSource().m_81375_();
                                            TeamManager manager = TeamManager.get(player.m_284548_());
                                            manager.leaveTeam(player.m_20148_());
                                            context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u4f60\u5df2\u79bb\u5f00\u961f\u4f0d\u3002"), true);
                                            return 1;
                                        }))
                                .then(Commands.m_82127_("invite")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> {
                                                    // Any team member can invite, not only the leader.
                                                    // The target is told the exact accept command to
                                                    // type.
                                                    ServerPlayer inviter = context.getSource().m_81375_();
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    TeamManager manager = TeamManager.get(inviter.m_284548_());
                                                    TeamManager.Team team = manager.getPlayerTeam(inviter.m_20148_());

                                                    if (team != null) {
                                                        manager.invitePlayer(inviter.m_20148_(), target.m_20148_());
                                                        target.m_213846_(Component.m_237113_("\u00a7e\u73a9\u5bb6 " + inviter.m_6302_() + " \u9080\u8bf7\u4f60\u52a0\u5165\u961f\u4f0d: \u00a7b" + team.getName()));
                                                        target.m_213846_(Component.m_237113_("\u00a77\u4f7f\u7528 /puyu team accept " + team.getName() + " \u52a0\u5165\u3002"));
                                                        context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u5df2\u53d1\u9001\u9080\u8bf7\u7ed9 " + target.m_6302_()), true);
                                                        return 1;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u4f60\u4e0d\u5728\u4efb\u4f55\u961f\u4f0d\u4e2d\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("accept")
                                        .then(Commands.m_82129_("team", StringArgumentType.string())
                                                .executes(context -> {
                                                    // The invite must exist, and it is removed only
                                                    // after joinTeam succeeds. A failed join therefore
                                                    // keeps the invite usable.
                                                    String teamName = StringArgumentType.getString(context, "team");
                                                    ServerPlayer player = context.getSource().m_81375_();
                                                    TeamManager manager = TeamManager.get(player.m_284548_());

                                                    if (manager.hasInvite(player.m_20148_(), teamName)) {
                                                        if (manager.joinTeam(teamName, player.m_20148_())) {
                                                            manager.removeInvite(player.m_20148_(), teamName);
                                                            context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u4f60\u5df2\u52a0\u5165\u961f\u4f0d: " + teamName), true);
                                                            return 1;
                                                        }
                                                        context.getSource().m_81352_(Component.m_237113_("\u00a7c\u52a0\u5165\u961f\u4f0d\u5931\u8d25\uff0c\u53ef\u80fd\u4f60\u5df2\u5728\u961f\u4f0d\u4e2d\u3002"));
                                                        return 0;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u4f60\u6ca1\u6709\u6765\u81ea\u8be5\u961f\u4f0d\u7684\u9080\u8bf7\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("kick")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> {
                                                    // Only the leader may kick, and only a member of the
                                                    // leader's own team. Kicking calls the same
                                                    // leaveTeam as a voluntary leave.
                                                    ServerPlayer leader = context.getSource().m_81375_();
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    TeamManager manager = TeamManager.get(leader.m_284548_());
                                                    TeamManager.Team team = manager.getPlayerTeam(leader.m_20148_());

                                                    if (team != null && team.getLeader().equals(leader.m_20148_())) {
                                                        if (team.getMembers().contains(target.m_20148_())) {
                                                            manager.leaveTeam(target.m_20148_());
                                                            context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u5df2\u5c06 " + target.m_6302_() + " \u79fb\u51fa\u961f\u4f0d\u3002"), true);
                                                            target.m_213846_(Component.m_237113_("\u00a7c\u4f60\u5df2\u88ab\u79fb\u51fa\u961f\u4f0d\u3002"));
                                                            return 1;
                                                        }
                                                        context.getSource().m_81352_(Component.m_237113_("\u00a7c\u8be5\u73a9\u5bb6\u4e0d\u5728\u4f60\u7684\u961f\u4f0d\u4e2d\u3002"));
                                                        return 0;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u53ea\u6709\u961f\u957f\u53ef\u4ee5\u8e22\u51fa\u6210\u5458\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("leader")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> {
                                                    // Leadership moves only to a current member. The
                                                    // call on the manager after setLeader follows the
                                                    // change on the team object.
                                                    ServerPlayer leader = context.getSource().m_81375_();
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    TeamManager manager = TeamManager.get(leader.m_284548_());
                                                    TeamManager.Team team = manager.getPlayerTeam(leader.m_20148_());

                                                    if (team != null && team.getLeader().equals(leader.m_20148_())) {
                                                        if (team.getMembers().contains(target.m_20148_())) {
                                                            team.setLeader(target.m_20148_());
                                                            manager.m_77762_();
                                                            context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u5df2\u5c06\u961f\u957f\u8f6c\u8ba9\u7ed9 " + target.m_6302_()), true);
                                                            target.m_213846_(Component.m_237113_("\u00a7e\u4f60\u5df2\u6210\u4e3a\u961f\u4f0d \u00a7b" + team.getName() + " \u00a7e\u7684\u961f\u957f\uff01"));
                                                            return 1;
                                                        }
                                                        context.getSource().m_81352_(Component.m_237113_("\u00a7c\u8be5\u73a9\u5bb6\u4e0d\u5728\u4f60\u7684\u961f\u4f0d\u4e2d\u3002"));
                                                        return 0;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u53ea\u6709\u961f\u957f\u53ef\u4ee5\u8f6c\u8ba9\u804c\u52a1\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("battle")
                                        .executes(context -> {
                                            // A battle invite stores the current game time on the
                                            // team. isInviteValid later compares that time with
                                            // the time of acceptance.
                                            ServerPlayer leader = context.getSource().m_81375_();
                                            TeamManager manager = TeamManager.get(leader.m_284548_());
                                            TeamManager.Team team = manager.getPlayerTeam(leader.m_20148_());

                                            if (team != null && team.getLeader().equals(leader.m_20148_())) {
                                                team.startBattleInvite(leader.m_9236_().m_46467_());
                                                context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u5df2\u53d1\u8d77\u6218\u6597\u9080\u8bf7\uff01\u6210\u5458\u670960\u79d2\u65f6\u95f4\u63a5\u53d7\u3002"), true);

                                                // Only online members are notified. The leader is
                                                // skipped, and offline members can still accept
                                                // later while the invite is valid.
                                                for (UUID uuid : team.getMembers()) {
                                                    if (!uuid.equals(leader.m_20148_())) {
                                                        ServerPlayer member = leader.f_8924_.m_6846_().m_11259_(uuid);
                                                        if (member != null) {
                                                            member.m_213846_(Component.m_237113_("\u00a7e\u961f\u957f\u53d1\u8d77\u4e86\u4e00\u6b21\u6218\u6597\u9080\u8bf7\uff01"));
                                                            member.m_213846_(Component.m_237113_("\u00a77\u4f7f\u7528 /puyu team battle accept \u52a0\u5165\u6218\u6597\u3002"));
                                                        }
                                                    }
                                                }
                                                return 1;
                                            }
                                            context.getSource().m_81352_(Component.m_237113_("\u00a7c\u53ea\u6709\u961f\u957f\u53ef\u4ee5\u53d1\u8d77\u6218\u6597\u3002"));
                                            return 0;
                                        })
                                        .then(Commands.m_82127_("accept")
                                                .executes(context -> {
                                                    // Acceptance needs team membership and a valid
                                                    // invite at the current game time. acceptBattle adds
                                                    // the player to the group that handleDungeonStoneUse
                                                    // sends along with the leader.
                                                    ServerPlayer player = context.getSource().m_81375_();
                                                    TeamManager manager = TeamManager.get(player.m_284548_());
                                                    TeamManager.Team team = manager.getPlayerTeam(player.m_20148_());

                                                    if (team != null) {
                                                        if (team.isInviteValid(player.m_9236_().m_46467_())) {
                                                            team.acceptBattle(player.m_20148_());
                                                            context.getSource().m_288197_(() -> Component.m_237113_("\u00a7a\u4f60\u5df2\u63a5\u53d7\u6218\u6597\u9080\u8bf7\uff01\u7b49\u5f85\u961f\u957f\u8fdb\u5165\u526f\u672c\u3002"), true);

                                                            // Notify leader
                                                            ServerPlayer leader = player.f_8924_.m_6846_().m_11259_(team.getLeader());
                                                            // The leader may be offline, so this lookup can
                                                            // return null and is checked.
                                                            if (leader != null) {
                                                                leader.m_213846_(Component.m_237113_("\u00a7a\u6210\u5458 " + player.m_6302_() + " \u5df2\u63a5\u53d7\u6218\u6597\u9080\u8bf7\u3002"));
                                                            }
                                                            return 1;
                                                        }
                                                        context.getSource().m_81352_(Component.m_237113_("\u00a7c\u6218\u6597\u9080\u8bf7\u5df2\u8fc7\u671f\u6216\u5c1a\u672a\u53d1\u8d77\u3002"));
                                                        return 0;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u4f60\u4e0d\u5728\u4efb\u4f55\u961f\u4f0d\u4e2d\u3002"));
                                                    return 0;
                                                })))
                                .then(Commands.m_82127_("list")
                                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                                .executes(context -> {
                                                    // Any player can list any team by name. Online
                                                    // members show their name and offline members show
                                                    // their UUID string.
                                                    String name = StringArgumentType.getString(context, "name");
                                                    ServerPlayer player = context.getSource().m_81375_();
                                                    TeamManager manager = TeamManager.get(player.m_284548_());
                                                    TeamManager.Team team = manager.getTeam(name);

                                                    if (team != null) {
                                                        context.getSource().m_288197_(() -> Component.m_237113_("\u00a76\u961f\u4f0d \u00a7b" + name + " \u00a76\u6210\u5458:"), false);
                                                        for (UUID uuid : team.getMembers()) {
                                                            String memberName = player.f_8924_.m_6846_().m_11259_(uuid) != null ?
                                                                    player.f_8924_.m_6846_().m_11259_(uuid).m_6302_() : uuid.toString();
                                                            String prefix = uuid.equals(team.getLeader()) ? "\u00a7e[\u961f\u957f] " : "\u00a77[\u6210\u5458] ";
                                                            context.getSource().m_288197_(() -> Component.m_237113_(prefix + memberName), false);
                                                        }
                                                        return 1;
                                                    }
                                                    context.getSource().m_81352_(Component.m_237113_("\u00a7c\u672a\u627e\u5230\u8be5\u540d\u79f0\u7684\u961f\u4f0d\u3002"));
                                                    return 0;
                                                }))))
        ));

        // Network setup runs after the command registration call and before the feature handlers.
        NetworkHandler.init();

        MonsterLevelHandler.init();
        WeaponLevelingHandler.init();
        ArmorLevelingHandler.init();
        ToolLevelingHandler.init();
        TalentEventHandler.init(); // Initialize Talent Events

        // Apply talent attributes on join
        PlayerEvent.PLAYER_JOIN.register(player -> TalentAttributeHandler.updateAttributes(player));

        // Re-apply talents and reset game mode and dungeon data on respawn
        PlayerEvent.PLAYER_RESPAWN.register((player, conqueredEnd) -> {
            // Respawn work runs only while the level flag f_46443_ is clear.
            if (!player.m_9236_().f_46443_) {
                TalentAttributeHandler.updateAttributes(player);

                // The dimension is read after the respawn, so it is the dimension the player
                // respawned into.
                boolean isInDungeon = player.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY);

                if (!isInDungeon) {
                    // Outside the dungeon players are always in survival
                    player.m_143403_(GameType.SURVIVAL);
                }

                // Persistent data is reached only through PlayerExtension. A player object without
                // it skips the resets below.
                if (player instanceof PlayerExtension ext) {
                    CompoundTag data = ext.getPersistentData();
                    // Reset last kill time to now
                    data.m_128356_("Yuban11LastKill", player.m_9236_().m_46467_());
                    // The last-kill time is reset to the respawn time and the trigger flag to
                    // false, so both Yuban11 values restart from this respawn.
                    data.m_128379_("Yuban11DissipateTriggered", false);

                    // These three keys describe a run in progress. They are removed only when the
                    // player respawns outside the dungeon, the same keys that returnFromDungeon
                    // removes.
                    if (!player.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY)) {
                        data.m_128473_("ActiveDungeonAffixes");
                        data.m_128473_("DungeonHeartUsed");
                        data.m_128473_("DungeonEntryTime");
                    }
                }
            }
        });

        // Clean up the dungeon dimension every 10 seconds once no players are left
        TickEvent.SERVER_LEVEL_POST.register(serverLevel -> {
            // Cleanup runs only for the dungeon level, on game times divisible by 200, and only
            // when the level's player list is empty.
            if (serverLevel.m_46472_().equals(DUNGEON_LEVEL_KEY)) {
                if (serverLevel.m_46467_() % 200L == 0L) {
                    if (serverLevel.m_6907_().isEmpty()) {
                        cleanupDungeonStructures(serverLevel);
                    }
                }
            }
        });

        // Only dungeon mobs and bosses may spawn in the dungeon dimension
        EntityEvent.ADD.register((entity, level) -> {
            // Inside the dungeon, mobs without the TemplateMod_DungeonMob tag are refused, apart
            // from the two boss classes. Non-mob entities and every other dimension pass.
            // spawnDungeonWaveInside adds the tag before adding each mob.
            if (!level.f_46443_ && level.m_46472_().equals(DUNGEON_LEVEL_KEY)) {
                if (entity instanceof Mob mob && !mob.m_19880_().contains("TemplateMod_DungeonMob")) {
                    if (mob instanceof WitherBoss) return EventResult.pass();
                    if (mob instanceof EnderDragon) return EventResult.pass();

                    return EventResult.interruptFalse();
                }
            }
            return EventResult.pass();
        });

        // Add mod stones to vanilla loot tables
        try {
            // Matching uses substrings of the table id, so any table whose id contains one of
            // these words gets the pool, and one id can gain pools from more than one group. The
            // inner try makes a failure in one table's change skip only that table.
            LootEvent.MODIFY_LOOT_TABLE.register(
                    (lootTables, id, context, builtin) -> {
                        try {
                            String idStr = id.toString();

                            // Common monsters (2%)
                            if (idStr.contains("zombie") || idStr.contains("skeleton") ||
                                    idStr.contains("creeper") || idStr.contains("spider") ||
                                    idStr.contains("enderman")) {

                                // One roll on one entry with a 0.02 chance condition, roughly one
                                // stone per fifty qualifying loot rolls.
                                LootPool.Builder pool =
                                        LootPool.m_79043_()
                                                .m_165133_(ConstantValue.m_165692_(1.0F))
                                                .m_79076_(LootItem.m_79579_(ModItems.WEAPON_UPGRADE_STONE.get()))
                                                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.02F));

                                context.addPool(pool);
                            }

                            // Bosses (25%)
                            if (idStr.contains("wither") || idStr.contains("warden")) {
                                // The same pool shape with a refining stone and a 0.25 chance.
                                LootPool.Builder pool =
                                        LootPool.m_79043_()
                                                .m_165133_(ConstantValue.m_165692_(1.0F))
                                                .m_79076_(LootItem.m_79579_(ModItems.REFINING_STONE.get()))
                                                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.25F));

                                context.addPool(pool);
                            }

                            // Ravager (10%)
                            if (idStr.contains("ravager")) {
                                // The same pool shape with a smashing stone and a 0.1 chance.
                                LootPool.Builder pool =
                                        LootPool.m_79043_()
                                                .m_165133_(ConstantValue.m_165692_(1.0F))
                                                .m_79076_(LootItem.m_79579_(ModItems.SMASHING_STONE.get()))
                                                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.1F));

                                context.addPool(pool);
                            }

                        } catch (Exception e) {
                            // Loot table changes are optional
                        }
                    }
            );
        } catch (Throwable e) {
            // The outer catch covers failure of the registration call itself and catches
            // Throwable. The rest of init still runs afterwards.
            System.err.println("Failed to register LootEvent");
        }

        // Order of precedence: a mod stone with a target (Case A), then a dungeon stone (Case B),
        // then dual fusion (Case C). Cases A and B swallow the click even while f_46443_ is set,
        // so no other use happens for that click.
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            ItemStack main = player.m_21205_();
            ItemStack off = player.m_21206_();

            // Find a mod stone in either hand; the other hand holds the target
            ItemStack stone = ItemStack.f_41583_;
            ItemStack target = ItemStack.f_41583_;
            // If both hands hold mod stones, the main hand is the stone and the off-hand stone
            // becomes the target.
            boolean isMainStone = isModStone(main);
            boolean isOffStone = isModStone(off);

            if (isMainStone) { stone = main; target = off; }
            else if (isOffStone) { stone = off; target = main; }

            // Computed from both hands before Case A, so a mod stone together with a dungeon stone
            // still goes to Case A with the dungeon stone as the target.
            boolean isDungeonStone = main.m_150930_(ModItems.DUNGEON_STONE.get()) || off.m_150930_(ModItems.DUNGEON_STONE.get());

            // Case A: mod stone applied to the other hand
            if (!stone.m_41619_() && !target.m_41619_()) {
                if (player.m_9236_().f_46443_) {
                    return CompoundEventResult.interruptTrue(main);
                }

                // Short cooldown to stop repeated use from one click
                if (!player.m_36335_().m_41519_(stone.m_41720_())) {
                    processModStoneUse(player, stone, target);
                    player.m_36335_().m_41524_(stone.m_41720_(), 4);
                }
                return CompoundEventResult.interruptTrue(main);
            }

            // Case B: dungeon stone
            if (isDungeonStone) {
                if (player.m_9236_().f_46443_) {
                    return CompoundEventResult.interruptTrue(main);
                }
                // Only the main-hand event acts, so a click that fires for both hands uses the
                // dungeon stone once.
                if (hand == InteractionHand.MAIN_HAND) {
                    // When both hands hold dungeon stones, the main-hand one is used.
                    ItemStack dStone = main.m_150930_(ModItems.DUNGEON_STONE.get()) ? main : off;
                    if (player instanceof ServerPlayer sp) {
                        handleDungeonStoneUse(sp, dStone);
                    }
                }
                return CompoundEventResult.interruptTrue(main);
            }

            // Case C: two identical items held for dual-wield fusion
            if (!player.m_9236_().f_46443_ && hand == InteractionHand.MAIN_HAND && !main.m_41619_() && !off.m_41619_() && main.m_41720_() == off.m_41720_()) {
                // Case C needs the same Item in both hands, not equal tags. Levels are compared
                // inside tryDualUpgrade.
                if (isUpgradable(main)) {
                    if (tryDualUpgrade(player, main, off)) {
                        return CompoundEventResult.interruptTrue(main);
                    }
                }
            }
            // Passing lets normal item use run when no case applied.
            return CompoundEventResult.pass();
        });

        // Mining speed bonus from tool reinforcement level
        PlatformHooks.registerBreakSpeed((player, blockState, baseSpeed) -> {
            // Only the main-hand item is read, and only when it counts as a tool with
            // EmeraldUpgradeLevel above 0. Example: level 10 adds 12.0. Level 30 adds 34.8 + 4.0 =
            // 38.8, and level 36 adds 62.8 before the whole speed is multiplied by 1.1.
            ItemStack heldItem = player.m_21205_();
            if (ItemTypeUtils.isTool(heldItem)) {
                CompoundTag tag = heldItem.m_41783_();
                if (tag != null && tag.m_128441_("EmeraldUpgradeLevel")) {
                    int level = tag.m_128451_("EmeraldUpgradeLevel");
                    if (level > 0) {
                        float levelBonus = 0.0F;
                        // The two formulas meet at level 29, which gives 34.8 either way, so the
                        // bonus has no jump where the formula changes.
                        if (level < 30) {
                            levelBonus = level * 1.2F;
                        } else {
                            // From level 30 on: +4.0 per level
                            levelBonus = 34.8F + (level - 29) * 4.0F;
                        }
                        // Extra 10% from level 36
                        float finalSpeed = baseSpeed + levelBonus;
                        if (level >= 36) {
                            finalSpeed *= 1.1F;
                        }
                        return finalSpeed;
                    }
                }
            }
            return baseSpeed;
        });

        // Haste talent mining speed bonus
        PlatformHooks.registerBreakSpeed((player, blockState, baseSpeed) -> {
            // The haste talent scales the speed it is given. Example: a value of 0.2 multiplies
            // the speed by 1.2. Zero or negative values leave the speed unchanged.
            float hasteVal = TalentData.getTalentValue(player, TalentType.HASTE);
            if (hasteVal > 0.0F) {
                return baseSpeed * (1.0F + hasteVal);
            }
            return baseSpeed;
        });

    }

    // Dungeon stone: return from the dungeon, or schedule a teleport into it
    private static void handleDungeonStoneUse(ServerPlayer player, ItemStack dungeonStone) {
        // Reads the stone's tag. A missing type becomes the empty string, a missing level becomes
        // 1, and the level is then clamped to 1 to 10.
        CompoundTag tag = dungeonStone.m_41783_();
        String dungeonType = tag != null && tag.m_128441_("DungeonType") ? tag.m_128461_("DungeonType") : "";
        boolean isFixed = tag != null && tag.m_128471_("DungeonTypeFixed");
        int tier = tag != null && tag.m_128441_("DungeonLevel") ? tag.m_128451_("DungeonLevel") : 1;
        if (tier < 1) tier = 1;
        if (tier > 10) tier = 10;

        // Sneak-use inside the dungeon returns to the overworld
        if (player.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY)) {
            // Sneak-using inside the dungeon returns the player. If returnFromDungeon fails, the
            // method continues to the checks below.
            if (player.m_6047_()) {
                if (returnFromDungeon(player)) return;
            }
        }

        // Unidentified stones cannot be used
        if (!isFixed || dungeonType.isEmpty() || "random".equals(dungeonType)) {
            // A stone without DungeonTypeFixed, with an empty type or with the type "random" is
            // refused here and is not taken.
            player.m_5661_(Component.m_237113_("\u00a7c\u8be5\u526f\u672c\u77f3\u5c1a\u672a\u9274\u5b9a\uff0c\u65e0\u6cd5\u4f7f\u7528\uff01\u8bf7\u5148\u4f7f\u7528\u7a81\u7834\u77f3\u8fdb\u884c\u9274\u5b9a\u3002"), true);
            return;
        }

        String typeKey = isFixed ? dungeonType : "random";
        // The level range shifts up 2 per tier. Template names match no rarity case and get the
        // default 40 to 80, so tier 5 gives 48 to 88 and tier 10 gives 58 to 98. The result is
        // then clamped to 1 to 100 and swapped if inverted.
        int[] base = getDungeonBaseRange(typeKey);
        int minLevel = base[0] + (tier - 1) * 2;
        int maxLevel = base[1] + (tier - 1) * 2;
        if (minLevel < 1) minLevel = 1;
        if (maxLevel > 100) maxLevel = 100;
        if (minLevel > maxLevel) {
            int temp = minLevel; minLevel = maxLevel; maxLevel = temp;
        }

        if (player instanceof PlayerExtension ext) {
            CompoundTag pData = ext.getPersistentData();
            pData.m_128405_("DungeonMinLevel", minLevel);
            pData.m_128405_("DungeonMaxLevel", maxLevel);
            pData.m_128359_("DungeonType", isFixed ? dungeonType : "random");
            pData.m_128405_("DungeonTier", tier);
        }
        // One seed is drawn per use and shared by the leader and every scheduled member.
        // executeDungeonTeleport uses it for the location search.
        long seed = player.m_9236_().f_46441_.m_188505_();

        // Using a stone inside the dungeon without sneaking is refused, and the stone is kept.
        if (player.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY)) {
            player.m_5661_(Component.m_237113_("\u00a7c\u526f\u672c\u4e2d\u65e0\u6cd5\u518d\u6b21\u4f7f\u7528\u526f\u672c\u77f3\u3002"), true);
            return;
        }

        TeamManager teamManager = TeamManager.get(player.m_284548_());
        TeamManager.Team team = teamManager.getPlayerTeam(player.m_20148_());

        // A member who accepted a battle cannot start a solo run with their own stone. The leader
        // is exempt.
        if (team != null && team.getAcceptedMembers().contains(player.m_20148_()) && !team.getLeader().equals(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("\u00a7c\u4f60\u5df2\u63a5\u53d7\u6218\u6597\u9080\u8bf7\uff0c\u65e0\u6cd5\u4f7f\u7528\u81ea\u5df1\u7684\u526f\u672c\u77f3\u3002"), true);
            return;
        }

        // Capture affixes at entry to use consistent settings for the whole party/session
        List<DungeonAffix> activeAffixes = DungeonRefiningHandler.getAffixes(dungeonStone);
        // 15 * 20 = 300 ticks after the current game time. The tick compares this value with the
        // game time of the player's current level.
        long executeAt = player.m_9236_().m_46467_() + 15 * 20L;

        // A leader with a valid battle invite schedules every accepted member who is online, and
        // each receives the leader's range, type and tier. The leader is scheduled in this branch
        // only if getAcceptedMembers includes the leader.
        if (team != null && team.getLeader().equals(player.m_20148_()) && team.isInviteValid(player.m_9236_().m_46467_())) {
            team.setBattleStarted(true);
            for (UUID memberUuid : team.getAcceptedMembers()) {
                ServerPlayer member = player.f_8924_.m_6846_().m_11259_(memberUuid);
                if (member != null) {
                    // Members get the same dungeon data as the leader
                    if (member instanceof PlayerExtension pExt) {
                        CompoundTag pData = pExt.getPersistentData();
                        pData.m_128405_("DungeonMinLevel", minLevel);
                        pData.m_128405_("DungeonMaxLevel", maxLevel);
                        pData.m_128359_("DungeonType", isFixed ? dungeonType : "random");
                        pData.m_128405_("DungeonTier", tier);
                    }
                    PENDING_DUNGEON.remove(memberUuid);
                    PENDING_DUNGEON.put(memberUuid, new PendingDungeonTeleport(executeAt, dungeonType, isFixed, tier, seed, activeAffixes));
                    member.m_5661_(Component.m_237113_("\u00a7e\u961f\u957f\u5f00\u542f\u4e86\u526f\u672c\u6311\u6218\uff01\u00a7f15\u79d2\u00a7e\u540e\u8fdb\u5165..."), true);
                }
            }
        } else {
            // Solo use schedules only the user. The shared affix list is taken now, so changes to
            // the stone after this point do not affect the run.
            PENDING_DUNGEON.put(player.m_20148_(), new PendingDungeonTeleport(executeAt, dungeonType, isFixed, tier, seed, activeAffixes));
            player.m_5661_(Component.m_237113_("\u00a7e15\u79d2\u540e\u8fdb\u5165\u526f\u672c\uff0c\u8bf7\u4fdd\u6301\u5468\u56f4\u7a7a\u95f4\u5b89\u5168\u3002"), true);
        }

        // The stone is taken after scheduling, whether the run is solo or a team run.
        if (!player.m_150110_().f_35937_) {
            dungeonStone.m_41774_(1);
        }
    }

    /**
     * Meant to be called for each player, repeatedly. The entry phase and the wave phase are
     * independent, so one call can finish a wave while a later call handles a new entry.
     */
    public static void tickPendingDungeonTeleport(ServerPlayer player) {
        // 1. Pending teleport into the dungeon
        PendingDungeonTeleport pending = PENDING_DUNGEON.get(player.m_20148_());
        if (pending != null) {
            // A player already in the dungeon has the pending entry dropped without a teleport.
            if (player.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY)) {
                PENDING_DUNGEON.remove(player.m_20148_());
            } else if (player.m_9236_().m_46467_() >= pending.executeAt) {
                // The entry is removed before executing, so a failed teleport is not retried on
                // later calls.
                PENDING_DUNGEON.remove(player.m_20148_());
                executeDungeonTeleport(player, pending);
            }
        }

        // 2. Delayed mob spawning after entering
        PendingDungeonSpawn spawnData = PENDING_SPAWNS.get(player.m_20148_());
        // A due wave is removed even if the player has left the dungeon, and in that case nothing
        // spawns.
        if (spawnData != null && player.m_9236_().m_46467_() >= spawnData.spawnAt) {
            PENDING_SPAWNS.remove(player.m_20148_());
            if (player.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY)) {
                spawnDungeonWaveInside((ServerLevel) player.m_9236_(),
                        spawnData.type, spawnData.tier, spawnData.min, spawnData.max, spawnData.spawnPos);
            }
        }
    }

    /**
     * Picks a location from the run's seed, builds a fresh structure there, prepares the landing
     * spot and applies entry effects. It then records the run on the player, moves them in
     * adventure mode and schedules the mob wave.
     */
    private static void executeDungeonTeleport(ServerPlayer player, PendingDungeonTeleport pending) {
        ServerLevel dungeonLevel = player.f_8924_.m_129880_(DUNGEON_LEVEL_KEY);
        // Without the dungeon level the run stops here. The pending entry was already removed by
        // the caller.
        if (dungeonLevel == null) {
            player.m_5661_(Component.m_237113_("\u00a7c\u526f\u672c\u4e16\u754c\u672a\u52a0\u8f7d\u6216\u6570\u636e\u7f3a\u5931\uff0c\u8bf7\u68c0\u67e5\u7ef4\u5ea6\u6570\u636e\u5305\u3002"), true);
            return;
        }

        dungeonLevel.m_6857_().m_61949_(0.0, 0.0);
        dungeonLevel.m_6857_().m_61917_(60000.0);
        // Seeding from pending.seed makes every player of one team run choose the same X and Z.
        Random rnd = new Random(pending.seed);

        // Random chunk-aligned location for this run
        int randomX = (rnd.nextInt(1000) - 500) * 16;
        // nextInt(1000) - 500 ranges from -500 to 499, so each coordinate is a multiple of 16 from
        // -8000 to 7984. Example: a draw of 503 gives 48. The same >> 4 shift then gives chunk 3.
        int randomZ = (rnd.nextInt(1000) - 500) * 16;

        dungeonLevel.m_7726_().m_7587_(randomX >> 4, randomZ >> 4, ChunkStatus.f_62326_, true);

        // The search starts at height 80 with a 128-block radius. A result below 60 is lifted to
        // 80 in the same column.
        BlockPos targetSpawn = findSafeSpawn(dungeonLevel, new BlockPos(randomX, 80, randomZ), 128);
        if (targetSpawn.m_123342_() < 60) {
            targetSpawn = new BlockPos(targetSpawn.m_123341_(), 80, targetSpawn.m_123343_());
        }

        // A new structure is built for every run
        String finalKey = pending.fixedType ? pending.type : "custom";
        // Filled by recordArea when the template loads. It stays null when the template is
        // missing, which prevents the mob wave from being scheduled.
        BlockPos[] bounds = new BlockPos[2];
        BlockPos inside;
        // Both branches end in buildCustomNbtDungeon, so each player's teleport places its own
        // copy. A fixed type reuses its template, and "custom" picks one at random from the
        // level's random source.
        if (pending.fixedType) {
            inside = buildStructureAndGetSpawn(dungeonLevel, targetSpawn, rnd, pending.type, pending.tier, bounds, pending.affixes);
        } else {
            inside = buildLargeStructureByType(dungeonLevel, targetSpawn, rnd, "custom", pending.tier, bounds, pending.affixes);
        }

        // Make sure the landing spot has a floor and headroom
        ensureSpawnArea(dungeonLevel, inside);

        // Four hidden effects with durations of 200, 200, 200 and 300 ticks and amplifiers 255, 0,
        // 2 and 1.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 255, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 300, 1, false, false));
        player.f_19789_ = 0.0F;
        player.m_20334_(0.0, 0.0, 0.0);

        // Affixes are stored as enum names in a list. The entry time and a cleared heart flag
        // start the run's state. Respawn outside the dungeon and returnFromDungeon remove these
        // same keys.
        if (player instanceof PlayerExtension ext) {
            CompoundTag pData = ext.getPersistentData();
            // Store the active affixes on the player
            ListTag affixList = new ListTag();
            for (DungeonAffix affix : pending.affixes) {
                affixList.add(StringTag.m_129297_(affix.name()));
            }
            pData.m_128365_("ActiveDungeonAffixes", affixList);
            pData.m_128379_("DungeonHeartUsed", false);
            pData.m_128356_("DungeonEntryTime", player.m_9236_().m_46467_());
        }

        // The coordinates are centred on the block, with +0.5 on X and Z and +0.2 on Y, so the
        // player lands inside the cleared landing area.
        player.m_8999_(dungeonLevel, inside.m_123341_() + 0.5, inside.m_123342_() + 0.2, inside.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.m_36356_(new ItemStack(Items.f_42584_, 3));
        // Adventure mode lasts for the run. Respawn outside the dungeon and returnFromDungeon
        // switch back to survival.
        player.m_143403_(GameType.ADVENTURE);

        dungeonLevel.m_8615_(18000L);

        player.m_5661_(Component.m_237113_("\u00a7d\u8fdb\u5165\u526f\u672c\u4e16\u754c\uff08" + getDungeonDisplayName(finalKey) + " Lv." + pending.tier + "\uff09"), true);
        player.m_5661_(Component.m_237113_("\u00a7b\u5df2\u83b7\u5f97 10 \u79d2\u4f20\u9001\u4fdd\u62a4"), true);

        // Spawn mobs 2 seconds later
        if (bounds[0] != null && bounds[1] != null) {
            // The wave is due 40 ticks after the dungeon's current time. It uses the structure
            // bounds, and the landing spot is kept free of spawns.
            PENDING_SPAWNS.put(player.m_20148_(), new PendingDungeonSpawn(
                    finalKey, pending.tier, bounds[0], bounds[1], inside, dungeonLevel.m_46467_() + 40L
            ));
        }
    }

    /**
     * An empty "DungeonType" means unidentified, which this method identifies; otherwise it raises
     * the tier. From a stack, one stone is split off and upgraded, and it goes to the inventory or
     * is dropped if the inventory is full. The preview passes a null player and a single stone,
     * which is raised without using the breakthrough stone or sending a message.
     */
    private static void handleBreakthroughDungeonStone(ServerPlayer player, ItemStack dungeonStone, ItemStack breakthrough) {
        CompoundTag tag = dungeonStone.m_41784_();
        // Whether the stone is fixed depends on a non-empty DungeonType, not on the
        // DungeonTypeFixed flag. An unidentified stone is therefore one with no type string.
        String type = tag.m_128441_("DungeonType") ? tag.m_128461_("DungeonType") : "";
        int tier = tag.m_128451_("DungeonLevel");
        boolean fixed = !type.isEmpty();

        ItemStack targetStone = dungeonStone;
        // A stack larger than one gives up one stone, and only that stone changes. Example: a
        // stack of 3 becomes 2, and the upgraded single stone goes to the inventory, or is dropped
        // when it does not fit.
        if (dungeonStone.m_41613_() > 1) {
            // Upgrade a single stone split off the stack
            targetStone = dungeonStone.m_41620_(1);
            tag = targetStone.m_41784_();
            upgradeSingleDungeonStone(player.m_20183_(), tag, fixed, tier);
            if (!player.m_150109_().m_36054_(targetStone)) {
                player.m_36176_(targetStone, false);
            }
        } else {
            // A single stone is upgraded in place. The preview relies on this path because it has
            // no player.
            upgradeSingleDungeonStone(player != null ? player.m_20183_() : BlockPos.f_121853_, tag, fixed, tier);
        }

        if (player == null) return;
        if (!player.m_150110_().f_35937_) breakthrough.m_41774_(1);
        // The new level is read from the tag that was changed, which is the split-off stone's tag
        // when a stack was split.
        int newTier = tag.m_128451_("DungeonLevel");
        player.m_5661_(Component.m_237113_(fixed ? "\u00a7a\u526f\u672c\u77f3\u5df2\u5347\u7ea7\u81f3 Lv." + newTier : "\u00a7a\u526f\u672c\u77f3\u5df2\u9274\u5b9a\uff1a\u968f\u673a Lv." + newTier), true);
    }

    /**
     * Identifies an untyped stone or raises a typed stone's level, using an unseeded Random, so
     * repeated previews can differ from the real result.
     */
    private static void upgradeSingleDungeonStone(BlockPos pos, CompoundTag tag, boolean fixed, int tier) {
        Random rnd = new Random();
        if (!fixed) {
            // Identify: pick a structure and roll a starting level
            String selectedStructure = CUSTOM_STRUCTURES.get(rnd.nextInt(CUSTOM_STRUCTURES.size()));
            // DungeonTypeFixed is set together with the type, so handleDungeonStoneUse accepts the
            // stone from now on.
            tag.m_128359_("DungeonType", selectedStructure);
            tag.m_128379_("DungeonTypeFixed", true);

            // The configured rates are accumulated from the highest level downward. Example with
            // rates {0.5, 0.3, 0.2}: a roll below 0.2 gives level 3, below 0.5 gives level 2, and
            // below 1.0 gives level 1. When the rates sum to less than the roll, the level stays
            // 1.
            float roll = rnd.nextFloat();
            float[] rates = ModConfig.DUNGEON_IDENTIFY_RATES;
            int level = 1;
            float accum = 0.0F;
            for (int i = rates.length - 1; i >= 0; i--) {
                accum += rates[i];
                if (roll < accum) { level = i + 1; break; }
            }
            tag.m_128405_("DungeonLevel", level);
        } else {
            // A stone at or above the configured max tier returns with its tag unchanged.
            if (tier >= ModConfig.DUNGEON_MAX_TIER) return;
            // The split is 60% for +1, 30% for +2 and 10% for +3, capped at the max. Example: tier
            // 9 with a max of 10 and a roll of +3 ends at 10.
            float r = rnd.nextFloat();
            int up;
            if (r < 0.6F) up = 1;
            else if (r < 0.9F) up = 2;
            else up = 3;
            int next = Math.min(ModConfig.DUNGEON_MAX_TIER, tier + up);
            tag.m_128405_("DungeonLevel", next);
        }
    }

    /**
     * Walks the structure bounds in 8-by-8 cells. Surviving cells test four columns, each column
     * yields floors spaced vertically, and each floor gets one or two mobs. The mob type comes
     * from a tier-gated roll.
     */
    private static void spawnDungeonWaveInside(ServerLevel level, String dungeonType, int tier, BlockPos min, BlockPos max, BlockPos playerSpawn) {
        // The seed comes from the level's random source, so each wave differs even for the same
        // structure.
        Random rnd = new Random(level.f_46441_.m_188505_());
        int floorY = min.m_123342_();
        int topY = max.m_123342_();

        // tier / 2 is integer division, so tiers 4 and 5 add the same 0.1. Example: a base of 0.3
        // at tier 5 gives 0.4, and the result is capped at 0.95.
        float baseDensity = ModConfig.DUNGEON_SPAWN_CHANCE_BASE + (tier / 2 * 0.05F);
        baseDensity = Math.min(0.95F, baseDensity);

        // Grid cell size
        int step = 8;

        for (int x = min.m_123341_(); x < max.m_123341_(); x += step) {
            for (int z = min.m_123343_(); z < max.m_123343_(); z += step) {
                // Each cell spawns only with the base density chance
                if (rnd.nextFloat() > baseDensity) continue;

                // Four sample columns per cell, away from the edges
                List<BlockPos> samplePoints = new ArrayList<>();
                // The four samples sit 2 and 6 blocks into the cell, away from the cell edges.
                // Samples past the bounds are clamped below.
                samplePoints.add(new BlockPos(x + 2, 0, z + 2));
                samplePoints.add(new BlockPos(x + 6, 0, z + 2));
                samplePoints.add(new BlockPos(x + 2, 0, z + 6));
                samplePoints.add(new BlockPos(x + 6, 0, z + 6));

                for (BlockPos sample : samplePoints) {
                    // Each sample column is kept with about half chance, after its cell has passed
                    // the density roll.
                    if (rnd.nextFloat() > 0.5F) continue;

                    // Clamp to the structure bounds
                    int tx = Math.max(min.m_123341_(), Math.min(max.m_123341_(), sample.m_123341_()));
                    // Clamping lets a sample land on the max coordinate itself, one block past the
                    // last block recordArea counts.
                    int tz = Math.max(min.m_123343_(), Math.min(max.m_123343_(), sample.m_123343_()));

                    // Find standable floors in this column
                    List<BlockPos> validFloors = new ArrayList<>();
                    // Scans from one above the floor to below the top. A position is accepted when
                    // the block below passes m_280296_, the position and the block above it pass
                    // m_60795_, and the m_123314_ test against the landing spot with 12.0 is
                    // false.
                    for (int y = floorY + 1; y < topY - 1; y++) {
                        BlockPos pos = new BlockPos(tx, y, tz);
                        if (level.m_8055_(pos.m_7495_()).m_280296_() && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                                && (playerSpawn == null || !pos.m_123314_(playerSpawn, 12.0))) {
                            validFloors.add(pos);
                            // The loop's own increment adds one more, so the next candidate in the
                            // column is 4 blocks higher.
                            y += 3; // keep some vertical spacing between spawns in one column
                        }
                    }

                    for (BlockPos pos : validFloors) {
                        // Chance for a second mob next to the first
                        float elitePropensity = 0.2F + tier * 0.05F;
                        int groupCount = 1 + (rnd.nextFloat() < elitePropensity ? 1 : 0);

                        for (int i = 0; i < groupCount; i++) {
                            // The second mob's offset is -1 to 1 on X and Z and may be 0,0, which
                            // is the first mob's block.
                            BlockPos spawnPos = (i == 0) ? pos : pos.m_7918_(rnd.nextInt(3) - 1, 0, rnd.nextInt(3) - 1);

                            // Fall back to the original spot if the neighbour is not standable
                            if (i > 0 && (!level.m_8055_(spawnPos.m_7495_()).m_280296_() || !level.m_8055_(spawnPos).m_60795_())) {
                                spawnPos = pos;
                            }

                            EntityType<?> typeToSpawn;

                            // Stronger mobs unlock with higher tiers
                            float roll = rnd.nextFloat();
                            // Thresholds are cumulative on one roll. At tier 8 and above the bands
                            // are below 0.02, 0.12, 0.32, 0.48 and 0.65, then an even split
                            // between two base types. Lower tiers drop the top bands, so tier 4
                            // keeps only the below-0.65 band and tier 3 uses only the base pair.
                            if (tier > 7 && roll < 0.02F) {
                                typeToSpawn = EntityType.f_217015_;
                            } else if (tier >= 8 && roll < 0.12F) {
                                typeToSpawn = EntityType.f_20568_;
                            } else if (tier >= 5 && roll < 0.32F) {
                                typeToSpawn = EntityType.f_20495_;
                            } else if (tier > 4 && roll < 0.48F) {
                                typeToSpawn = EntityType.f_20497_;
                            } else if (tier > 3 && roll < 0.65F) {
                                typeToSpawn = EntityType.f_20513_;
                            } else {
                                typeToSpawn = rnd.nextBoolean() ? EntityType.f_20501_ : EntityType.f_20524_;
                            }

                            try {
                                Entity entity = typeToSpawn.m_20615_(level);
                                if (entity != null) {
                                    entity.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + 0.1, spawnPos.m_123343_() + 0.5, rnd.nextFloat() * 360.0F, 0.0F);
                                    if (entity instanceof Mob mob) {
                                        // The tag is added before the entity joins the level, so
                                        // the dungeon's entity-add filter accepts it.
                                        mob.m_20049_("TemplateMod_DungeonMob");
                                        mob.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);

                                        // Leather helmet that never drops
                                        mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
                                        mob.m_21409_(EquipmentSlot.HEAD, 0.0F);
                                    }
                                    // Failures in creating or adding one mob are caught per mob,
                                    // so the rest of the wave still spawns.
                                    level.m_7967_(entity);
                                }
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Spawns up to min(12, 4 + tier) mobs around a centre, for example 7 at tier 3 and 12 from
     * tier 8. Offsets range from -12 to 12 on each axis, and findSafeSpawn searches 32 blocks from
     * each offset.
     */
    private static void spawnDungeonWaveNear(ServerLevel level, BlockPos center, String type, int tier) {
        Random rnd = new Random(level.f_46441_.m_188505_());
        int targetCount = Math.min(12, 4 + tier);

        for (int i = 0; i < targetCount; i++) {
            int dx = rnd.nextInt(25) - 12;
            int dz = rnd.nextInt(25) - 12;
            BlockPos spawnPos = findSafeSpawn(level, center.m_7918_(dx, 0, dz), 32);
            if (spawnPos != null) {
                EntityType<?> typeToSpawn;
                float roll = rnd.nextFloat();
                if (tier >= 8 && roll < 0.1F) typeToSpawn = EntityType.f_20568_;
                else if (tier >= 5 && roll < 0.3F) typeToSpawn = EntityType.f_20495_;
                else typeToSpawn = rnd.nextBoolean() ? EntityType.f_20501_ : EntityType.f_20524_;

                try {
                    Entity entity = typeToSpawn.m_20615_(level);
                    if (entity != null) {
                        entity.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + 1, spawnPos.m_123343_() + 0.5, rnd.nextFloat() * 360.0F, 0.0F);
                        // Only zombies and skeletons receive the helmet. The type table here is
                        // shorter than the one in spawnDungeonWaveInside.
                        if ((entity instanceof Zombie || entity instanceof Skeleton) && entity instanceof Mob mob) {
                            mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
                            mob.m_21409_(EquipmentSlot.HEAD, 0.0F);
                        }
                        level.m_7967_(entity);
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Tests columns every 8 blocks across the square. Radius 128 gives 33 by 33, or 1089 columns,
     * each surveyed through its chunk. The highest safe top block wins, and when no column is safe
     * the centre column is used.
     */
    private static BlockPos findSafeSpawn(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        int bestY = Integer.MIN_VALUE;
        int step = 8;
        for (int dx = -radius; dx <= radius; dx += step) {
            for (int dz = -radius; dz <= radius; dz += step) {
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                level.m_6325_(x >> 4, z >> 4);
                // The WORLD_SURFACE height is one above the top block, so y - 1 is the block a
                // player would stand on.
                int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                if (y > level.m_141937_()) {
                    BlockPos p = new BlockPos(x, y - 1, z);
                    if (isSafeBlock(level, p)) {
                        // The strict comparison keeps the first column found at a given height, in
                        // order of ascending dx and then dz.
                        if (y > bestY) { bestY = y; best = p; }
                    }
                }
            }
        }
        if (best == null) {
            // No safe surface found: fall back to the center column
            int x = center.m_123341_();
            int z = center.m_123343_();
            level.m_6325_(x >> 4, z >> 4);
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            // When the centre surface is below the level's m_5736_ value, a platform is built at
            // that value plus 10 or at 80, whichever is higher. Example: a value of 63 gives 80.
            if (y < level.m_5736_()) {
                // Surface too low: build a small platform in the sky
                int safeY = Math.max(level.m_5736_() + 10, 80);
                BlockPos safePos = new BlockPos(x, safeY, z);
                buildSkyPlatform(level, safePos);
                return safePos;
            }
            // This fallback returns the centre column's top block without the isSafeBlock test.
            return new BlockPos(x, y - 1, z);
        }
        return best;
    }

    /**
     * Rejects air, fluid, three listed blocks and one block tag, then requires two air blocks
     * without fluid above the ground. The last check on the ground state decides the remaining
     * cases.
     */
    private static boolean isSafeBlock(ServerLevel level, BlockPos pos) {
        BlockState ground = level.m_8055_(pos);
        if (ground.m_60795_()) return false;
        if (ground.m_60819_().m_76170_()) return false;
        if (ground.m_60713_(Blocks.f_50128_) ||
            ground.m_60713_(Blocks.f_50450_) ||
            ground.m_60713_(Blocks.f_50683_) ||
            ground.m_204336_(BlockTags.f_13035_)) return false;

        BlockPos head = pos.m_7494_();
        BlockPos headOver = head.m_7494_();
        // Two blocks of air without fluid above the ground
        if (!level.m_8055_(head).m_60795_() || !level.m_8055_(headOver).m_60795_()) return false;
        if (!level.m_6425_(head).m_76178_() || !level.m_6425_(headOver).m_76178_()) return false;

        return ground.m_280296_();
    }

    /**
     * Builds a 5 by 5 floor one below the centre and clears three layers above it. Two blocks go
     * at opposite corners on the standing layer. Flag 3 is used for every write.
     */
    private static void buildSkyPlatform(ServerLevel level, BlockPos center) {
        // 5x5 floor with cleared space above
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_7731_(center.m_7918_(dx, -1, dz), Blocks.f_50222_.m_49966_(), 3);
                level.m_7731_(center.m_7918_(dx, 0, dz), Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(center.m_7918_(dx, 1, dz), Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(center.m_7918_(dx, 2, dz), Blocks.f_50016_.m_49966_(), 3);
            }
        }
        level.m_7731_(center.m_7918_(2, 0, 2), Blocks.f_50081_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(-2, 0, -2), Blocks.f_50081_.m_49966_(), 3);
    }

    /**
     * A 3 by 3 floor at the centre's own height, with two blocks one above at opposite corners.
     */
    private static void buildSmallPlatform(ServerLevel level, BlockPos center) {
        // 3x3 floor
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.m_7731_(center.m_7918_(dx, 0, dz), Blocks.f_50222_.m_49966_(), 3);
            }
        }
        level.m_7731_(center.m_7918_(1, 1, 1), Blocks.f_50081_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(-1, 1, -1), Blocks.f_50081_.m_49966_(), 3);
    }

    /**
     * Returns false only when the overworld level is missing, and then changes nothing. Otherwise
     * it clears the run's pending wave and player keys, may reset the team battle, moves the
     * player to the overworld spawn in survival, and cleans up the dungeon if it is now empty.
     */
    public static boolean returnFromDungeon(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        if (overworld != null) {
            PENDING_SPAWNS.remove(player.m_20148_());
            if (player instanceof PlayerExtension ext) {
                CompoundTag pData = ext.getPersistentData();
                pData.m_128473_("ActiveDungeonAffixes");
                pData.m_128473_("DungeonHeartUsed");
                pData.m_128473_("DungeonEntryTime");
            }

            // Reset the team battle once no accepted member is left in the dungeon
            TeamManager teamManager = TeamManager.get(player.m_284548_());
            TeamManager.Team team = teamManager.getPlayerTeam(player.m_20148_());
            // The battle is reset only when no other accepted member is online in the dungeon.
            // Offline members count as gone.
            if (team != null && team.isBattleStarted()) {
                 boolean anyoneRemaining = false;
                 for (UUID uuid : team.getAcceptedMembers()) {
                      if (uuid.equals(player.m_20148_())) continue;
                      ServerPlayer member = player.f_8924_.m_6846_().m_11259_(uuid);
                      if (member != null && member.m_9236_().m_46472_().equals(DUNGEON_LEVEL_KEY)) {
                          anyoneRemaining = true;
                          break;
                      }
                 }
                 if (!anyoneRemaining) {
                      team.resetBattle();
                 }
            }

            // The player lands one block above the spawn position, centred on the block.
            BlockPos spawn = overworld.m_220360_();
            player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
            player.m_143403_(GameType.SURVIVAL);
            player.m_5661_(Component.m_237113_("\u00a7a\u5df2\u8fd4\u56de\u4e3b\u4e16\u754c\u3002"), true);

            // Clean up once the last player has left the dungeon
            ServerLevel dungeonLevel = player.f_8924_.m_129880_(DUNGEON_LEVEL_KEY);
            // The check runs after the move, so the returning player no longer counts toward the
            // dungeon's players.
            if (dungeonLevel != null && dungeonLevel.m_6907_().isEmpty()) {
                cleanupDungeonStructures(dungeonLevel);
            }

            return true;
        }
        return false;
    }

    /**
     * Convenience overload. A null type makes buildCustomNbtDungeon pick a random template, with
     * tier 1 and a throwaway bounds array.
     */
    private static BlockPos buildStructureAndGetSpawn(ServerLevel level, BlockPos origin, Random rnd) {
        return buildStructureAndGetSpawn(level, origin, rnd, null, 1, new BlockPos[2], null);
    }

    /**
     * The Random argument is not passed on. Template choice and loot use the level's own random
     * source.
     */
    private static BlockPos buildStructureAndGetSpawn(ServerLevel level, BlockPos origin, Random rnd, String type, int tier, BlockPos[] bounds, List<DungeonAffix> affixes) {
        return buildCustomNbtDungeon(level, origin, tier, bounds, type, affixes);
    }

    /**
     * Places a template one block above the origin and records its bounds. It then scans every
     * block to turn spawn markers into the landing point and fill existing chests sparsely, adds
     * dense extra chests, and returns the marker point or a computed fallback.
     */
    private static BlockPos buildCustomNbtDungeon(ServerLevel level, BlockPos origin, int tier, BlockPos[] outBounds, String dungType, List<DungeonAffix> affixes) {
        StructureTemplateManager structureManager = level.m_215082_();

        // Fixed types load their own template; otherwise pick one at random
        String nbtName;
        // Fixed names are used as they are. Null, empty, "custom" and "random" pick a random entry
        // from CUSTOM_STRUCTURES.
        if (dungType != null && !dungType.isEmpty() && !dungType.equals("custom") && !dungType.equals("random")) {
            nbtName = dungType;
        } else {
            nbtName = CUSTOM_STRUCTURES.get(level.m_213780_().m_188503_(CUSTOM_STRUCTURES.size()));
        }

        // Looks up the template by name in the puyu namespace. An empty Optional leads to the
        // error branch.
        Optional<StructureTemplate> templateOpt =
                structureManager.m_230407_(new ResourceLocation("puyu", nbtName));

        if (templateOpt.isPresent()) {
            BlockPos spawnPos = origin.m_7494_();
            StructurePlaceSettings placementSettings = new StructurePlaceSettings()
                    .m_74392_(false);

            // The last argument, 2, is the update flag used for placement.
            templateOpt.get().m_230328_(level, spawnPos, spawnPos, placementSettings, level.m_213780_(), 2);

            // The template size sets both the recorded bounds and the scan volume. Example: 64 by
            // 32 by 64 means 131072 block reads.
            Vec3i size = templateOpt.get().m_163801_();
            recordArea(spawnPos, size.m_123341_(), size.m_123342_(), size.m_123343_(), outBounds);

            BlockPos foundSpawn = null;

            // Scan the placed structure for spawn markers and chests
            for (int x = 0; x < size.m_123341_(); x++) {
                for (int y = 0; y < size.m_123342_(); y++) {
                    for (int z = 0; z < size.m_123343_(); z++) {
                        BlockPos worldPos = spawnPos.m_7918_(x, y, z);
                        BlockState state = level.m_8055_(worldPos);

                        // Spawn marker block: removed, the player spawns above it
                        if (state.m_60713_(Blocks.f_50677_)) {
                            level.m_7731_(worldPos, Blocks.f_50016_.m_49966_(), 2);
                            foundSpawn = worldPos.m_7494_();
                        }

                        else if (state.m_60713_(Blocks.f_50087_)) {
                            // Chests that come with the template are filled as sparse chests.
                            populateDenseLoot(level, worldPos, tier, level.m_213780_(), true, affixes);
                        }
                    }
                }
            }

            // Extra chests are added after the scan so the scan does not fill them a second time
            // as sparse chests.
            injectExtraChestsToStructure(level, spawnPos, size, tier, level.m_213780_(), affixes);

            if (foundSpawn != null) return foundSpawn;

            // No marker: use a point near the middle of the structure
            int centerX = size.m_123341_() / 2;
            int centerZ = size.m_123343_() / 2;
            // The fallback height is a quarter of the template height, with a minimum of 1.
            // Example: a height of 20 gives y + 5 at the horizontal centre.
            return spawnPos.m_7918_(centerX, Math.max(1, size.m_123342_() / 4), centerZ);
        } else {
            // A missing template leaves outBounds unset and returns the spot above the origin, so
            // the run continues without a structure or a mob wave.
            System.err.println("CRITICAL: \u65e0\u6cd5\u52a0\u8f7d\u5730\u7262\u6a21\u677f [" + nbtName + "]! \u8bf7\u786e\u4fdd\u6587\u4ef6\u4f4d\u4e8e: data/puyu/structures/" + nbtName + ".nbt");
            return origin.m_7494_();
        }
    }

    /**
     * Places extra loot chests inside a custom structure.
     */
    private static void injectExtraChestsToStructure(ServerLevel level, BlockPos origin, Vec3i size, int tier, RandomSource rnd, List<DungeonAffix> affixes) {
        // Chest count grows with structure volume, capped at 50
        long volume = (long) size.m_123341_() * size.m_123342_() * size.m_123343_();
        // The volume is computed as a long so large templates cannot overflow an int. Example: 40
        // by 20 by 40 = 32000, and (32000 - 4000) / 1800 = 15 extra, so baseExtra is 45. Volumes
        // of 4000 or less give 30.
        int baseExtra = 30 + (int) Math.min(20L, Math.max(0L, (volume - 4000L) / 1800L));
        int totalToInject = baseExtra + rnd.m_188503_(5); if (totalToInject > 50) totalToInject = 50;

        for (int i = 0; i < totalToInject; i++) {
            // Each chest gets up to 50 random positions. A chest that finds no spot is skipped, so
            // fewer chests than the count can appear.
            for (int attempt = 0; attempt < 50; attempt++) {
                int x = rnd.m_188503_(size.m_123341_());
                // y is kept between 1 and height - 3. A template only 3 high clamps y to 1.
                int y = Math.max(1, Math.min(size.m_123342_() - 3, rnd.m_188503_(size.m_123342_())));
                int z = rnd.m_188503_(size.m_123343_());
                BlockPos pos = origin.m_7918_(x, y, z);

                // A spot must pass the m_46861_ check as false, have air here and above, and have
                // a ground block below that passes m_280296_.
                if (!level.m_46861_(pos) &&
                        level.m_8055_(pos).m_60795_() &&
                        level.m_8055_(pos.m_7494_()).m_60795_() &&
                        level.m_8055_(pos.m_7495_()).m_280296_()) {

                    level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 2);
                    populateDenseLoot(level, pos, tier, rnd, false, affixes);
                    break;
                }
            }
        }
    }

    /**
     * Fills a dungeon chest. Sparse chests are the ones already in the structure,
     * the others are the extra chests placed afterwards.
     */
    private static void populateDenseLoot(ServerLevel level, BlockPos pos, int tier, RandomSource rnd, boolean isSparse, List<DungeonAffix> affixes) {
        // A position without a chest block entity is left alone. Steps run in order because later
        // steps count and fill the slots left by earlier ones.
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ChestBlockEntity chest) {
            chest.m_6211_();

            // 1. Vanilla loot table by tier
            ResourceLocation lootTableToUse;
            // Tiers 1 to 3, 4 to 6, 7 to 8 and 9 and above each use their own built-in loot table,
            // the same split that placeLootChest uses.
            if (tier <= 3) lootTableToUse = BuiltInLootTables.f_78763_;
            else if (tier <= 6) lootTableToUse = BuiltInLootTables.f_78759_;
            else if (tier <= 8) lootTableToUse = BuiltInLootTables.f_78697_;
            else lootTableToUse = BuiltInLootTables.f_78741_;

            LootTable lootTable = level.m_7654_().m_278653_().m_278676_(lootTableToUse);

            LootParams lootParams = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                    .m_287235_(LootContextParamSets.f_81411_);

            // The loot table fills the chest at once, using a seed drawn from rnd.
            lootTable.m_287188_(chest, lootParams, rnd.m_188505_());

            // 2. Sparse chests keep only about 30% of the vanilla loot
            int maxItems = chest.m_6643_();
            // For sparse chests each filled slot is kept only when its draw is at most 0.3.
            if (isSparse) {
                for (int i = 0; i < maxItems; i++) {
                    if (!chest.m_8020_(i).m_41619_() && rnd.m_188501_() > 0.3F) chest.m_6836_(i, ItemStack.f_41583_);
                }
            }

            // 3. Reinforce upgradable vanilla loot by tier
            int maxEnh = Math.max(1, tier * 2);
            // maxEnh is tier * 2 with a minimum of 1, so tier 5 draws levels from 1 upward with a
            // bound of 10. applyModStatsToLoot then applies its own cap for the item type.
            for (int i = 0; i < maxItems; i++) {
                ItemStack s = chest.m_8020_(i);
                if (!s.m_41619_() && isUpgradable(s)) {
                    int mLevel = 1 + rnd.m_188503_(maxEnh);
                    applyModStatsToLoot(s, mLevel, rnd);
                }
            }

            // Slots filled so far. Every placement below adds one, and step 6 compares the count
            // against expectedItems.
            int currentItemCount = 0;
            for (int i = 0; i < maxItems; i++) {
                if (!chest.m_8020_(i).m_41619_()) currentItemCount++;
            }

            // 4. Mod items in extra chests, each placed in the next free slot from a random start
            if (!isSparse) {
                // Placement probes in a circle from a random start. With 27 slots and a start of
                // 25, it checks 25, 26, 0, 1 and so on until a free slot. A full chest places
                // nothing.
                int stoneCount = 1 + rnd.m_188503_(3);
                ItemStack stones = new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get(), stoneCount);
                int stoneSlot = rnd.m_188503_(maxItems);
                for (int i = 0; i < maxItems; i++) {
                    int checkSlot = (stoneSlot + i) % maxItems;
                    if (chest.m_8020_(checkSlot).m_41619_()) {
                        chest.m_6836_(checkSlot, stones);
                        currentItemCount++;
                        break;
                    }
                }
                // The chance is 0.15 at tier 1 and rises 0.01 per tier, so tier 10 gives 0.24.
                float goldenStoneChance = 0.15F + (tier - 1) * 0.01F;
                if (rnd.m_188501_() < goldenStoneChance) {
                    ItemStack goldenStone = new ItemStack(ModItems.GOLDEN_STONE.get(), 1);
                    int gsSlot = rnd.m_188503_(maxItems);
                    for (int i = 0; i < maxItems; i++) {
                        int checkSlot = (gsSlot + i) % maxItems;
                        if (chest.m_8020_(checkSlot).m_41619_()) {
                            chest.m_6836_(checkSlot, goldenStone);
                            currentItemCount++;
                            break;
                        }
                    }
                }
                // Each extra chest has a flat 25% chance of a loot box, placed the same circular
                // way.
                if (rnd.m_188501_() < 0.25F) {
                    ItemStack lootBox = new ItemStack(ModItems.LOOT_BOX.get(), 1);
                    int lbSlot = rnd.m_188503_(maxItems);
                    for (int i = 0; i < maxItems; i++) {
                        int checkSlot = (lbSlot + i) % maxItems;
                        if (chest.m_8020_(checkSlot).m_41619_()) {
                            chest.m_6836_(checkSlot, lootBox);
                            currentItemCount++;
                            break;
                        }
                    }
                }
                // Example: tier 10 gives 0.01 + 4 * 0.005 = 0.03, split evenly over the twenty
                // items below.
                if (tier >= 6) {
                    float yubanChance = 0.01F + (tier - 6) * 0.005F;
                    if (rnd.m_188501_() < yubanChance) {
                        List<Item> yubanList = Arrays.asList(ModItems.YUBAN1.get(), ModItems.YUBAN2.get(), ModItems.YUBAN3.get(), ModItems.YUBAN4.get(), ModItems.YUBAN5.get(), ModItems.YUBAN6.get(), ModItems.YUBAN7.get(), ModItems.YUBAN8.get(), ModItems.YUBAN9.get(), ModItems.YUBAN10.get(), ModItems.YUBAN11.get(), ModItems.YUBAN12.get(), ModItems.YUBAN13.get(), ModItems.YUBAN14.get(), ModItems.YUBAN15.get(), ModItems.YUBAN16.get(), ModItems.YUBAN17.get(), ModItems.YUBAN18.get(), ModItems.YUBAN19.get(), ModItems.YUBAN20.get());
                        ItemStack slab = new ItemStack(yubanList.get(rnd.m_188503_(yubanList.size())));
                        int slot = rnd.m_188503_(maxItems);
                        for (int i = 0; i < maxItems; i++) {
                            int checkSlot = (slot + i) % maxItems;
                            if (chest.m_8020_(checkSlot).m_41619_()) {
                                chest.m_6836_(checkSlot, slab);
                                currentItemCount++;
                                break;
                            }
                        }
                    }
                }
                // Example: tier 10 gives 0.03. One of two items is then chosen evenly.
                if (tier >= 8) {
                    float mythicChance = 0.01F + (tier - 8) * 0.01F;
                    if (rnd.m_188501_() < mythicChance) {
                        Item mythic = rnd.m_188499_() ? ModItems.HANSHAUNG_BAIYE.get() : ModItems.MINGYAN_FENXIN.get();
                        ItemStack weaponItem = new ItemStack(mythic, 1);
                        int weaponSlot = rnd.m_188503_(maxItems);
                        for (int i = 0; i < maxItems; i++) {
                            int checkSlot = (weaponSlot + i) % maxItems;
                            if (chest.m_8020_(checkSlot).m_41619_()) {
                                chest.m_6836_(checkSlot, weaponItem);
                                currentItemCount++;
                                break;
                            }
                        }
                    }
                }
            }

            // 5. Affix effects
            int expectedItems = isSparse ? (int) (maxItems * 0.15) : (int) (maxItems * 0.5);
            // TREASURE multiplies the target and truncates, once for each time it appears in the
            // list. Example with 27 slots: sparse 4 stays 4, and extra 13 becomes 16.
            if (affixes != null) {
                for (DungeonAffix affix : affixes) {
                    if (affix == DungeonAffix.TREASURE) {
                        expectedItems = (int) (expectedItems * 1.3);
                    }
                    // Unlike the items above, ROYAL_LEGACY places its item in the first empty slot
                    // counting from 0, with a level of 1 plus a draw bounded by 12.
                    if (affix == DungeonAffix.ROYAL_LEGACY && rnd.m_188501_() < 0.15F) {
                        Item weapon = rnd.m_188499_() ? ModItems.HANSHAUNG_BAIYE.get() : ModItems.MINGYAN_FENXIN.get();
                        ItemStack stack = new ItemStack(weapon);
                        int upgradeLevel = 1 + rnd.m_188503_(12);
                        applyModStatsToLoot(stack, upgradeLevel, rnd);
                        for (int s = 0; s < maxItems; s++) {
                            if (chest.m_8020_(s).m_41619_()) {
                                chest.m_6836_(s, stack);
                                currentItemCount++;
                                break;
                            }
                        }
                    }
                    // GOLD_RUSH adds one golden stone, and only when the chest already holds at
                    // least one.
                    if (affix == DungeonAffix.GOLD_RUSH) {
                        // One more golden stone if the chest already holds one
                        for (int s = 0; s < maxItems; s++) {
                            ItemStack item = chest.m_8020_(s);
                            if (!item.m_41619_() && item.m_150930_(ModItems.GOLDEN_STONE.get())) {
                                for (int emptySlot = 0; emptySlot < maxItems; emptySlot++) {
                                    if (chest.m_8020_(emptySlot).m_41619_()) {
                                        chest.m_6836_(emptySlot, new ItemStack(ModItems.GOLDEN_STONE.get()));
                                        currentItemCount++;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // 6. Top up with random loot until the expected item count is reached
            int attempts = 0;
            // The top-up stops after 50 draws even below the target. A draw on an occupied slot or
            // an empty roll still uses up an attempt.
            while (currentItemCount < expectedItems && attempts < 50) {
                attempts++;
                int slot = rnd.m_188503_(maxItems);
                if (chest.m_8020_(slot).m_41619_()) {
                    ItemStack loot;
                    // Mod loot is drawn 8% of the time for sparse chests and 40% for extra chests.
                    // rollModSpecificLoot often returns nothing, which the empty check below
                    // skips.
                    if (rnd.m_188501_() < (isSparse ? 0.08F : 0.4F)) loot = rollModSpecificLoot(tier, rnd);
                    else loot = rollRichVanillaLoot(tier, rnd);

                    if (!loot.m_41619_()) {
                        if (isUpgradable(loot)) applyModStatsToLoot(loot, 1 + rnd.m_188503_(maxEnh), rnd);
                        chest.m_6836_(slot, loot);
                        currentItemCount++;
                    }
                }
            }
        }
    }

    /**
     * Sets the level and renames with no cap and without the attribute copy that
     * performReinforcementUpgrade does. Empty stacks and levels of 0 or below are ignored.
     */
    public static void applyWeaponUpgradeLevel(ItemStack stack, int targetLevel) {
        if (stack.m_41619_() || targetLevel <= 0) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("EmeraldUpgradeLevel", targetLevel);
        updateItemName(stack, tag, targetLevel);
    }

    /**
     * The body matches applyWeaponUpgradeLevel, with the same lack of cap and the same early
     * returns.
     */
    public static void applyArmorUpgradeLevel(ItemStack stack, int targetLevel) {
        if (stack.m_41619_() || targetLevel <= 0) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("EmeraldUpgradeLevel", targetLevel);
        updateItemName(stack, tag, targetLevel);
    }

    /**
     * Loot levels are capped by type, with weapons checked first: 20 for weapons, 6 for ArmorItem
     * and 30 for DiggerItem. Example: armor rolled at 10 becomes 6. Other upgradable stacks keep
     * the level as given.
     */
    private static void applyModStatsToLoot(ItemStack stack, int level, RandomSource rnd) {
        if (stack.m_41619_() || level <= 0) return;

        // Loot caps: weapons 20, armor 6, tools 30
        int targetLevel = level;
        if (isUpgradableWeapon(stack)) {
            targetLevel = Math.min(level, 20);
        } else if (stack.m_41720_() instanceof ArmorItem) {
            targetLevel = Math.min(level, 6);
        } else if (stack.m_41720_() instanceof DiggerItem) {
            targetLevel = Math.min(level, 30);
        }

        CompoundTag nbt = stack.m_41784_();
        nbt.m_128405_("EmeraldUpgradeLevel", targetLevel);
        updateItemName(stack, nbt, targetLevel);

        // Random refining is applied after the level and name are set.
        RefiningHandler.applyRandomRefining(stack, rnd);
    }

    /**
     * Ten equally likely cases, each with its own count range. Case 4 hands off to
     * createRandomEnchantedBook with a level of 10 + tier * 5.
     */
    public static ItemStack rollRichVanillaLoot(int tier, RandomSource rnd) {
        int roll = rnd.m_188503_(10);
        return switch (roll) {
            case 0 -> new ItemStack(Items.f_42415_, 1 + rnd.m_188503_(3));
            case 1 -> new ItemStack(Items.f_42417_, 2 + rnd.m_188503_(6));
            case 2 -> new ItemStack(Items.f_42416_, 4 + rnd.m_188503_(8));
            case 3 -> new ItemStack(Items.f_42436_);
            case 4 -> createRandomEnchantedBook(rnd, 10 + tier * 5);
            case 5 -> new ItemStack(Items.f_42616_, 2 + rnd.m_188503_(4));
            case 6 -> new ItemStack(Items.f_42612_, 3 + rnd.m_188503_(5));
            case 7 -> new ItemStack(Items.f_42584_, 1 + rnd.m_188503_(2));
            case 8 -> new ItemStack(Items.f_41999_, 2 + rnd.m_188503_(4));
            default -> new ItemStack(Items.f_42412_, 8 + rnd.m_188503_(16));
        };
    }

    /**
     * targetLevel is the larger of the given level and 20 plus a draw bounded by 11. Example: tier
     * 10 passes 60, which wins, and tier 1 passes 15, which loses to 20 or more. An empty
     * selection retries at 30, then falls back to one registry enchantment.
     */
    private static ItemStack createRandomEnchantedBook(RandomSource rnd, int level) {
        ItemStack baseBook = new ItemStack(Items.f_42517_);
        int targetLevel = Math.max(level, 20 + rnd.m_188503_(11));
        List<EnchantmentInstance> instances = EnchantmentHelper.m_220297_(rnd, baseBook, targetLevel, true);
        if (instances.isEmpty()) instances = EnchantmentHelper.m_220297_(rnd, baseBook, 30, true);

        ItemStack bookStack = new ItemStack(Items.f_42690_);
        if (instances.isEmpty()) {
            List<Enchantment> all = BuiltInRegistries.f_256876_.m_123024_().toList();
            if (!all.isEmpty()) {
                // Fall back to one random enchantment
                Enchantment enc = all.get(rnd.m_188503_(all.size()));
                // The fallback level is 1 plus a draw bounded by the enchantment's m_6586_ value.
                int enchantLevel = 1 + rnd.m_188503_(enc.m_6586_());
                EnchantedBookItem.m_41153_(bookStack, new EnchantmentInstance(enc, enchantLevel));
                return bookStack;
            }
            // Only an empty enchantment registry reaches this line. It returns a plain book.
            return new ItemStack(Items.f_42517_);
        }
        for (EnchantmentInstance inst : instances) {
            EnchantedBookItem.m_41153_(bookStack, inst);
        }
        return bookStack;
    }

    /**
     * Delegates to the template builder. The Random argument is not used.
     */
    private static BlockPos buildLargeStructureByType(ServerLevel level, BlockPos origin, Random rnd, String type, int tier, BlockPos[] outBounds, List<DungeonAffix> affixes) {
        return buildCustomNbtDungeon(level, origin, tier, outBounds, type, affixes);
    }

    /**
     * Builds a grid of rooms with an entrance spawn. The footprint is gridSize * 11 + 2 wide, for
     * example 101 for 9 and 134 for 12. The whole volume is filled solid first, and rooms and
     * doors are carved out of it.
     */
    private static BlockPos buildThemedRoguelikeDungeon(ServerLevel level, BlockPos origin, Random rnd, String type, int tier, BlockPos[] outBounds, List<DungeonAffix> affixes) {
        int gridSize = 9 + rnd.nextInt(4); // 9x9 to 12x12 grid
        int roomSize = 9;
        int wallSize = 2;
        int totalWidth = gridSize * (roomSize + wallSize) + wallSize;
        int roomHeight = 8;
        int totalDepth = totalWidth;

        BlockPos o = origin.m_7494_();

        // 1. Maze layout (DFS)
        int[][] maze = new int[gridSize][gridSize];
        boolean[][] visited = new boolean[gridSize][gridSize];
        // The depth-first walk from 0,0 marks every cell reachable through grid neighbours. In a
        // full grid that is every cell, so each cell becomes a room.
        generateMazeRecursive(maze, visited, 0, 0, rnd, gridSize);

        // 2. Theme blocks
        BlockState wall = switch (type) {
            // The four theme keys also appear in getDungeonDisplayName. Any other type uses the
            // default blocks.
            case "deep" -> Blocks.f_152589_.m_49966_();
            case "frozen" -> Blocks.f_50354_.m_49966_();
            case "temple" -> Blocks.f_50064_.m_49966_();
            case "bastion" -> Blocks.f_50735_.m_49966_();
            default -> Blocks.f_50222_.m_49966_();
        };
        BlockState floor = switch (type) {
            case "deep" -> Blocks.f_220855_.m_49966_();
            case "frozen" -> Blocks.f_50127_.m_49966_();
            case "temple" -> Blocks.f_50063_.m_49966_();
            case "bastion" -> Blocks.f_50723_.m_49966_();
            default -> Blocks.f_50222_.m_49966_();
        };
        BlockState accent = switch (type) {
            case "deep" -> Blocks.f_220863_.m_49966_();
            case "frozen" -> Blocks.f_50568_.m_49966_();
            case "temple" -> Blocks.f_50394_.m_49966_();
            case "bastion" -> Blocks.f_50706_.m_49966_();
            default -> Blocks.f_152589_.m_49966_();
        };

        // 3. Solid block, then carve rooms and doors
        fillRect(level, o, 0, 0, 0, totalWidth - 1, roomHeight - 1, totalDepth - 1, wall);

        for (int x = 0; x < gridSize; x++) {
            for (int z = 0; z < gridSize; z++) {
                // Rooms are 9 wide with 2-block walls. Example: x = 0 starts at 2 and x = 1 at 13.
                int startX = wallSize + x * (roomSize + wallSize);
                int startZ = wallSize + z * (roomSize + wallSize);

                if (maze[x][z] > 0) {
                    fillRect(level, o, startX, 1, startZ, startX + roomSize - 1, roomHeight - 2, startZ + roomSize - 1, Blocks.f_50016_.m_49966_());
                    fillRect(level, o, startX, 0, startZ, startX + roomSize - 1, 0, startZ + roomSize - 1, floor);

                    // 15% treasure rooms, 15% challenge rooms and 70% themed rooms.
                    int roomTypeRoll = rnd.nextInt(100);
                    if (roomTypeRoll < 15) {
                        decorateTreasureRoom(level, o.m_7918_(startX, 0, startZ), roomSize, roomHeight, rnd, tier, type, accent, affixes);
                    } else if (roomTypeRoll < 30) {
                        decorateChallengeRoom(level, o.m_7918_(startX, 0, startZ), roomSize, roomHeight, rnd, tier, type, accent, affixes);
                    } else {
                        decorateThemedRoom(level, o.m_7918_(startX, 0, startZ), roomSize, roomHeight, rnd, tier, type, accent, affixes);
                    }

                    // Doors are cut toward the neighbour with lower x or lower z. Each one is 3
                    // wide, runs through both wall blocks and is 3 high, and gets two frame blocks
                    // at its top corners.
                    if (x > 0 && maze[x - 1][z] > 0) {
                        int doorY = 3;
                        fillRect(level, o, startX - wallSize, 1, startZ + roomSize / 2 - 1, startX - 1, doorY, startZ + roomSize / 2 + 1, Blocks.f_50016_.m_49966_());
                        // Door frame
                        level.m_7731_(o.m_7918_(startX - 1, doorY, startZ + roomSize / 2 - 1), accent, 2);
                        level.m_7731_(o.m_7918_(startX - 1, doorY, startZ + roomSize / 2 + 1), accent, 2);
                    }
                    if (z > 0 && maze[x][z - 1] > 0) {
                        int doorY = 3;
                        fillRect(level, o, startX + roomSize / 2 - 1, 1, startZ - wallSize, startX + roomSize / 2 + 1, doorY, startZ - 1, Blocks.f_50016_.m_49966_());
                        level.m_7731_(o.m_7918_(startX + roomSize / 2 - 1, doorY, startZ - 1), accent, 2);
                        level.m_7731_(o.m_7918_(startX + roomSize / 2 + 1, doorY, startZ - 1), accent, 2);
                    }
                }
            }
        }

        recordArea(o, totalWidth, roomHeight, totalDepth, outBounds);
        // The spawn is the centre of room 0,0, offset 2 + 4 = 6 on X and Z and one above the
        // floor.
        return o.m_7918_(wallSize + roomSize / 2, 1, wallSize + roomSize / 2);
    }

    /**
     * Maps template and theme keys to display text. Any unknown key gets the default text.
     */
    public static String getDungeonDisplayName(String type) {
        return switch (type) {
            case "111" -> "westlibrary\uff08\u897f\u65b9\u56fe\u4e66\u9986\uff09";
            case "222" -> "victoria hospital\uff08\u7ef4\u591a\u5229\u4e9a\u533b\u9662\uff09";
            case "333" -> "spainplaza\uff08\u897f\u73ed\u7259\u5e7f\u573a\uff09";
            case "444" -> "dangerous viper\uff08\u5371\u9669\u8770\u86c7\u53f7\uff09";
            case "555" -> "sky palace\uff08\u5929\u7a7a\u5bab\u6bbf\uff09";
            case "666" -> "villaarea\uff08\u522b\u5885\u533a\uff09";
            case "cherrycastle" -> "cherrycastle\uff08\u6a31\u82b1\u57ce\u5821\uff09";
            case "europevilla" -> "europevilla\uff08\u6b27\u5f0f\u522b\u5885\uff09";
            case "pirateship" -> "pirateship\uff08\u6d77\u76d7\u8239\uff09";
            case "deep" -> "\u6df1\u6e0a\u7ade\u6280\u573a";
            case "frozen" -> "\u51b0\u51bb\u5821\u5792";
            case "temple" -> "\u8fdc\u53e4\u795e\u5e99";
            case "bastion" -> "\u6b8b\u5f71\u5821\u5792";
            case "custom" -> "\u81ea\u5b9a\u4e49\u5efa\u7b51\u5730\u7262";
            case "random" -> "\u672a\u9274\u5b9a";
            default -> "\u5927\u578b\u8ff7\u5bab";
        };
    }

    /**
     * Replaces the inner 7 by 7 floor, builds a 3 by 3 pedestal, puts a chest on it with tier + 2,
     * and places a block in each of the four inner corners.
     */
    private static void decorateTreasureRoom(ServerLevel level, BlockPos startPos, int size, int height, Random rnd, int tier, String type, BlockState accent, List<DungeonAffix> affixes) {
        fillRect(level, startPos, 1, 0, 1, size - 2, 0, size - 2, Blocks.f_50074_.m_49966_());
        fillRect(level, startPos, size / 2 - 1, 1, size / 2 - 1, size / 2 + 1, 1, size / 2 + 1, accent);
        placeLootChest(level, startPos.m_7918_(size / 2, 2, size / 2), tier + 2, level.m_213780_(), affixes);
        level.m_7731_(startPos.m_7918_(1, 1, 1), Blocks.f_50489_.m_49966_(), 2);
        level.m_7731_(startPos.m_7918_(size - 2, 1, 1), Blocks.f_50489_.m_49966_(), 2);
        level.m_7731_(startPos.m_7918_(1, 1, size - 2), Blocks.f_50489_.m_49966_(), 2);
        level.m_7731_(startPos.m_7918_(size - 2, 1, size - 2), Blocks.f_50489_.m_49966_(), 2);
    }

    /**
     * A spawner sits at the centre. Tiers above 5 use one fixed mob type, and lower tiers pick one
     * of two evenly. Each of two opposite corners gets a chest with half chance.
     */
    private static void decorateChallengeRoom(ServerLevel level, BlockPos startPos, int size, int height, Random rnd, int tier, String type, BlockState accent, List<DungeonAffix> affixes) {
        BlockPos center = startPos.m_7918_(size / 2, 1, size / 2);
        level.m_7731_(center, Blocks.f_50085_.m_49966_(), 2);
        if (level.m_7702_(center) instanceof SpawnerBlockEntity spawner) {
            EntityType<?> typeToSpawn = tier > 5 ? EntityType.f_20497_ : (rnd.nextBoolean() ? EntityType.f_20501_ : EntityType.f_20524_);
            spawner.m_59801_().m_253197_(typeToSpawn, level, level.m_213780_(), center);
        }
        if (rnd.nextBoolean()) placeLootChest(level, startPos.m_7918_(1, 1, 1), tier, level.m_213780_(), affixes);
        if (rnd.nextBoolean()) placeLootChest(level, startPos.m_7918_(size - 2, 1, size - 2), tier, level.m_213780_(), affixes);
    }

    /**
     * roomType is drawn from 0 to 14 and only values 0 to 2 add theme blocks. A 20% roll places
     * one block at a random spot one below the ceiling.
     */
    private static void decorateThemedRoom(ServerLevel level, BlockPos startPos, int size, int height, Random rnd, int tier, String type, BlockState accent, List<DungeonAffix> affixes) {
        int roomType = rnd.nextInt(15);

        if (rnd.nextFloat() < 0.2F) {
             level.m_7731_(startPos.m_7918_(rnd.nextInt(size), height - 2, rnd.nextInt(size)), Blocks.f_50033_.m_49966_(), 2);
        }

        // Theme decoration for 8 of 15 room types
        if (roomType < 8) {
            switch (type) {
                case "deep":
                    if (roomType == 0) {
                        level.m_7731_(startPos.m_7918_(size / 2, 1, size / 2), Blocks.f_220858_.m_49966_(), 2);
                    } else if (roomType == 1) {
                        fillRect(level, startPos, size / 2 - 1, 1, size / 2 - 1, size / 2 + 1, 1, size / 2 + 1, Blocks.f_220857_.m_49966_());
                    } else if (roomType == 2) {
                        fillRect(level, startPos, 2, 1, 2, size - 3, 1, size - 3, Blocks.f_50453_.m_49966_());
                    }
                    break;
                case "frozen":
                    if (roomType == 0) {
                        fillRect(level, startPos, size / 2 - 1, 1, size / 2 - 1, size / 2 + 1, 3, size / 2 + 1, Blocks.f_50568_.m_49966_());
                    } else if (roomType == 1) {
                        level.m_7731_(startPos.m_7918_(size / 2, 1, size / 2), Blocks.f_50125_.m_49966_(), 2);
                    } else if (roomType == 2) {
                        fillRect(level, startPos, size / 2, 1, size / 2, size / 2, 3, size / 2, Blocks.f_50354_.m_49966_());
                    }
                    break;
                case "temple":
                    if (roomType == 0) {
                        fillRect(level, startPos, 2, 1, 2, size - 3, 1, size - 3, Blocks.f_49992_.m_49966_());
                    } else if (roomType == 1) {
                        level.m_7731_(startPos.m_7918_(size / 2, 1, size / 2), Blocks.f_271439_.m_49966_(), 2);
                    } else if (roomType == 2) {
                        level.m_7731_(startPos.m_7918_(size / 2, 1, size / 2), Blocks.f_50276_.m_49966_(), 2);
                    }
                    break;
                case "bastion":
                    if (roomType == 0) {
                        fillRect(level, startPos, size / 2 - 1, 0, size / 2 - 1, size / 2 + 1, 0, size / 2 + 1, Blocks.f_49991_.m_49966_());
                    } else if (roomType == 1) {
                        level.m_7731_(startPos.m_7918_(size / 2, 1, size / 2), Blocks.f_50074_.m_49966_(), 2);
                    } else if (roomType == 2) {
                        fillRect(level, startPos, size / 2, 0, size / 2, size / 2, height - 2, size / 2, Blocks.f_50450_.m_49966_());
                    }
                    break;
                default:
                    break;
            }
        }

        // Furnishing independent of the theme
        int universalRoll = rnd.nextInt(10);
        // Cases 0 to 4 place fixed furnishings. Cases 5 to 9 place a centre chest with 30% chance,
        // so about 15% of themed rooms get a chest here.
        switch (universalRoll) {
            case 0:
                fillRect(level, startPos, size / 2 - 1, 1, size / 2 - 1, size / 2 + 1, 1, size / 2 + 1, accent);
                level.m_7731_(startPos.m_7918_(size / 2, 2, size / 2), Blocks.f_50201_.m_49966_(), 2);
                break;
            case 1:
                fillRect(level, startPos, 1, 1, 1, size - 2, 3, 1, Blocks.f_50183_.m_49966_());
                level.m_7731_(startPos.m_7918_(size / 2, 1, 2), Blocks.f_50310_.m_49966_(), 2);
                break;
            case 2:
                level.m_7731_(startPos.m_7918_(size / 2, 1, size - 2), Blocks.f_50199_.m_49966_(), 2);
                fillRect(level, startPos, size / 2, 1, 1, size / 2, 1, size - 3, Blocks.f_50350_.m_49966_());
                break;
            case 3:
                level.m_7731_(startPos.m_7918_(2, 1, 2), Blocks.f_50255_.m_49966_(), 2);
                level.m_7731_(startPos.m_7918_(2, 1, 3), Blocks.f_50256_.m_49966_(), 2);
                break;
            case 4:
                fillRect(level, startPos, 1, 1, 1, 1, 3, size - 2, Blocks.f_50078_.m_49966_());
                fillRect(level, startPos, size - 2, 1, 1, size - 2, 3, size - 2, Blocks.f_50078_.m_49966_());
                break;
            default:
                if (rnd.nextFloat() < 0.3F) placeLootChest(level, startPos.m_7918_(size / 2, 1, size / 2), tier, level.m_213780_(), affixes);
                break;
        }

        // The "bastion" and "deep" themes get the second torch block, and the others get the
        // first.
        BlockState torch = (!type.equals("bastion") && !type.equals("deep")) ? Blocks.f_50681_.m_49966_() : Blocks.f_50682_.m_49966_();
        level.m_7731_(startPos.m_7918_(size / 2, height - 2, size / 2), torch, 2);
    }

    /**
     * Recursive depth-first marking. A 12 by 12 grid recurses at most 144 calls deep.
     */
    private static void generateMazeRecursive(int[][] maze, boolean[][] visited, int x, int z, Random rnd, int gridSize) {
        visited[x][z] = true;
        maze[x][z] = 1; // 1 represents a room

        int[][] directions = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        // Shuffle directions
        for (int i = 0; i < directions.length; i++) {
            // Each position is swapped with a random index, so directions are tried in a shuffled
            // order on every call.
            int r = rnd.nextInt(directions.length);
            int[] temp = directions[i];
            directions[i] = directions[r];
            directions[r] = temp;
        }

        for (int[] d : directions) {
            int nx = x + d[0];
            int nz = z + d[1];

            if (nx >= 0 && nx < gridSize && nz >= 0 && nz < gridSize && !visited[nx][nz]) {
                generateMazeRecursive(maze, visited, nx, nz, rnd, gridSize);
            }
        }
    }

    /**
     * An even choice between a and b. The level and origin arguments are not read.
     */
    private static BlockPos chooseOne(ServerLevel level, BlockPos origin, Random rnd, BlockPos a, BlockPos b) {
        return rnd.nextBoolean() ? a : b;
    }

    /**
     * Example with a landing spot at y 70: the floor goes at 69, air at 70 to 74 across 5 by 5,
     * and another block at y 0 under each of those columns.
     */
    private static void ensureSpawnArea(ServerLevel level, BlockPos pos) {
        // Floor under the landing spot, clear headroom, and a bottom layer at y=0
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.m_7731_(pos.m_7918_(x, -1, z), Blocks.f_50222_.m_49966_(), 2);
                for (int dy = 0; dy <= 4; dy++) {
                    level.m_7731_(pos.m_7918_(x, dy, z), Blocks.f_50016_.m_49966_(), 2);
                }
                level.m_7731_(new BlockPos(pos.m_123341_() + x, 0, pos.m_123343_() + z), Blocks.f_50752_.m_49966_(), 2);
            }
        }
    }

    /**
     * Places the chest with flag 3, sets its loot table with a seed, then adds mod items. The
     * extra count is 1 plus a draw bounded by tier / 3 + 1. TREASURE scales it by 1.3 once, so 4
     * becomes 5 and 3 stays 3.
     */
    private static void placeLootChest(ServerLevel level, BlockPos pos, int tier, RandomSource rnd, List<DungeonAffix> affixes) {
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ChestBlockEntity chest) {
            // Vanilla loot table by tier
            ResourceLocation lootTable;
            if (tier <= 3) {
                lootTable = BuiltInLootTables.f_78763_;
            } else if (tier <= 6) {
                lootTable = BuiltInLootTables.f_78759_;
            } else if (tier <= 8) {
                lootTable = BuiltInLootTables.f_78697_;
            } else {
                lootTable = BuiltInLootTables.f_78741_;
            }

            chest.m_59626_(lootTable, rnd.m_188505_());

            // Extra mod items; the treasure affix raises the count once
            int extraLoot = 1 + rnd.m_188503_(tier / 3 + 1);
            if (affixes != null) {
                for (DungeonAffix affix : affixes) {
                    if (affix == DungeonAffix.TREASURE) {
                        extraLoot = (int) (extraLoot * 1.3);
                        break;
                    }
                }
            }
            for (int i = 0; i < extraLoot; i++) {
                ItemStack extra = rollModSpecificLoot(tier, rnd);
                if (!extra.m_41619_()) {
                    // Each extra item gets one random slot and is discarded if that slot is
                    // occupied.
                    int slot = rnd.m_188503_(chest.m_6643_());
                    if (chest.m_8020_(slot).m_41619_()) chest.m_6836_(slot, extra);
                }
            }
        }
    }

    /**
     * A roll below 5 gives a loot box at every tier. Tiers 1 to 3 return nothing from 40 up, tiers
     * 4 to 6 from 35 up, and tiers 7 and above from 25 up. Callers therefore check for an empty
     * stack.
     */
    private static ItemStack rollModSpecificLoot(int tier, RandomSource rnd) {
        int roll = rnd.m_188503_(100);
        if (roll < 5) return new ItemStack(ModItems.LOOT_BOX.get());
        if (tier <= 3) {
            if (roll < 30) return new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get());
            if (roll < 40) return new ItemStack(ModItems.EXPERIENCE_TALISMAN.get());
        } else if (tier <= 6) {
            if (roll < 20) return new ItemStack(ModItems.REFINING_STONE.get());
            if (roll < 35) return new ItemStack(ModItems.LOCK_STONE.get());
        } else {
            if (roll < 15) return new ItemStack(ModItems.BREAKTHROUGH_STONE.get());
            if (roll < 20) return new ItemStack(ModItems.LUCKY_STONE.get());
            if (roll < 25) return new ItemStack(ModItems.DUNGEON_STONE.get());
        }
        return ItemStack.f_41583_;
    }

    /**
     * Fills an inclusive box relative to o with corners in either order, using flag 2. Example:
     * (0,0,0) to (2,0,2) sets 9 blocks.
     */
    private static void fillRect(ServerLevel level, BlockPos o, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        int sx = Math.min(x1, x2), ex = Math.max(x1, x2);
        int sy = Math.min(y1, y2), ey = Math.max(y1, y2);
        int sz = Math.min(z1, z2), ez = Math.max(z1, z2);
        for (int x = sx; x <= ex; x++) {
            for (int y = sy; y <= ey; y++) {
                for (int z = sz; z <= ez; z++) {
                    level.m_7731_(o.m_7918_(x, y, z), state, 2);
                }
            }
        }
    }

    /**
     * Floor at y 0 and roof at h - 1. Walls fill y 1 to h - 2 on all four sides, and the side
     * walls skip the corners already covered. The box is then recorded for cleanup and bounds.
     */
    private static void hollowBox(ServerLevel level, BlockPos o, int w, int h, int d, BlockState wall, BlockState roof, BlockState floor, BlockPos[] out) {
        fillRect(level, o, 0, 0, 0, w - 1, 0, d - 1, floor);
        fillRect(level, o, 0, h - 1, 0, w - 1, h - 1, d - 1, roof);
        for (int y = 1; y < h - 1; y++) {
            fillRect(level, o, 0, y, 0, w - 1, y, 0, wall);
            fillRect(level, o, 0, y, d - 1, w - 1, y, d - 1, wall);
            fillRect(level, o, 0, y, 1, 0, y, d - 2, wall);
            fillRect(level, o, w - 1, y, 1, w - 1, y, d - 2, wall);
        }
        recordArea(o, w, h, d, out);
    }

    /**
     * Three blocks at y 1: the centre and two opposite inner corners.
     */
    private static void lightInterior(ServerLevel level, BlockPos o, int w, int h, int d) {
        level.m_7731_(o.m_7918_(w / 2, 1, d / 2), Blocks.f_50081_.m_49966_(), 3);
        level.m_7731_(o.m_7918_(1, 1, 1), Blocks.f_50081_.m_49966_(), 3);
        level.m_7731_(o.m_7918_(w - 2, 1, d - 2), Blocks.f_50081_.m_49966_(), 3);
    }

    /**
     * Size and materials use the level's random source. The door, two high and three wide, is cut
     * into the front wall at z 0, and a window row goes into the back wall. Half the huts get a
     * tier-1 chest. Returns the floor centre.
     */
    private static BlockPos buildStoneHut(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 7 + level.f_46441_.m_188503_(3);
        int d = 7 + level.f_46441_.m_188503_(3);
        int h = 5 + level.f_46441_.m_188503_(2);
        BlockPos o = start.m_7494_();
        BlockState wall = level.f_46441_.m_188499_() ? Blocks.f_50222_.m_49966_() : Blocks.f_50223_.m_49966_();
        if (level.f_46441_.m_188501_() < 0.3F) wall = Blocks.f_50224_.m_49966_();
        hollowBox(level, o, w, h, d, wall, wall, Blocks.f_50387_.m_49966_(), out);
        fillRect(level, o, w / 2 - 1, 1, 0, w / 2 + 1, 2, 0, Blocks.f_50016_.m_49966_());
        fillRect(level, o, 1, 2, d - 1, w - 2, 3, d - 1, Blocks.f_50185_.m_49966_());
        lightInterior(level, o, w, h, d);
        if (level.f_46441_.m_188499_()) {
            level.m_7731_(o.m_7918_(1, 1, d - 2), Blocks.f_50091_.m_49966_(), 2);
            level.m_7731_(o.m_7918_(1, 1, d - 3), Blocks.f_50094_.m_49966_(), 2);
        }
        if (level.f_46441_.m_188501_() < 0.5F) {
            placeLootChest(level, o.m_7918_(w - 2, 1, d - 2), 1, level.f_46441_, null);
        }
        return o.m_7918_(w / 2, 1, d / 2);
    }

    /**
     * The corner pillars match the wall choice. The door is one wide. The return point is two
     * blocks inside the front.
     */
    private static BlockPos buildWoodCabin(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 7 + level.f_46441_.m_188503_(3);
        int d = 7 + level.f_46441_.m_188503_(3);
        int h = 5;
        BlockPos o = start.m_7494_();
        BlockState wall = level.f_46441_.m_188499_() ? Blocks.f_50741_.m_49966_() : Blocks.f_50745_.m_49966_();
        BlockState log = wall.m_60713_(Blocks.f_50741_) ? Blocks.f_50000_.m_49966_() : Blocks.f_50004_.m_49966_();
        hollowBox(level, o, w, h, d, wall, wall, Blocks.f_50045_.m_49966_(), out);
        for (int x : new int[]{0, w - 1}) {
            for (int z : new int[]{0, d - 1}) {
                fillRect(level, o, x, 1, z, x, h - 2, z, log);
            }
        }
        fillRect(level, o, w / 2, 1, 0, w / 2, 2, 0, Blocks.f_50016_.m_49966_());
        fillRect(level, o, 1, 2, d - 1, w - 2, 2, d - 1, Blocks.f_50185_.m_49966_());
        lightInterior(level, o, w, h, d);
        level.m_7731_(o.m_7918_(w - 2, 1, 1), Blocks.f_50028_.m_49966_(), 2);
        if (level.f_46441_.m_188501_() < 0.5F) {
            placeLootChest(level, o.m_7918_(w - 2, 1, d - 2), 1, level.f_46441_, null);
        }
        return o.m_7918_(w / 2, 1, 2);
    }

    /**
     * A fixed 9 by 9 box, 4 or 5 high, with a door at x 4 and a window strip in the back wall.
     */
    private static BlockPos buildCobbleBunker(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 9, d = 9;
        int h = 4 + level.f_46441_.m_188503_(2);
        BlockPos o = start.m_7494_();
        hollowBox(level, o, w, h, d, Blocks.f_50652_.m_49966_(), Blocks.f_50652_.m_49966_(), Blocks.f_50069_.m_49966_(), out);
        fillRect(level, o, 4, 1, 0, 4, 2, 0, Blocks.f_50016_.m_49966_());
        fillRect(level, o, 2, 2, d - 1, 6, 2, d - 1, Blocks.f_50183_.m_49966_());
        fillRect(level, o, 1, 1, d - 2, 3, 1, d - 2, Blocks.f_50322_.m_49966_());
        lightInterior(level, o, w, h, d);
        return o.m_7918_(4, 1, 2);
    }

    /**
     * The hut is 7 or 8 wide. Its roof block differs from its walls, and one block is placed in a
     * corner.
     */
    private static BlockPos buildSandHut(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 7 + level.f_46441_.m_188503_(2);
        int d = 7 + level.f_46441_.m_188503_(2);
        int h = 5;
        BlockPos o = start.m_7494_();
        BlockState wall = level.f_46441_.m_188499_() ? Blocks.f_50062_.m_49966_() : Blocks.f_50394_.m_49966_();
        hollowBox(level, o, w, h, d, wall, Blocks.f_50471_.m_49966_(), Blocks.f_50064_.m_49966_(), out);
        fillRect(level, o, w / 2, 1, 0, w / 2, 2, 0, Blocks.f_50016_.m_49966_());
        lightInterior(level, o, w, h, d);
        level.m_7731_(o.m_7918_(1, 1, 1), Blocks.f_50128_.m_49966_(), 2);
        return o.m_7918_(w / 2, 1, 2);
    }

    /**
     * An open pavilion. Corner pillars are placed by shifting the origin to each corner and
     * filling one column from y 1 to h - 1.
     */
    private static BlockPos buildQuartzPavilion(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 9, d = 9;
        int h = 4;
        BlockPos o = start.m_7494_();
        fillRect(level, o, 0, 0, 0, w - 1, 0, d - 1, Blocks.f_50472_.m_49966_());
        for (int x : new int[]{0, w - 1}) {
            for (int z : new int[]{0, d - 1}) {
                fillRect(level, o.m_7918_(x, 0, z), 0, 1, 0, 0, h - 1, 0, Blocks.f_50283_.m_49966_());
            }
        }
        fillRect(level, o, 0, h - 1, 0, w - 1, h - 1, d - 1, Blocks.f_50472_.m_49966_());
        lightInterior(level, o, w, h, d);
        recordArea(o, w, h, d, out);
        return o.m_7918_(w / 2, 1, d / 2);
    }

    /**
     * A fixed 7 by 7 box with two blocks on the centre line. A tier-1 chest appears with 40%
     * chance.
     */
    private static BlockPos buildNetherBunker(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 7, d = 7;
        int h = 5;
        BlockPos o = start.m_7494_();
        hollowBox(level, o, w, h, d, Blocks.f_50197_.m_49966_(), Blocks.f_50197_.m_49966_(), Blocks.f_50735_.m_49966_(), out);
        fillRect(level, o, 3, 1, 0, 3, 2, 0, Blocks.f_50016_.m_49966_());
        level.m_7731_(o.m_7918_(3, 1, 1), Blocks.f_50139_.m_49966_(), 3);
        level.m_7731_(o.m_7918_(3, 1, 5), Blocks.f_50139_.m_49966_(), 3);
        lightInterior(level, o, w, h, d);
        if (level.f_46441_.m_188501_() < 0.4F) {
            placeLootChest(level, o.m_7918_(1, 1, 1), 1, level.f_46441_, null);
        }
        return o.m_7918_(3, 1, 2);
    }

    private static BlockPos buildMossyShelter(ServerLevel level, BlockPos start, BlockPos[] out) {
        int w = 9, d = 9;
        int h = 4;
        BlockPos o = start.m_7494_();
        hollowBox(level, o, w, h, d, Blocks.f_50079_.m_49966_(), Blocks.f_152544_.m_49966_(), Blocks.f_152544_.m_49966_(), out);
        fillRect(level, o, 0, h - 1, 0, w - 1, h - 1, d - 1, Blocks.f_152544_.m_49966_());
        fillRect(level, o, 4, 1, 0, 4, 2, 0, Blocks.f_50016_.m_49966_());
        lightInterior(level, o, w, h, d);
        return o.m_7918_(4, 1, 2);
    }

    /**
     * Glass shells at y 1 to 4 shrink from half-width 4 to 1. The recorded area is 9 by 5 by 9
     * from the floor's lower corner.
     */
    private static BlockPos buildGlassDome(ServerLevel level, BlockPos start, BlockPos[] out) {
        int r = 4;
        BlockPos o = start.m_7494_();
        fillRect(level, o, -r, 0, -r, r, 0, r, Blocks.f_50281_.m_49966_());
        for (int y = 1; y <= 4; y++) {
            int rr = r - y + 1;
            for (int x = -rr; x <= rr; x++) {
                for (int z = -rr; z <= rr; z++) {
                    if (Math.abs(x) + Math.abs(z) == rr * 2 || x == -rr || x == rr || z == -rr || z == rr) {
                        level.m_7731_(o.m_7918_(x, y, z), Blocks.f_50058_.m_49966_(), 2);
                    }
                }
            }
        }
        level.m_7731_(o.m_7918_(0, 1, 0), Blocks.f_50081_.m_49966_(), 3);
        recordArea(o.m_7918_(-r, 0, -r), r * 2 + 1, 5, r * 2 + 1, out);
        return o.m_7918_(0, 1, 0);
    }

    /**
     * max is origin plus the size, one past the last block on each axis. Example: 10 by 5 by 10 at
     * (0,64,0) gives (10,69,10). Spawn loops use x < max but clamp samples up to max.
     */
    private static void recordArea(BlockPos origin, int w, int h, int d, BlockPos[] out) {
        // Remember the bounds for cleanup and report them to the caller
        BlockPos min = origin;
        BlockPos max = origin.m_7918_(w, h, d);
        DUNGEON_AREAS.add(new BlockPos[]{min, max});
        if (out != null && out.length >= 2) {
            out[0] = min;
            out[1] = max;
        }
    }

    /**
     * Removes every non-player entity in the dungeon dimension and forgets the recorded areas.
     */
    private static void cleanupDungeonStructures(ServerLevel level) {
        // Every entity except players is removed, and exceptions during the loop are swallowed.
        // DUNGEON_AREAS is shared by all runs, so clearing it forgets every recorded area.
        try {
            for (Entity ent : level.m_8583_()) {
                if (!(ent instanceof Player)) {
                    ent.m_146870_();
                }
            }
        } catch (Exception e) {}
        DUNGEON_AREAS.clear();
    }

    /**
     * Rarity names set the range. Lowercasing with Locale.ROOT keeps the match independent of the
     * server locale. Template names such as "cherrycastle" fall through to the default 40 to 80.
     */
    private static int[] getDungeonBaseRange(String type) {
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "common" -> new int[]{10, 40};
            case "uncommon" -> new int[]{30, 60};
            case "rare" -> new int[]{50, 75};
            case "epic" -> new int[]{70, 90};
            case "legendary" -> new int[]{85, 95};
            case "mythic" -> new int[]{90, 100};

            case "mossy", "glass", "random" -> new int[]{40, 80};
            default -> new int[]{40, 80};
        };
    }

    /**
     * Sets UpgradeLucky for the next upgrade attempt. The level limits are 8 for ArmorItem, 36 for
     * DiggerItem and 24 otherwise. An item at its limit or already lucky is refused without taking
     * the stone. A null player sets the flag silently without taking the stone.
     */
    private static void applyLuckyStone(Player player, ItemStack equipment, ItemStack luckyStone) {
        CompoundTag nbt = equipment.m_41784_();
        int currentLevel = nbt.m_128451_("EmeraldUpgradeLevel");
        int itemMaxLevel;

        // Highest level at which a lucky stone may still be applied
        if (equipment.m_41720_() instanceof ArmorItem) itemMaxLevel = 8;
        else if (equipment.m_41720_() instanceof DiggerItem) itemMaxLevel = 36;
        else itemMaxLevel = 24;

        if (currentLevel >= itemMaxLevel) {
            if (player == null) return;
            player.m_5661_(Component.m_237113_("\u00a7c\u8fd9\u4ef6\u88c5\u5907\u5df2\u7ecf\u8fbe\u5230\u6216\u8d85\u8fc7\u5e78\u8fd0\u77f3\u53ef\u7528\u7684\u7b49\u7ea7\u4e0a\u9650\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }

        if (nbt.m_128471_("UpgradeLucky")) {
            if (player == null) return;
            player.m_5661_(Component.m_237113_("\u00a7e\u8fd9\u4ef6\u88c5\u5907\u5df2\u7ecf\u4f7f\u7528\u4e86\u5e78\u8fd0\u77f3\uff0c\u4e0b\u6b21\u5f3a\u5316\u6210\u529f\u7387\u5c06\u7ffb\u500d\uff01"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }

        if (player != null && !player.m_150110_().f_35937_) luckyStone.m_41774_(1);
        nbt.m_128379_("UpgradeLucky", true);
        if (player == null) return;

        player.m_5661_(Component.m_237113_("\u00a7d\u5e78\u8fd0\u77f3\u4f7f\u7528\u6210\u529f\uff01\u4e0b\u6b21\u5f3a\u5316\u6210\u529f\u7387\u7ffb\u500d\uff01"), true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    private static void updateItemName(ItemStack stack, CompoundTag nbt, int newLevel) {
        // The name before the first upgrade is saved once as JSON, so later prefixes replace the
        // old one instead of stacking. If the JSON fails to parse, the current name, prefix
        // included, becomes the base.
        String originalJson = nbt.m_128461_("OriginalNameJson");
        Component baseName;

        if (originalJson.isEmpty()) {
            // Back up the original name on the first upgrade
            baseName = stack.m_41786_();
            nbt.m_128359_("OriginalNameJson", Component.Serializer.m_130703_(baseName));
        } else {
            try {
                baseName = Component.Serializer.m_130701_(originalJson);
            } catch (Exception e) {
                baseName = stack.m_41786_();
            }
        }

        ChatFormatting color = ChatFormatting.GREEN;
        // Prefix colour changes at +20: green below and gold from 20.
        if (newLevel >= 20) color = ChatFormatting.GOLD;

        MutableComponent levelPrefix = Component.m_237113_("[+" + newLevel + "] ").m_130940_(color);

        if (ItemTypeUtils.isTool(stack)) {
            float speedBonus = 0.0F;
            // Example: +10 shows 10.0, and +30 shows 29 + 3 = 32.0. String.format uses the default
            // locale for the decimal mark.
            if (newLevel < 30) {
                speedBonus = newLevel * 1.0F;
            } else {
                // From level 30 on: +3 per level
                speedBonus = 29.0F + (newLevel - 29) * 3.0F;
            }
            String speedText = String.format("%.1f", speedBonus);
            levelPrefix.m_7220_(Component.m_237113_("(\u901f\u5ea6 +" + speedText + ") ").m_130940_(ChatFormatting.BLUE));
        }

        if (ItemTypeUtils.isTool(stack)) {
            // Tools also show half a point of attack per level, so +7 shows 3.5. Weapons show the
            // full level.
            levelPrefix.m_7220_(Component.m_237113_("(\u653b\u51fb +" + (newLevel * 0.5) + ") ").m_130940_(ChatFormatting.RED));
        } else if (ItemTypeUtils.isWeapon(stack) || ItemTypeUtils.isRangedWeapon(stack)) {
            levelPrefix.m_7220_(Component.m_237113_("(\u653b\u51fb +" + newLevel + ") ").m_130940_(ChatFormatting.RED));
        }

        if (ItemTypeUtils.isArmor(stack)) {
            levelPrefix.m_7220_(Component.m_237113_("(\u62a4\u7532 +" + newLevel + ") ").m_130940_(ChatFormatting.GOLD));
        }

        // The item is renamed only when a base name exists, so the prefix is never shown on its
        // own.
        if (baseName != null) {
            stack.m_41714_(levelPrefix.m_7220_(baseName));
        }
    }

    /**
     * Appends one modifier entry with its attribute id and slot name to the stack's
     * AttributeModifiers list. Each call adds a new entry, so the same modifier sent twice appears
     * twice.
     */
    public static void addAttributeModifierToNbt(ItemStack stack, Attribute attribute, AttributeModifier modifier, EquipmentSlot slot) {
        CompoundTag tag = stack.m_41784_();
        ListTag listTag = tag.m_128437_("AttributeModifiers", Tag.TAG_COMPOUND);

        CompoundTag modifierTag = modifier.m_22219_();
        modifierTag.m_128359_("AttributeName", BuiltInRegistries.f_256951_.m_7981_(attribute).toString());
        modifierTag.m_128359_("Slot", slot.m_20751_());

        listTag.add(modifierTag);
        // The list is stored back on the tag so that a list created by the read is kept.
        tag.m_128365_("AttributeModifiers", listTag);
    }

    /**
     * Holds everything executeDungeonTeleport needs, captured when the stone is used. Team members
     * share the same affixes list object, so it must not be changed after scheduling.
     */
    private static class PendingDungeonTeleport {
        final long executeAt;
        final String type;
        final boolean fixedType;
        final int tier;
        final long seed;
        final List<DungeonAffix> affixes;

        private PendingDungeonTeleport(long executeAt, String type, boolean fixedType, int tier, long seed, List<DungeonAffix> affixes) {
            this.executeAt = executeAt;
            this.type = type;
            this.fixedType = fixedType;
            this.tier = tier;
            this.seed = seed;
            this.affixes = affixes;
        }
    }

    /**
     * Captured when the player enters. min and max are the bounds from recordArea, and spawnAt is
     * a game time in the dungeon level, compared with the player's level time by the tick.
     */
    private static class PendingDungeonSpawn {
        final String type;
        final int tier;
        final BlockPos min;
        final BlockPos max;
        final BlockPos spawnPos; // where the player landed
        final long spawnAt;

        PendingDungeonSpawn(String type, int tier, BlockPos min, BlockPos max, BlockPos spawnPos, long spawnAt) {
            this.type = type;
            this.tier = tier;
            this.min = min;
            this.max = max;
            this.spawnPos = spawnPos;
            this.spawnAt = spawnAt;
        }
    }
}
