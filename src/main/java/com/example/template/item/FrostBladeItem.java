/*
 * Netherite-tier sword with an area freeze on use and a chance to freeze on hit. Used off
 * cooldown, it gives every live entity around the user except the user FREEZE for 120 ticks plus
 * 6.0 damage. It then plays a sound, draws particle rings and starts a 240-tick cooldown. Each hit
 * has a 25% roll to add FREEZE for 240 ticks. The tooltip repeats these numbers as fixed text, so
 * it has to be edited along with them.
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

public class FrostBladeItem extends SwordItem {

    public FrostBladeItem(Properties props) {
        // The Netherite tier's bonus of 4 plus the player's base 1 and the 8 here give the 13
        // shown in the tooltip.
        super(Tiers.NETHERITE, 8 /*基础攻击伤害*/, -2.2F /*攻速*/, props.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // 有CD：直接失败
        if (player.m_36335_().m_41519_(this)) {
            // Fails with no effect, sound, particles or new cooldown, so the running cooldown is
            // not restarted.
            return InteractionResultHolder.m_19098_(stack);
        }

        // The area work runs only when f_46443_ is clear, and the ServerLevel casts below rely on
        // that. The cooldown and m_6674_ after this block run either way.
        if (!level.f_46443_) {
            double radius = 6.0;
            // The search area is an axis-aligned box, so its corners lie farther than 6 blocks
            // from the player horizontally.
            AABB area = player.m_20191_().m_82377_(radius, 1.0, radius);

            // 1) 寻找 6 格半径内实体
            int affected = 0;
            // The filter drops the user and any entity whose m_6084_ is false.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                    e -> e != player && e.m_6084_())) {
                // 2) 施加冻结并造成伤害
                target.m_7292_(new MobEffectInstance(ModEffects.FREEZE.get(), 20 * 6, 0));
                // The freeze is applied before the damage. 20 * 6 is 120 ticks, and amplifier 0 is
                // level I.
                target.m_6469_(player.m_269291_().m_269075_(player), 6.0F);
                affected++;
            }

            // 3) 音效
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 0.7F);

            // 4) 粒子
            ((ServerLevel) level).m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    120, 1.2, 0.6, 1.2, 0.05);

            // The ring centre sits 0.3 above the feet. The two particle kinds are spawned 0.6 and
            // 0.2 above that, at 0.9 and 0.5.
            double cx = player.m_20185_(), cy = player.m_20186_() + 0.3, cz = player.m_20189_();
            double[] radii = {1.8, 3.2};
            for (double r : radii) {
                // A 12-degree step gives 30 points per ring. Two rings make 60 positions with 2 +
                // 1 particles each, 180 in total on top of the 120-particle burst.
                for (int deg = 0; deg < 360; deg += 12) {
                    double rad = Math.toRadians(deg);
                    // cos and sin of one angle put the point r blocks out on the horizontal plane.
                    // At deg 90 and r 1.8 this gives x equal to cx and z equal to cz + 1.8.
                    double x = cx + r * Math.cos(rad);
                    double z = cz + r * Math.sin(rad);
                    ((ServerLevel) level).m_8767_(ParticleTypes.f_175821_, x, cy + 0.6, z, 2, 0.0, 0.0, 0.0, 0.0);
                    ((ServerLevel) level).m_8767_(ParticleTypes.f_123796_, x, cy + 0.2, z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }

        }

        // 5) 成功释放：进入12s CD + 播放右键动画
        player.m_36335_().m_41524_(this, 240);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.m_9236_().f_46443_) {
            // Rolls only when the attacker's level has f_46443_ clear. A value below 0.25 gives
            // the 25% chance listed in the tooltip.
            if (attacker.m_217043_().m_188501_() < 0.25f) {
                target.m_7292_(new MobEffectInstance(ModEffects.FREEZE.get(), 240, 0)); // 冻结 I，12s
            }
        }
        // The base result is returned whether or not the freeze was applied.
        return super.m_7579_(stack, target, attacker);
    }

    // 物品提示
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // 基础属性展示
        tooltip.add(Component.m_237113_("§7基础伤害: §c13"));
        // 自定义特性描述
        tooltip.add(Component.m_237113_("§b普通攻击: §f25% 施加 §9冻结 I §f(12s)"));

        // Selects between the detailed lines and a hint. The detailed numbers match FrozenEffect's
        // 0.35 + 0.05 per level slow and its 1 + amplifier damage.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§9冻结: §7移速-35%，每秒冻伤1点"));
            tooltip.add(Component.m_237113_("§7每级: 移速-5%，冻伤+1"));
        } else {
            tooltip.add(Component.m_237113_("§8按下Shift查看详细效果"));
        }
    }
}
