package com.example.template.talent;
import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.example.template.extension.EntityExtension;
import com.example.template.item.ItemTypeUtils;
import java.util.Random;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class TalentEventHandler {

    private static final Random RANDOM = new Random();

    public static void onPlayerTick(ServerPlayer player) {
        // 统一维护“近期最大速度”
        double vx = player.m_20184_().f_82479_;
        double vz = player.m_20184_().f_82481_;
        double horizontalSpeed = Math.sqrt(vx * vx + vz * vz);
        if (player instanceof com.example.template.extension.PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            // 指数衰减平滑
            double prev = data.m_128459_("Yuban9RecentSpeedMax");
            // Each tick the stored peak decays by 10% unless the current horizontal speed beats
            // it, so a burst of 0.5 reads 0.45 one tick later and about 0.17 ten ticks later.
            double recent = Math.max(prev * 0.9, horizontalSpeed);
            data.m_128347_("Yuban9RecentSpeedMax", recent);
        }
        // The same smoothing runs again when the player also implements EntityExtension. If both
        // interfaces return the same tag, the value is written twice in one tick but ends the
        // same, since the second pass reads the just-written peak.
        if (player instanceof com.example.template.extension.EntityExtension entityExt) {
            CompoundTag data = entityExt.getPersistentData();
            double prev = data.m_128459_("Yuban9RecentSpeedMax");
            double recent = Math.max(prev * 0.9, horizontalSpeed);
            data.m_128347_("Yuban9RecentSpeedMax", recent);
        }

        // 榆伴9：疾跑冲撞伤害
        if (com.example.template.talent.TalentEventHandler.hasYuban9InAgileSlots(player)) {
            CompoundTag data = null;
            if (player instanceof com.example.template.extension.PlayerExtension) {
                data = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
            }
            if (data != null && !player.m_5833_()) {
                long now = player.m_9236_().m_46467_();

                // 计算速度：取当前水平速度与移速属性中的较大值
                double currentSpeed = Math.sqrt(player.m_20184_().f_82479_ * player.m_20184_().f_82479_
                        + player.m_20184_().f_82481_ * player.m_20184_().f_82481_);
                double attrSpeed = 0.0;
                AttributeInstance moveAttr = player.m_21051_(Attributes.f_22279_);
                if (moveAttr != null) attrSpeed = moveAttr.m_22135_();
                // Taking the larger of actual velocity and the movement-speed attribute means a
                // player with a high attribute counts as fast even while their velocity is briefly
                // low.
                double effectiveSpeed = Math.max(currentSpeed, attrSpeed);

                // 仅在疾跑且有速度时触发
                if (player.m_20142_() && effectiveSpeed > 1e-2) {
                    // 查找贴身最近实体
                    LivingEntity target = player.m_9236_().m_6443_(
                        LivingEntity.class,
                        player.m_20191_().m_82400_(0.35),
                        le -> le.m_6084_() && le != player
                    ).stream()
                     .min(java.util.Comparator.comparingDouble(a -> a.m_20280_(player)))
                     .orElse(null);

                    // 避免不当目标：跳过骑乘/同一载具
                    if (target != null && player.m_20202_() != null
                            && (target == player.m_20202_() || target.m_20365_(player))) {
                        target = null;
                    }

                    if (target != null) {
                        // 生命百分比伤害（冷却）
                        long lastHp = data.m_128454_("Yuban9LastHpDamage");
                        // The two cooldowns are separate. The percent-of-max-health hit and the
                        // speed hit can fire on the same tick or on different ticks, each stamping
                        // its own time.
                        if (now - lastHp >= ModConfig.YUBAN9_HP_CD_TICKS) {
                            float hpDmg = target.m_21233_() * ModConfig.YUBAN9_HP_PERCENT;
                            if (hpDmg > 0) {
                                target.m_6469_(player.m_269291_().m_269333_(player), hpDmg);
                                // The timestamp is written only when damage was actually applied,
                                // so a zero percentage in config leaves the cooldown unarmed.
                                data.m_128356_("Yuban9LastHpDamage", now);
                            }
                        }

                        // 速度造成的高伤（冷却）
                        long lastVel = data.m_128454_("Yuban9LastVelDamage");
                        if (now - lastVel >= ModConfig.YUBAN9_VEL_CD_TICKS) {
                            double base = 0.1;
                            // over = (当前速度-0.1)/0.1
                            double over = Math.max(0.0, (effectiveSpeed - base) / base); // >=0
                            // 伤害系数：基础1 + floor(over/0.02)，再乘以 (1 + 3*over^2)
                            float dmg = 1.0f + (float)Math.floor(over / 0.02);
                            // Worked example with over 0.3: floor(0.3 / 0.02) = 15, so the base is
                            // 16. Then 16 × (1 + 3 × 0.09) = 20.32, which is scaled by the config
                            // factor and capped by the config maximum.
                            dmg *= (1.0f + (float)(over * over * 3.0));
                            // 应用全局可配置的伤害系数
                            dmg *= ModConfig.YUBAN9_VEL_DAMAGE_FACTOR;
                            // 应用上限
                            dmg = Math.min(dmg, ModConfig.YUBAN9_VEL_MAX_DAMAGE);
                            if (dmg > 0.0f) {
                                target.m_6469_(player.m_269291_().m_269333_(player), dmg);
                            }
                            // 额外击退：基础 0.4，随速度增长，上限 3.5；疾跑再加成
                            double extraKb = Math.max(0.4, Math.min(3.5, 0.4 + over * 2.2));
                            // This check is always true here, since the enclosing branch already
                            // requires sprinting, so the 1.25 multiplier always applies.
                            if (player.m_20142_()) extraKb *= 1.25; // 疾跑小幅增强
                            // 击退方向：目标相对玩家的反向（玩家朝目标推），并加入少许上向分量（更有抛感）
                            Vec3 dir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                            // The knockback call takes the direction the target is pushed from, so
                            // the player-to-target vector is negated to send the target away from
                            // the player.
                            target.m_147240_((float) extraKb, -dir.f_82479_, -dir.f_82481_);
                            // 上向分量：与 over 成比例，越快越高
                            Vec3 pm = target.m_20184_();
                            // The lift is added after knockback, so it stacks on top of the
                            // velocity the knockback just set. With over 0.3 it adds 0.145.
                            pm = pm.m_82520_(0.0, 0.10 + over * 0.15, 0.0);
                            target.m_20256_(pm);
                            // 同步速度到客户端
                            target.f_19864_ = true;
                            // The velocity cooldown is stamped even when the capped damage came
                            // out as zero, so the knockback still waits out the full cooldown.
                            data.m_128356_("Yuban9LastVelDamage", now);
                        }
                    }
                }
            }
        }

        // 兽魂：力量、速度、抗性
        if (TalentData.hasTalent(player, TalentType.LEGEND_BEAST_SOUL)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 1, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, false));
        }

        // 榆伴21：一段时间未命中后重置攻速加成
        if (player instanceof com.example.template.extension.PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            float currentBonus = data.m_128457_("Yuban21AttackSpeedBonus");
            if (currentBonus > 0) {
                long lastHit = data.m_128454_("Yuban21LastHitTime");
                long now = player.m_9236_().m_46467_();

                // reset after timeout without hits, or when 21 is no longer equipped
                if ((now - lastHit) > ModConfig.YUBAN21_RESET_TICKS || !com.example.template.talent.TalentEventHandler.hasYuban21InStrongSlots(player)) {
                    data.m_128350_("Yuban21AttackSpeedBonus", 0f);
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(player);
                }
            }
        }

        // 深渊守护：对周围实体施加缓慢并压制上升
        if (TalentData.hasTalent(player, TalentType.LEGEND_ABYSS_GUARD)) {
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0))
                .forEach(e -> {
                    if (e instanceof LivingEntity le) {
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                        if (le.m_20184_().f_82480_ > 0) {
                            le.m_20256_(le.m_20184_().m_82542_(1.0, -0.5, 1.0));
                        }
                    }
                });
        }

        // 诅咒王炸弹：追踪附近最近目标，并在约24秒后移除
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            // Only wither skulls carrying the CurseKingBomb tag within 32 blocks of this player
            // are steered. A skull near several players is steered once per such player each tick.
            serverLevel.m_142425_(net.minecraft.world.entity.EntityType.f_20498_, player.m_20191_().m_82400_(32.0), e -> e.m_19880_().contains("CurseKingBomb"))
                .forEach(entity -> {
                    WitherSkull skull = (WitherSkull) entity;
                    // 查找最近目标
                    LivingEntity target = serverLevel.m_6443_(LivingEntity.class, skull.m_20191_().m_82400_(16.0), le ->
                        le != player && le.m_6084_()
                    ).stream().min(java.util.Comparator.comparingDouble(a -> a.m_20280_(skull))).orElse(null);
                    if (target != null) {
                        // The skull aims at mid-height of the target and its speed is reset to a
                        // fixed 0.4, so the homing path is recomputed every tick.
                        Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(skull.m_20182_()).m_82541_();
                        skull.m_20256_(dir.m_82490_(0.4));
                    }
                    // 检测自毁计时
                    long spawnTick = skull.m_19880_().stream()
                        .filter(t -> t.startsWith("CurseKingSpawnTick:"))
                        .findFirst()
                        .map(t -> {
                            // The spawn tick is read back from a tag of the form
                            // CurseKingSpawnTick:<number>. A malformed number yields -1, and the
                            // skull is then never timed out here.
                            try { return Long.parseLong(t.substring("CurseKingSpawnTick:".length())); }
                            catch (Exception ex) { return -1L; }
                        })
                        .orElse(-1L);
                    // 480 ticks is 24 seconds at 20 ticks per second. A spawn tick of 0 or less
                    // disables the timeout.
                    if (spawnTick > 0 && serverLevel.m_46467_() - spawnTick >= 480) { // 约24秒
                        skull.m_146870_();
                    }
                });
        }

        // 灵体：最大生命锁定为1、护甲与韧性清零，并在长时间未击杀后消散
        if (com.example.template.talent.TalentEventHandler.hasYuban11InLuckSlot(player)) {
            final java.util.UUID MAXHP_UUID = java.util.UUID.fromString("7c1d1d0a-6e7a-44db-8fce-1b4abf8f0101");
            final java.util.UUID ARMOR_UUID = java.util.UUID.fromString("a6f5d0b2-3b9c-4e5c-9f1e-2d2d2f8f0202");
            final java.util.UUID TOUGH_UUID = java.util.UUID.fromString("b9c8a7d6-5e4f-4c3b-8a2e-3c3c3f8f0303");

            var hp = player.m_21051_(Attributes.f_22276_);
            var armor = player.m_21051_(Attributes.f_22284_);
            var tough = player.m_21051_(Attributes.f_22285_);
            if (hp != null) {
                // 先移除本饰品的旧修饰，避免重复叠加
                hp.m_22120_(MAXHP_UUID);
                hp.m_22115_();
                // 强行锁定：将最大生命设为 1（delta = 1 - 当前最大生命）
                double delta = 1.0 - hp.m_22135_();
                AttributeModifier hpMod = new AttributeModifier(MAXHP_UUID, "puyu_yuban11_hp", delta, AttributeModifier.Operation.ADDITION);
                hp.m_22118_(hpMod);
                // Current health is lowered to match the new maximum of 1.
                if (player.m_21223_() > 1.0f) player.m_21153_(1.0f);
            }
            if (armor != null) {
                armor.m_22120_(ARMOR_UUID);
                // MULTIPLY_TOTAL with -1.0 multiplies the final value by zero, so armor and
                // toughness end at 0 whatever other modifiers add.
                AttributeModifier armorMod = new AttributeModifier(ARMOR_UUID, "puyu_yuban11_armor", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
                armor.m_22118_(armorMod);
            }
            if (tough != null) {
                tough.m_22120_(TOUGH_UUID);
                AttributeModifier toughMod = new AttributeModifier(TOUGH_UUID, "puyu_yuban11_tough", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
                tough.m_22118_(toughMod);
            }

            // 未击杀超时则灵体消散：玩家生命直接清零（致死）
            if (player instanceof com.example.template.extension.PlayerExtension) {
                CompoundTag data = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
                long now = player.m_9236_().m_46467_();
                long last = data.m_128454_("Yuban11LastKill");
                if ((player.m_9236_().m_46467_() - last) < ModConfig.YUBAN11_DISSIPATE_TICKS) {
                    // 倒计时提示（每秒一次），超时后触发一次清零
                    long elapsed = now - last;
                    if (elapsed >= ModConfig.YUBAN11_DISSIPATE_TICKS) {
                        if (!data.m_128471_("Yuban11DissipateTriggered")) {
                            data.m_128379_("Yuban11DissipateTriggered", true);
                            data.m_128356_("Yuban11DissipateTime", now);
                            player.m_21153_(0.0f);
                        }
                    } else {
                        // The countdown message shows only on ticks that fall exactly on whole
                        // seconds since the last kill, to the action bar, in whole seconds rounded
                        // down.
                        if (elapsed % 20 == 0) {
                            long remain = (ModConfig.YUBAN11_DISSIPATE_TICKS - elapsed) / 20;
                            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§7灵体将于 " + (remain) + " 秒后消散"), true);
                        }
                    }
                }
            }
        }

        // 榆伴14：护甲 +10%
        if (com.example.template.talent.TalentEventHandler.hasYuban14InRockSlots(player)) {
            final java.util.UUID ARMOR14_UUID = java.util.UUID.fromString("0e4f0c1b-9f2a-4b0c-a2c1-7c2f6a8b1414");
            var armor14 = player.m_21051_(Attributes.f_22284_);
            if (armor14 != null) {
                // Removing and re-adding by a fixed UUID each tick keeps exactly one +10%
                // modifier, never a growing stack.
                armor14.m_22120_(ARMOR14_UUID);
                AttributeModifier armorMod14 = new AttributeModifier(ARMOR14_UUID, "puyu_yuban14_armor_bonus", 0.10, AttributeModifier.Operation.MULTIPLY_TOTAL);
                armor14.m_22118_(armorMod14);
            }
        }

        // 榆伴13：持续维持效果，剩余时间不足时续期
        if (com.example.template.talent.TalentEventHandler.hasYuban13InWisdomSlots(player)) {
                int dur13 = 400;
                if (!player.m_21023_(MobEffects.f_19611_) ||
                    player.m_21124_(MobEffects.f_19611_).m_19557_() < 220) {
                    player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19611_, dur13, 0, false, false, false
                    ));
                }
        }

        // 榆伴20：低血量紧急回复，并周期性回复生命与饥饿值
        if (com.example.template.talent.TalentEventHandler.hasYuban20InWisdomSlots(player)) {
            long now20 = player.m_9236_().m_46467_();
            // 生命低于一半时回复25%最大生命，冷却1200 tick
            if (player instanceof com.example.template.extension.PlayerExtension) {
                CompoundTag data20 = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
                long last20 = data20.m_128454_("Yuban20LastBurstHeal");
                float _maxEmergency = player.m_21233_();
                // The emergency heal needs health below half of max and at least 1200 ticks (60 s)
                // since the last burst. It heals a quarter of max, at least 1 point.
                if (player.m_21223_() < _maxEmergency * 0.5f && (now20 - last20) >= 1200L) {
                    player.m_5634_(Math.max(1.0f, _maxEmergency * 0.25f));
                    data20.m_128356_("Yuban20LastBurstHeal", now20);
                }
            }
            // 每100 tick回复1点生命与1点饥饿值
            if (player.m_9236_().m_46467_() % 100L == 0L) {
                float _maxHp = player.m_21233_();
                if (player.m_21223_() < _maxHp) player.m_5634_(1.0f);
                int food = player.m_36324_().m_38702_();
                // Food is capped at 20, the vanilla maximum food level.
                player.m_36324_().m_38705_(Math.min(20, food + 1));
            }
        }

        // 榆伴8：着火时每秒按比例回血
        if (com.example.template.talent.TalentEventHandler.hasYuban8InWisdomSlots(player)) {
            if (player.m_6060_() && player.m_9236_().m_46467_() % 20L == 0L) {
                player.m_5634_(Math.max(1.0f, player.m_21233_() * ModConfig.YUBAN8_HEAL_PERCENT));
            }
        }

        // 榆伴19：持续维持效果；按符文面板剩余点数给予跳跃提升
        if (com.example.template.talent.TalentEventHandler.hasYuban19InWisdomSlots(player)) {
            if (!player.m_21023_(MobEffects.f_19609_) ||
                player.m_21124_(MobEffects.f_19609_).m_19557_() < 220) {
                player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19609_, 400, 0, false, false, false
                ));
            }

            // 面板中有榆伴13时点数上限+4
            int limit21 = ModConfig.RUNE_COST_LIMIT;
            boolean hasY13_21 = false;
            if (player instanceof com.example.template.extension.PlayerExtension) {
                CompoundTag data21 = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
                // Tag type 10 is a compound. Without a RunePanel compound, no jump effect is
                // given.
                if (data21.m_128425_("RunePanel", 10)) {
                    CompoundTag panel21 = data21.m_128469_("RunePanel");
                    ListTag list21 = panel21.m_128437_("Items", 10);
                    // Only the first 10 panel slots are read, both for the item 13 check and for
                    // the cost sum.
                    for (int i=0;i<Math.min(list21.size(), 10); i++) {
                        ItemStack st = ItemStack.m_41712_(list21.m_128728_(i));
                        if (!st.m_41619_() && st.m_150930_(ModItems.YUBAN13.get())) { hasY13_21 = true; break; }
                    }
                    if (hasY13_21) limit21 += 4;
                    int sum21 = 0;
                    for (int i=0;i<Math.min(list21.size(), 10); i++) {
                        ItemStack st = ItemStack.m_41712_(list21.m_128728_(i));
                        if (!st.m_41619_()) sum21 += ItemTypeUtils.getRuneCost(st);
                    }
                    int definition21 = Math.max(0, limit21 - sum21);
                    // Each 25 spare points give one jump level. For example, limit 60 with costs
                    // 10 leaves 50, which gives floor(1.0 / 0.5) = 2 levels, so amplifier 1.
                    int jump21 = Math.max(0, (int)Math.floor((definition21 * 0.02) / 0.5));
                    if (jump21 > 0) {
                        player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19603_, 60, jump21 - 1, false, false
                        ));
                    }
                }
            }
        }

        // 榆伴15：在头顶上方生成漩涡，吸引周围生物并对靠近中心者造成伤害
        if (com.example.template.talent.TalentEventHandler.hasYuban15InRockSlots(player)) {
                if (player instanceof com.example.template.extension.PlayerExtension) {
                    CompoundTag data15 = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
                    long now15 = player.m_9236_().m_46467_();
                    boolean active15 = data15.m_128471_("Yuban15Active");
                    long deactivateAt15 = data15.m_128454_("Yuban15DeactivateAt");
                    long cooldownUntil15 = data15.m_128454_("Yuban15CooldownUntil");

                    // Auto-activate if not active and cooldown has passed
                    if (!active15 && now15 >= cooldownUntil15) {
                        data15.m_128379_("Yuban15Active", true);
                        // Zero means the self-deactivate timer has not started. The first damaging
                        // hit sets it.
                        data15.m_128356_("Yuban15DeactivateAt", 0L);
                    }

                    if (active15) {
                        double bx = player.m_20185_();
                        double by = player.m_20186_() + 4.0;
                        double bz = player.m_20189_();

                        if (player.m_9236_() instanceof ServerLevel srv) {
                            srv.m_8767_(ParticleTypes.f_123762_, bx, by, bz, 10, 0.3, 0.3, 0.3, 0.01);
                        }

                        // Damage lands only once per second, while the pull applies every tick.
                        boolean doDamage15 = (now15 % 20L) == 0L;
                        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
                            if (!(e instanceof LivingEntity le) || le == player) return;
                            // Pull toward the vortex center
                            Vec3 pullDir = new Vec3(bx, by, bz).m_82546_(le.m_20182_()).m_82541_().m_82490_(0.2);
                            le.m_20256_(le.m_20184_().m_82549_(pullDir));
                            // This is a squared distance, so the limit of 1.0 means within 1 block
                            // of the vortex centre.
                            double dist = le.m_20275_(bx, by, bz);
                            if (dist <= 1.0 && doDamage15) {
                                float dmg15 = le.m_21233_() * 0.02f;
                                le.m_6469_(player.m_269291_().m_269425_(), dmg15);
                                // Start 5s self-deactivate timer on first hit
                                if (data15.m_128454_("Yuban15DeactivateAt") == 0L) {
                                    // The timer starts only on the first hit, so later hits do not
                                    // extend it. The vortex then shuts 100 ticks (5 s) after that
                                    // first hit.
                                    data15.m_128356_("Yuban15DeactivateAt", now15 + 100L); // 5s
                                }
                            }
                        });

                        // Check if hit timer expired
                        deactivateAt15 = data15.m_128454_("Yuban15DeactivateAt");
                        // On expiry the cooldown runs 500 ticks (25 s) from now. After it passes,
                        // the vortex switches itself back on.
                        if (deactivateAt15 > 0 && now15 >= deactivateAt15) {
                            data15.m_128379_("Yuban15Active", false);
                            data15.m_128356_("Yuban15CooldownUntil", now15 + 500L); // 25s cooldown
                            data15.m_128356_("Yuban15DeactivateAt", 0L);
                        }
                    }
                }
        }

        // 风暴领主：每秒对周围实体施加效果
        if (TalentData.hasTalent(player, TalentType.LEGEND_STORM_LORD)) {
            if (player.m_9236_().m_46467_() % 20 == 0) {
                player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(10.0))
                    .forEach(e -> { if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1)); });
            }
        }

        // 烈焰帝王：范围燃烧
        if (TalentData.hasTalent(player, TalentType.LEGEND_FIRE_EMPEROR)) {
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(4.0))
                .forEach(e -> {
                    if (e instanceof LivingEntity le) {
                        le.m_20254_(2);
                        if (player.m_9236_().m_46467_() % 20 == 0) {
                            float dmg = Math.min(20.0f, player.m_21233_() * 0.05f);
                            le.m_6469_(player.m_269291_().m_269387_(), dmg);
                        }
                    }
                });
        }

        // 召唤物维护：清除对主人的仇恨、距离过远时传送回主人身边、超时移除
        if (player.m_9236_().m_46467_() % 20 == 0) { // 每秒检查一次
            // Summons are matched by an OwnerUUID string in their persistent data equal to this
            // player's UUID. An empty or missing owner never matches.
            player.m_9236_().m_6443_(net.minecraft.world.entity.Mob.class, player.m_20191_().m_82400_(64.0), e -> {
                if (e instanceof EntityExtension) {
                    String ownerUUID = ((EntityExtension) e).getPersistentData().m_128461_("OwnerUUID");
                    return ownerUUID.equals(player.m_20148_().toString());
                }
                return false;
            }).forEach(e -> {
                e.m_146915_(true);
                // When a summon targets its owner, the target, the path, the last attacker and the
                // brain's attack and anger memories are all cleared. Otherwise brain-driven mobs
                // could reacquire the owner.
                if (e.m_5448_() != null && e.m_5448_().m_20148_().equals(player.m_20148_())) {
                    e.m_6710_(null);
                    e.m_21573_().m_26573_();
                    net.minecraft.world.entity.Mob mob = e;
                    if (mob.m_21188_() == player) mob.m_6703_(null);
                    mob.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_);
                    mob.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26381_);
                    mob.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26382_);
                    mob.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_148194_);
                }
                if (e instanceof net.minecraft.world.entity.monster.warden.Warden warden) {
                    // Wardens keep their own anger and sniff memories, so these are handled
                    // separately, including lowering their anger toward the player.
                    warden.m_6274_().m_21882_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_217770_, net.minecraft.util.Unit.INSTANCE, 1200L);
                    warden.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_217786_);
                    warden.m_219387_(player, 1, false);
                    warden.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26334_);
                }
                if (e.m_20270_(player) > 16.0) {
                    // A summon more than 16 blocks away is moved to a random spot within 1 block
                    // horizontally of the player, at the player's height.
                    e.m_6021_(player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 2.0, player.m_20186_(), player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 2.0);
                    e.m_9236_().m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 1.0f);
                }
                if (e instanceof EntityExtension) {
                    long summonTime = ((EntityExtension) e).getPersistentData().m_128454_("SummonTime");
                    int duration = ((EntityExtension) e).getPersistentData().m_128451_("SummonDuration");
                    // A duration of 0 or less means the summon never expires. Otherwise it is
                    // discarded once more than that many ticks have passed since SummonTime.
                    if (duration > 0 && player.m_9236_().m_46467_() - summonTime > duration) {
                        e.m_146870_();
                    }
                }
            });
        }

        // 红魔：超时后生命加成逐渐衰减
        if (TalentData.hasTalent(player, TalentType.LEGEND_SCARLET_DEVIL) && player instanceof com.example.template.extension.PlayerExtension) {
            long lastTime = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128454_("ScarletDevilTime");
            long currentTime = player.m_9236_().m_46467_();
            if (currentTime - lastTime > 600) {
                float current = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128457_("ScarletDevilHP");
                if (current > 0 && currentTime % 20 == 0) {
                    // The bonus decays by 10% per second once 600 ticks pass without a refresh.
                    // When 10% would be under 1, the whole remainder is removed, so it reaches
                    // exactly 0.
                    float decay = current * 0.1f; if (decay < 1.0f) decay = current;
                    ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128350_("ScarletDevilHP", current - decay);
                    TalentAttributeHandler.updateAttributes(player);
                }
            }
        }

        // 终极忍者：跳跃提升
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_NINJA)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 1, false, false));
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_STORM_LORD)) {
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0))
                .forEach(e -> { if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false)); });
        }

        // 万华镜：对周围实体施加效果
        if (TalentData.hasTalent(player, TalentType.LEGEND_KALEIDOSCOPE)) {
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(5.0))
                .forEach(e -> { if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false)); });
        }

        // 战神：超时后加成逐渐衰减
        if (TalentData.hasTalent(player, TalentType.LEGEND_BATTLE_GOD) && player instanceof com.example.template.extension.PlayerExtension) {
            long lastTime = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128454_("BattleGodTime");
            float current = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128457_("BattleGodBonus");
            // After 100 ticks without a refresh, the bonus drops by 0.05 each second and never
            // falls below 0.
            if (current > 0 && player.m_9236_().m_46467_() - lastTime > 100 && player.m_9236_().m_46467_() % 20 == 0) {
                ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128350_("BattleGodBonus", Math.max(0f, current - 0.05f));
                TalentAttributeHandler.updateAttributes(player);
            }
        }

        // 榆伴5：按层数维持效果，超时、生命过低或卸下时清空
        if (player instanceof com.example.template.extension.PlayerExtension) {
            if (com.example.template.talent.TalentEventHandler.hasYuban5InStrongSlots(player)) {
                long now = player.m_9236_().m_46467_();
                long last = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128454_("Yuban5LastKill");
                int level = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128451_("Yuban5Level");
                if (level > 0) {
                    // drop stack if >400 ticks since last kill
                    if (now - last > 400) {
                        ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", 0);
                        ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5KillCounter", 0);
                        player.m_21195_(MobEffects.f_19600_);
                    } else {
                        // dynamic cap by current HP (ignore absorption)
                        float _curHp = player.m_21223_();
                        float _maxHp = player.m_21233_();
                        float _ratio = _curHp / _maxHp;
                        // The stack cap is the health percentage rounded down. For example, 7 of
                        // 20 health caps at 35 stacks, and under 1% clears all stacks.
                        int maxStacks = Math.max(0, (int)Math.floor(_ratio * 100.0));
                        if (maxStacks == 0) {
                            ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", 0);
                            ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5KillCounter", 0);
                            player.m_21195_(MobEffects.f_19600_);
                        } else {
                            // clamp stored level to max allowed at current HP
                            if (level > maxStacks) { level = maxStacks; ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", level); }
                            // The stack count maps to amplifier level - 1, so 1 stack gives effect
                            // level I.
                            int amp = Math.max(0, level - 1);
                            if (level > 0) {
                                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, amp, false, false));
                            }
                        }
                    }
                }
            } else {
                if (((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128451_("Yuban5Level") > 0) {
                    ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", 0);
                    ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5KillCounter", 0);
                    player.m_21195_(MobEffects.f_19600_);
                }
            }
        }

        // 榆伴6：清除所有效果、补满氧气、饥饿值与饱和度清零，每2秒回复1%生命（至少1点）
        if (com.example.template.talent.TalentEventHandler.hasYuban6InDisasterSlot(player)) {
            // All active effects, good or bad, are removed every tick while equipped.
            if (!player.m_21220_().isEmpty()) player.m_21219_();
            int _maxAir = player.m_6062_();
            if (player.m_20146_() < _maxAir) player.m_20301_(_maxAir);
            net.minecraft.world.food.FoodData food = player.m_36324_();
            if (food.m_38702_() != 0) food.m_38705_(0);
            // Keep saturation drained
            food.m_38717_(0.0f);
                if (player.m_9236_().m_46467_() % 40 == 0) {
                    float maxHp = player.m_21233_();
                    float add = Math.max(1.0f, maxHp * 0.01f);
                    if (player.m_21223_() < maxHp) {
                        if (player instanceof com.example.template.extension.PlayerExtension) {
                            // The Yuban6SelfHeal flag is set only around this heal call. The
                            // finally block clears it even if healing throws, so other heal
                            // handling never sees it stuck on.
                            try {
                                ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128379_("Yuban6SelfHeal", true);
                                player.m_5634_(add);
                            } finally {
                                ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128379_("Yuban6SelfHeal", false);
                            }
                        } else {
                            player.m_5634_(add);
                        }
                    }
                }
        }

        // 榆伴8：着火或处于岩浆中时每秒回复1%生命（至少1点）
        if (com.example.template.talent.TalentEventHandler.hasYuban8InWisdomSlots(player)) {
            if (player.m_9236_().m_46467_() % 20 == 0) {
                // This heal counts burning, remaining fire ticks or standing in lava, at 1% of max
                // or at least 1 point per second.
                if (player.m_6060_() || player.m_20094_() > 0 || player.m_20077_()) {
                    float maxHp8 = player.m_21233_();
                    float add8 = Math.max(1.0f, maxHp8 * 0.01f);
                    if (player.m_21223_() < maxHp8) {
                            player.m_5634_(add8);
                    }
                }
            }
        }

        // 榆伴7：每2秒按身上负面效果数量回血
        if (com.example.template.talent.TalentEventHandler.hasYuban7InLuckSlot(player)) {
            if (player.m_9236_().m_46467_() % 40 == 0) {
                int debuffCount7 = 0;
                for (MobEffectInstance eff : player.m_21220_()) {
                    if (eff.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                        debuffCount7++;
                    }
                }
                // Only HARMFUL-category effects count. Each one heals 1 point every 40 ticks.
                if (debuffCount7 > 0 && player.m_21223_() < player.m_21233_()) {
                    float heal7 = debuffCount7 * 1.0f; // 每个负面效果1点
                    if (player instanceof com.example.template.extension.PlayerExtension) {
                        try {
                            ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128379_("Yuban6SelfHeal", true);
                            player.m_5634_(heal7);
                        } finally {
                            ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128379_("Yuban6SelfHeal", false);
                        }
                    } else {
                        player.m_5634_(heal7);
                    }
                }
            }
        }

        // 榆伴17：维持速度与跳跃提升
        if (com.example.template.talent.TalentEventHandler.hasYuban17InAgileSlots(player)) {
            // Keep Speed maintained (refresh when below 1.5s)
            if (!player.m_21023_(MobEffects.f_19596_)
                    || player.m_21124_(MobEffects.f_19596_).m_19557_() < 30) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19596_, 60, 0, false, false));
            }
            // Keep Jump Boost maintained (refresh when below 1.5s)
            if (!player.m_21023_(MobEffects.f_19603_)
                    || player.m_21124_(MobEffects.f_19603_).m_19557_() < 30) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19603_, 60, 0, false, false));
            }
        }

        // HP-gated maintenance: Yuban4 mount speed/health bonus while above half health and mounted
        if (com.example.template.talent.TalentEventHandler.hasYuban4InAgileSlots(player)) {
                if (player.m_20202_() instanceof LivingEntity) {
                    LivingEntity mount = (LivingEntity) player.m_20202_();
                    // The mount bonuses hold only while the rider is above half health. Dropping
                    // to half or below removes them on the next tick.
                    if (player.m_21223_() > player.m_21233_() * 0.5f) {
                    var inst = mount.m_21051_(Attributes.f_22279_);
                    if (inst != null) {
                        java.util.UUID id = java.util.UUID.fromString("0b1f1b8d-1f54-4a7f-bc78-3c11a0aa0a40");
                        // The presence check by fixed UUID keeps the bonus from being added twice.
                        if (inst.m_22111_(id) == null) {
                            inst.m_22125_(new AttributeModifier(id, "yuban4_mount_speed", ModConfig.YUBAN4_MOUNT_SPEED, AttributeModifier.Operation.MULTIPLY_BASE));
                        }
                    }
                    var hpInst = mount.m_21051_(Attributes.f_22276_);
                    if (hpInst != null) {
                        java.util.UUID hid = java.util.UUID.fromString("6e6a1f5f-68c4-44bb-8d7f-5b9c6d9b0f20");
                        if (hpInst.m_22111_(hid) == null) {
                            hpInst.m_22125_(new AttributeModifier(hid, "yuban4_mount_hp", 0.30, AttributeModifier.Operation.MULTIPLY_BASE));
                            // keep health within new max
                            float newMax = (float) hpInst.m_22135_();
                            // Clamping keeps the mount's health within its maximum after the
                            // modifier is added.
                            if (mount.m_21223_() > newMax) mount.m_21153_(newMax);
                        }
                    }
                } else {
                    var inst = mount.m_21051_(Attributes.f_22279_);
                    if (inst != null) {
                        java.util.UUID id = java.util.UUID.fromString("0b1f1b8d-1f54-4a7f-bc78-3c11a0aa0a40");
                        if (inst.m_22111_(id) != null) inst.m_22120_(id);
                    }
                    var hpInst = mount.m_21051_(Attributes.f_22276_);
                    if (hpInst != null) {
                        java.util.UUID hid = java.util.UUID.fromString("6e6a1f5f-68c4-44bb-8d7f-5b9c6d9b0f20");
                        if (hpInst.m_22111_(hid) != null) {
                            float before = (float) hpInst.m_22135_();
                            hpInst.m_22120_(hid);
                            float after = (float) hpInst.m_22135_();
                            // After the HP bonus is removed, mount health is clamped down to the
                            // reduced maximum.
                            if (mount.m_21223_() > after) mount.m_21153_(after);
                            else if (mount.m_21223_() > before) mount.m_21153_(Math.min(mount.m_21223_(), after));
                        }
                    }
                }
            }
            } else {
            // Yuban4 not equipped -> remove mount bonuses if present
            if (player.m_20202_() instanceof LivingEntity) {
                LivingEntity mount = (LivingEntity) player.m_20202_();
                var inst = mount.m_21051_(Attributes.f_22279_);
                if (inst != null) {
                    java.util.UUID id = java.util.UUID.fromString("0b1f1b8d-1f54-4a7f-bc78-3c11a0aa0a40");
                    if (inst.m_22111_(id) != null) inst.m_22120_(id);
                }
                var hpInst = mount.m_21051_(Attributes.f_22276_);
                if (hpInst != null) {
                    java.util.UUID hid = java.util.UUID.fromString("6e6a1f5f-68c4-44bb-8d7f-5b9c6d9b0f20");
                    if (hpInst.m_22111_(hid) != null) {
                        float before = (float) hpInst.m_22135_();
                        hpInst.m_22120_(hid);
                        float after = (float) hpInst.m_22135_();
                        if (mount.m_21223_() > after) mount.m_21153_(after);
                        else if (mount.m_21223_() > before) mount.m_21153_(Math.min(mount.m_21223_(), after));
                    }
                }
            }
        }
    }
}
