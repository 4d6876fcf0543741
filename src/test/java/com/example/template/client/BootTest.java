/*
 * Boots the mod through TestGame.server and checks, in one test, that its entry class is the
 * loaded mod and that its content is in the global registries under the puyu namespace. It also
 * checks that its three client key mappings are registered in order, with their default keys and
 * one shared category. assertRegistered passes each path as the failure message, so a failure
 * names the entry that did not register.
 */
package com.example.template.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.forge.PuyuForge;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void modBootsThroughItsEntryClassAndRegistersContentAndKeys() {
        // Only the boot matters here; the server is not kept because the registries and the client
        // are global.
        TestGame.server();
        assertInstanceOf(PuyuForge.class, ModList.get().getModContainerById("puyu").orElseThrow().getMod());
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
    }

    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) assertTrue(registry.m_7804_(new ResourceLocation("puyu", path)), path);
    }
}
