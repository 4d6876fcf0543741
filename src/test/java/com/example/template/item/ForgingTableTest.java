/*
 * Exercises the forging table as a player would use it. placeAndOpenTable sets a floor block two
 * blocks east of and one below the player, places a table on it and opens it, which yields both
 * the server menu and the client screen; pressForge clicks the screen's first widget. Items are
 * put in by shift-clicking hotbar slots, which land in the table's target, stone and lucky slots 0
 * to 2, and the result appears in slot 3. The tests cover a refining forge with a lucky stone,
 * stones taken one at a time from stacks, a breakthrough on a dungeon stone, refusal on an empty
 * table and the table's persistence across a restart.
 */
package com.example.template.item;

import static com.example.template.item.Hands.lastMessage;
import static com.example.template.item.Hands.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModBlocks;
import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.block.entity.ForgingTableBlockEntity;
import com.example.template.block.menu.ForgingTableMenu;
import com.example.template.client.screen.ForgingTableScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 4: the forging table, placed, used, filled through its menu and worked by its screen's button. */
class ForgingTableTest {
    private final MinecraftServer server = TestGame.server();
    private final ServerPlayer player = TestGame.join(server, "Smith");

    private void useOn(BlockPos pos) {
        // Builds a block hit on pos and uses the main hand on it, as a right click on that block
        // does.
        player.f_8941_.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), HitResult.Type.BLOCK, pos));
    }

    /** Places a forging table next to the player and opens it with an empty hand. */
    private ForgingTableMenu placeAndOpenTable() {
        BlockPos floor = player.m_20183_().m_7918_(2, -1, 0);
        // The floor is set and the space above it cleared, so the table can be placed whatever the
        // terrain there.
        player.m_9236_().m_46597_(floor, Blocks.f_50069_.m_49966_());
        player.m_9236_().m_46597_(floor.m_7494_(), Blocks.f_50016_.m_49966_());
        player.m_21008_(InteractionHand.MAIN_HAND, stack(ModItems.FORGING_TABLE, 1));
        useOn(floor);
        assertTrue(player.m_9236_().m_8055_(floor.m_7494_()).m_60713_(ModBlocks.FORGING_TABLE.get()));
        assertTrue(player.m_21205_().m_41619_(), "the placed table is used up");

        // Using the placed table with the now empty hand opens the menu on the server and the
        // screen on the client.
        useOn(floor.m_7494_());
        ForgingTableMenu menu = assertInstanceOf(ForgingTableMenu.class, player.f_36096_);
        assertInstanceOf(ForgingTableScreen.class, Minecraft.m_91087_().f_91080_);
        return menu;
    }

    private static void pressForge() {
        ForgingTableScreen screen = (ForgingTableScreen) Minecraft.m_91087_().f_91080_;
        // The forge button is the screen's first widget; the click lands 5 units in from the
        // button's position on each axis, so it hits the button.
        Button button = (Button) screen.m_6702_().get(0);
        screen.m_6375_(button.m_252754_() + 5, button.m_252907_() + 5, 0);
    }

    @Test
    void pressingTheButtonForgesARefiningStoneOntoASword() {
        ForgingTableMenu menu = placeAndOpenTable();
        ForgingTableBlockEntity table = menu.getBlockEntity();
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42383_));
        player.m_150109_().m_6836_(1, stack(ModItems.REFINING_STONE, 1));
        player.m_150109_().m_6836_(2, stack(ModItems.LUCKY_STONE, 1));
        // Shift-clicks on the hotbar (menu slots 27-29) fill target, stone and lucky slots.
        for (int slot = 27; slot <= 29; slot++) menu.m_150399_(slot, 0, ClickType.QUICK_MOVE, player);
        assertTrue(table.m_8020_(0).m_150930_(Items.f_42383_));
        assertTrue(table.m_8020_(1).m_150930_(ModItems.REFINING_STONE.get()));
        assertTrue(table.m_8020_(2).m_150930_(ModItems.LUCKY_STONE.get()));
        // drawn() lists what was rendered as text lines, so the test can look for the sword's item
        // being drawn in its slot.
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.m_91087_().f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        assertTrue(graphics.drawn().stream().anyMatch(line -> line.startsWith("item ") && line.endsWith("iron_sword")), graphics.drawn().toString());

        pressForge();

        // Slot 3 holds the output.
        ItemStack output = table.m_8020_(3);
        assertTrue(output.m_150930_(Items.f_42383_));
        // The refining stone added three refined attributes, and the lucky stone set UpgradeLucky.
        assertEquals(3, output.m_41783_().m_128437_("RefinedAttributes", Tag.TAG_COMPOUND).size());
        assertTrue(output.m_41783_().m_128471_("UpgradeLucky"));
        assertTrue(table.m_8020_(0).m_41619_() && table.m_8020_(1).m_41619_() && table.m_8020_(2).m_41619_());
        assertSame(player.f_36095_, player.f_36096_, "forging closes the menu");
        assertNull(Minecraft.m_91087_().f_91080_);

        // The placed table and what it holds are back after a restart.
        server.m_195514_(true, true, true);
        // A new server on the same world directory reads back what was saved.
        Level again = new MinecraftServer(server.worldDir()).m_129783_();
        assertTrue(again.m_8055_(table.m_58899_()).m_60713_(ModBlocks.FORGING_TABLE.get()));
        ItemStack kept = assertInstanceOf(ForgingTableBlockEntity.class, again.m_7702_(table.m_58899_())).m_8020_(3);
        assertTrue(kept.m_150930_(Items.f_42383_));
        // The reloaded output carries the same tag it had before the restart.
        assertEquals(output.m_41783_(), kept.m_41783_());
    }

    @Test
    void aSurvivalForgingTakesOneStoneFromEachSlot() {
        ForgingTableMenu menu = placeAndOpenTable();
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42383_));
        player.m_150109_().m_6836_(1, stack(ModItems.REFINING_STONE, 2));
        player.m_150109_().m_6836_(2, stack(ModItems.LUCKY_STONE, 2));
        // Stacks of two in each stone slot show that a forge takes one of each.
        for (int slot = 27; slot <= 29; slot++) menu.m_150399_(slot, 0, ClickType.QUICK_MOVE, player);
        pressForge();
        assertEquals(1, menu.getBlockEntity().m_8020_(1).m_41613_(), "one refining stone is used");
        assertEquals(1, menu.getBlockEntity().m_8020_(2).m_41613_(), "one lucky stone is used");
    }

    @Test
    void aSurvivalBreakthroughOnADungeonStoneTakesOneStone() {
        ForgingTableMenu menu = placeAndOpenTable();
        player.m_150109_().m_6836_(0, stack(ModItems.DUNGEON_STONE, 1));
        player.m_150109_().m_6836_(1, stack(ModItems.BREAKTHROUGH_STONE, 2));
        // Only the target and stone slots are filled; the lucky slot stays empty.
        for (int slot = 27; slot <= 28; slot++) menu.m_150399_(slot, 0, ClickType.QUICK_MOVE, player);
        pressForge();
        assertEquals(1, menu.getBlockEntity().m_8020_(1).m_41613_(), "one breakthrough stone is used");
        // The breakthrough sets the fixed-type flag on the dungeon stone in the output.
        assertTrue(menu.getBlockEntity().m_8020_(3).m_41783_().m_128471_("DungeonTypeFixed"));
    }

    @Test
    void anEmptyTableRefusesAndItsSlotsTakeOnlyTheirItems() {
        ForgingTableMenu menu = placeAndOpenTable();
        pressForge();
        // With no equipment or stone, the player is sent the refusal line, which is compared
        // verbatim, colour code included.
        assertEquals("\u00a7c\u8bf7\u653e\u5165\u88c5\u5907\u548c\u529f\u80fd\u77f3\uff01", lastMessage(player));
        assertTrue(menu.getBlockEntity().m_8020_(3).m_41619_());

        // The upgrade stone has no slot on the table.
        player.m_150109_().m_6836_(0, stack(ModItems.WEAPON_UPGRADE_STONE, 1));
        // Shift-clicking hotbar slot 0, which is menu slot 27, leaves the stone slot empty.
        menu.m_150399_(27, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getBlockEntity().m_8020_(1).m_41619_());
    }
}
