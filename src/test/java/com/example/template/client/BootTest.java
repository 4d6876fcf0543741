package com.example.template.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModBlocks;
import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.client.screen.ForgingTableScreen;
import com.example.template.client.screen.GemBagScreen;
import com.example.template.client.screen.RunePanelScreen;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void bootRegistersContentKeysAndScreens() {
        MinecraftServer server = TestGame.server();
        assertRegistered(BuiltInRegistries.f_257033_, "weapon_upgrade_stone", "forging_table", "gem_bag", "dungeon_stone", "spirit_vision_jade_tablet");
        assertRegistered(BuiltInRegistries.f_256975_, "forging_table");
        assertRegistered(BuiltInRegistries.f_257049_, "forging_table");
        assertRegistered(BuiltInRegistries.f_256818_, "forging_table", "rune_panel", "gem_bag_menu");
        assertRegistered(BuiltInRegistries.f_256974_, "anti_heal", "freeze", "inferno", "intense_fire");
        assertTrue(ModItems.PUYU_TAB.get().items().contains(ModItems.WEAPON_UPGRADE_STONE.get()));

        Minecraft client = Minecraft.m_91087_();
        List<KeyMapping> keys = client.f_91066_.keyMappings();
        assertEquals(List.of("key.puyu.talent", "key.puyu.rune_panel", "key.puyu.exit_dungeon"), keys.stream().map(KeyMapping::m_90860_).toList());
        assertEquals(List.of(85, 73, 76), keys.stream().map(KeyMapping::keyCode).toList());
        assertTrue(keys.stream().allMatch(k -> k.m_90858_().equals("category.puyu.general")));

        // Each of the mod's menus opens on the client with the screen its factory makes.
        ServerPlayer steve = TestGame.join(server, "Steve");
        client.keyPress(73);
        client.keyRelease(73);
        TestGame.tick(server, 1);
        assertInstanceOf(RunePanelScreen.class, client.f_91080_);
        client.f_91080_.m_7379_();

        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GEM_BAG.get()));
        TestGame.tick(server, 1);
        client.m_91277_();
        assertInstanceOf(GemBagScreen.class, client.f_91080_);
        client.f_91080_.m_7379_();

        BlockPos pos = steve.m_20183_().m_7918_(1, 0, 0);
        steve.m_284548_().m_46597_(pos, ModBlocks.FORGING_TABLE.get().m_49966_());
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        client.f_91072_.useItemOn(client.f_91074_, InteractionHand.MAIN_HAND, pos);
        assertInstanceOf(ForgingTableScreen.class, client.f_91080_);
        client.f_91080_.m_7379_();
    }

    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) assertTrue(registry.m_7804_(new ResourceLocation("puyu", path)), path);
    }
}
