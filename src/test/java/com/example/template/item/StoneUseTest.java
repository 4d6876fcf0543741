/*
 * Exercises each mod stone on a test server against a sword, an enchanted book, a dungeon stone or
 * bread: the stone goes in one hand, the target in the other, and a right click applies it. Most
 * checks cover three things afterwards: how many stones were spent, what was written into the
 * target's tag, and whether a refusal left both stacks untouched. Success rates come from static
 * arrays in ModConfig, which one test swaps out and restores so that chance becomes certain.
 * Stacks are checked by reference, so hold and rightClick must act on the very stacks passed in.
 */
package com.example.template.item;

import static com.example.template.item.Hands.count;
import static com.example.template.item.Hands.hold;
import static com.example.template.item.Hands.lastMessage;
import static com.example.template.item.Hands.rightClick;
import static com.example.template.item.Hands.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.config.ModConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

/** Job 2: a mod stone in one hand, used on the item in the other hand. */
class StoneUseTest {
    private final MinecraftServer server = TestGame.server();
    private final ServerPlayer player = TestGame.join(server, "Smith");

    /**
     * Level 0 leaves the sword with no tag at all, which the smashing test relies on as an item
     * without upgrades.
     */
    private ItemStack sword(int level) {
        ItemStack sword = new ItemStack(Items.f_42383_);
        if (level > 0) sword.m_41784_().m_128405_("EmeraldUpgradeLevel", level);
        return sword;
    }

    @Test
    void anUpgradeStoneRaisesTheSwordInTheOtherHand() {
        ItemStack stones = stack(ModItems.WEAPON_UPGRADE_STONE, 2);
        ItemStack sword = sword(0);
        hold(player, stones, sword);

        rightClick(server);

        CompoundTag tag = sword.m_41783_();
        assertEquals(1, tag.m_128451_("EmeraldUpgradeLevel"));
        assertEquals(1, stones.m_41613_());
        // The display name gains a [+1] prefix, and the pre-upgrade name is stored under
        // OriginalNameJson.
        assertTrue(sword.m_41786_().getString().startsWith("[+1] "), sword.m_41786_().getString());
        assertTrue(tag.m_128441_("OriginalNameJson"));
        ListTag modifiers = tag.m_128437_("AttributeModifiers", Tag.TAG_COMPOUND);
        // The upgrade writes an explicit attack damage modifier for the main hand into the tag.
        assertTrue(modifiers.stream().anyMatch(m -> ((CompoundTag) m).m_128461_("AttributeName").equals("minecraft:generic.attack_damage")
                && ((CompoundTag) m).m_128461_("Slot").equals("mainhand")), modifiers.toString());
    }

    @Test
    void upgradeRatesLuckFailuresAndLimits() {
        // The rates array is static and shared by every test, so the old one is kept here and put
        // back in the finally block even if an assertion fails.
        int[] rates = ModConfig.WEAPON_SUCCESS_RATES;
        try {
            // A lucky stone doubles the next upgrade's chance once: 50 % becomes certain.
            ModConfig.WEAPON_SUCCESS_RATES = new int[] {50};
            ItemStack lucky = stack(ModItems.LUCKY_STONE, 2);
            ItemStack sword = sword(11);
            hold(player, lucky, sword);
            // The first click spends one lucky stone and marks the sword; the second is refused
            // because the mark is still there.
            rightClick(server);
            rightClick(server);
            assertEquals(1, lucky.m_41613_(), "a second lucky stone is refused while one is pending");

            ItemStack stones = stack(ModItems.WEAPON_UPGRADE_STONE, 64);
            hold(player, stones, sword);
            // With the mark, 50 doubles to 100, so this single click raises 11 to 12 and clears
            // UpgradeLucky.
            rightClick(server);
            assertEquals(12, sword.m_41783_().m_128451_("EmeraldUpgradeLevel"));
            assertFalse(sword.m_41783_().m_128441_("UpgradeLucky"));

            // Every roll fails; from level 10 a failure drops a level one time in five.
            ModConfig.WEAPON_SUCCESS_RATES = new int[] {0};
            // Stones are refilled to 64 each round so the supply never ends the loop; it stops at
            // the first change of level. At one in five, 100 rounds without a drop has a chance of
            // 0.8^100, about 2e-10.
            for (int i = 0; i < 100 && sword.m_41783_().m_128451_("EmeraldUpgradeLevel") == 12; i++) {
                stones.m_41764_(64);
                rightClick(server);
            }
            // The loop ended on the drop from 12 to 11, and the name prefix is rebuilt to match.
            assertEquals(11, sword.m_41783_().m_128451_("EmeraldUpgradeLevel"));
            assertTrue(sword.m_41786_().getString().startsWith("[+11] "));
        } finally {
            ModConfig.WEAPON_SUCCESS_RATES = rates;
        }

        // From the dual threshold (20) the upgrade stone is refused and kept; the god stone works up to the maximum (24).
        ItemStack stones = stack(ModItems.WEAPON_UPGRADE_STONE, 1);
        // This part runs after the finally block, with the configured rates back in place.
        ItemStack sword = sword(20);
        hold(player, stones, sword);
        // At level 20 the plain upgrade stone is refused and none is spent.
        rightClick(server);
        assertEquals(1, stones.m_41613_());
        ItemStack god = stack(ModItems.GOD_REINFORCEMENT_STONE, 2);
        hold(player, god, sword);
        rightClick(server);
        assertEquals(21, sword.m_41783_().m_128451_("EmeraldUpgradeLevel"));
        // The level is set straight to 24 so the cap can be tested without further rolls.
        sword.m_41783_().m_128405_("EmeraldUpgradeLevel", 24);
        rightClick(server);
        assertEquals(1, god.m_41613_(), "one god stone used, then refused at the maximum");
        assertEquals(24, sword.m_41783_().m_128451_("EmeraldUpgradeLevel"));
    }

