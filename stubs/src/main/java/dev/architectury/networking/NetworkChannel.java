// Stand-in for Architectury API's dev.architectury.networking.NetworkChannel.
package dev.architectury.networking;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkChannel {
    private final ResourceLocation id;
    private static final Map<ServerPlayer, List<Runnable>> PENDING = new WeakHashMap<>();
    private final Map<Class<?>, MessageInfo<?>> encoders = new HashMap<>();

    private NetworkChannel(ResourceLocation id) { this.id = id; }

    public static NetworkChannel create(ResourceLocation id) { return new NetworkChannel(id); }

    public <T> void register(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                             BiConsumer<T, Supplier<NetworkManager.PacketContext>> messageConsumer) {
        encoders.put(type, new MessageInfo<>(encoder, decoder, messageConsumer));
    }

    /** sendToServer: from the client, to the server player this client plays as */
    public <T> void sendToServer(T message) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.serverPlayer() == null) throw new IllegalStateException("Unable to send packet to the server while not in game!");
        deliver(message, client.serverPlayer());
    }

    /**
     * sendToPlayer: applied by that player's client, when one runs in this process; sent before that
     * client plays as the player (during its join), it arrives when the client connects, which it
     * does before the next server tick; until then it waits, and it is dropped after.
     */
    public <T> void sendToPlayer(ServerPlayer player, T message) {
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.serverPlayer() == player && client.f_91074_ != null) deliver(message, client.f_91074_);
        else if (client != null) PENDING.computeIfAbsent(player, p -> new ArrayList<>()).add(() -> deliver(message, Minecraft.m_91087_().f_91074_));
    }

    /** The packets sent to that player before this process's client connected as it, in order. */
    public static void deliverPending(ServerPlayer player) {
        List<Runnable> pending = PENDING.remove(player);
        if (pending != null) pending.forEach(Runnable::run);
    }

    /** At a server tick: the packets still waiting are for players no client plays, and are dropped. */
    public static void dropPending() { PENDING.clear(); }

    @SuppressWarnings("unchecked")
    private <T> void deliver(T message, Player receiver) {
        MessageInfo<T> info = (MessageInfo<T>) encoders.get(message.getClass());
        if (info == null) throw new IllegalArgumentException("Unknown message type " + message.getClass() + " on channel " + id);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        info.encoder.accept(message, buf);
        T decoded = info.decoder.apply(buf);
        NetworkManager.PacketContext context = new NetworkManager.PacketContext() {
            public Player getPlayer() { return receiver; }

            // queue runs the task at once in this stub, whereas Architectury hands it to the
            // game's main thread.
            public void queue(Runnable runnable) { runnable.run(); }

        };
        info.consumer.accept(decoded, () -> context);
    }

    private record MessageInfo<T>(BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                                  BiConsumer<T, Supplier<NetworkManager.PacketContext>> consumer) {
    }
}
