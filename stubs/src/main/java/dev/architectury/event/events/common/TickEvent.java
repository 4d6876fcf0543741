// Stand-in for Architectury API's dev.architectury.event.events.common.TickEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public interface TickEvent<T> {
    Event<TickEvent.Server> SERVER_PRE = EventFactory.createLoop();
    Event<TickEvent.Server> SERVER_POST = EventFactory.createLoop();
    Event<TickEvent.ServerLevelTick> SERVER_LEVEL_PRE = EventFactory.createLoop();
    Event<TickEvent.ServerLevelTick> SERVER_LEVEL_POST = EventFactory.createLoop();
    Event<TickEvent.Player> PLAYER_PRE = EventFactory.createLoop();
    Event<TickEvent.Player> PLAYER_POST = EventFactory.createLoop();

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }

    interface ServerLevelTick extends TickEvent<ServerLevel> {
    }

    interface Player extends TickEvent<net.minecraft.world.entity.player.Player> {
    }
}
