/*
 * Checks, on a test server with one joined player, how upgrade data on a stack changes the item's
 * behaviour. It covers held-item modifiers of one kind being folded into one, upgrade levels and a
 * rune panel tablet cutting or stopping wear, and anvil combining carrying a breakthrough count.
 * Each test writes tags such as EmeraldUpgradeLevel straight into fresh stacks. It then places
 * them in the player's hands, armour slots or an anvil menu, and reads back damage values,
 * attribute totals and result tags. The upgraded and hitWith helpers share this instance's player,
 * so each hit replaces that player's main-hand item.
 */
package com.example.template.item;

import static com.example.template.item.Hands.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.extension.PlayerExtension;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 21: what the mod changes in every item stack (MixinItemStack) and in the anvil (MixinAnvilMenu). */
class ItemStackRulesTest {
    /**
     * JUnit builds a new test instance for each test method by default, so these two fields are
     * set up again before every test.
     */
    private final MinecraftServer server = TestGame.server();
    private final ServerPlayer player = TestGame.join(server, "Smith");

    /**
     * Writes the level straight into the stack's tag and returns the same stack, so the call can
     * sit inline inside hitWith without going through any stone.
     */
    private static ItemStack upgraded(ItemStack stack, int level) {
        stack.m_41784_().m_128405_("EmeraldUpgradeLevel", level);
        return stack;
    }

    /** The player hits a fresh pig with that weapon; returns the weapon's damage afterwards. */
    private int hitWith(ItemStack weapon) {
        player.m_21008_(InteractionHand.MAIN_HAND, weapon);
        // A new pig one block along x is spawned for every hit, so no earlier target's state or
        // hurt cooldown can swallow the blow.
        player.m_5706_(TestGame.spawn(player.m_284548_(), EntityType.PIG, player.m_20185_() + 1, player.m_20186_(), player.m_20189_()));
        return weapon.m_41773_();
    }

    @Test
    void theHeldItemsModifiersOfOneKindActAsOne() {
        ItemStack sword = new ItemStack(Items.f_42383_);
        // Two ADDITION modifiers of 3.0 and 4.0 on the same attribute and slot, each with its own
        // random id; unmerged, the player would carry two entries.
        sword.m_41643_(Attributes.f_22281_, new AttributeModifier(UUID.randomUUID(), "Forged", 3.0, AttributeModifier.Operation.ADDITION), EquipmentSlot.MAINHAND);
        sword.m_41643_(Attributes.f_22281_, new AttributeModifier(UUID.randomUUID(), "Refined", 4.0, AttributeModifier.Operation.ADDITION), EquipmentSlot.MAINHAND);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        // One tick lets the player register the new held item, which is when the stack's modifiers
        // are applied.
        TestGame.tick(server, 1);

        Set<AttributeModifier> applied = player.m_21051_(Attributes.f_22281_).m_22122_();
        assertEquals(1, applied.size(), applied.toString());
        AttributeModifier merged = applied.iterator().next();
        // The merged id is a name-based UUID of a string joined from the attribute, the operation
        // name and the slot, so one kind of modifier always maps to the same id.
        assertEquals(UUID.nameUUIDFromBytes((Attributes.f_22281_.m_22087_() + "ADDITION" + "mainhand").getBytes()), merged.m_22209_());
        assertTrue(merged.m_22214_().endsWith(" (Merged)"), merged.m_22214_());
        // The player's base attack damage 1.0 plus 3.0 plus 4.0 gives 8.0; a stack with its own
        // modifier list does not also add the sword's default ones.
        assertEquals(8.0, player.m_21133_(Attributes.f_22281_), 1e-9);
    }

