// Stand-in for Architectury API's dev.architectury.networking.NetworkManager.
package dev.architectury.networking;

import dev.architectury.utils.Env;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private NetworkManager() {}

    public enum Side {
        S2C, C2S
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);

        Env getEnvironment();
    }
}
