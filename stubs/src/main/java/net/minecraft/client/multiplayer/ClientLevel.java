// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel server;

    /** The client's view of that server level: same blocks and entities, client side. */
    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), server.generator(), true);
        this.server = server;
    }

    /** The server level this client level shows. */
    public ServerLevel server() { return server; }

    /**
     * Live server state, not a synced copy as in Minecraft.
     */
    public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }

    /** getBlockEntity: the client's copy, which in the stand-in is the server's block entity itself */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return server.m_7702_(pos); }

    public List<Entity> allEntities() { return server.allEntities(); }

    public List<? extends Player> m_6907_() { return server.m_6907_(); }

    public long m_46467_() { return server.m_46467_(); }
}
