package com.example.template;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hooks that need the loader's own events. Common code registers modifiers here; the Forge entry
 * class (forge/PuyuForge) applies them from its event listeners.
 */
public class PlatformHooks {

    /**
     * A modifier gets the speed left by the earlier modifiers and returns the new one; returning
     * the input leaves it unchanged.
     */
    @FunctionalInterface
    public interface BreakSpeedModifier {
        float modify(Player player, BlockState state, float speed);
    }

    /**
     * Registration order is application order; registering a modifier twice makes it run twice.
     */
    private static final List<BreakSpeedModifier> BREAK_SPEED_MODIFIERS = new ArrayList<>();

    public static void registerBreakSpeed(BreakSpeedModifier modifier) {
        BREAK_SPEED_MODIFIERS.add(modifier);
    }

    /**
     * Runs every modifier in registration order, each on the speed the previous one returned.
     */
    public static float apply(Player player, BlockState state, float speed) {
        for (BreakSpeedModifier modifier : BREAK_SPEED_MODIFIERS) {
            speed = modifier.modify(player, state, speed);
        }
        // With no modifiers, the incoming speed comes back unchanged.
        return speed;
    }
}
