// Stand-in for Architectury API's dev.architectury.event.events.common.PlayerEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerEvent.PlayerJoin> PLAYER_JOIN = EventFactory.createLoop();
    Event<PlayerEvent.PlayerQuit> PLAYER_QUIT = EventFactory.createLoop();
    Event<PlayerEvent.PlayerRespawn> PLAYER_RESPAWN = EventFactory.createLoop();
    Event<PlayerEvent.PlayerClone> PLAYER_CLONE = EventFactory.createLoop();

    interface PlayerJoin {
        void join(ServerPlayer player);
    }

    interface PlayerQuit {
        void quit(ServerPlayer player);
    }

    interface PlayerRespawn {
        void respawn(ServerPlayer newPlayer, boolean conqueredEnd);
    }

    interface PlayerClone {
        void clone(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean wonGame);
    }
}
