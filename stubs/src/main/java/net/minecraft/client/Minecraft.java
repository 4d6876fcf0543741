// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkChannel;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Gui f_91065_ = new Gui(this);
    public final Font f_91062_ = new Font();
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
    private final Window window = new Window();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public Entity f_91075_;
    @Nullable
    public Screen f_91080_;
    @Nullable
    private ServerPlayer serverPlayer;
    private GuiGraphics frame = new GuiGraphics();

    /** getInstance: the client of this process, or null on a dedicated server */
    @Nullable
    public static Minecraft m_91087_() { return instance; }

    /** Starts the client of this process (the stand-in runs the client and the server in one process). */
    public static Minecraft start() {
        instance = new Minecraft();
        return instance;
    }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** The server player this client plays as (the integrated connection), or null before joining. */
    @Nullable
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /**
     * Joins the world as that server player (no screen open): the local player and level mirror it;
     * what was sent to it during its join arrives.
     */
    public void connect(ServerPlayer player) {
        m_91152_(null);
        this.serverPlayer = player;
        this.f_91073_ = new ClientLevel(player.m_284548_());
        this.f_91074_ = new LocalPlayer(this, f_91073_, player);
        this.f_91075_ = f_91074_;
        f_91074_.syncFromServer();
        NetworkChannel.deliverPending(player);
    }

    /** setScreen: the old screen is removed, the new one is laid out for the window and inited */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /**
     * tick: CLIENT_PRE listeners, the HUD's timers, the local player follows its server player and
     * ticks (its item cooldowns run down), CLIENT_POST listeners
     */
    public void m_91398_() {
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        f_91065_.m_193832_(false);
        if (f_91074_ != null) {
            f_91074_.syncFromServer();
            f_91074_.m_8119_();
        }
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher entityRenderDispatcher() { return entityRenderDispatcher; }

    /** A frame, drawn after the ticks as the game does: the entities of the client's level are rendered, then the HUD. */
    public void renderFrame() {
        if (f_91073_ == null) return;
        entityRenderDispatcher.beginFrame();
        MultiBufferSource buffers = new MultiBufferSource() {};
        for (Entity entity : f_91073_.allEntities()) {
            entityRenderDispatcher.render(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), 1.0F, new PoseStack(), buffers, 0xF000F0);
        }
        frame = new GuiGraphics();
        f_91065_.m_280421_(frame, 1.0F);
    }

    /** What the last frame drew on the screen (the HUD). */
    public GuiGraphics frame() { return frame; }

    /** startUseItem: a right click uses the main hand's item, then the off hand's unless the first use took it; empty hands use nothing. */
    public void m_91277_() {
        // This stub only uses the item, whereas the game first tries the entity or block under the
        // crosshair with each hand.
        for (InteractionHand hand : InteractionHand.values()) {
            if (!f_91074_.m_21120_(hand).m_41619_() && f_91072_.useItem(f_91074_, hand).m_19077_()) return;
        }
    }

    /**
     * A raw key press reaching the client (GLFW key code), as KeyboardHandler.keyPress: with no
     * screen open the key's mappings are clicked; then Forge's InputEvent.Key fires Architectury's
     * KEY_PRESSED, whose result is ignored.
     */
    public void keyPress(int key) {
        window.press(key);
        for (KeyMapping mapping : f_91066_.keyMappings()) if (mapping.keyCode() == key && f_91080_ == null) mapping.click();
        if (f_91080_ == null) playerCommand(key, true);
        ClientRawInputEvent.KEY_PRESSED.invoker().keyPressed(this, key, 0, 1, 0);
    }

    /** A key released; Forge's InputEvent.Key fires KEY_PRESSED for it too, with action 0 (release). */
    public void keyRelease(int key) {
        window.release(key);
        playerCommand(key, false);
        ClientRawInputEvent.KEY_PRESSED.invoker().keyPressed(this, key, 0, 0, 0);
    }

    /**
     * The sneak and sprint keys reach the server as the game's player-command packet does (press or
     * release shift, start or stop sprinting); the local player follows at once.
     */
    private void playerCommand(int key, boolean down) {
        if (serverPlayer == null) return;
        if (key == f_91066_.f_92090_.keyCode()) serverPlayer.m_20260_(down);
        if (key == f_91066_.f_92091_.keyCode()) serverPlayer.m_6858_(down);
        f_91074_.syncFromServer();
    }

    /** A mouse wheel turn, after Architectury's MOUSE_SCROLLED listeners. */
    public void mouseScroll(double amount) { ClientRawInputEvent.MOUSE_SCROLLED.invoker().mouseScrolled(this, amount); }
}
