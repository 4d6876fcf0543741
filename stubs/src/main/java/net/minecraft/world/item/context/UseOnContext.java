// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final Level level;
    private final BlockPos pos;
    private final Direction face;

    /**
     * Takes a position and face, not a hit result, and keeps no stack: the held item is read on
     * each call, while Minecraft captures it at construction.
     */
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, BlockPos pos, Direction face) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    /** getClickedPos */
    public BlockPos m_8083_() { return pos; }

    /** getClickedFace */
    public Direction m_43719_() { return face; }

    /** getLevel */
    public Level m_43725_() { return level; }

    /** getPlayer */
    @Nullable
    public Player m_43723_() { return player; }

    /** getItemInHand */
    public ItemStack m_43722_() { return player == null ? ItemStack.f_41583_ : player.m_21120_(hand); }
}
