// Stand-in for Minecraft's net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    public String m_5524_() { return block.m_7705_(); }

    public InteractionResult m_6225_(UseOnContext context) {
        // Places the default state beside the face; Minecraft may replace the clicked block and
        // uses a placement state.
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Level level = context.m_43725_();
        if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
        level.m_7731_(pos, block.m_49966_(), 3);
        Player player = context.m_43723_();
        if (player != null && !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
