package com.example.template.talent;

import com.example.template.CommonClass;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.TickEvent;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TalentEventHandler {

    private static final Random RANDOM = new Random();

    // Guards against the bonus hit re-triggering the DIVINE handler
    private static boolean applyingDivineBonus = false;

    public static void init() {
        // Dungeon affix DIVINE: extra damage against undead
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            Entity attacker = source.m_7639_();

            if (attacker instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {

                    if (entity.m_6336_() == MobType.f_21641_) {

                        if (player instanceof PlayerExtension ext) {
                            CompoundTag pdata = ext.getPersistentData();
                            if (pdata.m_128441_("ActiveDungeonAffixes")) {
                                // Type 8 asks for a list of string tags; a list stored with any
                                // other element type reads back as empty, so no affix matches.
                                ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", 8);

                                boolean hasDivine = false;
                                for (int i = 0; i < affixList.size(); i++) {
                                    if (affixList.m_128778_(i).equals("DIVINE")) {
                                        hasDivine = true;
                                        break;
                                    }
                                }

                                // The flag is a single static shared by every player, so it only
                                // protects against nesting within one call chain on the server
                                // thread.
                                if (hasDivine && !applyingDivineBonus) {
                                    applyingDivineBonus = true;
                                    try {
                                        // Re-entrant hurt call: the bonus hit fires LIVING_HURT
                                        // again with the same source, so the flag stops it from
                                        // adding 30% of 30% and so on. Example: a 10-damage hit on
                                        // an undead adds one 3-damage hit, never more. The finally
                                        // block clears the flag even if the nested call throws.
                                        entity.m_6469_(source, amount * 0.3f);
                                    } finally {
                                        applyingDivineBonus = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return EventResult.pass();
        });

        // Dungeon affix PAIN: chance to inflict nausea when hurt
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {

                    if (player instanceof PlayerExtension ext) {
                        CompoundTag pdata = ext.getPersistentData();
                        if (pdata.m_128441_("ActiveDungeonAffixes")) {
                            ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", 8);

                            boolean hasPain = false;
                            for (int i = 0; i < affixList.size(); i++) {
                                if (affixList.m_128778_(i).equals("PAIN")) {
                                    hasPain = true;
                                    break;
                                }
                            }

                            if (hasPain) {
                                // 10% chance per hit; the random source is the player's own, so
                                // each damaging hit rolls independently.
                                if (player.m_217043_().m_188501_() < 0.1f) {
                                    // 100 ticks is 5 seconds at the normal 20 ticks per second;
                                    // the two false flags keep the effect from showing as ambient
                                    // or with particles.
                                    player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
                                }
                            }
                        }
                    }
                }
            }
            return EventResult.pass();
        });

        // Dungeon affix HEART: survive one lethal hit
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                    // Only hits at least as large as current health count as lethal; for example 4
                    // damage against 4 health triggers, 3.9 does not. Absorption and armor
                    // reduction are not considered here.
                    if (player.m_21223_() <= amount) {
                        if (player instanceof PlayerExtension ext) {
                            CompoundTag pdata = ext.getPersistentData();
                            if (pdata.m_128441_("ActiveDungeonAffixes")) {
                                ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", 8);

                                boolean hasHeart = false;
                                for (int i = 0; i < affixList.size(); i++) {
                                    if (affixList.m_128778_(i).equals("HEART")) {
                                        hasHeart = true;
                                        break;
                                    }
                                }

                                // DungeonHeartUsed is set before the rescue effects, and nothing
                                // in this class clears it, so HEART saves a player once for as
                                // long as that flag stays in the persistent data.
                                if (hasHeart && !pdata.m_128471_("DungeonHeartUsed")) {
                                    pdata.m_128379_("DungeonHeartUsed", true);

                                    player.m_21153_(1.0f);
                                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
                                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4));
                                    player.m_5661_(Component.m_237113_("\u00a7c\u00a7l\u5fc3\u810f\u8bcd\u7f00\u751f\u6548\uff1a\u514d\u75ab\u672c\u6b21\u81f4\u6b7b\u4f24\u5bb3\uff01"), true);

                                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                            SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);

                                    // Returning interruptFalse cancels the lethal hit; setting
                                    // health to 1 first means the player keeps exactly 1 health
                                    // plus the regeneration and resistance effects.
                                    return EventResult.interruptFalse();
                                }
                            }
                        }
                    }
                }
            }
            return EventResult.pass();
        });

        // Owned entities take no damage from their owner
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            Entity src = source.m_7639_();
            if (src instanceof ServerPlayer player) {
                if (entity instanceof EntityExtension ext) {
                    String ownerUUID = ext.getPersistentData().m_128461_("OwnerUUID");
                    // The stored string is compared to the attacker's UUID in its standard text
                    // form, so a value saved in any other format never matches and the owner can
                    // hurt the entity.
                    if (ownerUUID != null && ownerUUID.equals(player.m_20148_().toString())) {
                        // Cancels all damage the owner deals, including from projectiles, since
                        // the causing entity is compared rather than the direct one.
                        return EventResult.interruptFalse();
                    }
                }
            }
            return EventResult.pass();
        });

        TickEvent.SERVER_LEVEL_POST.register(level -> {
            onServerLevelPost((ServerLevel) level);
        });

        TickEvent.PLAYER_POST.register(player -> {
            onPlayerPost(player);
        });

        // Dungeon affix RESURRECTION: remember the death position and schedule the revival
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {

                    if (player instanceof PlayerExtension ext) {
                        CompoundTag pdata = ext.getPersistentData();
                        if (pdata.m_128441_("ActiveDungeonAffixes")) {
                            ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", 8);

                            boolean hasRes = false;
                            for (int i = 0; i < affixList.size(); i++) {
                                if (affixList.m_128778_(i).equals("RESURRECTION")) {
                                    hasRes = true;
                                    break;
                                }
                            }

                            if (hasRes) {
                                // Death position is stored as doubles so the revival can place the
                                // player back at the exact spot.
                                pdata.m_128347_("ResX", player.m_20185_());
                                pdata.m_128347_("ResY", player.m_20186_());
                                pdata.m_128347_("ResZ", player.m_20189_());
                                // ResTime is 60 ticks (3 seconds) after the death tick on the
                                // level clock; whatever reads it must use the same clock.
                                pdata.m_128356_("ResTime", player.m_9236_().m_46467_() + 60);
                            }
                        }
                    }
                }
            }
            return EventResult.pass();
        });

        // Legion God: owned entities explode on death
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof EntityExtension ext) {
                if (ext.getPersistentData().m_128441_("OwnerUUID")) {
                    String ownerUuid = ext.getPersistentData().m_128461_("OwnerUUID");
                    ServerPlayer owner = entity.m_9236_().m_7654_().m_6846_()
                            .m_11259_(UUID.fromString(ownerUuid));
                    // The owner must be online: an offline owner gives null and the entity dies
                    // without exploding.
                    if (owner != null && TalentData.hasTalent(owner, TalentType.LEGEND_LEGION_GOD)) {
                        // Explosion radius 2 with interaction NONE: it damages nearby entities but
                        // breaks no blocks.
                        entity.m_9236_().m_254849_(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 2.0f,
                                Level.ExplosionInteraction.NONE);
                    }
                }
            }
            return EventResult.pass();
        });

        BlockEvent.BREAK.register((level, pos, state, player, xp) -> {
            onBlockBreak(player, state, pos);
            return EventResult.pass();
        });

        EntityEvent.ADD.register((entity, level) -> {
            if (entity instanceof AbstractArrow arrow) {
                Entity shooter = arrow.m_19749_();
                if (shooter instanceof ServerPlayer player) {
                    float speedBonus = TalentData.getTalentValue(player, TalentType.PROJECTILE_SPEED);
                    if (speedBonus > 0) {
                        // The talent value is a fraction added on top of 1; for example 0.25
                        // scales the arrow's velocity by 1.25.
                        double multiplier = 1.0 + speedBonus;
                        arrow.m_20256_(arrow.m_20184_().m_82490_(multiplier));
                    }

                    if (TalentData.hasTalent(player, TalentType.LEGEND_GOD_EYE)) {
                        // Turns off gravity for the arrow so it flies straight along its launch
                        // direction.
                        arrow.m_20242_(true);
                    }
                }
            }
            return EventResult.pass();
        });

        InteractionEvent.LEFT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                // Only the main hand triggers skills so the off-hand event for the same click
                // cannot fire them twice.
                if (hand == InteractionHand.MAIN_HAND) {
                    onPlayerLeftClick(serverPlayer);
                }
            }
            return EventResult.pass();
        });

        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                if (hand == InteractionHand.MAIN_HAND) {
                    onPlayerRightClick(serverPlayer);
                }
            }
            return CompoundEventResult.pass();
        });

        InteractionEvent.RIGHT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                if (hand == InteractionHand.MAIN_HAND) {
                    onPlayerRightClick(serverPlayer);
                }
            }
            return EventResult.pass();
        });
    }

    private static void onPlayerLeftClick(ServerPlayer player) {
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            // Every active skill requires sneaking, which keeps normal clicks from consuming
            // cooldowns.
            if (player.m_6144_()) {
                handleValkyrieInvul(player);
            }
        }
    }

    private static void handleValkyrieInvul(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ValkyrieInvulCD");
            // 600-tick cooldown, i.e. 30 seconds. A missing key reads as 0, so the first use is
            // always allowed once the level clock is past 600.
            if (player.m_9236_().m_46467_() - lastTime < 600)
                return;

            // The cooldown start and stance start are both stamped with the same tick; the
            // attribute refresh reads ValkyrieInvulTime.
            ext.getPersistentData().m_128356_("ValkyrieInvulCD", player.m_9236_().m_46467_());
            ext.getPersistentData().m_128356_("ValkyrieInvulTime", player.m_9236_().m_46467_());

            // Resistance amplifier 4 is level V, which blocks all ordinary damage for the 60 ticks
            // (3 seconds).
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, false));
            TalentAttributeHandler.updateAttributes(player);
            player.m_5661_(Component.m_237113_("\u00a7e\u00a7l\u5973\u6b66\u795e\uff1a\u65e0\u754f\u59ff\u6001\uff01(\u653b\u51fb\u5df2\u5c01\u5370)"), true);

            // Refresh attributes again once the stance has ended
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    player.m_20194_().execute(() -> {
                        TalentAttributeHandler.updateAttributes(player);
                    });
                }
            }, 3000);
        }
    }

    public static void handleArcaneGodFire(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ArcaneGodFireCD");

            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                // Remaining cooldown in whole seconds, rounded down. Example: 1200 ticks cooldown,
                // 250 elapsed gives (1200-250)/20 = 47 seconds.
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a7c\u70c8\u7130\u7206\u53d1\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }

            // The cooldown is stamped before the fireball is spawned, so a failure after this
            // point still costs the full 60 seconds.
            ext.getPersistentData().m_128356_("ArcaneGodFireCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            // Zero explosion power; the tag set below is what identifies this fireball to other
            // handlers.
            LargeFireball fireball = new LargeFireball(
                    player.m_9236_(), player, look.f_82479_, look.f_82480_, look.f_82481_, 0);

            // Spawned one block along the look direction from eye height so it does not start
            // inside the player.
            fireball.m_6034_(player.m_20185_() + look.f_82479_, player.m_20188_() + look.f_82480_, player.m_20189_() + look.f_82481_);
            fireball.m_20049_("ArcaneFireball");
            player.m_9236_().m_7967_(fireball);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("\u00a7c\u00a7l\u5965\u672f\u81f3\u5c0a\uff1a\u706d\u4e16\u706b\u7403\uff01"), true);
        }
    }

    private static void onPlayerRightClick(ServerPlayer player) {
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player.m_6144_()) {
                handleValkyrieFlight(player);
            }
        }

        // Every matching talent fires on the same click, so a player holding several legendary
        // talents triggers all of their skills at once. Each skill has its own cooldown key, so
        // they do not share a cooldown.
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_VOID_WALKER) ||
                TalentData.hasTalent(player, TalentType.LEGEND_VOID_GOD)) {
            if (player.m_6144_()) {
                handleVoidWalkerTeleport(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_ELEMENT_SOVEREIGN)) {
            if (player.m_6144_()) {
                handleElementSovereign(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_VOID_ALCHEMIST)) {
            if (player.m_6144_()) {
                handleVoidAlchemist(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_DIMENSION_TRAVELER)) {
            if (player.m_6144_()) {
                handleDimensionTravelerTeleport(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_EARTH_MASTER)) {
            if (player.m_6144_()) {
                handleEarthMasterKnockback(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_SPACE_MASTER)) {
            if (player.m_6144_()) {
                handleSpaceMasterTrap(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_GHOST_SNIPER)) {
            if (player.m_6144_()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0));
                player.m_5661_(Component.m_237113_("\u00a77\u00a7l\u5e7d\u7075\u6f5c\u884c..."), true);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_HOLY_JUDGE)) {
            if (player.m_6144_()) {
                handleHolyNova(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_TIME_WEAVER)) {
            if (player.m_6144_()) {
                handleTimeStop(player);
            }
        }

        // This Valkyrie dash is separate from the flight call above and also runs on every
        // sneaking right-click, with no cooldown.
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player.m_6144_()) {
                Vec3 look = player.m_20154_();
                // Replaces the current velocity rather than adding to it; 1.5 blocks per tick
                // along the look vector.
                player.m_20256_(look.m_82490_(1.5));
                player.m_5661_(Component.m_237113_("\u00a7b\u00a7l\u82f1\u7075\u7a81\u88ad\uff01"), true);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_DEATH_GOD)) {
            if (player.m_6144_()) {
                handleDeathGodExecute(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_LEGION_GOD)) {
            if (player.m_6144_()) {
                handleLegionGodSummon(player);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_ANCIENT_CALLER)) {
            if (player.m_6144_()) {
                handleAncientCallerSummon(player);
            }
        }

        // Lich King (LICH_KING)
        if (TalentData.hasTalent(player, TalentType.LEGEND_LICH_KING)) {
            if (player.m_6144_()) {
                handleLichKingSummon(player);
            }
        }

        // Soul Harvester (SOUL_HARVESTER)
        if (TalentData.hasTalent(player, TalentType.LEGEND_SOUL_HARVESTER)) {
            if (player.m_6144_()) {
                handleSoulBarrage(player);
            }
        }

        // Kaleidoscope (KALEIDOSCOPE)
        if (TalentData.hasTalent(player, TalentType.LEGEND_KALEIDOSCOPE)) {
            if (player.m_6144_()) {
                handleKaleidoscopePearl(player);
            }
        }

        // Arcane God (ARCANE_GOD)
        if (TalentData.hasTalent(player, TalentType.LEGEND_ARCANE_GOD)) {
            if (player.m_6144_()) {
                handleArcaneGodIce(player);
            }
        }

        // Curse King (CURSE_KING)
        if (TalentData.hasTalent(player, TalentType.LEGEND_CURSE_KING)) {
            if (player.m_6144_()) {
                handleCurseKingBombs(player);
            }
        }

        // Dragon Master (DRAGON_MASTER)
        if (TalentData.hasTalent(player, TalentType.LEGEND_DRAGON_MASTER)) {
            if (player.m_6144_()) {
                handleDragonMasterBreath(player);
            }
        }

        // Life Crafter (LIFE_CRAFTER)
        if (TalentData.hasTalent(player, TalentType.LEGEND_LIFE_CRAFTER)) {
            if (player.m_6144_()) {
                handleLifeCrafterHealing(player);
            }
        }
    }

    // Dragon Master: dragon breath cloud in front of the player
    private static void handleDragonMasterBreath(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("DragonMasterBreathCD");
            if (player.m_9236_().m_46467_() - lastTime < 500) {
                // 500 ticks is 25 seconds; the message rounds the remaining time down to whole
                // seconds.
                long remain = (500 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a76\u9f99\u606f\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }
            ext.getPersistentData().m_128356_("DragonMasterBreathCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            AreaEffectCloud cloud = new AreaEffectCloud(
                    player.m_9236_(), player.m_20185_() + look.f_82479_ * 2, player.m_20186_(), player.m_20189_() + look.f_82481_ * 2);
            // Setting the player as owner lets effects and kills from the cloud be credited to the
            // player.
            cloud.m_19718_(player);
            cloud.m_19724_(ParticleTypes.f_123799_);
            cloud.m_19712_(3.0f);
            // 200 ticks, i.e. 10 seconds of cloud lifetime, with a radius of 3 blocks.
            cloud.m_19734_(200);
            cloud.m_20049_("DragonBreathSkill");
            player.m_9236_().m_7967_(cloud);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11894_,
                    SoundSource.PLAYERS, 1.0f, 1.2f);
            player.m_5661_(Component.m_237113_("\u00a76\u00a7l\u5fa1\u9f99\u5c0a\u8005\uff1a\u9f99\u606f\u55b7\u5410\uff01"), true);
        }
    }

    // Life Crafter: healing cloud in front of the player
    private static void handleLifeCrafterHealing(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("LifeCrafterHealingCD");
            // 960 ticks is a 48-second cooldown.
            if (player.m_9236_().m_46467_() - lastTime < 960) {
                long remain = (960 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a7a\u751f\u547d\u521b\u9020\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }
            ext.getPersistentData().m_128356_("LifeCrafterHealingCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            AreaEffectCloud cloud = new AreaEffectCloud(
                    player.m_9236_(), player.m_20185_() + look.f_82479_ * 3, player.m_20186_(), player.m_20189_() + look.f_82481_ * 3);
            cloud.m_19718_(player);
            cloud.m_19724_(ParticleTypes.f_123751_);
            cloud.m_19712_(4.0f);
            // 300 ticks, i.e. 15 seconds, with a radius of 4 blocks. The cloud carries no potion
            // effect here; the LifeHealingSkill tag marks it for whatever applies the healing.
            cloud.m_19734_(300);
            cloud.m_20049_("LifeHealingSkill");
            // Colour is a plain RGB value for the particles.
            cloud.m_19714_(0x77FF77);
            player.m_9236_().m_7967_(cloud);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12437_,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            player.m_5661_(Component.m_237113_("\u00a7a\u00a7l\u751f\u547d\u521b\u9020\u8005\uff1a\u795e\u5723\u836f\u5242\uff01"), true);
        }
    }

    // Arcane God: tagged fireball used as an ice ball
    private static void handleArcaneGodIce(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ArcaneGodIceCD");
            // Separate key from the fire skill, so the ice and fire balls have independent
            // 60-second cooldowns.
            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a7b\u51b0\u971c\u7206\u53d1\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }
            ext.getPersistentData().m_128356_("ArcaneGodIceCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            // Same fireball type as the fire skill; only the ArcaneIceball tag and the lower sound
            // pitch tell them apart.
            LargeFireball iceball = new LargeFireball(
                    player.m_9236_(), player, look.f_82479_, look.f_82480_, look.f_82481_, 0);
            iceball.m_6034_(player.m_20185_() + look.f_82479_, player.m_20188_() + look.f_82480_, player.m_20189_() + look.f_82481_);
            iceball.m_20049_("ArcaneIceball");
            player.m_9236_().m_7967_(iceball);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.m_5661_(Component.m_237113_("\u00a7b\u00a7l\u5965\u672f\u81f3\u5c0a\uff1a\u6781\u5bd2\u51b0\u7403\uff01"), true);
        }
    }
}
