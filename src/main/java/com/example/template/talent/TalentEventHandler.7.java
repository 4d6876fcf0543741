package com.example.template.talent;

import com.example.template.CommonClass;
import com.example.template.config.ModConfig;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TalentEventHandler {

    private static final Random RANDOM = new Random();

    private static void handleDimensionTravelerTeleport(ServerPlayer player) {
        if (!(player instanceof PlayerExtension)) return;
        PlayerExtension ext = (PlayerExtension) player;
        CompoundTag data = ext.getPersistentData();
        
        long currentTime = player.m_9236_().m_46467_();
        long lastTime = data.m_128454_("DimensionTravelerCD");
        
        // 20 seconds CD, 400 ticks
        if (currentTime - lastTime < 400) {
             long remain = (400 - (currentTime - lastTime)) / 20;
             player.m_5661_(Component.m_237113_("§c次元折跃冷却中: " + remain + "s"), true);
             return;
        }
        
        // Teleport to the last marked enemy if it is within 64 blocks
        if (data.m_128441_("LastMarkedEnemyId")) {
            int id = data.m_128451_("LastMarkedEnemyId");
            Entity target = player.m_9236_().m_6815_(id);
            // The cooldown and bonus start only when the teleport happens; a missing or distant
            // target costs nothing.
            if (target != null && player.m_20270_(target) < 64.0f) {
                player.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
                data.m_128356_("DimensionTravelerCD", currentTime);
                data.m_128356_("LastDimTravelTime", currentTime);
                // Attributes are recomputed after the travel time is stored so the bonus reads the
                // new timestamp.
                TalentAttributeHandler.updateAttributes(player);
                player.m_5661_(Component.m_237113_("§6§l次元折跃：全属性提升 50%！"), true);
            }
        }
    }

    public static boolean checkBerserkerImmunity(ServerPlayer player, DamageSource source, float amount) {
        if (!TalentData.hasTalent(player, TalentType.ULTIMATE_BERSERKER)) return false;
        
        // Triggers only when this hit would bring health to zero or below. Returning true tells
        // the caller the hit was absorbed.
        if (player.m_21223_() - amount <= 0) {
            if (player instanceof PlayerExtension) {
                PlayerExtension ext = (PlayerExtension) player;
                CompoundTag data = ext.getPersistentData();
                long currentTime = player.m_9236_().m_46467_();
                long lastTime = data.m_128454_("BerserkerImmunityTime");
                
                // 5 minute cooldown (6000 ticks)
                if (currentTime - lastTime > 6000) {
                    // The player is left at 25% of max health, for example 5 of 20.
                    player.m_21153_(player.m_21233_() * 0.25f);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                            SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 6000, 1));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 6000, 1));
                    
                    data.m_128356_("BerserkerImmunityTime", currentTime);
                    return true;
                }
            }
        }
        return false;
    }

    public static void onPlayerKill(ServerPlayer player, LivingEntity killed) {
        // Necromancer Summon
        int limit = 0;
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_NECROMANCER)) limit = 4;
        if (TalentData.hasTalent(player, TalentType.LEGEND_LICH_KING) || TalentData.hasTalent(player, TalentType.LEGEND_LEGION_GOD)) {
            // Legend talents override the necromancer limit of 4 with the configured limit.
            limit = ModConfig.TALENT_SUMMON_LIMIT;
        }
        // Yuban11 kill timestamp
        if (hasYuban11InLuckSlot(player) && player instanceof PlayerExtension) {
            ((PlayerExtension)player).getPersistentData().m_128356_("Yuban11LastKill", player.m_9236_().m_46467_());
        }
        
        if (limit > 0) {
            // Check active summons
            int currentSummons = player.m_9236_().m_142425_(EntityType.f_20501_, player.m_20191_().m_82400_(64.0), e -> {
                if (e instanceof EntityExtension) {
                    return ((EntityExtension)e).getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString());
                }
                return false;
            }).size();
            
            if (currentSummons < limit) {
                Zombie minion = EntityType.f_20501_.m_20615_(player.m_9236_());
                if (minion != null) {
                    minion.m_6034_(killed.m_20185_(), killed.m_20186_(), killed.m_20189_());
                    if (minion instanceof EntityExtension) {
                        ((EntityExtension)minion).getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                    }
                    minion.m_6593_(Component.m_237113_("§7" + player.m_7755_().getString() + " 的仆从 §7(召唤物)"));
                    if (TalentData.hasTalent(player, TalentType.LEGEND_LICH_KING)) {
                        AttributeInstance healthAttr = minion.m_21051_(Attributes.f_22276_);
                        if (healthAttr != null) {
                            // Minion max health is set to half the killed mob's max health, then
                            // the minion is filled to that new maximum.
                            healthAttr.m_22100_(killed.m_21233_() * 0.5);
                            minion.m_21153_(minion.m_21233_());
                        }
                    }
                    player.m_9236_().m_7967_(minion);
                }
            }
        }
        
        // Void Reaper Buff
        if (TalentData.hasTalent(player, TalentType.LEGEND_VOID_REAPER)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 2));
            player.m_5661_(Component.m_237113_("§d§l虚空回响：无敌！"), true);
        }

        // Shadow Sovereign
        if (TalentData.hasTalent(player, TalentType.LEGEND_SHADOW_SOVEREIGN)) {
            if (RANDOM.nextFloat() < 0.20f) {
                 Zombie shadow = EntityType.f_20501_.m_20615_(player.m_9236_());
                 if (shadow != null) {
                     shadow.m_6034_(killed.m_20185_(), killed.m_20186_(), killed.m_20189_());
                     if (shadow instanceof EntityExtension) {
                        ((EntityExtension)shadow).getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                     }
                     shadow.m_6593_(Component.m_237113_("§8影子士兵 §7(召唤物)"));
                     player.m_9236_().m_7967_(shadow);
                     player.m_5661_(Component.m_237113_("§8§l影子提取成功"), true);
                 }
            }
        }
        
        // Soul Harvester
        if (TalentData.hasTalent(player, TalentType.LEGEND_SOUL_HARVESTER) && player instanceof PlayerExtension) {
            PlayerExtension ext = (PlayerExtension) player;
            int current = ext.getPersistentData().m_128451_("SoulHarvesterCount");
            // Stacks are capped at 10; later kills change nothing.
            if (current < 10) {
                ext.getPersistentData().m_128405_("SoulHarvesterCount", current + 1);
                player.m_5661_(Component.m_237113_("§b§l灵魂收割：" + (current + 1) + "/10"), true);
                TalentAttributeHandler.updateAttributes(player);
            }
        }

        // Soul Eater
        if (TalentData.hasTalent(player, TalentType.LEGEND_SOUL_EATER) && player instanceof PlayerExtension) {
            PlayerExtension ext = (PlayerExtension) player;
            int revives = ext.getPersistentData().m_128451_("SoulEaterRevives");
            // Revive charges are capped at 3.
            if (revives < 3) {
                ext.getPersistentData().m_128405_("SoulEaterRevives", revives + 1);
                player.m_5661_(Component.m_237113_("§d§l灵魂掠夺者：复活次数 +1 (当前: " + (revives + 1) + ")"), true);
            }
        }
        
        // Yuban5 Rage
        if (hasYuban5InStrongSlots(player) && player instanceof PlayerExtension) {
            long now = player.m_9236_().m_46467_();
            PlayerExtension ext = (PlayerExtension) player;
            int counter = ext.getPersistentData().m_128451_("Yuban5KillCounter");
            counter++;
            // Every three kills raise the rage level by one and the leftover kills carry over.
            // Example: stored counter 2 plus this kill gives 3, so add = 1 and rem = 0.
            int add = counter / 3;
            int rem = counter % 3;
            int level = ext.getPersistentData().m_128451_("Yuban5Level");
            if (add > 0) {
                level += add;
            }
            float ratio = player.m_21223_() / player.m_21233_();
            // The level cap follows current health as a percentage of max. Example: 14 of 20
            // health gives ratio 0.7 and a cap of 70. When health is below 1% the cap is 0 and no
            // clamp is applied at all.
            int maxLevel = Math.max(0, (int)Math.floor(ratio * 100));
            if (maxLevel > 0 && level > maxLevel) {
                level = maxLevel;
            }
            ext.getPersistentData().m_128405_("Yuban5KillCounter", rem);
            ext.getPersistentData().m_128405_("Yuban5Level", level);
            ext.getPersistentData().m_128356_("Yuban5LastKill", now);
            // Apply effect for 6s without particles
            int amp = Math.max(0, level - 1);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, amp, false, false));
        }
    }

    private static void onPlayerTick(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (!(serverPlayer instanceof PlayerExtension)) return;
            long now = serverPlayer.m_9236_().m_46467_();
            boolean shouldFly = false;
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_VALKYRIE)) {
                PlayerExtension ext = (PlayerExtension) serverPlayer;
                long flyTime = ext.getPersistentData().m_128454_("ValkyrieFlyTime");
                // Flight lasts for the configured number of ticks after the stored fly time, and
                // otherwise is granted only while health is full.
                if (now - flyTime < ModConfig.TALENT_VALKYRIE_FLIGHT_DURATION) {
                    shouldFly = true;
                } else if (serverPlayer.m_21223_() >= serverPlayer.m_21233_()) {
                    shouldFly = true;
                }
            }
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_NIGHT_STALKER)) {
                serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false));
            }
            if (shouldFly) {
                if (serverPlayer instanceof PlayerExtension) {
                    PlayerExtension ext = (PlayerExtension) serverPlayer;
                    if (!serverPlayer.m_150110_().f_35936_) {
                        serverPlayer.m_150110_().f_35936_ = true;
                        serverPlayer.m_6885_();
                    }
                    ext.getPersistentData().m_128379_("TemplateModMayflyOwned", true);
                }
            } else if (!serverPlayer.m_7500_() && !serverPlayer.m_5833_() && serverPlayer instanceof PlayerExtension) {
                PlayerExtension ext = (PlayerExtension) serverPlayer;
                // This flag records that flight was granted here; mayfly is only revoked when this
                // code granted it, leaving flight from other sources alone.
                boolean owned = ext.getPersistentData().m_128471_("TemplateModMayflyOwned");
                if (owned && serverPlayer.m_150110_().f_35936_) {
                    serverPlayer.m_150110_().f_35936_ = false;
                    serverPlayer.m_150110_().f_35935_ = false;
                    serverPlayer.m_6885_();
                }
                // The flag is cleared even when mayfly was not revoked, so a later grant from
                // elsewhere is never mistaken for one made here.
                ext.getPersistentData().m_128379_("TemplateModMayflyOwned", false);
            }
            // Outside creative and spectator, instabuild is always switched off each tick.
            if (!serverPlayer.m_7500_() && !serverPlayer.m_5833_() && serverPlayer.m_150110_().f_35934_) {
                serverPlayer.m_150110_().f_35934_ = false;
                serverPlayer.m_6885_();
            }
            // Ghost Sniper: effect while crouching
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_GHOST_SNIPER)) {
                if (serverPlayer.m_6047_()) {
                     serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 10, 0, false, false));
                }
            }
            // World Explorer
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_WORLD_EXPLORER)) {
                String currentBiome = serverPlayer.m_9236_().m_204166_(serverPlayer.m_20183_()).m_203543_().map(k -> k.m_135782_().toString()).orElse("unknown");
                PlayerExtension ext = (PlayerExtension) serverPlayer;
                String exploredBiomes = ext.getPersistentData().m_128461_("ExploredBiomesList");
                // This is a substring test on the comma-joined list, so a biome id contained in a
                // longer id already stored counts as explored.
                if (!exploredBiomes.contains(currentBiome)) {
                    String newList = exploredBiomes + (exploredBiomes.isEmpty() ? "" : ",") + currentBiome;
                    ext.getPersistentData().m_128359_("ExploredBiomesList", newList);
                    // The count is recomputed from the stored list rather than incremented, so it
                    // always matches the number of comma-separated entries.
                    int count = newList.split(",").length;
                    ext.getPersistentData().m_128405_("ExploredBiomesCount", count);
                    TalentAttributeHandler.updateAttributes(serverPlayer);
                    serverPlayer.m_5661_(Component.m_237113_("§a§l世界探索家：发现新群系 " + currentBiome + " (总计: " + count + ")"), true);
                }
            }
            
            // Element Sovereign: Periodic Damage (every 1 sec)
            if (now % 20 == 0) {
                for (LivingEntity le : serverPlayer.m_9236_().m_45976_(LivingEntity.class, serverPlayer.m_20191_().m_82400_(12.0))) {
                    if (le.m_19880_().contains("ElementSovereignSuffocation")) {
                        // Each suffocation tick hits twice with 1% of max health, using two
                        // different damage sources.
                        float dmg = le.m_21233_() * 0.01f;
                        le.m_6469_(serverPlayer.m_269291_().m_269425_(), dmg);
                        le.m_6469_(serverPlayer.m_269291_().m_269387_(), dmg);
                        // Squared distance: 144 is 12 blocks, the same radius as the search box,
                        // so the tag is dropped once the target leaves it.
                        if (serverPlayer.m_20280_(le) > 144) {
                            le.m_20137_("ElementSovereignSuffocation");
                        }
                    }
                    
                     if (le.m_19880_().contains("SpaceMasterTrapped")) {
                        le.m_6469_(serverPlayer.m_269291_().m_269425_(), le.m_21233_() * 0.05f); // 5% per sec
                        // Squared distance: 64 is 8 blocks.
                        if (serverPlayer.m_20280_(le) > 64) le.m_20137_("SpaceMasterTrapped");
                     }
                }
            }
            
            // Cooldowns / Decay
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_THUNDER_FLASH)) {
                long lastTime = ((PlayerExtension)serverPlayer).getPersistentData().m_128454_("ThunderFlashLastTime");
                float current = ((PlayerExtension)serverPlayer).getPersistentData().m_128457_("ThunderFlashAttackBonus");
                // 1200 ticks is 60 seconds without the matching action. The message and the
                // attribute refresh fire only once, because the bonus is then 0.
                if (current > 0 && now - lastTime > 1200) { // 60s reset
                    ((PlayerExtension)serverPlayer).getPersistentData().m_128350_("ThunderFlashAttackBonus", 0);
                    TalentAttributeHandler.updateAttributes(serverPlayer);
                    serverPlayer.m_5661_(Component.m_237113_("§7瞬狱影杀：攻击加成已失效"), true);
                }
            }
            
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_BATTLE_GOD)) {
                long lastTime = ((PlayerExtension)serverPlayer).getPersistentData().m_128454_("BattleGodLastHitTime");
                float current = ((PlayerExtension)serverPlayer).getPersistentData().m_128457_("BattleGodStackBonus");
                if (current > 0 && now - lastTime > 3600) { // 180s reset
                    ((PlayerExtension)serverPlayer).getPersistentData().m_128350_("BattleGodStackBonus", 0);
                    TalentAttributeHandler.updateAttributes(serverPlayer);
                    serverPlayer.m_5661_(Component.m_237113_("§7战神：属性加成已恢复"), true);
                }
            }
            
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_ASURA)) {
                long lastTime = ((PlayerExtension)serverPlayer).getPersistentData().m_128454_("AsuraLastAttackTime");
                float current = ((PlayerExtension)serverPlayer).getPersistentData().m_128457_("AsuraStackBonus");
                if (current > 0 && now - lastTime > 2400) { // 120s reset
                    ((PlayerExtension)serverPlayer).getPersistentData().m_128350_("AsuraStackBonus", 0);
                    TalentAttributeHandler.updateAttributes(serverPlayer);
                    serverPlayer.m_5661_(Component.m_237113_("§7阿修罗：属性加成已恢复"), true);
                }
            }
            // Refreshed once a second since this bonus depends on state that changes continuously.
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_BLOOD_DEMON) && now % 20 == 0) {
                TalentAttributeHandler.updateAttributes(serverPlayer);
            }
            
            // Dungeon Mechanics
            if (serverPlayer.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                if (serverPlayer instanceof PlayerExtension) {
                    PlayerExtension ext = (PlayerExtension) serverPlayer;
                    CompoundTag dungeonData = ext.getPersistentData();
                    
                    // 1. Dungeon Timer Logic
                    long entryTime = dungeonData.m_128454_("DungeonEntryTime");
                    // An entry time of 0 means none is stored yet, so the first dungeon tick
                    // records it instead of counting elapsed time.
                    if (entryTime > 0) {
                        long elapsed = now - entryTime;
                        // 54000 ticks is 45 minutes at 20 ticks per second; the endurance affix
                        // adds 18000 ticks, for 72000 in total.
                        long totalLimit = 20 * 60 * 45; // 45 mins
                        
                        // Check Endurance Affix
                        ListTag affixList = dungeonData.m_128437_("ActiveDungeonAffixes", 8);
                        boolean hasEndurance = false;
                        for(int i=0; i<affixList.size(); i++) {
                            if (affixList.m_128778_(i).equals("ENDURANCE")) {
                                hasEndurance = true;
                                break;
                            }
                        }
                        if (hasEndurance) totalLimit += 20 * 60 * 15; // +15 mins
                        
                        if (elapsed >= totalLimit) {
                            CommonClass.returnFromDungeon(serverPlayer);
                            serverPlayer.m_5661_(Component.m_237113_("§c副本挑战时间已到！强制退出。"), true);
                        } else {
                            // Display remaining time every second
                            if (now % 20 == 0) {
                                // Example: with 6000 ticks left, this gives 300 seconds, which is
                                // shown as 05:00.
                                long remainingSeconds = (totalLimit - elapsed) / 20;
                                if (remainingSeconds <= 300) { // <= 5 mins
                                    long mins = remainingSeconds / 60;
                                    long secs = remainingSeconds % 60;
                                    String timeStr = String.format("§e副本即将关闭: §c%02d:%02d", mins, secs);
                                    serverPlayer.m_5661_(Component.m_237113_(timeStr), true);
                                }
                            }
                        }
                    } else {
                        // Just entered (or first tick in dungeon)
                        dungeonData.m_128356_("DungeonEntryTime", now);
                    }

                    // 2. Resurrection Logic
                     if (dungeonData.m_128441_("ResTime")) {
                         long resTime = dungeonData.m_128454_("ResTime");
                         // Revival happens on the first tick at or after the stored time. The time
                         // and coordinate keys are removed afterwards so it fires only once.
                         if (now >= resTime) {
                             // Revive
                             double rx = dungeonData.m_128459_("ResX");
                             double ry = dungeonData.m_128459_("ResY");
                             double rz = dungeonData.m_128459_("ResZ");
                             serverPlayer.m_6021_(rx, ry, rz);
                             // The revived player returns with 10% of max health.
                             serverPlayer.m_21153_(serverPlayer.m_21233_() * 0.1f);
                             serverPlayer.m_5661_(Component.m_237113_("§a§l回魂词缀生效：你已复活！"), true);
                             serverPlayer.m_9236_().m_6263_(null, rx, ry, rz, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
                             dungeonData.m_128473_("ResTime");
                             dungeonData.m_128473_("ResX");
                             dungeonData.m_128473_("ResY");
                             dungeonData.m_128473_("ResZ");
                         }
                     }
                    
                    // 3. Affixes Logic
                    if (dungeonData.m_128441_("ActiveDungeonAffixes")) {
                        ListTag affixList = dungeonData.m_128437_("ActiveDungeonAffixes", 8);
                        for (int i = 0; i < affixList.size(); i++) {
                            String affixName = affixList.m_128778_(i);
                            if (affixName.equals("HEALING_FOUNTAIN")) {
                                serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false));
                            } else if (affixName.equals("HEAVY")) {
                                serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false));
                            } else if (affixName.equals("DARK_VISION")) {
                                // The 100-tick effect is reapplied every 600 ticks, so it is
                                // active for 5 seconds out of every 30.
                                if (now % 600 == 0) serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));
                            } else if (affixName.equals("FULL_MEAL")) {
                                // Every 300 ticks (15 seconds) restores one food point.
                                if (now % 300 == 0) serverPlayer.m_36324_().m_38707_(1, 0.5f);
                            } else if (affixName.equals("GLUTTONY")) {
                                // Drain hunger: add exhaustion every 10 ticks while food remains
                                if (now % 10 == 0) {
                                    if (serverPlayer.m_36324_().m_38702_() > 0) {
                                        serverPlayer.m_36324_().m_38703_(0.2f);
                                    }
                                }
                            } else if (affixName.equals("CORRUPTED")) {
                                // Halve the level of beneficial effects
                                for (MobEffectInstance effect : new ArrayList<>(serverPlayer.m_21220_())) {
                                    // Rebuilds each beneficial effect at roughly half its level;
                                    // the amplifier is zero-based, so level n becomes ceil(n/2).
                                    // Example: amplifier 3 (level IV) gives ceil(4/2)-1 = 1 (level
                                    // II); amplifier 0 stays 0 and is left untouched.
                                    if (effect.m_19544_().m_19486_()) {
                                        int oldAmp = effect.m_19564_();
                                        int newAmp = (int) Math.ceil((oldAmp + 1) / 2.0) - 1;
                                        if (newAmp < oldAmp) {
                                            MobEffectInstance newEffect = new MobEffectInstance(
                                                effect.m_19544_(), effect.m_19557_(), newAmp, effect.m_19571_(), effect.m_19572_(), effect.m_19575_());
                                            // The old instance is removed first so the weaker
                                            // replacement is applied as a fresh effect rather than
                                            // being merged into the stronger one still present.
                                            serverPlayer.m_21195_(effect.m_19544_());
                                            serverPlayer.m_7292_(newEffect);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void onLevelTick(ServerLevel level) {
        // Skill clouds: dragon breath and life healing
        if (level.m_46467_() % 20 == 0) {
            // The search box spans a million blocks from the origin, so in practice every loaded
            // tagged cloud is found.
            level.m_6443_(AreaEffectCloud.class, AABB.m_165882_(new Vec3(0,0,0), 1000000, 1000000, 1000000), cloud -> cloud.m_19880_().contains("DragonBreathSkill") || cloud.m_19880_().contains("LifeHealingSkill")).forEach(cloud -> {
                float radius = cloud.m_19743_();
                // The box is the cloud's own box widened by its radius on every side, so it
                // reaches past the visible cloud.
                List<LivingEntity> entities = level.m_45976_(LivingEntity.class, cloud.m_20191_().m_82400_(radius));
                if (cloud.m_19880_().contains("DragonBreathSkill")) {
                    for (LivingEntity le : entities) {
                        // The cloud's owner is never hurt by its own breath.
                        if (le == cloud.m_19749_()) continue;
                        le.m_6469_(level.m_269111_().m_269254_(), 3.0f);
                    }
                } else if (cloud.m_19880_().contains("LifeHealingSkill")) {
                    for (LivingEntity le : entities) {
                        // This entity category is damaged rather than healed. Both the damage and
                        // the heal are at least 1 point, so low-health mobs still get a full
                        // point.
                        if (le.m_6336_() == MobType.f_21641_) {
                            // Damage 1% of max health
                            float dmg = le.m_21233_() * 0.01f;
                            le.m_6469_(level.m_269111_().m_269425_(), Math.max(1f, dmg));
                        } else {
                            // Heal 1% of max health
                            float heal = le.m_21233_() * 0.01f;
                            le.m_5634_(Math.max(1f, heal));
                        }
                    }
                }
            });
        }
    }
}
