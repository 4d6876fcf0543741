package com.example.template.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 祈愿符 (experience_talisman). Using it grants experience points and uses it up.
 */
public class ExperienceTalismanItem extends Item {

    // Experience points per talisman (the tree states no amount)
    public static final int EXPERIENCE_POINTS = 100;

    public ExperienceTalismanItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server grants the points and shrinks the stack, so each use counts once.
        if (!level.f_46443_) {
            player.m_6756_(EXPERIENCE_POINTS);
            // Consumed unless in creative, like the mod's other used-up items.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        // Returns the held stack on both sides; on the server it is already shrunk.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
