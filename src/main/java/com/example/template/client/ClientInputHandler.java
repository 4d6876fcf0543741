/*
 * Turns client input into server requests and screens. Two right-click listeners send
 * ArcaneGodFireballPacket when a ctrl key is held and the LEGEND_ARCANE_GOD talent level is above
 * zero. A scroll listener sends DungeonStoneScrollPacket while shift is held with DUNGEON_STONE in
 * either hand. A key listener needs two presses within 1500 ms to send ExitDungeonPacket, and a
 * pre-tick listener polls the talent and rune-panel key mappings. The only state kept between
 * events is lastExitPress, which successive key events read and update.
 */
package com.example.template.client;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.network.ArcaneGodFireballPacket;
import com.example.template.network.DungeonStoneScrollPacket;
import com.example.template.network.ExitDungeonPacket;
import com.example.template.network.NetworkHandler;
import com.example.template.network.OpenRunePanelPacket;
import com.example.template.talent.ClientTalentData;
import com.example.template.talent.TalentScreen;
import com.example.template.talent.TalentType;
import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ClientInputHandler {
    private static boolean spaceWasDown = false;

    /**
     * Default key code 85; polled in the CLIENT_PRE listener, where each press can open a
     * TalentScreen.
     */
    public static final KeyMapping TALENT_KEY = new KeyMapping(
            "key.puyu.talent",
            InputConstants.Type.KEYSYM,
            85,
            "category.puyu.general"
    );

    /**
     * Default key code 73; polled each tick to send OpenRunePanelPacket, the same packet the
     * inventory "符文" button sends.
     */
    public static final KeyMapping RUNE_PANEL_KEY = new KeyMapping(
            "key.puyu.rune_panel",
            InputConstants.Type.KEYSYM,
            73,
            "category.puyu.general"
    );

    public static final KeyMapping EXIT_DUNGEON_KEY = new KeyMapping(
            "key.puyu.exit_dungeon",
            InputConstants.Type.KEYSYM,
            76,
            "category.puyu.general"
    );
    /**
     * Time in milliseconds of the press that armed the exit. Starting at 0 makes the first press
     * always arm rather than send, because its gap from 0 far exceeds 1500.
     */
    private static long lastExitPress = 0;



    public static void init() {
        // Acts only when m_5776_ of the player's level is true. Returning interruptTrue with the
        // stack in that hand stops the event there; pass lets other handlers see the click.
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            Level level = player.m_9236_();
            if (level.m_5776_()) {
                long windowHandle = Minecraft.m_91087_().m_91268_().m_85439_();
                // Key codes 341 and 345 are read straight from the window, so the test reflects
                // the physical key state at click time, not any key mapping.
                boolean ctrlIsDown = InputConstants.m_84830_(windowHandle, 341) || InputConstants.m_84830_(windowHandle, 345);
                if (ctrlIsDown && ClientTalentData.getTalentLevel(TalentType.LEGEND_ARCANE_GOD) > 0) {
                    NetworkHandler.sendToServer(new ArcaneGodFireballPacket());
                    return CompoundEventResult.interruptTrue(player.m_21120_(hand));
                }
            }
            return CompoundEventResult.pass();
        });

        // Same ctrl and talent test as the item listener, applied to block clicks. The position
        // and face are not used, so the packet carries no target.
        InteractionEvent.RIGHT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            Level level = player.m_9236_();
            if (level.m_5776_()) {
                long windowHandle = Minecraft.m_91087_().m_91268_().m_85439_();
                boolean ctrlIsDown = InputConstants.m_84830_(windowHandle, 341) || InputConstants.m_84830_(windowHandle, 345);
                if (ctrlIsDown && ClientTalentData.getTalentLevel(TalentType.LEGEND_ARCANE_GOD) > 0) {
                    NetworkHandler.sendToServer(new ArcaneGodFireballPacket());
                    return EventResult.interruptTrue();
                }
            }
            return EventResult.pass();
        });

        // 创造模式下按住 Shift 滚动鼠标滚轮，调整手持九界石的等级
        ClientRawInputEvent.MOUSE_SCROLLED.register((client, amount) -> {
            // Scrolling passes through untouched when f_91074_ is null or f_91080_ is non-null.
            if (client.f_91074_ != null && client.f_91080_ == null) {
                long windowHandle = client.m_91268_().m_85439_();
                boolean shiftIsDown = InputConstants.m_84830_(windowHandle, 340) // LShift
                        || InputConstants.m_84830_(windowHandle, 344); // RShift
                if (shiftIsDown && client.f_91074_.m_7500_()) {
                    ItemStack main = client.f_91074_.m_21205_();
                    ItemStack off = client.f_91074_.m_21206_();
                    // Either hand qualifies, and the packet carries only the direction, not which
                    // hand holds the stone.
                    if (main.m_150930_(ModItems.DUNGEON_STONE.get()) || off.m_150930_(ModItems.DUNGEON_STONE.get())) {
                        int direction = amount > 0 ? -1 : 1; // 向上滚(amount>0)为降低，传-1；向下滚为升级，传1
                        NetworkHandler.sendToServer(new DungeonStoneScrollPacket(direction));
                        return EventResult.interruptTrue();
                    }
                }
            }
            return EventResult.pass();
        });

        // 双击L退出九界
        ClientRawInputEvent.KEY_PRESSED.register((client, key, scancode, action, modifiers) -> {
            // A null client or f_91074_ leaves the event untouched.
            if (client == null || client.f_91074_ == null) return EventResult.pass();
            // Key 76 is hard-coded here instead of read from EXIT_DUNGEON_KEY, so rebinding that
            // mapping does not change this check. Only the press (action 1) counts; the key's
            // release and repeats also arrive here.
            if (key == 76 && action == 1 && client.f_91080_ == null && client.f_91073_ != null 
                    && client.f_91073_.m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                long now = System.currentTimeMillis();
                // A press at 10000 ms stores 10000 and shows the prompt. A second press at 11200
                // is 1200 later and sends the exit, while one at 11600 is 1600 later and re-arms
                // instead. lastExitPress is not reset after sending, so further presses inside the
                // same 1500 ms window send again.
                if (now - lastExitPress < 1500) {
                    NetworkHandler.sendToServer(new ExitDungeonPacket());
                } else {
                    lastExitPress = now;
                    client.f_91065_.m_93063_(Component.m_237113_("再次按 L 退出当前世界"), false);
                }
                // Both branches interrupt, so every qualifying press is kept from later handlers,
                // including the one that only arms.
                return EventResult.interruptTrue();
            }
            return EventResult.pass();
        });
        
        ClientTickEvent.CLIENT_PRE.register(client -> {
            // Loops while m_90859_ returns true, handling every queued press this tick. A press
            // that arrives while f_91080_ is non-null opens nothing.
            while (TALENT_KEY.m_90859_()) {
                if (client.f_91080_ == null) {
                    client.m_91152_(new TalentScreen());
                }
            }
            // Same pattern for the rune panel, but it sends OpenRunePanelPacket instead of opening
            // a screen locally.
            while (RUNE_PANEL_KEY.m_90859_()) {
                if (client.f_91080_ == null) {
                    NetworkHandler.sendToServer(new OpenRunePanelPacket());
                }
            }
        });
    }
}