    @Test
    void upgradeLevelsMakeItemsTougher() {
        // Level 23 still wears by 1 on a hit while level 24 takes none, so the rule turns on
        // exactly at 24.
        assertEquals(1, hitWith(upgraded(new ItemStack(Items.f_42383_), 23)));
        assertEquals(0, hitWith(upgraded(new ItemStack(Items.f_42383_), 24)), "a weapon at its max level is unbreakable");

        // An iron sword (250) at level 10 lasts 50 % longer: 375.
        ItemStack worn = upgraded(new ItemStack(Items.f_42383_), 10);
        // 300 damage is past the plain 250 but under the raised 375, so one more hit gives 301 and
        // the sword must still be in the main hand.
        worn.m_41721_(300);
        assertEquals(301, hitWith(worn));
        assertSame(worn, player.m_21205_(), "not broken");

        // A Yuban16 (lock door) tablet in a wisdom slot of the rune panel: at most 1 point a hit.
        assertEquals(2, hitWith(new ItemStack(Items.IRON_PICKAXE)));
        ListTag panel = new ListTag();
        // Ten entries, all saved empty except index 5, so the tablet keeps its position in the
        // list.
        for (int i = 0; i < 10; i++) panel.add((i == 5 ? stack(ModItems.YUBAN16, 1) : ItemStack.f_41583_).m_41739_(new CompoundTag()));
        CompoundTag runePanel = new CompoundTag();
        runePanel.m_128365_("Items", panel);
        ((PlayerExtension) player).getPersistentData().m_128365_("RunePanel", runePanel);
        // With the panel stored in the player's persistent data, the same hit costs only 1.
        assertEquals(1, hitWith(new ItemStack(Items.IRON_PICKAXE)));
    }

    @Test
    void wornArmourWearsFromABlowUnlessAtItsMaxLevel() {
        // The leggings get level 8, which the assertion below treats as armour's maximum.
        ItemStack plain = new ItemStack(Items.f_42469_), maxed = upgraded(new ItemStack(Items.f_42470_), 8);
        player.m_8061_(EquipmentSlot.CHEST, plain);
        player.m_8061_(EquipmentSlot.LEGS, maxed);
        // An 8-point blow with a zombie as the attacker; plain armour wears by 8 / 4 = 2.
        player.m_6469_(player.m_269291_().m_269333_(TestGame.spawn(player.m_284548_(), EntityType.f_20501_, 2, 64, 0)), 8.0F);
        assertEquals(2, plain.m_41773_(), "a quarter of the blow");
        assertEquals(0, maxed.m_41773_(), "armour at its max level is unbreakable");
    }

    @Test
    void twoBooksCombinedInTheAnvilCarryTheirBreakthroughCount() {
        // The anvil stands two blocks east, and both cases reuse it.
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 0);
        player.m_9236_().m_46597_(pos, Blocks.f_50322_.m_49966_());
        // Each row holds the two books' counts and the expected count: 1 + 1 gives 2, while 2 + 2
        // would be 4 and is cut to 3.
        int[][] cases = {{1, 1, 2}, {2, 2, 3}};
        for (int[] c : cases) {
            // Right-clicking the block opens a fresh anvil menu for each case.
            player.f_8941_.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), HitResult.Type.BLOCK, pos));
            AnvilMenu anvil = (AnvilMenu) player.f_36096_;
            for (int i = 0; i < 2; i++) {
                ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(Enchantments.f_44977_, 2));
                book.m_41784_().m_128405_("PuyuBreakthroughCount", c[i]);
                // Inventory index 9 is what the anvil menu shows as slot 3, the first
                // main-inventory slot after the two inputs and the result.
                player.m_150109_().m_6836_(9, book);
                anvil.m_150399_(3, 0, ClickType.PICKUP, player);
                // Clicking input slot i drops the carried book there, so input 0 is filled first
                // and then input 1.
                anvil.m_150399_(i, 0, ClickType.PICKUP, player);
            }
            // Slot 2 is the result; two level-2 books of the same enchantment combine into level
            // 3.
            ItemStack result = anvil.m_38853_(2).m_7993_();
            assertEquals(3, EnchantedBookItem.m_41163_(result).m_128728_(0).m_128451_("lvl"));
            assertEquals(c[2], result.m_41783_().m_128451_("PuyuBreakthroughCount"), "counts capped at 3");
        }
    }
}
