/*
 * A single-stack sword on the netherite tier with two behaviours: a handler taking level, player
 * and hand that runs an area burst, and a hit handler that applies ModEffects.INFERNO. The burst
 * runs only when level.f_46443_ is false. It treats every other living entity in a box around the
 * player, feeds the hit count into m_5634_, plays a sound and sends particle rings through
 * ServerLevel. The check at the start and the 240 written at the end use the same object from
 * player.m_36335_(), which gates repeat calls. Tooltips are built from literal strings.
 */
package com.example.template.item;

import com.example.template.ModEffects;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class InfernoBladeItem extends SwordItem {
    public InfernoBladeItem(Properties props) {
        // props.m_41487_(1) is applied before super, so any value the caller set for that same
        // setting is overridden.
        super(Tiers.NETHERITE, 6, -2.4f, props.m_41487_(1));
    }

    /**
     * Returns early with the untouched stack when player.m_36335_().m_41519_(this) is true, which
     * also skips the write at the end. Otherwise the burst runs only where level.f_46443_ is
     * false, while the write, m_6674_ and the return run on both kinds of level.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19098_(stack);

        if (!level.f_46443_) {
            double radius = 5.5D;
            // The box grows by 5.5 on each horizontal side and 1.0 vertically, so it is 11 wider
            // in x and z and 2 taller than the player's box. Entities in its corners, farther than
            // 5.5 away, still count.
            AABB area = player.m_20191_().m_82377_(radius, 1.0D, radius);
            int affected = 0;
            // The filter drops the player and any entity failing m_6084_. Each remaining entity
            // gets m_7311_(100) and 8.0F through m_6469_, and is counted whether or not that call
            // succeeds.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area, t -> t != player && t.m_6084_())) {
                e.m_7311_(100);
                e.m_6469_(player.m_269291_().m_269075_(player), 8.0F);
                affected++;
            }
            if (affected > 0) {
                // The int count is widened to float and capped, so 3 hits give 3.0F and 9 hits
                // give 6.0F. The guard keeps zero hits from calling m_5634_ at all.
                player.m_5634_(Math.min(affected, 6.0f));
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.0F);
            // The cast holds only because this branch is reached when level.f_46443_ is false.
            // Moved outside the branch, it would throw ClassCastException.
            ServerLevel sl = (ServerLevel) level;
            // 厚实的环形火焰：中心爆发 + 双层环
            sl.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 140, 1.3, 0.4, 1.3, 0.06);

            // 环形火柱
            double cx = player.m_20185_();
            double cy = player.m_20186_() + 0.4D;
            double cz = player.m_20189_();
            // Two rings at 1.6 and 3.0, with a point every 12 degrees, give 30 points per ring and
            // 60 in all. Each point sends 2 f_123744_ and 1 f_123762_ with zero spread and speed.
            double[] radii = new double[] {1.6D, 3.0D};
            for (double r : radii) {
                for (int deg = 0; deg < 360; deg += 12) {
                    double rad = Math.toRadians(deg);
                    // At deg 90 and r 3.0, cos is about 0 and sin is 1, so the point lands at (cx,
                    // cz + 3.0).
                    double sx = cx + r * Math.cos(rad);
                    double sz = cz + r * Math.sin(rad);
                    sl.m_8767_(ParticleTypes.f_123744_, sx, cy + 0.5D, sz, 2, 0.0D, 0.0D, 0.0D, 0.0D);
                    sl.m_8767_(ParticleTypes.f_123762_, sx, cy + 0.2D, sz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }

        // 20 * 12 = 240 is handed, with this item, to the same object checked at the top, on both
        // kinds of level.
        player.m_36335_().m_41524_(this, 20 * 12);
        player.m_6674_(hand);
        // level.f_46443_ is passed straight through as the second argument.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The effect is applied with duration 80 and amplifier 0, only where the attacker's level
        // has f_46443_ false. m_7311_ then keeps whichever is larger, the current m_20094_ value
        // or 80.
        if (!attacker.m_9236_().f_46443_) {
            target.m_7292_(new MobEffectInstance(ModEffects.INFERNO.get(), 80, 0));
            // 至少点燃80刻，以显示火焰
            target.m_7311_(Math.max(target.m_20094_(), 80));
        }
        // super runs after the effect is applied, and its boolean is returned unchanged.
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * The 11 is a literal and is not read from the tier or the constructor's 6, so changing either
     * leaves this text stale. The three detail lines appear only when Screen.m_96638_ is true;
     * otherwise a single hint to press Shift is shown.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        // 始终显示
        tooltip.add(Component.m_237113_("§7基础伤害: §c" + 11));
        tooltip.add(Component.m_237113_("§b普通攻击: §f100% 施加 §c炼狱 I §f(4s)"));

        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§c炼狱: §7点燃且每秒追加1点火焰伤害"));
            tooltip.add(Component.m_237113_("§7着火时受到伤害+15%"));
            tooltip.add(Component.m_237113_("§7每级: 火焰附加+1，受伤+5%"));
        } else {
            tooltip.add(Component.m_237113_("§8按下Shift查看详细效果"));
        }
    }
}
