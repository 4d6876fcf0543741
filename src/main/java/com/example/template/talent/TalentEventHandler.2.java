package com.example.template.talent;
import com.example.template.config.ModConfig;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side handlers for talent abilities and the block-break hook. Cooldowns are game-time
 * stamps in the player's persistent data, compared against the current tick at 20 ticks per
 * second.
 */
public class TalentEventHandler {

    private static final Random RANDOM = new Random();

    // --- Active Talent Abilities ---

    private static void handleCurseKingBombs(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // A missing key reads as 0, so the first use after joining passes the check as long as
            // the world time is past the cooldown length.
            long lastTime = ext.getPersistentData().m_128454_("CurseKingBombCD");
            // CD: 24 seconds (20 ticks * 24 = 480 ticks)
            if (player.m_9236_().m_46467_() - lastTime < 480) {
                // Remaining seconds are truncated by integer division, e.g. 479 ticks left shows
                // as 23 seconds, and anything under 20 ticks shows as 0.
                long remain = (480 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§5诅咒爆裂冷却中：" + remain + "秒"), true);
                return;
            }
            // The timestamp is written before anything spawns, so the cooldown starts even if the
            // level turns out not to be a ServerLevel and no skulls are fired.
            ext.getPersistentData().m_128356_("CurseKingBombCD", player.m_9236_().m_46467_());
        }

        // 24 skulls spread evenly around a full circle, 15 degrees apart.
        int count = 24;
        if (player.m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < count; i++) {
                WitherSkull skull = EntityType.f_20498_.m_20615_(sl);
                if (skull != null) {
                    // i / count runs from 0 up to 23/24 of a turn, so the last skull never
                    // overlaps the first.
                    double angle = 2 * Math.PI * i / count;
                    // Slight upward initial velocity to make them arc
                    Vec3 dir = new Vec3(Math.cos(angle), 0.05, Math.sin(angle)).m_82541_();
                    
                    // Skulls start at eye height, one block out along their own direction.
                    Vec3 origin = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
                    Vec3 spawn = origin.m_82549_(dir.m_82490_(1.0));
                    
                    skull.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
                    // Setting the player as owner ties the skulls to the caster.
                    skull.m_5602_(player);
                    
                    // Tag the skull so it can be recognized later
                    skull.m_20049_("CurseKingBomb");
                    // Store spawn time in a tag
                    skull.m_20049_("CurseKingSpawnTick:" + sl.m_46467_());
                    
                    // The inaccuracy of 0 keeps the ring exactly symmetric.
                    float speed = 1.4f;
                    skull.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
                    sl.m_7967_(skull);
                }
            }
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237113_("§5§l诅咒之王：爆裂骷髅头！"), true);
        }
    }

    private static void handleKaleidoscopePearl(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("KaleidoscopeCD");
            // This cooldown gives no feedback, unlike the others; a use under 100 ticks after the
            // last one is silently ignored.
            if (player.m_9236_().m_46467_() - lastTime < 100) return; // 5s CD
            ext.getPersistentData().m_128356_("KaleidoscopeCD", player.m_9236_().m_46467_());

            ThrownEnderpearl pearl = new ThrownEnderpearl(player.m_9236_(), player);
            // Pitch and yaw come from the player's current look, with 0 roll offset, speed 1.5 and
            // divergence 1.0.
            pearl.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
            player.m_9236_().m_7967_(pearl);
            
            // Everything within 6 blocks except the caster gets the effect for 60 ticks.
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
               if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0)); 
            });
            player.m_5661_(Component.m_237113_("§d§l万花筒：虚幻之珠！"), true);
        }
    }

    private static void handleSoulBarrage(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // A missing count reads as 0 and is refused, so this ability has no cooldown; the soul
            // count itself gates it.
            int souls = ext.getPersistentData().m_128451_("SoulHarvesterCount");
            if (souls <= 0) {
                player.m_5661_(Component.m_237113_("§c灵魂不足！"), true);
                return;
            }
            
            // Damage scales linearly with stored souls, e.g. 3 souls deal 30 to each target within
            // 8 blocks.
            float damage = souls * 10.0f;
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_6469_(player.m_269291_().m_269425_(), damage);
                }
            });
            
            // Reset souls and update stats after use
            ext.getPersistentData().m_128405_("SoulHarvesterCount", 0);
            // Attributes are recomputed after the count is zeroed so any bonuses tied to the soul
            // count drop at once.
            TalentAttributeHandler.updateAttributes(player);
            
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 50, 2.0, 1.0, 2.0, 0.1);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("§b§l灵魂弹幕！释放了 " + souls + " 个灵魂"), true);
        }
    }

    private static void handleLichKingSummon(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("LichKingSummonCD");
            // CD: 60 seconds (20 ticks * 60 = 1200 ticks)
            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§c召唤冷却中：" + remain + "秒"), true);
                return;
            }
            // The cooldown is stamped before the health cost is applied.
            ext.getPersistentData().m_128356_("LichKingSummonCD", player.m_9236_().m_46467_());

            // Cost: 10% of max health
            float cost = player.m_21233_() * 0.1f;
            // The cost is a tenth of max health, e.g. 2.0 for a 20 HP player. Because it goes
            // through normal damage, armor or other modifiers may change it.
            player.m_6469_(player.m_269291_().m_269425_(), cost);
            
            // Summon wither skeletons up to the configured limit
            for (int i = 0; i < ModConfig.TALENT_SUMMON_LIMIT; i++) {
                WitherSkeleton skel = EntityType.f_20497_.m_20615_(player.m_9236_());
                if (skel != null) {
                    // Each skeleton lands at a random offset of up to 2.5 blocks on X and Z at the
                    // player's feet height, without a ground check.
                    skel.m_6034_(player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 5, player.m_20186_(), player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 5);
                    
                    if (skel instanceof EntityExtension summonExt) {
                        // The owner, spawn tick and lifetime stored here are the keys other code
                        // reads to identify and expire summons.
                        summonExt.getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                        summonExt.getPersistentData().m_128356_("SummonTime", player.m_9236_().m_46467_());
                        summonExt.getPersistentData().m_128405_("SummonDuration", 1200); // 1 min duration
                    }
                    
                    skel.m_6593_(Component.m_237113_("§8§l巫妖王仆从 §8(召唤物)"));
                    // Marking the skeleton persistent stops natural despawning, so expiry relies
                    // on the stored duration.
                    skel.m_146915_(true);
                    player.m_9236_().m_7967_(skel);
                }
            }
            player.m_5661_(Component.m_237113_("§8§l亡灵大军，听我号令！"), true);
        }
    }

    /**
     * This summon has no cooldown; the cap on living owned entities is the only limit.
     */
    private static void handleLegionGodSummon(ServerPlayer player) {
        // Limit check: Count entities with OwnerUUID == player UUID
        int currentSummons = player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(64.0), 
            e -> e instanceof EntityExtension ext && ext.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString())).size();
            
        // Only owned entities within 64 blocks are counted, so summons farther away do not use up
        // the cap.
        int toSummon = ModConfig.TALENT_SUMMON_LIMIT - currentSummons;
        // When summons already exceed the limit, toSummon goes negative and is refused the same
        // way as a full legion.
        if (toSummon <= 0) {
            player.m_5661_(Component.m_237113_("§c军团已满员！"), true);
            return;
        }

        for (int i = 0; i < toSummon; i++) {
            Skeleton skeleton = EntityType.f_20524_.m_20615_(player.m_9236_());
            if (skeleton != null) {
                skeleton.m_6034_(player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 3, player.m_20186_(), player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 3);
                // These skeletons get an owner but no SummonTime or SummonDuration, so they are
                // not given a lifetime here.
                if (skeleton instanceof EntityExtension ext) {
                    ext.getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                }
                skeleton.m_6593_(Component.m_237113_("§7§l军团骷髅 §8(召唤物)"));
                skeleton.m_146915_(true);
                player.m_9236_().m_7967_(skeleton);
            }
        }
        player.m_5661_(Component.m_237113_("§7§l军团，集结！"), true);
    }

    private static void handleAncientCallerSummon(ServerPlayer player) {
         // A caster without the extension skips the cooldown and still gets the full effect.
         if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("AncientCallerCD");
            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§c古神召唤冷却中：" + remain + "秒"), true);
                return;
            }
            ext.getPersistentData().m_128356_("AncientCallerCD", player.m_9236_().m_46467_());
        }
        
        // Effect: All entities (except owner) get Slowness 255 and Weakness 255 for 3s.
        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(5.0)).forEach(e -> {
            // The getter already excludes the player, so the extra check only guards against a
            // self-match.
            if (e instanceof LivingEntity le && le != player) {
                // Amplifier 255 for 60 ticks with no ambient flag and hidden particles, so targets
                // are locked in place for 3 seconds.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 255, false, false));
            }
        });

        Warden warden = EntityType.f_217015_.m_20615_(player.m_9236_());
        if (warden != null) {
            int px = player.m_20183_().m_123341_();
            int pz = player.m_20183_().m_123343_();

            // The warden spawns on the top motion-blocking surface of the player's column rather
            // than at the player's height. Underground this can place it above the cave ceiling.
            int topY = player.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
            // Adding 0.5 centers it on the block.
            warden.m_6034_(px + 0.5, topY + 1, pz + 0.5);
            
            if (warden instanceof EntityExtension ext) {
                ext.getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                ext.getPersistentData().m_128356_("SummonTime", player.m_9236_().m_46467_());
                // 600 ticks is half the wither skeleton lifetime.
                ext.getPersistentData().m_128405_("SummonDuration", 600); // 30s duration
            }
            
            warden.m_6593_(Component.m_237113_("§3§l远古守卫 §8(召唤物)"));
            warden.m_20340_(true);
            warden.m_146915_(true);
            warden.m_21530_();
            
            warden.m_6274_().m_21936_(MemoryModuleType.f_217786_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_26334_);
            // This memory is set with an expiry of 600000 ticks, far beyond the 600-tick summon
            // lifetime.
            warden.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 600000L);
            
            // Skip Darkness (emergence effect)
            warden.m_20049_("SummonedWardenNoDarkness"); 

            player.m_9236_().m_7967_(warden);
            player.m_5661_(Component.m_237113_("§3§l古神之影降临..."), true);
        }
    }

    /**
     * This has no cooldown, and unlike the Ancient Caller effect it hits every living entity in
     * range, including allies.
     */
    private static void handleTimeStop(ServerPlayer player) {
        // Freeze nearby entities with heavy slowness
        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(10.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                // Amplifier 9 is Slowness X for 100 ticks.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 9));
            }
        });
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_5661_(Component.m_237113_("§b§l时空静止！"), true);
    }

    private static void handleDeathGodExecute(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("DeathGodExecuteCD");
            // CD: 25 seconds (20 ticks * 25 = 500 ticks)
            if (player.m_9236_().m_46467_() - lastTime < 500) {
                long remain = (500 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§c死神降临冷却中：" + remain + "秒"), true);
                return;
            }
            ext.getPersistentData().m_128356_("DeathGodExecuteCD", player.m_9236_().m_46467_());
        }
        
        // Effect: AoE 15% Max HP damage to all nearby entities
        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                // Damage is 15% of each target's own max health, e.g. 3 for a 20 HP mob and 45 for
                // a 300 HP boss.
                float damage = le.m_21233_() * 0.15f;
                le.m_6469_(player.m_269291_().m_269425_(), damage);
            }
        });
        
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_5661_(Component.m_237113_("§8§l死神降临：剥夺生命！"), true);
    }

    private static void handleHolyNova(ServerPlayer player) {
        // Healing and damage effect
        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                // Targets of this mob type take 20 damage, everything else in range takes 5, with
                // no check for friend or foe.
                if (le.m_6336_() == MobType.f_21641_) {
                    le.m_6469_(player.m_269291_().m_269425_(), 20.0f);
                } else {
                    le.m_6469_(player.m_269291_().m_269425_(), 5.0f);
                }
            }
        });
        // The caster is healed 4 health no matter how many targets were hit.
        player.m_5634_(4.0f);
        
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 50, 2.0, 1.0, 2.0, 0.1);
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 2.0f);
        player.m_5661_(Component.m_237113_("§e§l神圣新星！"), true);
    }
    
    /**
     * Pulls entities within 3 blocks toward the target's feet and deals 2% of each one's max
     * health. The target itself is excluded by the getter.
     */
    private static void handleVoidPiercerBlackHole(LivingEntity target, ServerPlayer attacker) {
        Level level = target.m_9236_();
        Vec3 center = target.m_20182_();
        
        level.m_45933_(target, target.m_20191_().m_82400_(3.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                // If an entity stands exactly at the center, the zero vector normalizes to zero
                // and no pull is applied.
                Vec3 pull = center.m_82546_(le.m_20182_()).m_82541_().m_82490_(0.5);
                le.m_20256_(le.m_20184_().m_82549_(pull));
                le.m_6469_(attacker.m_269291_().m_269425_(), le.m_21233_() * 0.02f);
            }
        });
        
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 30, 0.5, 0.5, 0.5, 0.05);
        }
    }

    private static void handleSpaceMasterTrap(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // The tick is read once, so the check and the stored stamp use the same time.
            long now = player.m_9236_().m_46467_();
            long lastTime = ext.getPersistentData().m_128454_("SpaceMasterTrapCD");
            // 25s cooldown (500 ticks)
            if (now - lastTime < 500) {
                long remain = (500 - (now - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§d空间囚笼冷却中: " + remain + "s"), true);
                return;
            }
            ext.getPersistentData().m_128356_("SpaceMasterTrapCD", now);
            
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 9));
                    // Amplifier 200 is far beyond normal levels, alongside Slowness X for the same
                    // 60 ticks.
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 200));
                    // The tag is never removed here, so it stays after the effects run out.
                    le.m_20049_("SpaceMasterTrapped");
                }
            });
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11888_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("§d§l空间囚笼！"), true);
        }
    }

    private static void handleEarthMasterKnockback(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long now = player.m_9236_().m_46467_();
            long lastTime = ext.getPersistentData().m_128454_("EarthMasterKnockbackCD");
            // 15s cooldown (300 ticks)
            if (now - lastTime < 300) {
                long remain = (300 - (now - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§6大地震击冷却中: " + remain + "s"), true);
                return;
            }
            ext.getPersistentData().m_128356_("EarthMasterKnockbackCD", now);

            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(5.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    // Knockback direction points from the player toward the target, which pushes
                    // the target away from the player.
                    le.m_147240_(1.5, (player.m_20185_() - le.m_20185_()), (player.m_20189_() - le.m_20189_()));
                    // Extra upward velocity is added after knockback so the launch upward is kept.
                    le.m_20256_(le.m_20184_().m_82520_(0, 0.8, 0));
                    le.m_6469_(player.m_269291_().m_269425_(), 5.0f);
                }
            });
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12057_, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.m_5661_(Component.m_237113_("§6§l大地掌控：震地重击！"), true);
        }
    }

    // --- Block Break Hook ---
    
    public static void onBlockBreak(ServerPlayer player, BlockState state, BlockPos pos) {
        // 1. Treasure Bonus
        if (TalentData.hasTalent(player, TalentType.LEGEND_TREASURE_HUNTER)) {
            // Each bonus rolls on its own, so a single break can trigger several of them.
            if (RANDOM.nextFloat() < 0.02f) {
                Item[] rares = {Items.f_42415_, Items.f_42616_, Items.f_42417_, Items.f_42416_};
                // The drop appears at the block's corner coordinates, not its center.
                player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), new ItemStack(rares[RANDOM.nextInt(rares.length)])));
            }
        }
        
        // 2. Mine Bonus
        if (TalentData.hasTalent(player, TalentType.LEGEND_MINE_GOD)) {
             // Ores matching the first tag give the first item; otherwise the second. The ternary
             // tests the first tag again, so a block in both tags always gets the first item.
             if (state.m_204336_(BlockTags.f_13043_) || state.m_204336_(BlockTags.f_144258_)) { // Ore check
                 if (RANDOM.nextFloat() < 0.2f) {
                     Item item = state.m_204336_(BlockTags.f_13043_) ? Items.f_42417_ : Items.f_42416_;
                     player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), new ItemStack(item)));
                 }
             }
        }
        
        // 3. Philosopher King
        if (TalentData.hasTalent(player, TalentType.LEGEND_PHILOSOPHER_KING)) {
            if (state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152550_)) {
                // A 1% chance per matching stone block broken.
                if (RANDOM.nextFloat() < 0.01f) {
                    player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), new ItemStack(Items.f_42587_)));
                }
            }
        }

        // 4. World Explorer
        if (TalentData.hasTalent(player, TalentType.LEGEND_WORLD_EXPLORER)) {
             if (player instanceof PlayerExtension ext) {
                 CompoundTag tag = ext.getPersistentData();
                 // The chunk index comes from an arithmetic shift, which also floors negative
                 // coordinates correctly, e.g. x = -1 gives chunk -1.
                 String chunkKey = "Chunk_" + (pos.m_123341_() >> 4) + "_" + (pos.m_123343_() >> 4);
                 // Each chunk is counted once per player, with one boolean key per chunk, so the
                 // player's data grows with every chunk explored.
                 if (!tag.m_128471_(chunkKey)) {
                     tag.m_128379_(chunkKey, true);
                     tag.m_128405_("ExploredChunks", tag.m_128451_("ExploredChunks") + 1);
                     // The message shows on every hundredth new chunk only.
                     if (tag.m_128451_("ExploredChunks") % 100 == 0) {
                         player.m_5661_(Component.m_237113_("§a探索新区域：属性提升！"), true);
                     }
                 }
             }
        }
    }
}
