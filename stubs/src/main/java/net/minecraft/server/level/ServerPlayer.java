// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** Puts the player in that level before it joins (its saved dimension). */
    public void setLevel(ServerLevel level) { m_284535_(level); }

    /** doTick: the player's tick, with Architectury's PLAYER_PRE and PLAYER_POST around it; then the open menu's contents go to the client */
    public void doTick() {
        TickEvent.PLAYER_PRE.invoker().tick(this);
        m_8119_();
        TickEvent.PLAYER_POST.invoker().tick(this);
        f_36096_.m_38946_();
    }

    /** The chat and action-bar lines this player was shown, oldest first (the stand-in's client screen). */
    public List<Component> messages() { return messages; }

    /** sendSystemMessage: a chat line */
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** displayClientMessage: kept in messages(), and shown by this player's client when one runs in this process (the system-chat packet) */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.serverPlayer() == this && client.f_91074_ != null) client.f_91074_.m_5661_(message, actionBar);
    }

    /** setGameMode */
    public boolean m_143403_(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.m_46398_(m_150110_());
        m_6885_();
        return true;
    }

    /** The current game mode (ServerPlayerGameMode.getGameModeForPlayer). */
    public GameType gameMode() { return gameMode; }

    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    /** teleportTo(level, ...): moves the player into that level at that place */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_9236_().removeEntity(this);
            m_284535_(level);
            level.addPlayer(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    /** openMenu: the server menu opens, then the client's with the screen its factory makes */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        // A spectator gets no message when no menu is made here, unlike the game, which shows a
        // red container.spectatorCantOpen line on the action bar.
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        FriendlyByteBuf extra = null;
        if (provider instanceof ExtendedMenuProvider extended) {
            extra = new FriendlyByteBuf(Unpooled.buffer());
            extended.saveExtraData(extra);
        }
        MenuRegistry.openOnClient(this, menu, provider.m_5446_(), extra);
        menu.m_150416_((open, items, carried) -> MenuRegistry.contentsOnClient(this, open, items, carried));
        return OptionalInt.of(containerCounter);
    }

    /** closeContainer */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        super.m_6915_();
        MenuRegistry.closeOnClient(this);
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", gameMode.m_46392_());
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) m_143403_(GameType.m_46393_(tag.m_128451_("playerGameType")));
    }
}
