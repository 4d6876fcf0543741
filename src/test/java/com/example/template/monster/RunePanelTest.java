/*
 * Checks the rune panel's menu and screen: opening it by key, by packet and by a button on the
 * inventory screen, where that button sits, which tablets each slot accepts, and how the total
 * cost limit is enforced. Tests drive the server-side menu through container clicks and read the
 * client's screen from the same Minecraft instance, so each assertion on one side also shows the
 * two sides are in step. Closing the menu saves the panel into the player's persistent data, and
 * reopening reads it back from there.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.client.screen.RunePanelScreen;
import com.example.template.extension.PlayerExtension;
import com.example.template.item.ItemTypeUtils;
import com.example.template.menu.RunePanelMenu;
import com.example.template.network.NetworkHandler;
import com.example.template.network.OpenRunePanelPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class RunePanelTest {

    /** Takes the tablet from the first hotbar slot and clicks it onto that panel slot; true when the slot keeps it. */
    private static boolean place(ServerPlayer player, int slot, Item tablet) {
        // This works on whatever menu the player has open, so a rune panel must already be open
        // before it is called.
        AbstractContainerMenu menu = player.f_36096_;
        // Inventory slot 0 is overwritten with the tablet, replacing anything that was there.
        player.m_150109_().m_6836_(0, new ItemStack(tablet));
        // Menu slot 37 is where this helper expects the first hotbar slot; clicking it puts the
        // tablet on the cursor.
        menu.m_150399_(37, 0, ClickType.PICKUP, player);
        menu.m_150399_(slot, 0, ClickType.PICKUP, player);
        // An empty cursor after clicking the target slot means the slot took the tablet.
        boolean kept = menu.m_142621_().m_41619_();
        // If the tablet was refused, clicking slot 37 again puts it back in the hotbar. It ends
        // where it started, and the cursor is empty for the next call.
        if (!kept) menu.m_150399_(37, 0, ClickType.PICKUP, player);
        return kept;
    }

    @Test
    void runeKeyOpensThePanelAndItsTabletsAreKeptInThePlayersData() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        Minecraft client = Minecraft.m_91087_();
        // The key press is followed by one tick so the server can handle the open request. Only
        // then are both the server menu and the client screen expected to be the panel.
        client.keyPress(73);
        TestGame.tick(server, 1);
        assertInstanceOf(RunePanelMenu.class, steve.f_36096_);
        assertInstanceOf(RunePanelScreen.class, client.f_91080_);

        assertTrue(place(steve, 0, ModItems.YUBAN3.get()));
        // Closing the menu is what writes the panel to persistent data, and it also clears the
        // client's screen.
        steve.m_6915_();
        assertNull(client.f_91080_);
        // The saved list holds ten compound entries (type id 10), one per slot, with the placed
        // tablet in entry 0.
        ListTag saved = ((PlayerExtension) steve).getPersistentData().m_128469_("RunePanel").m_128437_("Items", 10);
        assertEquals(10, saved.size());
        assertTrue(ItemStack.m_41712_(saved.m_128728_(0)).m_150930_(ModItems.YUBAN3.get()));

        // Reopening has to rebuild slot 0 from the saved data, since the panel was closed in
        // between.
        client.keyPress(73);
        TestGame.tick(server, 1);
        assertTrue(steve.f_36096_.m_38853_(0).m_7993_().m_150930_(ModItems.YUBAN3.get()), "reopened with the saved tablet");
    }

    @Test
    void inventoryButtonOpensThePanel() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        Minecraft client = Minecraft.m_91087_();
        client.m_91152_(new InventoryScreen(client.f_91074_));
        Screen inventory = client.f_91080_;
        // The first Button among the screen's widgets is taken to be the panel button. The click
        // lands one pixel inside its top-left corner.
        Button button = (Button) inventory.m_6702_().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        inventory.m_6375_(button.m_252754_() + 1, button.m_252907_() + 1, 0);
        assertInstanceOf(RunePanelMenu.class, steve.f_36096_);
        assertInstanceOf(RunePanelScreen.class, client.f_91080_);
    }

    @Test
    void inventoryButtonSitsBesideTheInventoryMovedByTheRecipeBook() {
        MinecraftServer server = TestGame.server();
        TestGame.join(server, "Steve");
        Minecraft client = Minecraft.m_91087_();
        // The recipe book is opened before the screen is built, so the inventory is drawn shifted
        // and the button has to follow it.
        client.f_91074_.m_108631_().m_12693_(RecipeBookType.CRAFTING, true);
        client.m_91152_(new InventoryScreen(client.f_91074_));
        InventoryScreen inventory = (InventoryScreen) client.f_91080_;
        Button button = (Button) inventory.m_6702_().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        // The expected x is the shifted gui left plus 176, plus the 4-pixel gap.
        assertEquals(inventory.getGuiLeft() + 176 + 4, button.m_252754_(), "4 px right of the shifted inventory");
    }

    @Test
    void tabletsGoOnlyInTheirSlotsOnceEachAndWithinTheCostLimit() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // This time the panel is opened by packet, not by key, so place has a panel menu to click
        // into.
        NetworkHandler.sendToServer(new OpenRunePanelPacket());

        assertFalse(place(steve, 9, ModItems.YUBAN3.get()), "a strength tablet in the last slot");
        assertTrue(place(steve, 0, ModItems.YUBAN3.get()));
        // Slot 1 itself accepts tablets, as the next line shows, so this refusal comes only from
        // YUBAN3 already being in the panel.
        assertFalse(place(steve, 1, ModItems.YUBAN3.get()), "the same tablet twice");
        assertTrue(place(steve, 1, ModItems.YUBAN5.get()));
        assertTrue(place(steve, 2, ModItems.YUBAN9.get()));
        assertTrue(place(steve, 3, ModItems.YUBAN4.get()));
        assertTrue(place(steve, 4, ModItems.YUBAN7.get()));
        // costs so far 3 + 4 + 4 + 2 + 5 = 18 of 20
        assertFalse(place(steve, 5, ModItems.YUBAN8.get()), "22 is over the limit");
        // YUBAN13 fits. YUBAN8, which costs 4 by the step from 18 to 22 above, then brings the
        // total to exactly the raised limit of 24, so YUBAN13 itself costs 2.
        assertTrue(place(steve, 5, ModItems.YUBAN13.get()));
        assertTrue(place(steve, 6, ModItems.YUBAN8.get()), "the spirit-vision tablet raises the limit to 24");
        // At 24 of 24 the panel has no room left, so YUBAN2 is refused and place puts it back in
        // hotbar slot 0.
        assertFalse(place(steve, 7, ModItems.YUBAN2.get()));
        assertTrue(steve.m_150109_().m_8020_(0).m_150930_(ModItems.YUBAN2.get()), "a refused tablet stays with the player");
        // The GuiGraphics used here records what is drawn in drawn(). Rendering the client's
        // current screen must produce a line ending in the quoted cost text that reads 24/24.
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.m_91087_().f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        assertTrue(graphics.drawn().stream().anyMatch(line -> line.endsWith("\"费用: 24/24\"")), "the client's screen shows the server's tablets: " + graphics.drawn());
    }

    @Test
    void takingOutTheSpiritVisionTabletEjectsTabletsUntilTheCostFitsAgain() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        NetworkHandler.sendToServer(new OpenRunePanelPacket());
        Item[] tablets = {ModItems.YUBAN3.get(), ModItems.YUBAN5.get(), ModItems.YUBAN9.get(), ModItems.YUBAN4.get(),
                ModItems.YUBAN7.get(), ModItems.YUBAN13.get(), ModItems.YUBAN8.get()};
        // These are the same seven tablets as in the test above, in slots 0 to 6, for a total cost
        // of 24.
        for (int slot = 0; slot < tablets.length; slot++) assertTrue(place(steve, slot, tablets[slot]));

        // Without the spirit-vision tablet the limit falls back to 20 while the rest cost 22.
        steve.f_36096_.m_150399_(5, 0, ClickType.PICKUP, steve);
        // Slot 5 held YUBAN13, so the cursor now holds the tablet that raised the limit.
        assertTrue(steve.f_36096_.m_142621_().m_150930_(ModItems.YUBAN13.get()));
        int cost = 0;
        // The cost is recomputed from every slot through getRuneCost, so it counts whatever the
        // panel kept after the eject. Dropping YUBAN8's 4 from 22 gives 18, for example.
        for (int slot = 0; slot < RunePanelMenu.SLOT_COUNT; slot++) cost += ItemTypeUtils.getRuneCost(steve.f_36096_.m_38853_(slot).m_7993_());
        assertTrue(cost <= 20, "the panel costs " + cost);
        // The test only checks that YUBAN8 is somewhere in the player's inventory list, not which
        // slot it went to.
        assertTrue(steve.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.YUBAN8.get())), "the ejected tablet goes back to the player");
    }
}
