/*
 * Checks the gem bag. A right click with the bag in the main hand opens a server menu and a client
 * screen whose first 54 slots are backed by an Items list in the bag's own tag, so gems stay in
 * the bag across closing and reopening. The bag's slots accept gems and refuse other items,
 * whether they come by shift-click or are placed from the cursor.
 */
package com.example.template.item;

import static com.example.template.item.Hands.rightClick;
import static com.example.template.item.Hands.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.client.screen.GemBagScreen;
import com.example.template.menu.GemBagMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 18: the gem bag opens a 54-slot menu of gems that lives in the bag's NBT. */
class GemBagTest {
    private final MinecraftServer server = TestGame.server();
    private final ServerPlayer player = TestGame.join(server, "Jeweller");

    /** Menu slots: 0-53 the bag, 54-80 the inventory (from inventory slot 9), 81-89 the hotbar. */
    private GemBagMenu openBag() {
        // rightClick uses whatever is in hotbar slot 0, which is where each test puts the bag.
        rightClick(server);
        assertInstanceOf(GemBagScreen.class, Minecraft.m_91087_().f_91080_);
        return assertInstanceOf(GemBagMenu.class, player.f_36096_);
    }

    @Test
    void theBagKeepsAGemAcrossClosingAndReopening() {
        ItemStack bag = stack(ModItems.GEM_BAG, 1);
        player.m_150109_().m_6836_(0, bag);
        player.m_150109_().m_6836_(9, stack(ModItems.YUBAN1, 1));

        GemBagMenu menu = openBag();
        // There are 90 slots in all: 54 for the bag, 27 for the inventory and 9 for the hotbar.
        assertEquals(90, menu.f_38839_.size());
        // Menu slot 54 is inventory slot 9, which holds the gem; shift-clicking moves the gem to
        // bag slot 0.
        menu.m_150399_(54, 0, ClickType.QUICK_MOVE, player);
        assertTrue(player.m_150109_().m_8020_(9).m_41619_());
        assertTrue(menu.m_38853_(0).m_7993_().m_150930_(ModItems.YUBAN1.get()), "the menu shows what the bag holds");
        // The gem is written to the bag stack's Items list at once, with its slot, id and count,
        // before the menu is closed.
        CompoundTag saved = bag.m_41783_().m_128437_("Items", Tag.TAG_COMPOUND).m_128728_(0);
        assertEquals(0, saved.m_128445_("Slot"));
        assertEquals("puyu:dark_spotted_jade_tablet", saved.m_128461_("id"));
        assertEquals(1, saved.m_128451_("Count"));

        // Closing the screen clears it on the client; reopening then reads the bag's tag again.
        Minecraft.m_91087_().f_91080_.m_7379_();
        assertNull(Minecraft.m_91087_().f_91080_);
        menu = openBag();
        assertTrue(menu.m_38853_(0).m_7993_().m_150930_(ModItems.YUBAN1.get()));
    }

    @Test
    void theBagsSlotsRefuseWhatIsNoGem() {
        player.m_150109_().m_6836_(0, stack(ModItems.GEM_BAG, 1));
        player.m_150109_().m_6836_(9, new ItemStack(Items.BREAD, 3));
        GemBagMenu menu = openBag();

        // Shift-clicking the bread leaves all three loaves in the inventory.
        menu.m_150399_(54, 0, ClickType.QUICK_MOVE, player);
        assertEquals(3, player.m_150109_().m_8020_(9).m_41613_());
        // Picking the bread up and clicking bag slot 0 does not put it there.
        menu.m_150399_(54, 0, ClickType.PICKUP, player);
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
        assertTrue(menu.m_142621_().m_150930_(Items.BREAD), "the bread stays on the cursor");
    }
}