    @Test
    void refiningRollsThreeAttributesAndTheLockStoneKeepsOne() {
        ItemStack refining = stack(ModItems.REFINING_STONE, 2);
        ItemStack sword = sword(0);
        hold(player, refining, sword);
        // One refining writes three entries under RefinedAttributes, each with a name and a value
        // inside the configured range.
        rightClick(server);
        ListTag refined = sword.m_41783_().m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
        assertEquals(3, refined.size());
        Set<String> names = new HashSet<>();
        for (Tag t : refined) {
            CompoundTag entry = (CompoundTag) t;
            names.add(entry.m_128461_("AttributeName"));
            double value = entry.m_128459_("AttributeValue");
            assertTrue(value >= ModConfig.REFINING_MIN_VALUE && value <= ModConfig.REFINING_MAX_VALUE, "value " + value);
        }
        assertEquals(3, names.size(), "three different attributes");
        assertEquals(1, refining.m_41613_());

        ItemStack lock = stack(ModItems.LOCK_STONE, 1);
        hold(player, lock, sword);
        // The single lock stone is spent, so its stack becomes empty.
        rightClick(server);
        assertTrue(lock.m_41619_());
        CompoundTag locked = null;
        double highest = 0;
        // One pass finds both the highest value and the entry flagged Locked; if nothing is
        // flagged, locked stays null and the check below fails.
        for (Tag t : sword.m_41783_().m_128437_("RefinedAttributes", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            highest = Math.max(highest, entry.m_128459_("AttributeValue"));
            if (entry.m_128471_("Locked")) locked = entry;
        }
        assertEquals(highest, locked.m_128459_("AttributeValue"), "the highest value is locked");

        hold(player, refining, sword);
        rightClick(server);
        ListTag rerolled = sword.m_41783_().m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
        assertEquals(3, rerolled.size());
        // contains compares tag contents, so the locked entry must come back with the same name,
        // value and flag.
        assertTrue(rerolled.contains(locked), "the locked attribute survives a new refining");
    }

    @Test
    void breakthroughStoneOnGearBooksAndDungeonStones() {
        // Gear: the level-0 rate (100) plus 10 is certain; two levels at once.
        ItemStack breakthrough = stack(ModItems.BREAKTHROUGH_STONE, 64);
        ItemStack sword = sword(0);
        hold(player, breakthrough, sword);
        // 100 + 10 is at least 100, so one stone surely gives two levels, 0 to 2.
        rightClick(server);
        assertEquals(2, sword.m_41783_().m_128451_("EmeraldUpgradeLevel"));
        assertEquals(63, breakthrough.m_41613_());

        // An enchanted book: 80 % for the first breakthrough, which raises one stored enchantment.
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(Enchantments.f_44977_, 2));
        hold(player, breakthrough, book);
        // The loop stops at the first success, so the count is exactly 1; at 80 %, 30 misses in a
        // row has a chance of 0.2^30, about 1e-21.
        for (int i = 0; i < 30 && book.m_41783_().m_128451_("PuyuBreakthroughCount") == 0; i++) rightClick(server);
        assertEquals(1, book.m_41783_().m_128451_("PuyuBreakthroughCount"));
        // The stored enchantment goes from level 2 to 3.
        assertEquals(3, EnchantedBookItem.m_41163_(book).m_128728_(0).m_128451_("lvl"));

        // A dungeon stone: the refining stone is refused until the stone is identified, then raised.
        ItemStack refining = stack(ModItems.REFINING_STONE, 1);
        ItemStack dungeon = stack(ModItems.DUNGEON_STONE, 1);
        hold(player, refining, dungeon);
        // An unidentified dungeon stone refuses the refining stone and leaves it unspent.
        rightClick(server);
        assertEquals(1, refining.m_41613_());

        hold(player, breakthrough, dungeon);
        // The first breakthrough identifies the stone: a type from CUSTOM_STRUCTURES, a fixed
        // flag, and a level from 1 to the length of DUNGEON_IDENTIFY_RATES.
        rightClick(server);
        CompoundTag tag = dungeon.m_41783_();
        assertTrue(CommonClass.CUSTOM_STRUCTURES.contains(tag.m_128461_("DungeonType")) && tag.m_128471_("DungeonTypeFixed"));
        int level = tag.m_128451_("DungeonLevel");
        assertTrue(level >= 1 && level <= ModConfig.DUNGEON_IDENTIFY_RATES.length, "level " + level);
        // The second click raises the level by 1 to 3; tag is read again afterwards, so this
        // relies on the stack keeping the same tag object.
        rightClick(server);
        int raised = tag.m_128451_("DungeonLevel");
        assertTrue(raised > level && raised <= level + 3, level + " -> " + raised);
    }

