/*
 * Edits RUNE_COST_LIMIT in puyu.properties on disk and checks that /puyu reload needs permission
 * level 2 before it brings the new limit to the rune panel. costShown opens the panel with its
 * key, renders it into a recording GuiGraphics and closes it, then pulls the quoted cost text out
 * of the drawn calls. The config file and the loaded settings are global, so finally writes back
 * the original text and reloads it.
 */
package com.example.template.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.template.TestGame;
import com.example.template.config.ModConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class ReloadCommandTest {

    @Test
    void reloadBringsAnEditedSettingToTheRunePanel() throws IOException {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        Path file = FMLPaths.CONFIGDIR.get().resolve("puyu.properties");
        String original = Files.readString(file, StandardCharsets.UTF_8);
        try {
            // The multiline regex replaces only the whole RUNE_COST_LIMIT line and leaves every
            // other setting as it was.
            Files.writeString(file, original.replaceAll("(?m)^RUNE_COST_LIMIT=.*$", "RUNE_COST_LIMIT=7"), StandardCharsets.UTF_8);

            // A level 0 source is refused with result 0 and nothing is reloaded, so the panel
            // still shows the earlier limit of 20.
            assertEquals(0, TestGame.command(server, steve, "/puyu reload"));
            assertEquals("费用: 0/20", costShown(server));

            // The same command from a level 2 source returns 1, sends a confirmation as the
            // player's newest message, and the panel then shows 7.
            assertEquals(1, server.m_129892_().m_230957_(new CommandSourceStack(server, steve, 2), "/puyu reload"));
            assertEquals("\u00a7aPuyu Mod \u914d\u7f6e\u6587\u4ef6\u5df2\u91cd\u65b0\u52a0\u8f7d\uff01", steve.messages().get(steve.messages().size() - 1).getString());
            assertEquals("费用: 0/7", costShown(server));
        } finally {
            Files.writeString(file, original, StandardCharsets.UTF_8);
            ModConfig.load();
        }
    }

    /** Opens the rune panel with its key, as the player does, and returns the cost its screen shows. */
    private static String costShown(MinecraftServer server) {
        Minecraft client = Minecraft.m_91087_();
        // Press, release, then one tick, so the screen is open before it is rendered.
        client.keyPress(73);
        client.keyRelease(73);
        TestGame.tick(server, 1);
        GuiGraphics graphics = new GuiGraphics();
        client.f_91080_.m_88315_(graphics, 0, 0, 0.0F);
        client.f_91080_.m_7379_();
        // Each drawn entry quotes its string; the text between the first quote and the last
        // character is returned, or null when no cost text was drawn.
        for (String drawn : graphics.drawn()) {
            if (drawn.contains("\"费用: ")) return drawn.substring(drawn.indexOf('"') + 1, drawn.length() - 1);
        }
        return null;
    }
}
