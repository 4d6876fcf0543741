// Stand-in for Architectury API's dev.architectury.networking.NetworkManager.
package dev.architectury.networking;

import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private NetworkManager() {}

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);
    }
}