    @Test
    void smashingSalvagesAnUpgradedItemIntoStones() {
        ItemStack smashing = stack(ModItems.SMASHING_STONE, 2);
        ItemStack plain = sword(0);
        hold(player, smashing, plain);
        // A sword with no tag is refused and the smashing stone is kept.
        rightClick(server);
        assertEquals(2, smashing.m_41613_(), "an item without upgrades is not smashed");
        assertFalse(plain.m_41619_());

        ItemStack sword = sword(20);
        hold(player, smashing, sword);
        // Smashing a level-20 sword empties its stack and spends one stone.
        rightClick(server);
        assertTrue(sword.m_41619_());
        assertEquals(1, smashing.m_41613_());
        int upgrades = count(player, ModItems.WEAPON_UPGRADE_STONE);
        // Two counts are accepted for the upgrade stones returned; 10 is 20 / 2.
        assertTrue(upgrades == 10 || upgrades == 7, "level/2 or level/3: " + upgrades);
        assertEquals(1, count(player, ModItems.LUCKY_STONE));
        assertEquals(2, count(player, ModItems.REFINING_STONE));
        // The other returns are fixed: one lucky, two refining and three lock stones.
        assertEquals(3, count(player, ModItems.LOCK_STONE));
    }

    @Test
    void aStoneOnTheWrongItemIsRefused() {
        ItemStack stones = stack(ModItems.WEAPON_UPGRADE_STONE, 1);
        ItemStack bread = new ItemStack(Items.BREAD);
        hold(player, stones, bread);
        rightClick(server);
        assertEquals(1, stones.m_41613_());
        // A refused stone writes no tag onto the bread.
        assertFalse(bread.m_41782_());
        // The exact text is checked both as the last message and on the action bar.
        String refusal = "\u00a7c\u65e0\u6cd5\u5bf9\u8be5\u7269\u54c1\u4f7f\u7528\u6b64\u529f\u80fd\u77f3\uff01";
        assertEquals(refusal, lastMessage(player));
        Minecraft client = Minecraft.m_91087_();
        client.renderFrame();
        // The drawn line must end with the refusal text in double quotes.
        assertTrue(client.frame().drawn().stream().anyMatch(line -> line.endsWith("\"" + refusal + "\"")), "the action bar shows it: " + client.frame().drawn());
        // After 60 server ticks a new frame draws nothing, so the action bar text has timed out by
        // then.
        TestGame.tick(server, 60);
        client.renderFrame();
        assertTrue(client.frame().drawn().isEmpty(), "gone after its time: " + client.frame().drawn());
    }
}
