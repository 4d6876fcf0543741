// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    /** Fired where a player's speed at breaking a block is worked out. */
    public static class BreakSpeed extends PlayerEvent {
        private final BlockState state;
        /**
         * This stub keeps only the changed speed, while Forge's BreakSpeed also keeps the original
         * speed and can be cancelled.
         */
        private float newSpeed;

        public BreakSpeed(Player player, BlockState state, float original) {
            super(player);
            this.state = state;
            this.newSpeed = original;
        }

        public BlockState getState() { return state; }

        public float getNewSpeed() { return newSpeed; }

        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
    }
}
