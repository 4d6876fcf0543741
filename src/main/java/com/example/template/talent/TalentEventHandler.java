/*
 * Runs the server-side effects of player talents, rune items and dungeon affixes, driven by the
 * Architectury listeners that init registers and by public hooks for attacks, incoming damage,
 * kills, block breaks and data cleanup. Nearly all state sits in each player's persistent
 * CompoundTag from PlayerExtension: cooldown and last-event times in game ticks, stack counters,
 * and a "RunePanel" compound whose "Items" list the hasYubanN helpers read by fixed index, so a
 * rune counts only in its slot range. Summons are ordinary mobs marked with an "OwnerUUID" string
 * in their EntityExtension data. That mark shields them from their owner, drives the once-a-second
 * upkeep in the public onPlayerTick, and lets notifyMinions and clearPersistentTalentData find
 * them. Active abilities stamp their cooldown and then spawn projectiles, clouds or tags that the
 * tick, level-tick and damage code recognize later by their tag strings.
 */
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
import net.minecraft.nbt.Tag;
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
import com.example.template.config.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import com.example.template.ModItems;
import com.example.template.item.ItemTypeUtils;
import com.example.template.menu.RunePanelMenu;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.food.FoodData;
import com.example.template.ModEffects;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Holds only static members, so no instance is ever made. The listeners registered in init share
 * the RANDOM field and the applyingDivineBonus flag below with the hooks.
 */
public class TalentEventHandler {

    /**
     * One shared generator for loot rolls, proc chances and summon scatter offsets. The PAIN affix
     * rolls with the player's own m_217043_ generator instead.
     */
    private static final Random RANDOM = new Random();

    // Guards against the bonus hit re-triggering the DIVINE handler
    private static boolean applyingDivineBonus = false;

    /**
     * Each register call adds one listener, and LIVING_HURT gets four, in the order DIVINE, PAIN,
     * HEART and owner immunity. A listener that returns interruptFalse ends the event with a false
     * result, which is how HEART and owner immunity stop a hit. The other listeners hand their
     * work to the private helpers further down.
     */
    public static void init() {
        // Dungeon affix DIVINE: extra damage against undead
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            // Only hits whose source reports a ServerPlayer as attacker can add the bonus. The
            // affix list is read from that attacker's data, not from the entity that was hit.
            Entity attacker = source.m_7639_();

            if (attacker instanceof ServerPlayer player) {
                // The bonus applies only while the attacker is in the level whose key equals
                // CommonClass.DUNGEON_LEVEL_KEY. The PAIN, HEART and RESURRECTION listeners use
                // the same test.
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {

                    // The comparison with MobType.f_21641_ limits the bonus to the one mob type
                    // the DIVINE affix is meant for. Any other hurt entity falls straight through
                    // to pass.
                    if (entity.m_6336_() == MobType.f_21641_) {

                        if (player instanceof PlayerExtension ext) {
                            CompoundTag pdata = ext.getPersistentData();
                            // ActiveDungeonAffixes is a list of strings. Without the key the list
                            // is never read, and the hit goes on unchanged.
                            if (pdata.m_128441_("ActiveDungeonAffixes")) {
                                ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);

                                boolean hasDivine = false;
                                // A linear scan that stops at the first "DIVINE". A list holding
                                // the name twice still yields a single bonus hit.
                                for (int i = 0; i < affixList.size(); i++) {
                                    if (affixList.m_128778_(i).equals("DIVINE")) {
                                        hasDivine = true;
                                        break;
                                    }
                                }

                                // m_6469_ below raises LIVING_HURT again on the same thread, and
                                // this listener would see its own bonus. The flag makes that
                                // nested call skip, so a 10-point hit adds one 3-point hit and not
                                // a chain of 3, 0.9, 0.27 and so on.
                                if (hasDivine && !applyingDivineBonus) {
                                    // The flag is set before the nested call so the re-entered
                                    // listener sees it as true.
                                    applyingDivineBonus = true;
                                    try {
                                        int cd = entity.f_19802_;
                                        // The bonus reuses the original source at 30% of the event
                                        // amount. A 10-point hit on a matching target therefore
                                        // adds a 3-point hit that goes through the same
                                        // source-based checks.
                                        entity.m_6469_(source, amount * 0.3f);
                                        // The bonus hit may start the hurt cooldown, which would take it off the main hit: put back the one it had.
                                        entity.f_19802_ = cd;
                                    } finally {
                                        // The finally clears the flag even when the nested damage
                                        // throws. Otherwise one failure would leave the flag set
                                        // and switch the bonus off for good.
                                        applyingDivineBonus = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The listener never cancels the original hit; it only adds to it.
            return EventResult.pass();
        });

        // Dungeon affix PAIN: chance to inflict nausea when hurt
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            // PAIN reacts to the player being hurt, so the affix list is read from the victim's
            // own data.
            if (entity instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {

                    if (player instanceof PlayerExtension ext) {
                        CompoundTag pdata = ext.getPersistentData();
                        if (pdata.m_128441_("ActiveDungeonAffixes")) {
                            ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);

                            boolean hasPain = false;
                            for (int i = 0; i < affixList.size(); i++) {
                                if (affixList.m_128778_(i).equals("PAIN")) {
                                    hasPain = true;
                                    break;
                                }
                            }

                            if (hasPain) {
                                // A 10% roll on the player's own generator. On success it applies
                                // an effect for 100 ticks at amplifier 0, with both boolean flags
                                // false.
                                if (player.m_217043_().m_188501_() < 0.1f) {
                                    player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
                                }
                            }
                        }
                    }
                }
            }
            // The hit itself is never cancelled here, whether or not the effect was applied.
            return EventResult.pass();
        });

        // Dungeon affix HEART: survive one lethal hit
        EntityEvent.LIVING_HURT.register((entity, source, amount) -> {
            // HEART guards only players inside the dungeon level.
            if (entity instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                    // The lethal test compares current health with the raw event amount. With 6
                    // health, a 6-point hit qualifies and a 5.5-point hit does not.
                    if (player.m_21223_() <= amount) {
                        if (player instanceof PlayerExtension ext) {
                            CompoundTag pdata = ext.getPersistentData();
                            if (pdata.m_128441_("ActiveDungeonAffixes")) {
                                ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);

                                boolean hasHeart = false;
                                for (int i = 0; i < affixList.size(); i++) {
                                    if (affixList.m_128778_(i).equals("HEART")) {
                                        hasHeart = true;
                                        break;
                                    }
                                }

                                // DungeonHeartUsed is set on first use and is not cleared anywhere
                                // in this class. After that, later lethal hits pass through this
                                // listener.
                                if (hasHeart && !pdata.m_128471_("DungeonHeartUsed")) {
                                    pdata.m_128379_("DungeonHeartUsed", true);

                                    // Health is set to 1 before the effects are applied, so the
                                    // player is left standing at 1 health rather than at 0.
                                    player.m_21153_(1.0f);
                                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
                                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4));
                                    player.m_5661_(Component.m_237113_("\u00a7c\u00a7l\u5fc3\u810f\u8bcd\u7f00\u751f\u6548\uff1a\u514d\u75ab\u672c\u6b21\u81f4\u6b7b\u4f24\u5bb3\uff01"), true);

                                    // The sound is played at the player's position with a null
                                    // first argument.
                                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                            SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);

                                    // interruptFalse ends the event with a false result, so the
                                    // lethal hit is not applied and the owner-immunity listener
                                    // after this one does not run for it.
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
            // The entity behind the source is compared with the stored owner. A summon is
            // therefore shielded from its owner's hits as well as from hits whose source reports
            // the owner.
            Entity src = source.m_7639_();
            if (src instanceof ServerPlayer player) {
                if (entity instanceof EntityExtension ext) {
                    // OwnerUUID is stored as the UUID's toString form by the summon code, so a
                    // plain string compare with the player's UUID string matches.
                    String ownerUUID = ext.getPersistentData().m_128461_("OwnerUUID");
                    if (ownerUUID != null && ownerUUID.equals(player.m_20148_().toString())) {
                        // Cancelling here drops the hit entirely. onPlayerAttack makes the same
                        // owner check and returns early for the same reason.
                        return EventResult.interruptFalse();
                    }
                }
            }
            return EventResult.pass();
        });

        // Once per server level per tick. onLevelTick runs the skill clouds and acts only when the
        // game time is a multiple of 20.
        TickEvent.SERVER_LEVEL_POST.register(level -> {
            onLevelTick(level);
        });

        // The lambda receives a Player, so this call resolves to the private onPlayerTick(Player)
        // overload and not to the public ServerPlayer one.
        TickEvent.PLAYER_POST.register(player -> {
            onPlayerTick(player);
        });

        // Dungeon affix RESURRECTION: remember the death position and schedule the revival
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // RESURRECTION only records data here. The private onPlayerTick moves the player back
            // and restores health once the game time reaches ResTime.
            if (entity instanceof ServerPlayer player) {
                if (player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {

                    if (player instanceof PlayerExtension ext) {
                        CompoundTag pdata = ext.getPersistentData();
                        if (pdata.m_128441_("ActiveDungeonAffixes")) {
                            ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);

                            boolean hasRes = false;
                            for (int i = 0; i < affixList.size(); i++) {
                                if (affixList.m_128778_(i).equals("RESURRECTION")) {
                                    hasRes = true;
                                    break;
                                }
                            }

                            // The death position is stored as three doubles, and ResTime is set 60
                            // ticks (3 seconds) after the death tick. For a death at game time
                            // 5000 the revive happens on the first dungeon tick at 5060 or later.
                            if (hasRes) {
                                pdata.m_128347_("ResX", player.m_20185_());
                                pdata.m_128347_("ResY", player.m_20186_());
                                pdata.m_128347_("ResZ", player.m_20189_());
                                pdata.m_128356_("ResTime", player.m_9236_().m_46467_() + 60);
                            }
                        }
                    }
                }
            }
            // Death is not cancelled; the revive happens later.
            return EventResult.pass();
        });

        // Legion God: owned entities explode on death
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // Any entity carrying an OwnerUUID can explode, including wither skeletons, wardens
            // and zombies, as long as its owner holds LEGEND_LEGION_GOD.
            if (entity instanceof EntityExtension ext) {
                if (ext.getPersistentData().m_128441_("OwnerUUID")) {
                    String ownerUuid = ext.getPersistentData().m_128461_("OwnerUUID");
                    // The owner is looked up by UUID among online players. If the owner is not
                    // online the lookup gives null and nothing explodes.
                    ServerPlayer owner = entity.m_9236_().m_7654_().m_6846_()
                            .m_11259_(UUID.fromString(ownerUuid));
                    // The talent is checked on the owner at the moment of death, not when the
                    // summon was spawned.
                    if (owner != null && TalentData.hasTalent(owner, TalentType.LEGEND_LEGION_GOD)) {
                        // Power 2.0 centred on the dying entity, with ExplosionInteraction.NONE,
                        // so no blocks are broken. The dying entity is passed as the explosion's
                        // source entity.
                        entity.m_9236_().m_254849_(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 2.0f,
                                Level.ExplosionInteraction.NONE);
                    }
                }
            }
            return EventResult.pass();
        });

        // The xp argument is ignored. The handler always returns pass, so talent loot never stops
        // the block from breaking.
        BlockEvent.BREAK.register((level, pos, state, player, xp) -> {
            onBlockBreak(player, state, pos);
            return EventResult.pass();
        });

        // Acts as an arrow enters the level, before its first flight tick, so scaling the velocity
        // here changes the whole shot.
        EntityEvent.ADD.register((entity, level) -> {
            if (entity instanceof AbstractArrow arrow) {
                Entity shooter = arrow.m_19749_();
                if (shooter instanceof ServerPlayer player) {
                    // PROJECTILE_SPEED acts as a fractional bonus. A value of 0.25 scales the
                    // launch velocity by 1.25, and a value of 0 or below leaves the arrow as
                    // fired.
                    float speedBonus = TalentData.getTalentValue(player, TalentType.PROJECTILE_SPEED);
                    if (speedBonus > 0) {
                        double multiplier = 1.0 + speedBonus;
                        arrow.m_20256_(arrow.m_20184_().m_82490_(multiplier));
                    }

                    if (TalentData.hasTalent(player, TalentType.LEGEND_GOD_EYE)) {
                        // This is the same m_20242_(true) call that modifyPlayerDamage makes for
                        // LEGEND_GOD_EYE arrows under its "Arrow ignores gravity" note. Here it
                        // happens at spawn rather than on hit.
                        arrow.m_20242_(true);
                    }
                }
            }
            return EventResult.pass();
        });

        // Events raised for the off hand are ignored. A click that fires the event for both hands
        // therefore runs the left-click abilities only once.
        InteractionEvent.LEFT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                if (hand == InteractionHand.MAIN_HAND) {
                    onPlayerLeftClick(serverPlayer);
                }
            }
            return EventResult.pass();
        });

        // Right-click on an item and right-click on a block both lead to onPlayerRightClick.
        // Abilities with a cooldown stamp it before acting, so a second call in the same tick
        // returns at the check.
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                if (hand == InteractionHand.MAIN_HAND) {
                    onPlayerRightClick(serverPlayer);
                }
            }
            // CompoundEventResult.pass leaves the item use itself untouched.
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

    /**
     * Only the Valkyrie stance is bound to left click, and only while the player passes the
     * m_6144_ check.
     */
    private static void onPlayerLeftClick(ServerPlayer player) {
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player.m_6144_()) {
                handleValkyrieInvul(player);
            }
        }
    }

    /**
     * The cooldown is 600 ticks (30 seconds). Calls inside it return with no message, unlike most
     * right-click abilities. The cooldown start and the stance start are both stamped with the
     * same game time.
     */
    private static void handleValkyrieInvul(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ValkyrieInvulCD");
            // With a stored time of 1000 and a game time of 1500, the difference of 500 is under
            // 600, so the call returns.
            if (player.m_9236_().m_46467_() - lastTime < 600)
                return;

            ext.getPersistentData().m_128356_("ValkyrieInvulCD", player.m_9236_().m_46467_());
            ext.getPersistentData().m_128356_("ValkyrieInvulTime", player.m_9236_().m_46467_());

            // Amplifier 4 for 60 ticks, which is the same 3 seconds as the 3000 ms timer below.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, false));
            // updateAttributes runs right after ValkyrieInvulTime is stamped, so any attribute it
            // derives from that time takes effect at once.
            TalentAttributeHandler.updateAttributes(player);
            player.m_5661_(Component.m_237113_("\u00a7e\u00a7l\u5973\u6b66\u795e\uff1a\u65e0\u754f\u59ff\u6001\uff01(\u653b\u51fb\u5df2\u5c01\u5370)"), true);

            // Refresh attributes again once the stance has ended; the timer's daemon thread
            // ends with its one task, and never holds up shutdown
            Timer timer = new Timer(true);
            // The task runs on the timer's own thread. It hands the attribute refresh to the
            // executor returned by m_20194_ rather than touching the player from that thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    player.m_20194_().execute(() -> {
                        TalentAttributeHandler.updateAttributes(player);
                    });
                }
            }, 3000);
        }
    }

    /**
     * Public and not reached from onPlayerRightClick, which calls handleArcaneGodIce for
     * LEGEND_ARCANE_GOD. Its cooldown key ArcaneGodFireCD is separate from ArcaneGodIceCD.
     */
    public static void handleArcaneGodFire(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ArcaneGodFireCD");

            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                // The remaining time is floored to whole seconds. With 300 ticks gone, (1200 -
                // 300) / 20 = 45.
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a7c\u70c8\u7130\u7206\u53d1\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }

            // The cooldown is stamped before the fireball is built, so a failure after this point
            // still uses up the cooldown.
            ext.getPersistentData().m_128356_("ArcaneGodFireCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            // The look vector is the acceleration direction, and the last argument of 0 is the
            // explosion power.
            LargeFireball fireball = new LargeFireball(
                    player.m_9236_(), player, look.f_82479_, look.f_82480_, look.f_82481_, 0);

            // Placed one block along the look vector from the m_20188_ height, so the ball starts
            // outside the caster's box.
            fireball.m_6034_(player.m_20185_() + look.f_82479_, player.m_20188_() + look.f_82480_, player.m_20189_() + look.f_82481_);
            // The "ArcaneFireball" tag is what modifyPlayerDamage checks. There the hit is
            // replaced by 30% of the target's max health and the target is set on fire.
            fireball.m_20049_("ArcaneFireball");
            player.m_9236_().m_7967_(fireball);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("\u00a7c\u00a7l\u5965\u672f\u81f3\u5c0a\uff1a\u706d\u4e16\u706b\u7403\uff01"), true);
        }
    }

    /**
     * The talents are checked one after another with no else, so a player holding several of them
     * fires every ability that passes its m_6144_ check on one click. LEGEND_VALKYRIE is tested
     * twice, so flight is tried first and the dash further down also runs.
     */
    private static void onPlayerRightClick(ServerPlayer player) {
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player.m_6144_()) {
                handleValkyrieFlight(player);
            }
        }

        // Either talent leads to the same teleport, and handleVoidWalkerTeleport picks a 200-tick
        // cooldown when LEGEND_VOID_GOD is held and 400 otherwise.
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
                // No cooldown here: the 200-tick effect is reapplied on each qualifying click.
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

        // The dash replaces the current velocity with 1.5 times the look vector and has no
        // cooldown, so it also fires on the same click that starts Valkyrie flight.
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player.m_6144_()) {
                Vec3 look = player.m_20154_();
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
        // The cooldown is 500 ticks. With 100 ticks gone, the message shows (500 - 100) / 20 = 20
        // seconds.
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("DragonMasterBreathCD");
            if (player.m_9236_().m_46467_() - lastTime < 500) {
                long remain = (500 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a76\u9f99\u606f\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }
            ext.getPersistentData().m_128356_("DragonMasterBreathCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            // The cloud sits 2 blocks ahead horizontally at the player's feet height. Only the x
            // and z parts of the look vector are used.
            AreaEffectCloud cloud = new AreaEffectCloud(
                    player.m_9236_(), player.m_20185_() + look.f_82479_ * 2, player.m_20186_(), player.m_20189_() + look.f_82481_ * 2);
            cloud.m_19718_(player);
            cloud.m_19724_(ParticleTypes.f_123799_);
            // Radius 3 and duration 200 ticks. onLevelTick widens the cloud's box by this radius
            // and hits each living entity in it for 3 damage once a second, skipping the entity
            // m_19749_ returns.
            cloud.m_19712_(3.0f);
            cloud.m_19734_(200);
            // onLevelTick finds the cloud by the "DragonBreathSkill" tag, not by type or owner.
            cloud.m_20049_("DragonBreathSkill");
            player.m_9236_().m_7967_(cloud);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11894_,
                    SoundSource.PLAYERS, 1.0f, 1.2f);
            player.m_5661_(Component.m_237113_("\u00a76\u00a7l\u5fa1\u9f99\u5c0a\u8005\uff1a\u9f99\u606f\u55b7\u5410\uff01"), true);
        }
    }

    // Life Crafter: healing cloud in front of the player
    private static void handleLifeCrafterHealing(ServerPlayer player) {
        // The cooldown is 960 ticks, or 48 seconds. With 160 ticks gone the message shows 40
        // seconds.
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("LifeCrafterHealingCD");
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
            // Radius 4 for 300 ticks. Once a second onLevelTick heals each non-undead entity in
            // range by 1% of its max health, at least 1, and damages undead by the same amount.
            // With 20 max health, 0.2 rounds up to the floor of 1.
            cloud.m_19712_(4.0f);
            cloud.m_19734_(300);
            cloud.m_20049_("LifeHealingSkill");
            // A colour value for the cloud particles. The "LifeHealingSkill" tag, not the colour,
            // is what onLevelTick keys on.
            cloud.m_19714_(0x77FF77);
            player.m_9236_().m_7967_(cloud);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12437_,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            player.m_5661_(Component.m_237113_("\u00a7a\u00a7l\u751f\u547d\u521b\u9020\u8005\uff1a\u795e\u5723\u836f\u5242\uff01"), true);
        }
    }

    // Arcane God: tagged fireball used as an ice ball
    private static void handleArcaneGodIce(ServerPlayer player) {
        // Has its own ArcaneGodIceCD key with the same 1200-tick length as the fire variant, so
        // the two cooldowns do not block each other.
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ArcaneGodIceCD");
            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("\u00a7b\u51b0\u971c\u7206\u53d1\u51b7\u5374\u4e2d\uff1a" + remain + "\u79d2"), true);
                return;
            }
            ext.getPersistentData().m_128356_("ArcaneGodIceCD", player.m_9236_().m_46467_());

            Vec3 look = player.m_20154_();
            // Built exactly like the fire variant. Only the tag, the sound pitch and the message
            // differ.
            LargeFireball iceball = new LargeFireball(
                    player.m_9236_(), player, look.f_82479_, look.f_82480_, look.f_82481_, 0);
            iceball.m_6034_(player.m_20185_() + look.f_82479_, player.m_20188_() + look.f_82480_, player.m_20189_() + look.f_82481_);
            // modifyPlayerDamage reads "ArcaneIceball" and replaces the hit with 10% of the
            // target's max health, after applying a slowing effect for 200 ticks.
            iceball.m_20049_("ArcaneIceball");
            player.m_9236_().m_7967_(iceball);

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.m_5661_(Component.m_237113_("\u00a7b\u00a7l\u5965\u672f\u81f3\u5c0a\uff1a\u6781\u5bd2\u51b0\u7403\uff01"), true);
        }
    }



    // --- Active Talent Abilities ---

    private static void handleCurseKingBombs(ServerPlayer player) {
        // The cooldown is read and stamped only inside the PlayerExtension branch. The skulls
        // below are spawned outside it.
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("CurseKingBombCD");
            // CD: 24 seconds (20 ticks * 24 = 480 ticks)
            if (player.m_9236_().m_46467_() - lastTime < 480) {
                // With 80 ticks gone, (480 - 80) / 20 = 20 seconds remain.
                long remain = (480 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§5诅咒爆裂冷却中：" + remain + "秒"), true);
                return;
            }
            ext.getPersistentData().m_128356_("CurseKingBombCD", player.m_9236_().m_46467_());
        }

        // 24 skulls spread evenly around the player, 360 / 24 = 15 degrees apart.
        int count = 24;
        if (player.m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < count; i++) {
                // The skull is created through its entity type, and spawning is skipped when
                // creation returns null.
                WitherSkull skull = EntityType.f_20498_.m_20615_(sl);
                if (skull != null) {
                    // i runs 0..23, so the angles are 0, 15, 30 ... 345 degrees in radians.
                    double angle = 2 * Math.PI * i / count;
                    // Slight upward initial velocity to make them arc
                    Vec3 dir = new Vec3(Math.cos(angle), 0.05, Math.sin(angle)).m_82541_();
                    
                    // Skulls start 1 block out from the player's m_20188_ height along the
                    // normalized direction.
                    Vec3 origin = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
                    Vec3 spawn = origin.m_82549_(dir.m_82490_(1.0));
                    
                    skull.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
                    skull.m_5602_(player);
                    
                    // Tag the skull so it can be recognized later
                    skull.m_20049_("CurseKingBomb");
                    // Store spawn time in a tag
                    skull.m_20049_("CurseKingSpawnTick:" + sl.m_46467_());
                    
                    // All skulls fly at 1.4 with no spread (last argument 0). From the next tick
                    // the public onPlayerTick steers them at a fixed speed of 0.4 toward the
                    // nearest living entity.
                    float speed = 1.4f;
                    skull.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0f);
                    sl.m_7967_(skull);
                }
            }
            // One sound at the player's block position for the whole volley.
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237113_("§5§l诅咒之王：爆裂骷髅头！"), true);
        }
    }

    /**
     * A 100-tick (5 second) cooldown that returns with no message.
     */
    private static void handleKaleidoscopePearl(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("KaleidoscopeCD");
            if (player.m_9236_().m_46467_() - lastTime < 100) return; // 5s CD
            ext.getPersistentData().m_128356_("KaleidoscopeCD", player.m_9236_().m_46467_());

            ThrownEnderpearl pearl = new ThrownEnderpearl(player.m_9236_(), player);
            // The pearl is aimed from the player's m_146909_ and m_146908_ rotation with speed 1.5
            // and spread 1.0.
            pearl.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
            player.m_9236_().m_7967_(pearl);
            
            // Every LivingEntity in the player's box widened by 6 gets the effect for 60 ticks.
            // The test has no exclusion of the player.
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
               if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0)); 
            });
            player.m_5661_(Component.m_237113_("§d§l万花筒：虚幻之珠！"), true);
        }
    }

    /**
     * No cooldown: the limit is the stored soul count, which onPlayerKill raises by one per kill
     * up to 10.
     */
    private static void handleSoulBarrage(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            int souls = ext.getPersistentData().m_128451_("SoulHarvesterCount");
            // A count of 0 or less, including a key never written, stops the ability with a
            // message and uses nothing up.
            if (souls <= 0) {
                player.m_5661_(Component.m_237113_("§c灵魂不足！"), true);
                return;
            }
            
            // Ten damage per soul to each living entity in the box widened by 8. Four souls give
            // 40 per target, and the cap of 10 souls gives at most 100.
            float damage = souls * 10.0f;
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_6469_(player.m_269291_().m_269425_(), damage);
                }
            });
            
            // Reset souls and update stats after use
            ext.getPersistentData().m_128405_("SoulHarvesterCount", 0);
            // The count is zeroed first, so the attribute refresh sees the spent state.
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
                // The remaining seconds are floored. With 50 ticks gone, (1200 - 50) / 20 = 57.
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§c召唤冷却中：" + remain + "秒"), true);
                return;
            }
            // The cooldown is stamped before the health cost and the summons, so the cost is paid
            // only once per cooldown.
            ext.getPersistentData().m_128356_("LichKingSummonCD", player.m_9236_().m_46467_());

            // Cost: 10% of max health
            float cost = player.m_21233_() * 0.1f;
            // The caster damages itself through m_6469_. This self-hit can be changed by any
            // damage hooks that run for the player.
            player.m_6469_(player.m_269291_().m_269425_(), cost);
            
            // Summon wither skeletons up to the configured limit
            for (int i = 0; i < ModConfig.TALENT_SUMMON_LIMIT; i++) {
                WitherSkeleton skel = EntityType.f_20497_.m_20615_(player.m_9236_());
                if (skel != null) {
                    // Each skeleton lands within 2.5 blocks of the player on x and z, at the
                    // player's y. This loop spawns TALENT_SUMMON_LIMIT new ones whatever number
                    // the player already owns.
                    skel.m_6034_(player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 5, player.m_20186_(), player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 5);
                    
                    if (skel instanceof EntityExtension summonExt) {
                        summonExt.getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                        // SummonTime and SummonDuration drive the expiry in the public
                        // onPlayerTick: removal happens on the first once-a-second check where
                        // more than 1200 ticks have passed since SummonTime.
                        summonExt.getPersistentData().m_128356_("SummonTime", player.m_9236_().m_46467_());
                        summonExt.getPersistentData().m_128405_("SummonDuration", 1200); // 1 min duration
                    }
                    
                    skel.m_6593_(Component.m_237113_("§8§l巫妖王仆从 §8(召唤物)"));
                    // The glowing tag makes the summon visible through walls; expiry relies on
                    // the stored duration.
                    skel.m_146915_(true);
                    player.m_9236_().m_7967_(skel);
                }
            }
            player.m_5661_(Component.m_237113_("§8§l亡灵大军，听我号令！"), true);
        }
    }

    /**
     * Unlike the other summons, this one has no cooldown: the only limit is the number of owned
     * entities already nearby.
     */
    private static void handleLegionGodSummon(ServerPlayer player) {
        // Limit check: Count entities with OwnerUUID == player UUID
        int currentSummons = player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(64.0), 
            e -> e instanceof EntityExtension ext && ext.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString())).size();
            
        // With a limit of 5 and 3 owned entities nearby, 2 skeletons are spawned. At 5 or more the
        // message is shown and nothing spawns.
        int toSummon = ModConfig.TALENT_SUMMON_LIMIT - currentSummons;
        if (toSummon <= 0) {
            player.m_5661_(Component.m_237113_("§c军团已满员！"), true);
            return;
        }

        for (int i = 0; i < toSummon; i++) {
            Skeleton skeleton = EntityType.f_20524_.m_20615_(player.m_9236_());
            if (skeleton != null) {
                skeleton.m_6034_(player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 3, player.m_20186_(), player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 3);
                if (skeleton instanceof EntityExtension ext) {
                    // Only OwnerUUID is written, with no SummonTime or SummonDuration. Duration
                    // then reads as 0, which the tick upkeep treats as no expiry, and the death
                    // listener in init makes these skeletons explode.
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
         if (player instanceof PlayerExtension ext) {
            // Like the curse bombs, the cooldown is stamped inside the PlayerExtension branch
            // while the area effect and the warden spawn outside it.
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
            if (e instanceof LivingEntity le && le != player) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 255, false, false));
            }
        });

        Warden warden = EntityType.f_217015_.m_20615_(player.m_9236_());
        if (warden != null) {
            int px = player.m_20183_().m_123341_();
            int pz = player.m_20183_().m_123343_();

            // The warden is placed one block above the MOTION_BLOCKING height of the player's
            // column, centred in the block by the +0.5. The player's own y is not used.
            int topY = player.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
            warden.m_6034_(px + 0.5, topY + 1, pz + 0.5);
            
            if (warden instanceof EntityExtension ext) {
                ext.getPersistentData().m_128359_("OwnerUUID", player.m_20148_().toString());
                ext.getPersistentData().m_128356_("SummonTime", player.m_9236_().m_46467_());
                // 600 ticks, so the tick upkeep removes it on the first once-a-second check after
                // 30 seconds have passed.
                ext.getPersistentData().m_128405_("SummonDuration", 600); // 30s duration
            }
            
            warden.m_6593_(Component.m_237113_("§3§l远古守卫 §8(召唤物)"));
            warden.m_20340_(true);
            warden.m_146915_(true);
            warden.m_21530_();
            
            // Two brain memories are erased and f_217770_ is set for 600000 ticks before spawning.
            // The tick upkeep renews f_217770_ for 1200 ticks each second while the warden is
            // owned.
            warden.m_6274_().m_21936_(MemoryModuleType.f_217786_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_26334_);
            warden.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 600000L);
            
            // Skip Darkness (emergence effect)
            warden.m_20049_("SummonedWardenNoDarkness"); 

            player.m_9236_().m_7967_(warden);
            player.m_5661_(Component.m_237113_("§3§l古神之影降临..."), true);
        }
    }

    private static void handleTimeStop(ServerPlayer player) {
        // Freeze nearby entities with heavy slowness
        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(10.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 9));
            }
        });
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_5661_(Component.m_237113_("§b§l时空静止！"), true);
    }

    private static void handleDeathGodExecute(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // A 500-tick cooldown, stamped inside the PlayerExtension branch before the area
            // damage runs.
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
                // The damage is based on each target's own max health. A 40-health mob takes 6 and
                // a 20-health mob takes 3.
                float damage = le.m_21233_() * 0.15f;
                le.m_6469_(player.m_269291_().m_269425_(), damage);
            }
        });
        
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_5661_(Component.m_237113_("§8§l死神降临：剥夺生命！"), true);
    }

    /**
     * No cooldown and no cost: each call deals the damage and heals the caster by 4.
     */
    private static void handleHolyNova(ServerPlayer player) {
        // Healing and damage effect
        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                // Entities of MobType.f_21641_ take 20 and any other living entity takes 5, all
                // with the same source from the player.
                if (le.m_6336_() == MobType.f_21641_) {
                    le.m_6469_(player.m_269291_().m_269425_(), 20.0f);
                } else {
                    le.m_6469_(player.m_269291_().m_269425_(), 5.0f);
                }
            }
        });
        player.m_5634_(4.0f);
        
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 50, 2.0, 1.0, 2.0, 0.1);
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 2.0f);
        player.m_5661_(Component.m_237113_("§e§l神圣新星！"), true);
    }
    
    /**
     * Called from onPlayerAttack when an arrow from a LEGEND_VOID_PIERCER holder hits. It pulls
     * and damages the living entities around the struck target.
     */
    private static void handleVoidPiercerBlackHole(LivingEntity target, ServerPlayer attacker) {
        Level level = target.m_9236_();
        Vec3 center = target.m_20182_();
        
        level.m_45933_(target, target.m_20191_().m_82400_(3.0)).forEach(e -> {
            if (e instanceof LivingEntity le) {
                // Each entity within the box widened by 3 gets 0.5 of velocity added toward the
                // target's position.
                Vec3 pull = center.m_82546_(le.m_20182_()).m_82541_().m_82490_(0.5);
                le.m_20256_(le.m_20184_().m_82549_(pull));
                // 2% of each entity's own max health, so a 40-health mob loses 0.8 per arrow hit.
                le.m_6469_(attacker.m_269291_().m_269425_(), le.m_21233_() * 0.02f);
            }
        });
        
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 30, 0.5, 0.5, 0.5, 0.05);
        }
    }

    private static void handleSpaceMasterTrap(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // The game time is read once and used for both the check and the stamp.
            long now = player.m_9236_().m_46467_();
            long lastTime = ext.getPersistentData().m_128454_("SpaceMasterTrapCD");
            // 25s cooldown (500 ticks)
            if (now - lastTime < 500) {
                // With 120 ticks gone, (500 - 120) / 20 = 19 seconds remain.
                long remain = (500 - (now - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§d空间囚笼冷却中: " + remain + "s"), true);
                return;
            }
            ext.getPersistentData().m_128356_("SpaceMasterTrapCD", now);
            
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 9));
                    // Amplifier 200 for 60 ticks on the second effect, alongside amplifier 9 on
                    // the first.
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 200));
                    // The "SpaceMasterTrapped" tag keeps working after the effects end. Once a
                    // second the private onPlayerTick deals 5% of max health to tagged entities in
                    // its 12-block scan, and drops the tag once the entity is more than 8 blocks
                    // away (squared distance over 64).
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
                // With 60 ticks gone, (300 - 60) / 20 = 12 seconds remain.
                long remain = (300 - (now - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§6大地震击冷却中: " + remain + "s"), true);
                return;
            }
            ext.getPersistentData().m_128356_("EarthMasterKnockbackCD", now);

            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(5.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    // The knockback gets the player-minus-entity x and z, the same argument form
                    // the Yuban9 charge uses. Then 0.8 is added upward and 5 damage is dealt.
                    le.m_147240_(1.5, (player.m_20185_() - le.m_20185_()), (player.m_20189_() - le.m_20189_()));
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
            // A 2% roll per broken block. One of the four items in the array is picked with equal
            // chance.
            if (RANDOM.nextFloat() < 0.02f) {
                Item[] rares = {Items.f_42415_, Items.f_42616_, Items.f_42417_, Items.f_42416_};
                // The item spawns at the block's integer corner coordinates, not the block centre.
                player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), new ItemStack(rares[RANDOM.nextInt(rares.length)])));
            }
        }
        
        // 2. Mine Bonus
        if (TalentData.hasTalent(player, TalentType.LEGEND_MINE_GOD)) {
             // The block must carry one of the two tags. The first tag decides which of the two
             // items drops, so a block with both tags gives the first item.
             if (state.m_204336_(BlockTags.f_13043_) || state.m_204336_(BlockTags.f_144258_)) { // Ore check
                 if (RANDOM.nextFloat() < 0.2f) {
                     Item item = state.m_204336_(BlockTags.f_13043_) ? Items.f_42417_ : Items.f_42416_;
                     player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), new ItemStack(item)));
                 }
             }
        }
        
        // 3. Philosopher King
        if (TalentData.hasTalent(player, TalentType.LEGEND_PHILOSOPHER_KING)) {
            // A 1% roll for either of the two listed blocks.
            if (state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152550_)) {
                if (RANDOM.nextFloat() < 0.01f) {
                    player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), new ItemStack(Items.f_42587_)));
                }
            }
        }

        // 4. World Explorer
        if (TalentData.hasTalent(player, TalentType.LEGEND_WORLD_EXPLORER)) {
             if (player instanceof PlayerExtension ext) {
                 CompoundTag tag = ext.getPersistentData();
                 // The shift by 4 turns block coordinates into chunk coordinates and rounds down
                 // for negative values. Block x 35, z -20 gives the key "Chunk_2_-2".
                 String chunkKey = "Chunk_" + (pos.m_123341_() >> 4) + "_" + (pos.m_123343_() >> 4);
                 // Each chunk is stored as its own boolean key in the player's data, so the
                 // compound grows by one entry for each new chunk where a block is broken.
                 if (!tag.m_128471_(chunkKey)) {
                     tag.m_128379_(chunkKey, true);
                     tag.m_128405_("ExploredChunks", tag.m_128451_("ExploredChunks") + 1);
                     // The message shows when the count reaches a multiple of 100: at 100, 200 and
                     // so on, not at 101.
                     if (tag.m_128451_("ExploredChunks") % 100 == 0) {
                         player.m_5661_(Component.m_237113_("§a探索新区域：属性提升！"), true);
                     }
                 }
             }
        }
    }



    /**
     * Public per-tick routine for a ServerPlayer. The private overload taking Player at the end of
     * the class is the one init registers, so this one runs only when something calls it directly.
     */
    public static void onPlayerTick(ServerPlayer player) {
        // 统一维护“近期最大速度”
        double vx = player.m_20184_().f_82479_;
        double vz = player.m_20184_().f_82481_;
        // Only horizontal speed counts: x 0.3 and z 0.4 give 0.5, whatever the vertical motion.
        double horizontalSpeed = Math.sqrt(vx * vx + vz * vz);
        if (player instanceof com.example.template.extension.PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            // 指数衰减平滑
            double prev = data.m_128459_("Yuban9RecentSpeedMax");
            // A decaying peak: the stored value is the larger of 90% of the old value and the
            // current speed. From a peak of 0.5 with the player standing still it reads 0.45, then
            // 0.405, and drops below half after 7 ticks.
            double recent = Math.max(prev * 0.9, horizontalSpeed);
            data.m_128347_("Yuban9RecentSpeedMax", recent);
        }
        // The same key is updated through the EntityExtension view as well. Both views are written
        // independently in the same tick.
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
            // The charge needs the PlayerExtension data and is skipped for players that fail the
            // m_5833_ check.
            if (data != null && !player.m_5833_()) {
                long now = player.m_9236_().m_46467_();

                // 计算速度：取当前水平速度与移速属性中的较大值
                double currentSpeed = Math.sqrt(player.m_20184_().f_82479_ * player.m_20184_().f_82479_
                        + player.m_20184_().f_82481_ * player.m_20184_().f_82481_);
                double attrSpeed = 0.0;
                AttributeInstance moveAttr = player.m_21051_(Attributes.f_22279_);
                if (moveAttr != null) attrSpeed = moveAttr.m_22135_();
                // The larger of the actual horizontal speed and the movement attribute's value.
                // The attribute alone can therefore carry the speed formula while the player
                // barely moves.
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
                        // While mounted, the target is dropped if it is the player's vehicle or is
                        // riding with the player, so the charge does not hit the mount or a
                        // passenger.
                        target = null;
                    }

                    if (target != null) {
                        // 生命百分比伤害（冷却）
                        long lastHp = data.m_128454_("Yuban9LastHpDamage");
                        // Records whether the percentage hit was accepted, which decides below
                        // whether the hurt cooldown is cleared before the speed hit.
                        boolean hpLanded = false;
                        // The two hits have separate cooldowns. Either one can land on a tick when
                        // the other is still cooling down.
                        if (now - lastHp >= ModConfig.YUBAN9_HP_CD_TICKS) {
                            float hpDmg = target.m_21233_() * ModConfig.YUBAN9_HP_PERCENT;
                            if (hpDmg > 0) {
                                hpLanded = target.m_6469_(player.m_269291_().m_269333_(player), hpDmg);
                                // The time is stamped whenever hpDmg is positive, even if m_6469_
                                // rejected the hit, so a rejected hit still starts the cooldown.
                                data.m_128356_("Yuban9LastHpDamage", now);
                            }
                        }

                        // 速度造成的高伤（冷却）
                        long lastVel = data.m_128454_("Yuban9LastVelDamage");
                        if (now - lastVel >= ModConfig.YUBAN9_VEL_CD_TICKS) {
                            // An effectiveSpeed of 0.13 gives over = 0.3, floor(0.3 / 0.02) = 15
                            // and dmg = 16. That times (1 + 3 * 0.09) = 20.32, before the config
                            // factor and cap. At 0.1 or below, over is 0 and the base is 1.
                            double base = 0.1;
                            // over = (当前速度-0.1)/0.1
                            double over = Math.max(0.0, (effectiveSpeed - base) / base); // >=0
                            // 伤害系数：基础1 + floor(over/0.02)，再乘以 (1 + 3*over^2)
                            float dmg = 1.0f + (float)Math.floor(over / 0.02);
                            dmg *= (1.0f + (float)(over * over * 3.0));
                            // 应用全局可配置的伤害系数
                            dmg *= ModConfig.YUBAN9_VEL_DAMAGE_FACTOR;
                            // 应用上限
                            dmg = Math.min(dmg, ModConfig.YUBAN9_VEL_MAX_DAMAGE);
                            // A percentage hit that just landed started the target's hurt
                            // cooldown; it is cleared so the speed hit lands in full.
                            if (hpLanded) target.f_19802_ = 0;
                            // A cap or factor of 0 skips the hit, but the knockback below still
                            // applies.
                            if (dmg > 0.0f) {
                                target.m_6469_(player.m_269291_().m_269333_(player), dmg);
                            }
                            // 额外击退：基础 0.4，随速度增长，上限 3.5；疾跑再加成
                            double extraKb = Math.max(0.4, Math.min(3.5, 0.4 + over * 2.2));
                            // The m_20142_ test already held to enter this branch, so the 1.25
                            // factor always applies here. That gives 1.06 * 1.25 = 1.325.
                            if (player.m_20142_()) extraKb *= 1.25; // 疾跑小幅增强
                            // 击退方向：目标相对玩家的反向（玩家朝目标推），并加入少许上向分量（更有抛感）
                            Vec3 dir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                            // dir points from the player to the target, and its negation is
                            // passed, matching the form used for the Earth Master knockback.
                            target.m_147240_((float) extraKb, -dir.f_82479_, -dir.f_82481_);
                            // 上向分量：与 over 成比例，越快越高
                            Vec3 motion = target.m_20184_();
                            // Over 0.3 adds 0.10 + 0.045 = 0.145 upward on top of the knockback.
                            motion = motion.m_82520_(0.0, 0.10 + over * 0.15, 0.0);
                            target.m_20256_(motion);
                            // 同步速度到客户端
                            target.f_19864_ = true;
                            // Stamped even when dmg was 0, so a capped-out hit still starts the
                            // cooldown.
                            data.m_128356_("Yuban9LastVelDamage", now);
                        }
                    }
                }
            }
        }

        // 兽魂：力量、速度、抗性
        if (TalentData.hasTalent(player, TalentType.LEGEND_BEAST_SOUL)) {
            // Three effects lasting 40 ticks are reapplied each tick, so they never run out while
            // the talent is held.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 1, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, false));
        }

        // 榆伴21：一段时间未命中后重置攻速加成
        if (player instanceof com.example.template.extension.PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            // The bonus is raised per hit by modifyPlayerDamage. This block only clears it.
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
            // Each LivingEntity in a box widened by 8 gets the effect at amplifier 2 for 40 ticks
            // each tick.
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0))
                .forEach(e -> {
                    if (e instanceof LivingEntity le) {
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                        if (le.m_20184_().f_82480_ > 0) {
                            // Upward motion is flipped and halved while x and z stay the same. A
                            // vertical speed of 0.4 becomes -0.2, and downward motion is left
                            // alone.
                            le.m_20256_(le.m_20184_().m_82542_(1.0, -0.5, 1.0));
                        }
                    }
                });
        }

        // 诅咒王炸弹：追踪附近最近目标，并在约24秒后移除
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            // Each player scans a box widened by 32 for skulls tagged "CurseKingBomb", whoever
            // fired them. Skulls near several players are steered once per nearby player each
            // tick.
            serverLevel.m_142425_(net.minecraft.world.entity.EntityType.f_20498_, player.m_20191_().m_82400_(32.0), e -> e.m_19880_().contains("CurseKingBomb"))
                .forEach(skull -> {
                    // 查找最近目标
                    LivingEntity target = serverLevel.m_6443_(LivingEntity.class, skull.m_20191_().m_82400_(16.0), le ->
                        le != player && le.m_6084_()
                    ).stream().min(java.util.Comparator.comparingDouble(a -> a.m_20280_(skull))).orElse(null);
                    // The nearest living entity within 16 of the skull, other than this player,
                    // becomes the target. Without one the skull keeps its current velocity.
                    if (target != null) {
                        // The skull aims at the target's mid-height and is moved at a fixed speed
                        // of 0.4, which replaces the 1.4 launch speed from the first steered tick.
                        Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(skull.m_20182_()).m_82541_();
                        skull.m_20256_(dir.m_82490_(0.4));
                    }
                    // 检测自毁计时
                    long spawnTick = skull.m_19880_().stream()
                        .filter(t -> t.startsWith("CurseKingSpawnTick:"))
                        .findFirst()
                        .map(t -> {
                            // The spawn tick is parsed from the tag suffix, and a malformed suffix
                            // gives -1.
                            try { return Long.parseLong(t.substring("CurseKingSpawnTick:".length())); }
                            catch (Exception ex) { return -1L; }
                        })
                        .orElse(-1L);
                    // Only a positive spawn tick can expire, so a skull without a readable tag is
                    // left to fly. A skull fired at tick 1000 is removed on a scanned tick at 1480
                    // or later.
                    if (spawnTick > 0 && serverLevel.m_46467_() - spawnTick >= 480) { // 约24秒
                        skull.m_146870_();
                    }
                });
        }

        // 灵体：最大生命锁定为1、护甲与韧性清零，并在长时间未击杀后消散
        if (com.example.template.talent.TalentEventHandler.hasYuban11InLuckSlot(player)) {
            // Fixed UUIDs name this rune's modifiers. Removing by UUID before adding again keeps
            // at most one of each on the attribute.
            final java.util.UUID MAXHP_UUID = java.util.UUID.fromString("7c1d1d0a-6e7a-44db-8fce-1b4abf8f0101");
            final java.util.UUID ARMOR_UUID = java.util.UUID.fromString("a6f5d0b2-3b9c-4e5c-9f1e-2d2d2f8f0202");
            final java.util.UUID TOUGH_UUID = java.util.UUID.fromString("b9c8a7d6-5e4f-4c3b-8a2e-3c3c3f8f0303");

            var hp = player.m_21051_(Attributes.f_22276_);
            var armor = player.m_21051_(Attributes.f_22284_);
            var tough = player.m_21051_(Attributes.f_22285_);
            if (hp != null) {
                // 先移除本饰品的旧修饰，避免重复叠加
                hp.m_22120_(MAXHP_UUID);
                // The old modifier is removed first, so the value read next excludes this rune's
                // own earlier change.
                hp.m_22115_();
                // 强行锁定：将最大生命设为 1（delta = 1 - 当前最大生命）
                double delta = 1.0 - hp.m_22135_();
                AttributeModifier hpMod = new AttributeModifier(MAXHP_UUID, "puyu_yuban11_hp", delta, AttributeModifier.Operation.ADDITION);
                hp.m_22118_(hpMod);
                // Health is lowered to match the new max of 1. Health at or below 1 is left as it
                // is.
                if (player.m_21223_() > 1.0f) player.m_21153_(1.0f);
            }
            if (armor != null) {
                armor.m_22120_(ARMOR_UUID);
                // MULTIPLY_TOTAL with -1.0 multiplies the final value by 0, so armor ends at 0
                // whatever else adds to it.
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
                // A last-kill time of 0 (none stamped yet, or cleared by the revive) runs no countdown.
                if (last > 0) {
                    // 倒计时提示（每秒一次），超时后触发一次清零
                    long elapsed = now - last;
                    // Counting starts from the last kill stamped by onPlayerKill. With a limit of
                    // 1200 ticks and 200 ticks gone, the message shows (1200 - 200) / 20 = 50
                    // seconds.
                    if (elapsed >= ModConfig.YUBAN11_DISSIPATE_TICKS) {
                        // The flag makes the health drop happen once. Further ticks past the limit
                        // do nothing until clearPersistentTalentData removes the flag.
                        if (!data.m_128471_("Yuban11DissipateTriggered")) {
                            data.m_128379_("Yuban11DissipateTriggered", true);
                            data.m_128356_("Yuban11DissipateTime", now);
                            player.m_21153_(0.0f);
                        }
                    } else {
                        // The countdown shows only on exact multiples of 20 ticks after the kill,
                        // so it updates once a second.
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
            // MULTIPLY_TOTAL with 0.10 multiplies the final armor by 1.1. It is removed and added
            // again each tick while the rune sits in slots 7–8.
            final java.util.UUID ARMOR14_UUID = java.util.UUID.fromString("0e4f0c1b-9f2a-4b0c-a2c1-7c2f6a8b1414");
            var armor14 = player.m_21051_(Attributes.f_22284_);
            if (armor14 != null) {
                armor14.m_22120_(ARMOR14_UUID);
                AttributeModifier armorMod14 = new AttributeModifier(ARMOR14_UUID, "puyu_yuban14_armor_bonus", 0.10, AttributeModifier.Operation.MULTIPLY_TOTAL);
                armor14.m_22118_(armorMod14);
            }
        }

        // 榆伴13：持续维持效果，剩余时间不足时续期
        if (com.example.template.talent.TalentEventHandler.hasYuban13InWisdomSlots(player)) {
                // The effect is refreshed to 400 ticks only when missing or under 220 ticks left,
                // so it stays between 220 and 400 rather than being replaced each tick.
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
                float maxHp20 = player.m_21233_();
                // Below half health and at least 1200 ticks since the last burst, the player heals
                // 25% of max health with a floor of 1. A 20-health player at 9 heals 5.
                if (player.m_21223_() < maxHp20 * 0.5f && (now20 - last20) >= 1200L) {
                    player.m_5634_(Math.max(1.0f, maxHp20 * 0.25f));
                    data20.m_128356_("Yuban20LastBurstHeal", now20);
                }
            }
            // 每100 tick回复1点生命与1点饥饿值
            if (player.m_9236_().m_46467_() % 100L == 0L) {
                float maxHp = player.m_21233_();
                if (player.m_21223_() < maxHp) player.m_5634_(1.0f);
                int food = player.m_36324_().m_38702_();
                player.m_36324_().m_38705_(Math.min(20, food + 1));
            }
        }

        // 榆伴8：着火时每秒按比例回血
        if (com.example.template.talent.TalentEventHandler.hasYuban8InWisdomSlots(player)) {
            // Once a second while m_6060_ holds, the heal is YUBAN8_HEAL_PERCENT of max health
            // with a floor of 1.
            if (player.m_6060_() && player.m_9236_().m_46467_() % 20L == 0L) {
                player.m_5634_(Math.max(1.0f, player.m_21233_() * ModConfig.YUBAN8_HEAL_PERCENT));
            }
        }

        // 榆伴19：持续维持效果；按符文面板剩余点数给予跳跃提升
        if (com.example.template.talent.TalentEventHandler.hasYuban19InWisdomSlots(player)) {
            // The same 220/400-tick refresh pattern as rune 13, for a different effect.
            if (!player.m_21023_(MobEffects.f_19609_) ||
                player.m_21124_(MobEffects.f_19609_).m_19557_() < 220) {
                player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19609_, 400, 0, false, false, false
                ));
            }

            // 面板中有榆伴13时点数上限+4
            int limit19 = ModConfig.RUNE_COST_LIMIT;
            boolean hasYuban13 = false;
            if (player instanceof com.example.template.extension.PlayerExtension) {
                CompoundTag data19 = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
                if (data19.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                    CompoundTag panel19 = data19.m_128469_("RunePanel");
                    ListTag list19 = panel19.m_128437_("Items", Tag.TAG_COMPOUND);
                    // Only the first SLOT_COUNT entries are read, so extra list entries count
                    // toward neither the rune 13 check nor the cost sum.
                    for (int i=0;i<Math.min(list19.size(), RunePanelMenu.SLOT_COUNT); i++) {
                        ItemStack st = ItemStack.m_41712_(list19.m_128728_(i));
                        if (!st.m_41619_() && st.m_150930_(ModItems.YUBAN13.get())) { hasYuban13 = true; break; }
                    }
                    if (hasYuban13) limit19 += 4;
                    int sum19 = 0;
                    for (int i=0;i<Math.min(list19.size(), RunePanelMenu.SLOT_COUNT); i++) {
                        ItemStack st = ItemStack.m_41712_(list19.m_128728_(i));
                        // The sum adds ItemTypeUtils.getRuneCost for each non-empty stack in those
                        // entries.
                        if (!st.m_41619_()) sum19 += ItemTypeUtils.getRuneCost(st);
                    }
                    int spare19 = Math.max(0, limit19 - sum19);
                    // This works out to floor(spare / 25). A spare of 60 gives floor(1.2 / 0.5) =
                    // 2 and amplifier 1, and a spare under 25 gives no effect.
                    int jump19 = Math.max(0, (int)Math.floor((spare19 * 0.02) / 0.5));
                    if (jump19 > 0) {
                        player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19603_, 60, jump19 - 1, false, false
                        ));
                    }
                }
            }
        }

        // 榆伴15：在头顶上方生成漩涡，吸引周围生物并对靠近中心者造成伤害
        if (com.example.template.talent.TalentEventHandler.hasYuban15InRockSlots(player)) {
                // Rune 15's vortex cycles through three stored values: Yuban15Active,
                // Yuban15DeactivateAt (0 meaning not yet armed) and Yuban15CooldownUntil.
                if (player instanceof com.example.template.extension.PlayerExtension) {
                    CompoundTag data15 = ((com.example.template.extension.PlayerExtension) player).getPersistentData();
                    long now15 = player.m_9236_().m_46467_();
                    boolean active15 = data15.m_128471_("Yuban15Active");
                    long deactivateAt15 = data15.m_128454_("Yuban15DeactivateAt");
                    long cooldownUntil15 = data15.m_128454_("Yuban15CooldownUntil");

                    // Auto-activate if not active and cooldown has passed
                    if (!active15 && now15 >= cooldownUntil15) {
                        // Only the stored flag changes here while the local active15 stays false,
                        // so the vortex first acts on the next tick.
                        data15.m_128379_("Yuban15Active", true);
                        data15.m_128356_("Yuban15DeactivateAt", 0L);
                    }

                    // The vortex centre is 4 blocks above the player's feet, and only entities in
                    // the player's box widened by 6 are pulled.
                    if (active15) {
                        double bx = player.m_20185_();
                        double by = player.m_20186_() + 4.0;
                        double bz = player.m_20189_();

                        if (player.m_9236_() instanceof ServerLevel srv) {
                            srv.m_8767_(ParticleTypes.f_123762_, bx, by, bz, 10, 0.3, 0.3, 0.3, 0.01);
                        }

                        // Damage lands only on ticks that are multiples of 20, and only on
                        // entities within 1 block of the centre (squared distance at most 1).
                        boolean doDamage15 = (now15 % 20L) == 0L;
                        player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0)).forEach(e -> {
                            if (!(e instanceof LivingEntity le) || le == player) return;
                            // Pull toward the vortex center
                            Vec3 pullDir = new Vec3(bx, by, bz).m_82546_(le.m_20182_()).m_82541_().m_82490_(0.2);
                            // 0.2 of velocity is added toward the centre each tick, adding to the
                            // entity's existing motion.
                            le.m_20256_(le.m_20184_().m_82549_(pullDir));
                            double distSq = le.m_20275_(bx, by, bz);
                            if (distSq <= 1.0 && doDamage15) {
                                // 2% of the entity's own max health, so 0.4 for a 20-health mob.
                                float dmg15 = le.m_21233_() * 0.02f;
                                le.m_6469_(player.m_269291_().m_269425_(), dmg15);
                                // Start 5s self-deactivate timer on first hit
                                if (data15.m_128454_("Yuban15DeactivateAt") == 0L) {
                                    data15.m_128356_("Yuban15DeactivateAt", now15 + 100L); // 5s
                                }
                            }
                        });

                        // Check if hit timer expired
                        deactivateAt15 = data15.m_128454_("Yuban15DeactivateAt");
                        // A first hit at tick 1000 sets the end to 1100. At 1100 the vortex stops
                        // and stays off until tick 1600.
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
            // Once a second, each LivingEntity in a box widened by 10 gets the effect for 40 ticks
            // at amplifier 1.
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
                        // Each LivingEntity within the widened box is set on fire for 2 each tick.
                        le.m_20254_(2);
                        if (player.m_9236_().m_46467_() % 20 == 0) {
                            // The damage is 5% of the player's own max health capped at 20, not
                            // the target's. A 40-health player deals 2 a second, and a player with
                            // 400 or more deals 20.
                            float dmg = Math.min(20.0f, player.m_21233_() * 0.05f);
                            le.m_6469_(player.m_269291_().m_269387_(), dmg);
                        }
                    }
                });
        }

        // 召唤物维护：清除对主人的仇恨、距离过远时传送回主人身边、超时移除
        if (player.m_9236_().m_46467_() % 20 == 0) { // 每秒检查一次
            player.m_9236_().m_6443_(net.minecraft.world.entity.Mob.class, player.m_20191_().m_82400_(64.0), e -> {
                if (e instanceof EntityExtension) {
                    String ownerUUID = ((EntityExtension) e).getPersistentData().m_128461_("OwnerUUID");
                    // Only Mobs whose OwnerUUID equals this player's UUID string pass.
                    return ownerUUID.equals(player.m_20148_().toString());
                }
                return false;
            }).forEach(e -> {
                e.m_146915_(true);
                // Only a summon currently targeting its owner is reset. Its target, navigation,
                // the m_21188_ link and four brain memories are cleared.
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
                    // For an owned warden, f_217770_ is renewed for 1200 ticks and one memory is
                    // erased. Then m_219387_ is called with the player and a value of 1, and a
                    // second memory is erased.
                    warden.m_6274_().m_21882_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_217770_, net.minecraft.util.Unit.INSTANCE, 1200L);
                    warden.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_217786_);
                    warden.m_219387_(player, 1, false);
                    warden.m_6274_().m_21936_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26334_);
                }
                // A summon more than 16 blocks away is moved to within 1 block of the player on x
                // and z at the player's y.
                if (e.m_20270_(player) > 16.0) {
                    e.m_6021_(player.m_20185_() + (RANDOM.nextDouble() - 0.5) * 2.0, player.m_20186_(), player.m_20189_() + (RANDOM.nextDouble() - 0.5) * 2.0);
                    e.m_9236_().m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 1.0f);
                }
                if (e instanceof EntityExtension) {
                    long summonTime = ((EntityExtension) e).getPersistentData().m_128454_("SummonTime");
                    int duration = ((EntityExtension) e).getPersistentData().m_128451_("SummonDuration");
                    // A duration of 0, as for legion skeletons and kill-spawned zombies, never
                    // expires. A wither skeleton summoned at tick 5000 with 1200 is removed at the
                    // first check after tick 6200.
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
            // Decay starts only after 600 ticks without a gain, and then runs on ticks that are
            // multiples of 20.
            if (currentTime - lastTime > 600) {
                float current = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128457_("ScarletDevilHP");
                if (current > 0 && currentTime % 20 == 0) {
                    // Above 10 the bonus loses 10% a second, so 30 drops to 27 and then 24.3. Once
                    // the 10% step falls under 1, meaning a bonus below 10, the whole remainder is
                    // removed at once.
                    float decay = current * 0.1f; if (decay < 1.0f) decay = current;
                    ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128350_("ScarletDevilHP", current - decay);
                    TalentAttributeHandler.updateAttributes(player);
                }
            }
        }

        // 终极忍者：跳跃提升
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_NINJA)) {
            // The effect lasts 40 ticks and is reapplied each tick.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 1, false, false));
        }
        // A second LEGEND_STORM_LORD block that runs every tick. Over a box widened by 6 it
        // applies the same effect with both boolean flags false, on top of the once-a-second block
        // above.
        if (TalentData.hasTalent(player, TalentType.LEGEND_STORM_LORD)) {
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(6.0))
                .forEach(e -> { if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false)); });
        }

        // 万华镜：对周围实体施加效果
        if (TalentData.hasTalent(player, TalentType.LEGEND_KALEIDOSCOPE)) {
            // Each LivingEntity in a box widened by 5 gets the effect at amplifier 1 for 40 ticks
            // each tick.
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(5.0))
                .forEach(e -> { if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false)); });
        }

        // 战神：超时后加成逐渐衰减
        if (TalentData.hasTalent(player, TalentType.LEGEND_BATTLE_GOD) && player instanceof com.example.template.extension.PlayerExtension) {
            // Reads BattleGodBonus and BattleGodTime. These keys differ from the
            // BattleGodStackBonus and BattleGodLastHitTime that onPlayerHurtPost writes.
            long lastTime = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128454_("BattleGodTime");
            float current = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128457_("BattleGodBonus");
            // After 100 idle ticks, 0.05 is taken off once a second and the result is held at 0 or
            // above. A bonus of 0.12 goes to 0.07, then 0.02, then 0.
            if (current > 0 && player.m_9236_().m_46467_() - lastTime > 100 && player.m_9236_().m_46467_() % 20 == 0) {
                ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128350_("BattleGodBonus", Math.max(0f, current - 0.05f));
                TalentAttributeHandler.updateAttributes(player);
            }
        }

        // 榆伴5：按层数维持效果，超时、生命过低或卸下时清空
        if (player instanceof com.example.template.extension.PlayerExtension) {
            // Rune 5 keeps a strength level earned in onPlayerKill. Removing the rune clears it in
            // the else branch below.
            if (com.example.template.talent.TalentEventHandler.hasYuban5InStrongSlots(player)) {
                long now = player.m_9236_().m_46467_();
                long last = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128454_("Yuban5LastKill");
                int level = ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128451_("Yuban5Level");
                // Nothing is applied at level 0, so no effect is added while no stacks are held.
                if (level > 0) {
                    // drop stack if >400 ticks since last kill
                    if (now - last > 400) {
                        ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", 0);
                        ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5KillCounter", 0);
                        // Stacks and the partial kill counter are both cleared when more than 400
                        // ticks pass after the last kill, and the effect is removed.
                        player.m_21195_(MobEffects.f_19600_);
                    } else {
                        // dynamic cap by current HP (ignore absorption)
                        float curHp = player.m_21223_();
                        float maxHp = player.m_21233_();
                        float ratio = curHp / maxHp;
                        // The cap is the floored health percentage. At 14 of 20 health the cap is
                        // 70, and below 1% it is 0.
                        int maxStacks = Math.max(0, (int)Math.floor(ratio * 100.0));
                        // A cap of 0 wipes the stacks completely instead of clamping them.
                        if (maxStacks == 0) {
                            ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", 0);
                            ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5KillCounter", 0);
                            player.m_21195_(MobEffects.f_19600_);
                        } else {
                            // clamp stored level to max allowed at current HP
                            if (level > maxStacks) { level = maxStacks; ((com.example.template.extension.PlayerExtension) player).getPersistentData().m_128405_("Yuban5Level", level); }
                            // Level 3 gives amplifier 2. The effect lasts 60 ticks and is
                            // reapplied each tick.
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
            // Each tick removes every active effect, refills air to its maximum, and sets food and
            // saturation to 0.
            if (!player.m_21220_().isEmpty()) player.m_21219_();
            int maxAir = player.m_6062_();
            if (player.m_20146_() < maxAir) player.m_20301_(maxAir);
            net.minecraft.world.food.FoodData food = player.m_36324_();
            if (food.m_38702_() != 0) food.m_38705_(0);
            // Keep saturation drained
            food.m_38717_(0.0f);
                // Every 40 ticks the player heals 1% of max health with a floor of 1. A 30-health
                // player gets 0.3 raised to 1.
                if (player.m_9236_().m_46467_() % 40 == 0) {
                    float maxHp = player.m_21233_();
                    float add = Math.max(1.0f, maxHp * 0.01f);
                    if (player.m_21223_() < maxHp) {
                        if (player instanceof com.example.template.extension.PlayerExtension) {
                            // Yuban6SelfHeal is true only for the duration of the m_5634_ call and
                            // is reset in the finally. Code that reads the flag during that heal
                            // can tell it apart from other heals.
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

        // 榆伴8：未着火而处于岩浆中时每秒回复1%生命（至少1点）
        if (com.example.template.talent.TalentEventHandler.hasYuban8InWisdomSlots(player)) {
            // This heal needs m_6060_ to be false and either m_20094_ above 0 or m_20077_ true, so
            // it never stacks with the burning heal above on the same tick.
            if (player.m_9236_().m_46467_() % 20 == 0) {
                // This heal counts remaining fire ticks or standing in lava while not burning (a
                // burning player is healed by the earlier Yuban8 block alone), at 1% of max or at
                // least 1 point per second.
                if (!player.m_6060_() && (player.m_20094_() > 0 || player.m_20077_())) {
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
            // Every 40 ticks this counts the player's effects whose category is HARMFUL and heals
            // 1 per effect. Three such effects heal 3, and none heals nothing.
            if (player.m_9236_().m_46467_() % 40 == 0) {
                int debuffCount7 = 0;
                for (MobEffectInstance eff : player.m_21220_()) {
                    if (eff.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                        debuffCount7++;
                    }
                }
                if (debuffCount7 > 0 && player.m_21223_() < player.m_21233_()) {
                    float heal7 = debuffCount7 * 1.0f; // 每个负面效果1点
                    if (player instanceof com.example.template.extension.PlayerExtension) {
                        // The same Yuban6SelfHeal flag wraps this heal, so anything reading it
                        // treats rune 7's heal like rune 6's.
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
                // Refreshed to 60 ticks only when missing or under 30 ticks left, so it stays
                // between 30 and 60.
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
        // The mount last given the bonus is handled here until it is stripped, so a mount the
        // player has left (or switched from) loses the bonus too.
        CompoundTag data4 = player instanceof PlayerExtension ext4 ? ext4.getPersistentData() : new CompoundTag();
        // Without PlayerExtension data4 is a fresh tag that is thrown away, so nothing is
        // remembered between ticks. The remembered mount UUID takes priority over the current
        // vehicle, so the bonus can be stripped from a mount the player has left.
        Entity bonusMount = data4.m_128403_("Yuban4Mount") ? player.m_284548_().m_8791_(data4.m_128342_("Yuban4Mount")) : null;
        Entity mountEntity = bonusMount != null ? bonusMount : player.m_20202_();
        if (com.example.template.talent.TalentEventHandler.hasYuban4InAgileSlots(player)) {
                if (mountEntity instanceof LivingEntity mount) {
                    // The mount bonuses hold only while the rider rides it and is above half
                    // health. Dropping to half or below removes them on the next tick.
                    if (mount == player.m_20202_() && player.m_21223_() > player.m_21233_() * 0.5f) {
                    // The current mount's UUID is remembered so the else branches can strip it on
                    // a later tick.
                    data4.m_128362_("Yuban4Mount", mount.m_20148_());
                    var inst = mount.m_21051_(Attributes.f_22279_);
                    if (inst != null) {
                        java.util.UUID id = java.util.UUID.fromString("0b1f1b8d-1f54-4a7f-bc78-3c11a0aa0a40");
                        // The modifier is added only when absent, so one copy stays on while the
                        // rider stays.
                        if (inst.m_22111_(id) == null) {
                            inst.m_22125_(new AttributeModifier(id, "yuban4_mount_speed", ModConfig.YUBAN4_MOUNT_SPEED, AttributeModifier.Operation.MULTIPLY_BASE));
                        }
                    }
                    var hpInst = mount.m_21051_(Attributes.f_22276_);
                    if (hpInst != null) {
                        java.util.UUID hid = java.util.UUID.fromString("6e6a1f5f-68c4-44bb-8d7f-5b9c6d9b0f20");
                        if (hpInst.m_22111_(hid) == null) {
                            // MULTIPLY_BASE with 0.30 adds 30% of the base value. A base of 20
                            // gives a max of 26.
                            hpInst.m_22125_(new AttributeModifier(hid, "yuban4_mount_hp", 0.30, AttributeModifier.Operation.MULTIPLY_BASE));
                            // keep health within new max
                            float newMax = (float) hpInst.m_22135_();
                            // Health is held at or below the new max once the modifier goes on.
                            if (mount.m_21223_() > newMax) mount.m_21153_(newMax);
                        }
                    }
                } else {
                    // Dismounting, switching mounts or dropping to half health lands here. The
                    // stored UUID is removed first, so the next tick falls back to the current
                    // vehicle.
                    data4.m_128473_("Yuban4Mount");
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
                            // After stripping, health above the lowered max is cut down to it. A
                            // mount at 24 health drops from a max of 26 to 20 and is set to 20.
                            if (mount.m_21223_() > after) mount.m_21153_(after);
                            else if (mount.m_21223_() > before) mount.m_21153_(Math.min(mount.m_21223_(), after));
                        }
                    }
                }
            }
            } else {
            // Yuban4 not equipped -> remove mount bonuses if present
            if (mountEntity instanceof LivingEntity mount) {
                // Same strip as above, run when rune 4 is not in slots 2–3.
                data4.m_128473_("Yuban4Mount");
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

    /**
     * Applies talent and rune effects when a player attacks and when a player takes damage.
     */


    public static void onPlayerAttack(ServerPlayer attacker, LivingEntity target, DamageSource source, float amount) {
        // Skip entities owned by the attacker
        if (target instanceof EntityExtension entityExt) {
            // Attacks on the attacker's own summons skip every effect below, which matches the
            // owner immunity in init.
            String ownerUUID = entityExt.getPersistentData().m_128461_("OwnerUUID");
            if (ownerUUID != null && ownerUUID.equals(attacker.m_20148_().toString())) {
                return;
            }
        }

        // Minions are pointed at the target before any proc runs, including the Void God removal.
        notifyMinions(attacker, target);

        // --- Void Piercer: Black Hole ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_VOID_PIERCER)) {
            // The black hole needs both a projectile source and a direct entity that is an
            // AbstractArrow, so tridents and other projectiles do not trigger it.
            boolean isProjectile = source.m_269014_();
            if (isProjectile && source.m_7640_() instanceof net.minecraft.world.entity.projectile.AbstractArrow) {
                handleVoidPiercerBlackHole(target, attacker);
            }
        }

        // --- Thunder Flash: Teleport on Hit ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_THUNDER_FLASH)) {
            // A 5% roll that moves the attacker 1.5 blocks behind the target's facing. The same
            // block appears again near the end of this method with its own roll, so two chances
            // are rolled per hit.
            if (RANDOM.nextFloat() < 0.05f) {
                Vec3 behind = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                attacker.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
                attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                
                // 记录时间并更新攻击力加成
                if (attacker instanceof PlayerExtension attackerExt) {
                    float current = attackerExt.getPersistentData().m_128457_("ThunderFlashAttackBonus");
                    if (current < 1.0f) {
                        // Each proc adds 0.1 up to 1.0. From 0.3 the message shows (int)(0.4 *
                        // 100) = 40 percent. The private onPlayerTick clears the bonus 1200 ticks
                        // after ThunderFlashLastTime.
                        attackerExt.getPersistentData().m_128350_("ThunderFlashAttackBonus", current + 0.1f);
                        attacker.m_5661_(Component.m_237113_("§e§l瞬狱影杀：攻击提升 " + (int)((current + 0.1f) * 100) + "%"), true);
                    }
                    attackerExt.getPersistentData().m_128356_("ThunderFlashLastTime", attacker.m_9236_().m_46467_());
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
                }
            }
        }

        // --- Asura: Stack Damage on Hit ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_ASURA)) {
            if (attacker instanceof PlayerExtension attackerExt) {
                float current = attackerExt.getPersistentData().m_128457_("AsuraStackBonus");
                // 每次命中增加 1% (0.01)
                if (current < 0.5f) { // 上限 50%
                    // Adds 0.01 per hit while below 0.5. The private onPlayerTick zeroes it after
                    // 2400 ticks without an attack.
                    attackerExt.getPersistentData().m_128350_("AsuraStackBonus", current + 0.01f);
                }
                attackerExt.getPersistentData().m_128356_("AsuraLastAttackTime", attacker.m_9236_().m_46467_());
                com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
            }
        }

        // --- Crystal King: Crystal Curse (Weakness Chance) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_CRYSTAL_KING)) {
            if (RANDOM.nextFloat() < 0.05f) {
                // A 5% roll for an effect at amplifier 4 lasting 60 ticks.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4)); // 3s Weakness V
                attacker.m_5661_(Component.m_237113_("§b§l晶化诅咒：防御归零！"), true);
            }
        }

        // --- Justice Blade: Demon Suppress (Weakness) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_JUSTICE_BLADE)) {
            // Weakness I for 8s
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 0));
        }

        // --- Dragon Slayer: Purify (Chance to clear debuffs) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_DRAGON_SLAYER)) {
            // On a 40% roll every non-beneficial effect is removed. toList copies them first, so
            // removals do not change the collection being iterated.
            if (RANDOM.nextFloat() < 0.4f) {
                // 移除所有负面效果
                attacker.m_21220_().stream()
                    .filter(e -> !e.m_19544_().m_19486_()) // 非有益效果即负面效果
                    .toList() 
                    .forEach(e -> attacker.m_21195_(e.m_19544_()));
                attacker.m_5661_(Component.m_237113_("§6§l屠龙者：净化！"), true);
            }
        }

        // --- Dragon Blood: Ignite target for 5s ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_DRAGON_BLOOD)) {
             // Sets the target on fire for 5 on every hit.
             target.m_20254_(5);
        }

        // --- Ancient Caller: Guardian Guardianship (Slow) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_ANCIENT_CALLER)) {
            // Amplifier 9 for 40 ticks on every hit.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 9)); // Slowness X for 2s
        }

        // --- Sea Sovereign: Water Domination (Lifesteal/Burst) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SEA_SOVEREIGN)) {
            if (attacker.m_20069_()) {
                // Heals 10% of the hit's amount, but only while the attacker passes the m_20069_
                // check.
                attacker.m_5634_(amount * 0.1f); // 10% Lifesteal in water
            }
        }

        // --- Vampire: Lifesteal (Ultimate) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_VAMPIRE)) {
            // Heals the hit's amount times LEGEND_VAMPIRE_LIFESTEAL on every hit.
            attacker.m_5634_(amount * ModConfig.LEGEND_VAMPIRE_LIFESTEAL);
        }

        // --- Warlock: Chaos Hex (Ultimate) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_WARLOCK)) {
            // Two independent rolls at the same configured chance, so both the anti-heal and a
            // random curse can land on one hit.
            if (RANDOM.nextFloat() < ModConfig.LEGEND_WARLOCK_DEBUFF_CHANCE) {
                target.m_7292_(new MobEffectInstance(com.example.template.ModEffects.ANTI_HEAL.get(), 60, 0));
            }
             if (RANDOM.nextFloat() < ModConfig.LEGEND_WARLOCK_DEBUFF_CHANCE) {
                 // Random curse: Poison or Wither
                 MobEffect effect = RANDOM.nextBoolean() ? MobEffects.f_19614_ : MobEffects.f_19615_;
                 target.m_7292_(new MobEffectInstance(effect, 160, 1));
             }
        }

        // --- Scarlet Devil: Blood Sucking (Permanent Health) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SCARLET_DEVIL)) {
            // 额外造成最大生命值 10% 的伤害
            float extraDamage = attacker.m_21233_() * 0.1f;
            // An extra hit for 10% of the attacker's own max health, dealt separately from the
            // original hit.
            target.m_6469_(attacker.m_269291_().m_269425_(), extraDamage);
            
            if (attacker instanceof PlayerExtension attackerExt) {
                float currentBonus = attackerExt.getPersistentData().m_128457_("ScarletDevilHP");
                // Taking the stored bonus off the current max gives the base. A max of 30 with a
                // bonus of 10 means a base of 20 and a cap of 40.
                float baseMaxHp = attacker.m_21233_() - currentBonus;
                float maxAllowedBonus = baseMaxHp * 2.0f; // 最多提升 200%
                
                if (currentBonus < maxAllowedBonus) {
                    // 每次伤害提升 10% 的伤害值作为永久生命
                    float newBonus = Math.min(maxAllowedBonus, currentBonus + amount * 0.1f);
                    attackerExt.getPersistentData().m_128350_("ScarletDevilHP", newBonus);
                    attackerExt.getPersistentData().m_128356_("ScarletDevilTime", attacker.m_9236_().m_46467_());
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
                } else {
                    // At the cap only the time is refreshed, which still holds off the decay in
                    // onPlayerTick.
                    attackerExt.getPersistentData().m_128356_("ScarletDevilTime", attacker.m_9236_().m_46467_());
                }
            }
        }

        // --- Dragon God Soul: Dragon Breath (AoE Fire) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_DRAGON_GOD_SOUL)) {
            // 20% of the hit's amount plus fire for 3 to each LivingEntity in the target's box
            // widened by 4.
            float aoeDamage = amount * 0.2f;
            attacker.m_9236_().m_45933_(attacker, target.m_20191_().m_82400_(4.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_20254_(3);
                    le.m_6469_(attacker.m_269291_().m_269387_(), aoeDamage);
                }
            });
        }

        // --- Void God: Law Erasure (2% Instant Kill) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_VOID_GOD)) {
            if (RANDOM.nextFloat() < 0.02f) {
                // The type string from m_6095_().m_20675_() is searched for two substrings. Any
                // type whose string contains either one is spared from the 2% removal.
                if (!target.m_6095_().m_20675_().contains("dragon") && !target.m_6095_().m_20675_().contains("wither")) {
                    target.m_146870_();
                    attacker.m_5661_(Component.m_237113_("§d§l法则抹除！"), true);
                }
            }
        }

        // --- Shadow Walker: Backstab ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SHADOW_WALKER)) {
            // The yaw difference is taken mod 360 and accepted within 45 degrees either way. Yaws
            // of 10 and 350 give 340, which is above 315, so the backstab lands.
            float angle = Math.abs(attacker.m_146908_() - target.m_146908_()) % 360f;
            if (angle < 45f || angle > 315f) {
                target.m_6469_(attacker.m_269291_().m_269425_(), target.m_21233_() * 0.1f);
                attacker.m_5661_(Component.m_237113_("§8§l背刺！"), true);
            }
        }

        // --- Thunder God: Lightning Strike ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_THUNDER_GOD)) {
            // A 5% roll spawns a lightning entity at the target's position.
            if (RANDOM.nextFloat() < 0.05f && attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                net.minecraft.world.entity.Entity lightning = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
                if (lightning != null) { lightning.m_20219_(target.m_20182_()); level.m_7967_(lightning); }
            }
        }

        // --- Nature Spirit: Nature Wrath (Natural Power) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_NATURE_SPIRIT)) {
            if (RANDOM.nextFloat() < 0.25f && attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                // A 25% roll deals an extra hit worth half the original amount, plus particles.
                float lightningDamage = amount * 0.5f;
                target.m_6469_(attacker.m_269291_().m_269548_(), lightningDamage);
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
            }
        }

        // --- Soul Harvester: Soul Harvest ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SOUL_HARVESTER)) {
            // An extra hit worth 20% of the original amount on every hit.
            target.m_6469_(attacker.m_269291_().m_269425_(), amount * 0.2f);
            if (attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 5, 0.2, 0.2, 0.2, 0.05);
            }
        }

        // --- Mountain Giant: Mountain Slam ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_MOUNTAIN_GIANT)) {
            // Each other LivingEntity within 3 blocks of the target takes 30% of the amount.
            attacker.m_9236_().m_45933_(attacker, target.m_20191_().m_82400_(3.0)).forEach(e -> {
                if (e != target && e instanceof LivingEntity le) {
                    le.m_6469_(attacker.m_269291_().m_269036_(attacker, attacker), amount * 0.3f);
                }
            });
        }

        // --- Star Crusher: Star Gravity ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_STAR_CRUSHER)) {
            attacker.m_9236_().m_45933_(target, target.m_20191_().m_82400_(3.0)).forEach(e -> {
                if (e instanceof LivingEntity le && le != attacker) {
                    // Entities near the target are pulled toward it at 0.3, the attacker excluded.
                    // Then the target takes an extra 20%.
                    Vec3 pullDir = target.m_20182_().m_82546_(le.m_20182_()).m_82541_().m_82490_(0.3);
                    le.m_20256_(le.m_20184_().m_82549_(pullDir));
                }
            });
            target.m_6469_(attacker.m_269291_().m_269425_(), amount * 0.2f);
        }

        // --- Plague Doctor: Plague Cloud ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_PLAGUE_DOCTOR)) {
            // The target gets amplifier 1 for 100 ticks, and entities in its box widened by 3 get
            // amplifier 0 for 60 ticks.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
            attacker.m_9236_().m_45933_(target, target.m_20191_().m_82400_(3.0)).forEach(e -> {
                if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
            });
        }

        // --- Mine God: Destruction Demon ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_MINE_GOD)) {
            // A type string containing either substring takes an extra hit equal to the original
            // amount.
            if (target.m_6095_().m_20675_().contains("golem") || target.m_6095_().m_20675_().contains("shulker")) {
                target.m_6469_(attacker.m_269291_().m_269075_(attacker), amount);
            }
        }

        // --- Blood Ancestor: Blood Sacrifice ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_BLOOD_ANCESTOR)) {
            // 30% of the amount is healed. Any part that would pass max health is also added to
            // absorption, capped at half of max health.
            float heal = amount * 0.3f;
            if (attacker.m_21223_() + heal > attacker.m_21233_()) {
                // With max 20, health 18 and a hit of 10, heal = 3 and excess = 1, so absorption
                // becomes the smaller of 10 and its old value plus 1.
                float excess = (attacker.m_21223_() + heal) - attacker.m_21233_();
                attacker.m_7911_(Math.min(attacker.m_21233_() * 0.5f, attacker.m_6103_() + excess));
            }
            attacker.m_5634_(heal);
        }

        // --- Thunder Flash: Thunder Shadow ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_THUNDER_FLASH)) {
            if (RANDOM.nextFloat() < 0.05f) {
                Vec3 behind = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                attacker.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
                attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                
                if (attacker instanceof PlayerExtension attackerExt) {
                    float current = attackerExt.getPersistentData().m_128457_("ThunderFlashAttackBonus");
                    if (current < 1.0f) {
                        attackerExt.getPersistentData().m_128350_("ThunderFlashAttackBonus", current + 0.1f);
                        attacker.m_5661_(Component.m_237113_("§e§l瞬狱影杀：攻击提升 " + (int)((current + 0.1f) * 100) + "%"), true);
                    }
                    attackerExt.getPersistentData().m_128356_("ThunderFlashLastTime", attacker.m_9236_().m_46467_());
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
                }
            }
        }
    }

    /**
     * A fixed-order pipeline. Some steps return 0 and skip everything after, some multiply, and
     * some subtract. Order matters: an immunity placed late never sees a hit that an earlier step
     * already zeroed.
     */
    public static float modifyIncomingDamage(ServerPlayer player, net.minecraft.world.damagesource.DamageSource source, float amount) {
        float damage = amount;

        // --- Yuban Rune 6: Disaster Ward ---
        if (hasYuban6InDisasterSlot(player)) {
            // 免疫三种伤害类型，以及来自药水或药水云的两种伤害
            if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268722_) ||
                source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268612_) ||
                source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268441_) ||
                (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268515_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268530_)) && (source.m_7640_() instanceof net.minecraft.world.entity.projectile.ThrownPotion || source.m_7640_() instanceof AreaEffectCloud)) {
                // Matching types and potion-caused magic are zeroed before any other talent runs.
                return 0;
            }
        }

        // --- Yuban Rune 7: Luck ---
        // Damage from undead attackers is halved
        if (hasYuban7InLuckSlot(player)) {
            // Halved before every later multiplier, so this halving stacks with the reductions
            // below.
            if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_6336_() == net.minecraft.world.entity.MobType.f_21641_) {
                damage *= 0.5f;
            }
        }

        // --- Unyielding Shield: Block Reflection ---
        if (player.m_21254_() && TalentData.hasTalent(player, TalentType.LEGEND_UNYIELDING_SHIELD)) {
            // Reflects 1.5 times the unreduced amount and heals 2% of max health. The hit is fully
            // cancelled, so later talents and revives do not run. A thorns hit is not reflected
            // again, and the player's own damage is not sent back to him.
            if (source.m_7639_() instanceof LivingEntity attacker && attacker != player && !"thorns".equals(source.m_19385_())) {
                // 招架成功，反弹伤害并回血
                attacker.m_6469_(player.m_269291_().m_269374_(player), amount * 1.5f);
                player.m_5634_(player.m_21233_() * 0.02f);
                return 0; // 完全抵消本次在该方法中处理的伤害
            }
        }

        // --- Soul Eater: Soul Usurper (Respawn) ---
        if (player.m_21223_() - damage <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_SOUL_EATER)) {
            // The lethal test uses damage as it stands here, after the rune 7 halving but before
            // the reductions below. A hit the reductions would have made survivable can still use
            // up a revive.
            if (player instanceof PlayerExtension playerExt) {
                int revives = playerExt.getPersistentData().m_128451_("SoulEaterRevives");
                if (revives > 0) {
                    // One stored revive is spent. onPlayerKill adds them, up to 3.
                    playerExt.getPersistentData().m_128405_("SoulEaterRevives", revives - 1);
                    // Health is set, not added: 10% of max health, so 2 for a 20-health player.
                    player.m_21153_(player.m_21233_() * 0.1f); // 回复10%血
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_12513_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                    player.m_5661_(Component.m_237113_("§d§l灵魂掠夺者：灵魂替代了死亡！(剩余次数: " + (revives - 1) + ")"), true);
                    return 0; // 免疫致命伤害
                }
            }
        }

        // --- Crystal King: Explode on lethal damage ---
        if (player.m_21223_() - damage <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_CRYSTAL_KING)) {
            // 受到致命伤害时爆炸
            player.m_9236_().m_254849_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 4.0f, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        }

        // --- Fire Emperor: Flame Shield (Heal from Fire) ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_FIRE_EMPEROR)) {
            // The three fire-related types are fully cancelled, and 5% of the unreduced amount is
            // healed.
            if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268631_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268468_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268546_)) {
                player.m_5634_(amount * 0.05f); // 免疫火焰伤害，并将其 5% 转为治疗
                return 0;
            }
        }

        // --- Tank: Damage Reduction ---
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TANK)) {
            // The percentage reductions multiply together. Holding Tank, World Wall, Fortress
            // Commander and Dragon Master leaves 0.8 * 0.75 * 0.6 * 0.85 = 0.306 of the hit.
            damage *= 0.8f; // 降低 20% 伤害
        }

        // --- World Wall: Damage Reduction & Dodge ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_WORLD_WALL)) {
            damage *= 0.75f; // 25% 减伤
            // The 15% dodge is rolled after the 25% cut.
            if (RANDOM.nextFloat() < 0.15f) { // 15% Dodge
                 return 0;
            }
        }

        // --- Fortress Commander: Block Damage ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_FORTRESS_COMMANDER)) {
            // 40% 减伤
            damage *= 0.6f;
        }

        // --- Yuban Rune 14 & Talents ---
        if (hasYuban14InRockSlots(player)) {
            // Immune to one damage type, reflect 25% damage
            if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268585_)) return 0;
            
            // 25% Thorns
            if (source.m_7639_() instanceof LivingEntity attacker) {
                // Thorns use the original amount, not the reduced one, and go to any living source
                // entity.
                attacker.m_6469_(player.m_269291_().m_269374_(player), amount * 0.25f);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_DRAGON_MASTER)) {
            damage *= 0.85f; // 15% 减伤
        }

        // --- Yuban Rune 1: Wisdom ---
        // Logic: Half of the damage (rounded down) is taken from the hunger meter as far as food allows
        if (hasYuban1InWisdomSlots(player)) {
             if (damage > 0) {
                 // Half of the damage rounded down goes to food. Damage 7 gives 3; with only 2
                 // food left, 2 food is burned and damage becomes 5.
                 int redirect = (int) Math.floor(damage / 2.0f);
                 if (redirect > 0) {
                     FoodData foodData = player.m_36324_();
                     int currentFood = foodData.m_38702_();
                     // Burn food up to the amount we want to redirect
                     int applied = Math.min(redirect, currentFood);
                     
                     if (applied > 0) {
                         foodData.m_38705_(currentFood - applied);
                         damage -= applied;
                     }
                 }
             }
        }

        // --- Yuban Rune 2: Rock (石头) ---
        // 描述：超过最大生命值50%的那部分伤害减半
        if (hasYuban2InRockSlots(player)) {
             if (damage > 0) {
                 float maxHp = player.m_21233_();
                 float threshold = maxHp * 0.5f;
                 // With max health 20 the threshold is 10, so a 16-point hit becomes 10 + 6 * 0.5
                 // = 13.
                 if (damage > threshold) {
                     float excess = damage - threshold;
                     damage = threshold + (excess * 0.5f);
                 }
             }
        }

        // --- Immortal Lord: Immortal Body & Wrath ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_IMMORTAL_LORD)) {
            // 1. 不死之身：血量低于 20% 时免疫 50% 伤害
            if (player.m_21223_() / player.m_21233_() < 0.2f) {
                // Applies below 20% health, checked against current health before this hit.
                damage *= 0.5f;
            }
            // 2. 神圣愤怒：受到攻击时反伤敌人
            if (source.m_7639_() instanceof LivingEntity attacker && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)) {
                // Deals 30% of the original amount to the living source entity unless the source
                // carries the f_268524_ tag.
                attacker.m_6469_(player.m_269291_().m_269374_(player), amount * 0.3f);
            }
        }

        // --- Eternal Colossus: Mountain Body (Damage Reduction) ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_ETERNAL_COLOSSUS)) {
            // 20% 减伤
            damage *= 0.8f; 
            // 额外减免最大生命值 1% 的伤害
            damage -= player.m_21233_() * 0.01f;
        }

        // --- Blood Demon: Blood Death (Revive) ---
        if (player.m_21223_() - damage <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_BLOOD_DEMON)) {
            if (player instanceof PlayerExtension playerExt) {
                long now = player.m_9236_().m_46467_();
                // 300秒 (6000 ticks) 冷却
                long lastTime = playerExt.getPersistentData().m_128454_("BloodDemonReviveTime");
                // A 6000-tick cooldown checked with a strict greater-than. Health is set to 25% of
                // max and the hit becomes 0.
                if (now - lastTime > 6000) {
                    player.m_21153_(player.m_21233_() * 0.25f); // 回复25%血
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_12513_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.5f);
                    playerExt.getPersistentData().m_128356_("BloodDemonReviveTime", now);
                    player.m_5661_(Component.m_237113_("§4§l血魔：涅槃重生！"), true);
                    return 0;
                }
            }
        }

        // The flat subtraction above can push damage below zero, so the result is clamped at 0.
        return Math.max(0, damage);
    }

    /**
     * Each hasYubanN helper parses its stacks from the panel data on every call and caches
     * nothing. This one checks only list position 9, and a list of 9 or fewer entries means no
     * rune.
     */
    private static boolean hasYuban1InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                int i = 9;
                if (i < list.size()) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN1.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like the rune 1 check, reads only position 9, so runes 1 and 6 compete for the same place.
     */
    private static boolean hasYuban6InDisasterSlot(ServerPlayer player) {
        if (player instanceof PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                int i = 9;
                if (i < list.size()) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN6.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Public, and checks positions 5 and 6. The tick code calls it twice and modifyPlayerDamage
     * once more.
     */
    public static boolean hasYuban8InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Slots 5, 6 (Index 5-6)
                for (int i = 5; i <= 6; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN8.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }



    /**
     * Checks only position 4, which rune 11 also uses, so at most one of runes 7 and 11 can be
     * active.
     */
    private static boolean hasYuban7InLuckSlot(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Slot 4 is Luck slot
                if (items.size() > 4) {
                    ItemStack stack = ItemStack.m_41712_(items.m_128728_(4));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN7.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban11InLuckSlot(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Slot 4 is Luck slot
                if (items.size() > 4) {
                    ItemStack stack = ItemStack.m_41712_(items.m_128728_(4));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN11.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks positions 7 and 8, which are shared with runes 10, 14, 15 and 18.
     */
    private static boolean hasYuban2InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Rock slots are 7-8
                for (int i = 7; i <= 8; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN2.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Public; positions 2 and 3, which are shared with runes 4 and 17.
     */
    public static boolean hasYuban9InAgileSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Agile slots are 2-3
                for (int i = 2; i <= 3; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN9.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban4InAgileSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Agile slots are 2-3
                for (int i = 2; i <= 3; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN4.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban17InAgileSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Agile slots are 2-3
                for (int i = 2; i <= 3; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN17.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban13InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN13.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban16InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN16.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban19InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN19.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban20InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN20.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban22InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN22.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts every non-empty entry in the whole list, not just the first SLOT_COUNT. Rune 22 turns
     * the count into its dodge chance.
     */
    private static int getRunePanelSlotCount(ServerPlayer player) {
        int count = 0;
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                for (int i = 0; i < items.size(); i++) {
                    if (!ItemStack.m_41712_(items.m_128728_(i)).m_41619_()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Positions 7 and 8. onPlayerHurt and onPlayerHurtPost both call it for the same hit.
     */
    private static boolean hasYuban18InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Rock slots are 7-8
                for (int i = 7; i <= 8; i++) {
                    if (items.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN18.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // ===================== COMBAT EVENTS =====================

    public static float modifyPlayerDamage(ServerPlayer attacker, LivingEntity target, float originalDamage, DamageSource source) {
        // Multipliers and additions run in the order written. The curse bomb and the arcane balls
        // return early with fixed or health-based values, dropping every change made before them
        // and skipping the rest.
        float damage = originalDamage;

        // --- YUBAN 3: damage bonus per food point ---
        if (hasYuban3InStrongSlots(attacker)) {
            int foodLevel = attacker.m_36324_().m_38702_();
            if (foodLevel > 0) {
                // With a per-food value of 0.01, 20 food multiplies damage by 1.2. At 0 food
                // nothing changes.
                damage *= (1.0f + foodLevel * ModConfig.YUBAN3_DAMAGE_PER_FOOD);
            }
        }

        // --- YUBAN 12: flat bonus and critical chance ---
        if (hasYuban12InStrongSlots(attacker)) {
            // A flat ×1.1, then a 3% roll that doubles the result for ×2.2 in total.
            damage *= 1.1f; // 10% more damage
            if (RANDOM.nextFloat() < 0.03f) { // 3% critical chance
                damage *= 2.0f; // double damage for critical
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 8, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }

        // --- Inferno (damage bonus from stacks while burning) ---
        MobEffectInstance inferno = target.m_21124_(ModEffects.INFERNO.get());
        // Applies only while the target has INFERNO and passes m_6060_. Amplifier 2 gives 0.15 +
        // 0.10 = 0.25, so ×1.25.
        if (inferno != null && target.m_6060_()) {
            int amp = Math.max(0, inferno.m_19564_());
            float bonusPct = 0.15f + (0.05f * amp); // base 15% + 5% per extra stack
            damage *= (1.0f + bonusPct);
        }

        // --- YUBAN 8: Intense Fire (apply burning on hit) ---
        if (hasYuban8InWisdomSlots(attacker)) {
            // The target gets INTENSE_FIRE for 100 ticks. m_7311_ gets at least 100, and the
            // target is also set on fire for 5.
            target.m_7292_(new MobEffectInstance(ModEffects.INTENSE_FIRE.get(), 100, 0));
            target.m_7311_(Math.max(target.m_20094_(), 100));
            target.m_20254_(5);
        }

        // --- Curse King Bomb Effect ---
        if (source.m_7640_() instanceof WitherSkull skull) {
            // A tagged skull hit applies its effect, causes an explosion of power 1.5 with no
            // block damage and removes the skull, then returns a flat 7 whatever was computed
            // before.
            if (skull.m_19880_().contains("CurseKingBomb")) {
                // Apply wither
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0));
                
                // Create explosion (radius 1.5) with the owner as source
                Level level = target.m_9236_();
                // The skull's m_19749_ result is passed as the explosion's source entity.
                Entity owner = skull.m_19749_();
                level.m_254849_(owner, skull.m_20185_(), skull.m_20186_(), skull.m_20189_(), 1.5f, Level.ExplosionInteraction.NONE);
                
                // Remove the skull to prevent multiple triggers
                skull.m_146870_();
                
                // Fixed damage for the bomb hit
                return 7.0f; 
            }
        }

        // --- LEGEND: GOD'S EYE (Archer) ---
        if (source.m_7640_() instanceof AbstractArrow arrow) {
            if (TalentData.hasTalent(attacker, TalentType.LEGEND_GOD_EYE)) {
                // Arrow ignores gravity
                arrow.m_20242_(true);
                // Damage bonus based on distance
                double dist = attacker.m_20270_(target);
                // The bonus adds 0.3 for each full 10 blocks. At 35 blocks it is 0.9, so ×1.9;
                // from 120 blocks up it stays at the 3.6 cap.
                float bonus = (float)(Math.floor(dist / 10.0) * 0.3);
                if (bonus > 3.6f) bonus = 3.6f; // Cap at 360%
                damage *= (1.0f + bonus);
            }
        }

        // --- LEGEND: GHOST SNIPER (Arrow damage) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_GHOST_SNIPER) && source.m_7640_() instanceof AbstractArrow) {
            // Doubles any arrow hit, after any God's Eye scaling.
            damage *= 2.0f;
        }

        // --- LEGEND: SHADOW DANCER (Shadow Strike) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SHADOW_DANCER)) {
            // A 50% roll that doubles damage on any hit type.
            if (RANDOM.nextFloat() < 0.5f) {
                damage *= 2.0f;
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_123771_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
                }
            }
        }

        // --- Arcane fireball / iceball ---
        if (source.m_7640_() instanceof LargeFireball) {
            // The direct entity being a LargeFireball is not enough. Only the two arcane tags
            // change the result, and any other fireball falls through.
            LargeFireball fireball = (LargeFireball) source.m_7640_();
            if (fireball.m_19880_().contains("ArcaneFireball")) {
                // Burn the target and deal 30% of its max HP
                target.m_20254_(5);
                
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 50, 1.0, 1.0, 1.0, 0.1);
                }
                // The hit becomes 30% of the target's max health, so 12 against 40, ignoring every
                // earlier modifier.
                return target.m_21233_() * 0.3f;
            } else if (fireball.m_19880_().contains("ArcaneIceball")) {
                // Apply Slowness and deal 10% of max HP
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1));
                
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 50, 1.0, 1.0, 1.0, 0.1);
                }
                // The hit becomes 10% of the target's max health, so 4 against 40.
                return target.m_21233_() * 0.1f;
            }
        }

        // --- LEGEND: JUSTICE BLADE ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_JUSTICE_BLADE)) {
            // +0.2 damage per armor point
            float armor = attacker.m_21230_();
            // Adds 0.2 per point of the attacker's m_21230_ value, so 20 adds 4 after the
            // multipliers above.
            damage += (armor * 0.2f);
        }

        // --- ULTIMATE: ARCHMAGE (Evoker fangs) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_ARCHMAGE)) {
            // On the configured roll, fangs are spawned and the target takes a separate fixed hit
            // of ULTIMATE_ARCHMAGE_FANG_DAMAGE during this attack.
            if (RANDOM.nextFloat() < ModConfig.ULTIMATE_ARCHMAGE_FANG_CHANCE) {
                EvokerFangs fangs = new EvokerFangs(attacker.m_9236_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), 0, attacker);
                attacker.m_9236_().m_7967_(fangs);
                target.m_6469_(attacker.m_269291_().m_269425_(), ModConfig.ULTIMATE_ARCHMAGE_FANG_DAMAGE);
            }
        }

        // --- YUBAN 21: attack speed stacking ---
        if (hasYuban21InStrongSlots(attacker)) {
            if (attacker instanceof PlayerExtension) {
                CompoundTag nbt = ((PlayerExtension) attacker).getPersistentData();
                long currentTime = attacker.m_9236_().m_46467_();

                // Each hit adds YUBAN21_SPEED_PER_HIT, capped at YUBAN21_MAX_SPEED, and stamps the
                // hit time used by the idle reset in the public onPlayerTick.
                float currentBonus = nbt.m_128457_("Yuban21AttackSpeedBonus");
                float newBonus = currentBonus + ModConfig.YUBAN21_SPEED_PER_HIT;
                if (newBonus > ModConfig.YUBAN21_MAX_SPEED) newBonus = ModConfig.YUBAN21_MAX_SPEED;
                
                nbt.m_128350_("Yuban21AttackSpeedBonus", newBonus);
                nbt.m_128356_("Yuban21LastHitTime", currentTime);
                
                // Update attributes immediately for real-time effect on next swing
                TalentAttributeHandler.updateAttributes(attacker);
            }
        }

        // --- ULTIMATE: STORM CALLER (Rain Boost) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_STORM_CALLER)) {
            // ×1.5 while the attacker's level passes the m_46471_ check.
            if (attacker.m_9236_().m_46471_()) {
                damage *= 1.5f;
            }
        }

        // --- YUBAN 7: bonus against undead ---
        if (hasYuban7InLuckSlot(attacker)) {
            // ×1.5 against MobType.f_21641_. With Paladin further down, the two stack to ×2.25.
            if (target.m_6336_() == MobType.f_21641_) { // UNDEAD check
                damage *= 1.5f; // 50% more damage
            }
        }

        // --- ULTIMATE: VOID WALKER ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_VOID_WALKER)) {
            // A flat ×1.2 on every hit.
            damage *= 1.2f;
        }

        // --- ULTIMATE: MINER (Pickaxe damage) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_MINER)) {
            ItemStack held = attacker.m_21205_();
            // Doubles only when the main-hand item is a PickaxeItem.
            if (held.m_41720_() instanceof PickaxeItem) {
                damage *= 2.0f;
            }
        }

        // --- ULTIMATE: BERSERKER (bonus from missing health) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_BERSERKER)) {
            float maxHp = attacker.m_21233_();
            float currentHp = attacker.m_21223_();
            // At 5 of 20 health, missing = 0.75, so ×1.75. At full health nothing changes.
            float missingPercent = (maxHp - currentHp) / maxHp;
            if (missingPercent > 0.0f) {
                damage *= (1.0f + missingPercent);
            }
        }

        // --- ULTIMATE: SNIPER (bonus from distance on indirect hits) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_SNIPER)) {
            if (source.m_269014_()) {
                double dist = attacker.m_20270_(target);
                // 3% per block from the attacker for projectile sources, capped at 1.5. 30 blocks
                // gives ×1.9, and 50 or more gives ×2.5.
                float bonus = (float) (dist * 0.03f);
                if (bonus > 1.5f) bonus = 1.5f;
                damage *= (1.0f + bonus);
            }
        }

        // --- ULTIMATE: VAMPIRE (bonus at full health) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_VAMPIRE)) {
            // ×1.2 only at or above max health.
            if (attacker.m_21223_() >= attacker.m_21233_()) {
                damage *= 1.2f;
            }
        }

        // --- ULTIMATE: WARLOCK (bonus against targets with harmful effects) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_WARLOCK)) {
            // Any non-beneficial effect on the target gives a single ×1.15, whatever their number.
            long effectCount = target.m_21220_().stream().filter(effect -> !effect.m_19544_().m_19486_()).count();
            if (effectCount > 0L) {
                damage *= 1.15f;
            }
        }

        // --- ULTIMATE: ASSASSIN (Backstab) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_ASSASSIN)) {
            Vec3 attackerLook = attacker.m_20154_();
            Vec3 targetLook = target.m_20154_();
            // Both look vectors are compared by dot product, so the test depends on the two
            // facings only and not on where the attacker stands.
            double dot = attackerLook.m_82526_(targetLook);
            
            // Target is facing away if dot product > 0.4 (approx 66 degrees)
            if (dot > 0.4) {
                damage *= (1.0f + ModConfig.LEGEND_ASSASSIN_BACKSTAB_DAMAGE);
                // Play a special sound
                attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), net.minecraft.sounds.SoundEvents.f_12313_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }

        // --- LEGEND: DRAGON SLAYER ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_DRAGON_SLAYER)) {
            if (!target.m_6072_()) { // Target cannot change dimensions
                damage *= 2.0f;
            }
        }

        // --- LEGEND: STORM LORD ---
        Entity causingEntity = source.m_7639_();
        // The player comes from the source's m_7639_, not the attacker argument. Squared distance
        // 36 means 6 blocks, giving ×1.4.
        if (causingEntity instanceof ServerPlayer) {
            ServerPlayer sourcePlayer = (ServerPlayer) causingEntity;
            if (TalentData.hasTalent(sourcePlayer, TalentType.LEGEND_STORM_LORD)) {
                if (sourcePlayer.m_20280_(target) <= 36.0D) { // 6 blocks
                    damage *= 1.4f;
                }
            }
        }

        // --- ULTIMATE: PALADIN (Undead damage) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_PALADIN)) {
            if (target.m_6336_() == MobType.f_21641_) { // Undead
                damage *= 1.5f;
            }
        }

        // --- ARROW DAMAGE ENHANCEMENT ---
        if (source.m_7640_() instanceof AbstractArrow || source.m_7640_() instanceof net.minecraft.world.entity.projectile.ThrownTrident) {
            // The main hand is checked first. The off hand counts only if the main hand is not a
            // ranged weapon, and a stack without a tag gives 0.
            ItemStack mainHand = attacker.m_21205_();
            ItemStack offHand = attacker.m_21206_();
            
            int enhancement = 0;
            if (ItemTypeUtils.isRangedWeapon(mainHand)) {
                enhancement = (mainHand.m_41782_() ? mainHand.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0);
            } else if (ItemTypeUtils.isRangedWeapon(offHand)) {
                enhancement = (offHand.m_41782_() ? offHand.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0);
            }

            // Adds the level as flat damage, then ×1.1 from level 24 upward. 10 damage at level 24
            // becomes 34 * 1.1 = 37.4.
            if (enhancement > 0) {
                // +1 damage per upgrade level
                damage += enhancement;
                
                // Unlock 10% increase at level 24
                if (enhancement >= 24) {
                    damage *= 1.1f;
                }
            }
        }

        return damage;
    }



    // --- Incoming Damage Events ---

    public static boolean onPlayerHurt(ServerPlayer player, DamageSource source, float amount) {
        // Ultimate Ninja: 20% Evasion (Teleport)
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_NINJA) && source.m_7639_() instanceof LivingEntity attacker) {
            // Returns true to cancel the hit. On a 20% roll against a living attacker the player
            // is moved 1.5 blocks behind the attacker's facing.
            if (RANDOM.nextFloat() < 0.2f) {
                Vec3 pos = attacker.m_20182_().m_82549_(attacker.m_20154_().m_82490_(-1.5));
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
                return true; // Cancel damage
            }
        }

        // Ultimate Dragon: immune to certain damage types
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_DRAGON_BLOOD) && (source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_) || source.m_276093_(DamageTypes.f_268546_))) {
            // The same three fire-related types the Fire Emperor block handles, but here cancelled
            // outright with no heal.
            return true; // Cancel damage
        }

        // A 15% dodge against any source, rolled before the rune checks.
        if (TalentData.hasTalent(player, TalentType.LEGEND_WIND_WALKER) && RANDOM.nextFloat() < 0.15f) {
            return true;
        }

        // Yuban 22: chance per slab to ignore damage
        if (hasYuban22InWisdomSlots(player)) {
            // The chance is the number of filled panel entries times YUBAN22_CHANCE_PER_SLAB. Five
            // entries at 0.02 give 10%.
            int slabs = getRunePanelSlotCount(player);
            float chance = slabs * ModConfig.YUBAN22_CHANCE_PER_SLAB;
            if (RANDOM.nextFloat() < chance) {
                player.m_5661_(Component.m_237113_("§b§l远视：无视伤害！"), true);
                return true; // Cancel damage
            }
        }

        // Yuban 18: Immune physical/projectile attacks when HP < 10%
        if (hasYuban18InRockSlots(player)) {
            float maxHp = player.m_21233_();
            // The max(1, ...) keeps a max health under 1 from inflating the ratio.
            float hpRatio = player.m_21223_() / Math.max(1.0f, maxHp);
            if (hpRatio < 0.10f) {
                boolean isPhysical = source.m_276093_(DamageTypes.f_268464_) || source.m_276093_(DamageTypes.f_268566_) || source.m_276093_(DamageTypes.f_268739_) || source.m_276093_(DamageTypes.f_268714_) || source.m_276093_(DamageTypes.f_268659_) || source.m_276093_(DamageTypes.f_268576_);
                boolean isMagicLike = source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268493_);
                if (isPhysical && !isMagicLike) {
                    // Only small hits are cancelled. With max health 20 and health 1.5, a 2-point
                    // physical hit is cancelled and a 3-point hit is not.
                    if (amount <= (maxHp * 0.10f)) return true; // cancel
                }
            }
        }

        // Yuban 17: 25% chance to afflict the attacker on hit
        if (hasYuban17InAgileSlots(player)) {
            if (source.m_7639_() instanceof LivingEntity agileAttacker) {
                // A 25% roll puts an effect on the living attacker for 40 ticks. It does not
                // cancel the hit.
                if (RANDOM.nextFloat() < 0.25f) {
                    agileAttacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19620_, 40, 0));
                }
            }
        }

        // Legend Kaleidoscope: 20% chance to reflect 100% damage (不被 immune 时)
        if (!source.m_269533_(DamageTypeTags.f_268524_) && TalentData.hasTalent(player, TalentType.LEGEND_KALEIDOSCOPE)) {
            // On a 20% roll the full amount goes back to a living attacker and the hit is
            // cancelled. Sources with the f_268524_ tag are skipped.
            if (RANDOM.nextFloat() < 0.2f && source.m_7639_() instanceof LivingEntity kaleidoscopeAttacker) {
                kaleidoscopeAttacker.m_6469_(player.m_269291_().m_269374_(player), amount);
                kaleidoscopeAttacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 40, 1));
                if (player.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
                }
                player.m_5661_(Component.m_237113_("§d§l万花筒：镜面反击！"), true);
                return true;
            }
        }

        // Lich King: Skeletal Revival
        if (player.m_21223_() - amount <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_LICH_KING)) {
            // The lethal test uses the raw amount. Past the 6000-tick cooldown, health is set to
            // half of max and the hit is cancelled.
            if (player instanceof PlayerExtension ext) {
                long time = player.m_9236_().m_46467_();
                if (time - ext.getPersistentData().m_128454_("LichKingReviveTime") > 6000) { // 5 Mins CD
                    player.m_21153_(player.m_21233_() * 0.5f);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    ext.getPersistentData().m_128356_("LichKingReviveTime", time);
                    return true; // Cancel death
                }
            }
        }

        return false;
    }

    /**
     * Positions 0 and 1, which are shared with runes 5, 12 and 21.
     */
    private static boolean hasYuban3InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Strong Slots: 0, 1
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN3.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban5InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Strong Slots: 0, 1
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN5.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban12InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Strong Slots: 0, 1
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN12.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban21InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN21.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void onPlayerHurtPost(ServerPlayer player, DamageSource source, float amount) {
        // Adds 0.01 per hit taken while below 0.35, and stamps the time the private onPlayerTick
        // uses for its 3600-tick reset.
        if (TalentData.hasTalent(player, TalentType.LEGEND_BATTLE_GOD) && player instanceof PlayerExtension ext) {
            float current = ext.getPersistentData().m_128457_("BattleGodStackBonus");
            if (current < 0.35f) {
                ext.getPersistentData().m_128350_("BattleGodStackBonus", current + 0.01f);
                player.m_5661_(Component.m_237113_("§6§l战神叠加：" + (int)((current + 0.01f) * 100) + "%"), true);
            }
            ext.getPersistentData().m_128356_("BattleGodLastHitTime", player.m_9236_().m_46467_());
            com.example.template.talent.TalentAttributeHandler.updateAttributes(player);
        }

        // Yuban 18: Apply Slowness I to attacker when damaged
        if (hasYuban18InRockSlots(player) && source.m_7639_() instanceof LivingEntity rockAttacker) {
            // A living attacker gets a 200-tick effect at amplifier 0 once the hit has landed.
            rockAttacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 200, 0));
        }

        // On a configured roll, heals LEGEND_PALADIN_HEAL_AMOUNT of max health.
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_PALADIN) && RANDOM.nextFloat() < ModConfig.LEGEND_PALADIN_HEAL_CHANCE) {
            float heal = player.m_21233_() * ModConfig.LEGEND_PALADIN_HEAL_AMOUNT;
            player.m_5634_(heal);
        }

        // Yuban 10: 反击时按对方最大生命值造成闪电伤害，并生成一个闪电实体效果
        if (source.m_7639_() != null) {
            // A living source entity is used as is. For a projectile, its m_19749_ result is used
            // when it is a LivingEntity.
            LivingEntity resolvedAttacker = null;
            if (source.m_7639_() instanceof LivingEntity le) {
                resolvedAttacker = le;
            } else if (source.m_7639_() instanceof net.minecraft.world.entity.projectile.Projectile proj && proj.m_19749_() instanceof LivingEntity owner) {
                resolvedAttacker = owner;
            }
            if (resolvedAttacker != null && resolvedAttacker.m_6084_() && hasYuban10InRockSlots(player)) {
                if (player.m_9236_() instanceof ServerLevel sl) {
                    net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(sl);
                    if (bolt != null) {
                        bolt.m_6034_(resolvedAttacker.m_20185_(), resolvedAttacker.m_20186_(), resolvedAttacker.m_20189_());
                        // The bolt is spawned for show through m_20874_(true). The damage is a
                        // separate hit computed below.
                        bolt.m_20874_(true);
                        sl.m_7967_(bolt);
                    }
                }
                // YUBAN10_LIGHTNING_PERCENT of the attacker's own max health, held at 0 or above.
                // At 0.05, a 100-health attacker takes 5.
                float dmg = Math.max(0.0f, resolvedAttacker.m_21233_() * com.example.template.config.ModConfig.YUBAN10_LIGHTNING_PERCENT);
                if (dmg > 0.0f) {
                    resolvedAttacker.m_6469_(player.m_269291_().m_269548_(), dmg);
                }
            }
        }

        // Minions Aggro: If player is hurt, minions target the attacker
        if (source.m_7639_() instanceof LivingEntity attackerEntity) {
            // Owned minions are pointed at whoever hurt the player, the same way onPlayerAttack
            // points them at whoever the player hits.
            notifyMinions(player, attackerEntity);
        }
    }

    private static boolean hasYuban10InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // Positions 7 and 8, and the loop condition stops early when the list is shorter.
                for (int i = 7; i <= 8 && i < list.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN10.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null target or the player themself is ignored, so minions are never sent against their
     * owner.
     */
    public static void notifyMinions(ServerPlayer player, LivingEntity target) {
        if (target == null || target == player) return;
        
        // Every owned Mob within a box widened by 64 is retargeted. Summons farther away keep
        // their old target.
        player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(64.0D), e -> {
            if (e instanceof EntityExtension ext) {
                return ext.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString());
            }
            return false;
        }).forEach(minion -> {
            minion.m_6710_(target);
        });
    }

    private static boolean hasYuban14InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                for (int i = 7; i <= 8 && i < list.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN14.get())) return true;
                }
            }
        }
        return false;
    }

    private static boolean hasYuban15InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                for (int i = 7; i <= 8 && i < list.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN15.get())) return true;
                }
            }
        }
        return false;
    }

    // --- Persistent Data Cleanup ---

    public static void clearPersistentTalentData(ServerPlayer player) {
        // Removes the talent keys named below. Keys not named, such as the panel, revive counts or
        // cooldowns not listed, are kept.
        if (player instanceof PlayerExtension ext) {
            CompoundTag nbt = ext.getPersistentData();
            nbt.m_128473_("StolenStats");
            nbt.m_128473_("ScarletDevilHP");
            nbt.m_128473_("ScarletDevilTime");
            nbt.m_128473_("LastDimTravelTime");
            nbt.m_128473_("BloodDemonReviveTime");
            nbt.m_128473_("LichKingReviveTime");
            nbt.m_128473_("VoidWalkerTeleportTime");
            nbt.m_128473_("LastMarkedEnemyId");
            nbt.m_128473_("SoulEaterBonus");
            nbt.m_128473_("SoulEaterTime");
            nbt.m_128473_("ValkyrieFlyTime");
            nbt.m_128473_("ValkyrieFlyCD");
            nbt.m_128473_("ValkyrieInvulTime");
            nbt.m_128473_("ValkyrieInvulCD");
            nbt.m_128473_("ExploredBiomesList");
            nbt.m_128473_("ExploredBiomesCount");
            nbt.m_128473_("ExploredChunks");
            nbt.m_128473_("ThunderFlashAttackBonus");
            nbt.m_128473_("ThunderFlashLastTime");
            nbt.m_128473_("BattleGodStackBonus");
            nbt.m_128473_("BattleGodLastHitTime");
            nbt.m_128473_("AsuraStackBonus");
            nbt.m_128473_("AsuraLastAttackTime");
            nbt.m_128473_("ArcaneGodFireCD");
            nbt.m_128473_("ArcaneGodIceCD");
            nbt.m_128473_("CurseKingBombCD");
            nbt.m_128473_("KaleidoscopeCD");
            nbt.m_128473_("SoulHarvesterCount");
            nbt.m_128473_("LichKingSummonCD");
            nbt.m_128473_("AncientCallerCD");
            nbt.m_128473_("SpaceMasterTrapCD");
            nbt.m_128473_("EarthMasterKnockbackCD");
            nbt.m_128473_("DeathGodExecuteCD");
            nbt.m_128473_("DragonMasterBreathCD");
            nbt.m_128473_("LifeCrafterHealingCD");
            // Talent data cleanup
            nbt.m_128473_("Yuban11LastKill");
            nbt.m_128473_("Yuban11DissipateTriggered");
            nbt.m_128473_("Yuban11DissipateTime");
            nbt.m_128473_("Yuban9RecentSpeedMax");
            nbt.m_128473_("Yuban9LastHpDamage");
            nbt.m_128473_("Yuban9LastVelDamage");

            // Reset mayfly ownership flag
            nbt.m_128473_("TemplateModMayflyOwned");
        }
        
        // Remove the player's minions nearby
        player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(256.0D), 
            e -> { if (e instanceof EntityExtension ee) return ee.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString()); return false; })
            .forEach(Entity::m_146870_);
    }

    private static void handleElementSovereign(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // A 600-tick cooldown that returns with no message.
            long lastTime = ext.getPersistentData().m_128454_("ElementSovereignCD");
            if (player.m_9236_().m_46467_() - lastTime < 600) return;

            ext.getPersistentData().m_128356_("ElementSovereignCD", player.m_9236_().m_46467_());
            
            // Each LivingEntity in a box widened by 10 is set on fire for 10 and gets two 60-tick
            // effects. It is also tagged for the damage over time in the private onPlayerTick.
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(10.0D)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_20254_(10);
                    le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false));
                    le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
                    // Tag used by the suffocation handling
                    le.m_20049_("ElementSovereignSuffocation");
                }
            });

            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 1, 0, 0, 0, 0);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11869_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("§6§l元素主宰：领域全开！"), true);
        }
    }

    private static void handleVoidAlchemist(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            // A 300-tick cooldown that returns with no message.
            long lastTime = ext.getPersistentData().m_128454_("VoidAlchemistCD");
            if (player.m_9236_().m_46467_() - lastTime < 300) return;

            ext.getPersistentData().m_128356_("VoidAlchemistCD", player.m_9236_().m_46467_());
            
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0D)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    int totalAmplifier = 0;
                    // The effect list is copied because the loop re-adds effects on the entity
                    // while walking it.
                    java.util.List<net.minecraft.world.effect.MobEffectInstance> effects = new java.util.ArrayList<>(le.m_21220_());
                    for (net.minecraft.world.effect.MobEffectInstance effect : effects) {
                        if (!effect.m_19544_().m_19486_()) {
                            // The level doubles. Amplifier 0 (level 1) becomes 1 (level 2), and 1
                            // becomes 3.
                            int newAmp = (effect.m_19564_() + 1) * 2 - 1;
                            le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect.m_19544_(), effect.m_19557_(), newAmp, effect.m_19571_(), effect.m_19572_()));
                            totalAmplifier += (newAmp + 1);
                        }
                    }
                    if (totalAmplifier > 0) {
                        // Damage equals the sum of the new levels. Harmful effects at amplifiers 0
                        // and 1 become levels 2 and 4, for 6 damage.
                        le.m_6469_(player.m_269291_().m_269425_(), totalAmplifier);
                    }
                }
            });
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 100, 2.0, 1.0, 2.0, 0.1);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11772_, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.m_5661_(Component.m_237113_("§d§l虚空炼金师：负向增幅！"), true);
        }
    }

    private static void handleValkyrieFlight(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ValkyrieFlyCD");
            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                // With 400 ticks gone, (1200 - 400) / 20 = 40 seconds remain.
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§e英灵降临冷却中：" + remain + "秒"), true);
                return;
            }

            ext.getPersistentData().m_128356_("ValkyrieFlyCD", player.m_9236_().m_46467_());
            // ValkyrieFlyTime starts the window checked against TALENT_VALKYRIE_FLIGHT_DURATION in
            // the private onPlayerTick. That tick also takes flight away again once the window
            // ends and health is below max.
            ext.getPersistentData().m_128356_("ValkyrieFlyTime", player.m_9236_().m_46467_());
            
            // 开启飞行
            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
            com.example.template.talent.TalentAttributeHandler.updateAttributes(player);
            
            player.m_5661_(Component.m_237113_("§e§l女武神：英灵降临！(飞行开启)"), true);
        }
    }

    private static void handleVoidWalkerTeleport(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            long now = player.m_9236_().m_46467_();
            long lastTime = data.m_128454_("VoidWalkerTeleportTime");
            // The cooldown is 200 ticks with LEGEND_VOID_GOD and 400 otherwise.
            long cooldown = TalentData.hasTalent(player, TalentType.LEGEND_VOID_GOD) ? 200 : 400;
            
            // The test is strictly greater than. Exactly 400 ticks after the last use, the call
            // still reports a 0-second cooldown.
            if (now - lastTime > cooldown) {
                Vec3 look = player.m_20154_();
                // The target point is 5 blocks along the full look vector, vertical part included.
                Vec3 pos = player.m_20182_().m_82549_(look.m_82490_(5.0));
                
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                    SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 1.0f);
                
                data.m_128356_("VoidWalkerTeleportTime", now);
                player.m_5661_(Component.m_237113_("§5§l虚空行走！"), true);
                
                // Void God extra: bonus effects
                if (TalentData.hasTalent(player, TalentType.LEGEND_VOID_GOD)) {
                    // With LEGEND_VOID_GOD, three 200-tick effects at amplifier 1 follow each
                    // teleport.
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19600_, 200, 1));
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19605_, 200, 1));
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19596_, 200, 1));
                }
            } else {
                long remaining = (cooldown - (now - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§c冷却中: " + remaining + "s"), true);
            }
        }
    }



    private static void handleDimensionTravelerTeleport(ServerPlayer player) {
        if (!(player instanceof PlayerExtension)) return;
        PlayerExtension ext = (PlayerExtension) player;
        CompoundTag data = ext.getPersistentData();
        
        long currentTime = player.m_9236_().m_46467_();
        long lastTime = data.m_128454_("DimensionTravelerCD");
        
        // 20 seconds CD, 400 ticks
        if (currentTime - lastTime < 400) {
             // With 100 ticks gone, (400 - 100) / 20 = 15 seconds remain.
             long remain = (400 - (currentTime - lastTime)) / 20;
             player.m_5661_(Component.m_237113_("§c次元折跃冷却中: " + remain + "s"), true);
             return;
        }
        
        // Teleport to the last marked enemy if it is within 64 blocks
        if (data.m_128441_("LastMarkedEnemyId")) {
            // The stored value is an entity id looked up in the player's current level. A stale or
            // unknown id gives null and the call does nothing.
            int id = data.m_128451_("LastMarkedEnemyId");
            Entity target = player.m_9236_().m_6815_(id);
            if (target != null && player.m_20270_(target) < 64.0f) {
                player.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
                // The cooldown is stamped only after a successful jump, so a failed attempt costs
                // nothing.
                data.m_128356_("DimensionTravelerCD", currentTime);
                data.m_128356_("LastDimTravelTime", currentTime);
                TalentAttributeHandler.updateAttributes(player);
                player.m_5661_(Component.m_237113_("§6§l次元折跃：全属性提升 50%！"), true);
            }
        }
    }

    public static boolean checkBerserkerImmunity(ServerPlayer player, DamageSource source, float amount) {
        // Public hook that returns true when a lethal hit should be cancelled. It works only for
        // ULTIMATE_BERSERKER holders.
        if (!TalentData.hasTalent(player, TalentType.ULTIMATE_BERSERKER)) return false;
        
        if (player.m_21223_() - amount <= 0) {
            if (player instanceof PlayerExtension) {
                PlayerExtension ext = (PlayerExtension) player;
                CompoundTag data = ext.getPersistentData();
                long currentTime = player.m_9236_().m_46467_();
                long lastTime = data.m_128454_("BerserkerImmunityTime");
                
                // 5 minute cooldown (6000 ticks)
                if (currentTime - lastTime > 6000) {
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
        // Necromancer allows 4 zombies. Lich King or Legion God raise the limit to
        // TALENT_SUMMON_LIMIT whatever Necromancer gives.
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_NECROMANCER)) limit = 4;
        if (TalentData.hasTalent(player, TalentType.LEGEND_LICH_KING) || TalentData.hasTalent(player, TalentType.LEGEND_LEGION_GOD)) {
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
                            // With Lich King the zombie's base max health is set to half the
                            // victim's max health, then it is healed to full. A 40-health victim
                            // gives a 20-health zombie.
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
            // Two 40-ticks effects on every kill, at amplifiers 4 and 2.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 2));
            player.m_5661_(Component.m_237113_("§d§l虚空回响：无敌！"), true);
        }

        // Shadow Sovereign
        if (TalentData.hasTalent(player, TalentType.LEGEND_SHADOW_SOVEREIGN)) {
            // A 20% roll spawns an extra owned zombie that ignores the summon limit.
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
            // Souls are capped at 10, and the message shows the new count out of 10.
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
            // Up to 3 stored revives, which modifyIncomingDamage spends on lethal hits.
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
            // Three kills make one level. Counter 2 plus this kill gives 3, so add = 1 and rem =
            // 0.
            int add = counter / 3;
            int rem = counter % 3;
            int level = ext.getPersistentData().m_128451_("Yuban5Level");
            if (add > 0) {
                level += add;
            }
            float ratio = player.m_21223_() / player.m_21233_();
            // The level is capped at the floored health percentage. A cap of 0 is not applied
            // here; the tick code wipes the stacks instead.
            int maxLevel = Math.max(0, (int)Math.floor(ratio * 100));
            if (maxLevel > 0 && level > maxLevel) {
                level = maxLevel;
            }
            ext.getPersistentData().m_128405_("Yuban5KillCounter", rem);
            ext.getPersistentData().m_128405_("Yuban5Level", level);
            ext.getPersistentData().m_128356_("Yuban5LastKill", now);
            // Apply effect for 6s without particles
            int amp = Math.max(0, level - 1);
            // Applied at once for 120 ticks, after which the tick code keeps it up in 60-tick
            // steps.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, amp, false, false));
        }
    }

    /**
     * The overload init registers for PLAYER_POST. Players without PlayerExtension data are
     * skipped entirely.
     */
    private static void onPlayerTick(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (!(serverPlayer instanceof PlayerExtension)) return;
            long now = serverPlayer.m_9236_().m_46467_();
            boolean shouldFly = false;
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_VALKYRIE)) {
                PlayerExtension ext = (PlayerExtension) serverPlayer;
                long flyTime = ext.getPersistentData().m_128454_("ValkyrieFlyTime");
                // Flight holds inside the timed window, or afterwards while health stays at or
                // above max.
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
                    // TemplateModMayflyOwned marks flight as granted here. Only flight with this
                    // mark is taken away, so flight set elsewhere is left alone.
                    ext.getPersistentData().m_128379_("TemplateModMayflyOwned", true);
                }
            } else if (!serverPlayer.m_7500_() && !serverPlayer.m_5833_() && serverPlayer instanceof PlayerExtension) {
                PlayerExtension ext = (PlayerExtension) serverPlayer;
                boolean owned = ext.getPersistentData().m_128471_("TemplateModMayflyOwned");
                // m_7500_ and m_5833_ must both be false to reach here, and the f_35936_ flag is
                // cleared only when this code granted it.
                if (owned && serverPlayer.m_150110_().f_35936_) {
                    serverPlayer.m_150110_().f_35936_ = false;
                    serverPlayer.m_150110_().f_35935_ = false;
                    serverPlayer.m_6885_();
                }
                ext.getPersistentData().m_128379_("TemplateModMayflyOwned", false);
            }
            // Outside creative and spectator, invulnerability is always switched off each tick.
            if (!serverPlayer.m_7500_() && !serverPlayer.m_5833_() && serverPlayer.m_150110_().f_35934_) {
                serverPlayer.m_150110_().f_35934_ = false;
                serverPlayer.m_6885_();
            }
            // Ghost Sniper: effect while crouching
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_GHOST_SNIPER)) {
                if (serverPlayer.m_6047_()) {
                     // A 10-tick effect renewed each tick while m_6047_ holds, so it ends soon
                     // after.
                     serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 10, 0, false, false));
                }
            }
            // World Explorer
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_WORLD_EXPLORER)) {
                // The biome key is turned into its id string, or "unknown" when there is no key.
                String currentBiome = serverPlayer.m_9236_().m_204166_(serverPlayer.m_20183_()).m_203543_().map(k -> k.m_135782_().toString()).orElse("unknown");
                PlayerExtension ext = (PlayerExtension) serverPlayer;
                String exploredBiomes = ext.getPersistentData().m_128461_("ExploredBiomesList");
                // Biomes are kept as one comma-joined string, and the count is the number of parts
                // after splitting on commas.
                if (!exploredBiomes.contains(currentBiome)) {
                    String newList = exploredBiomes + (exploredBiomes.isEmpty() ? "" : ",") + currentBiome;
                    ext.getPersistentData().m_128359_("ExploredBiomesList", newList);
                    int count = newList.split(",").length;
                    ext.getPersistentData().m_128405_("ExploredBiomesCount", count);
                    TalentAttributeHandler.updateAttributes(serverPlayer);
                    serverPlayer.m_5661_(Component.m_237113_("§a§l世界探索家：发现新群系 " + currentBiome + " (总计: " + count + ")"), true);
                }
            }
            
            // Element Sovereign: Periodic Damage (every 1 sec)
            if (now % 20 == 0) {
                // Once a second, scans LivingEntity in a box widened by 12 for the two tags set by
                // Element Sovereign and Space Master.
                for (LivingEntity le : serverPlayer.m_9236_().m_45976_(LivingEntity.class, serverPlayer.m_20191_().m_82400_(12.0))) {
                    if (le.m_19880_().contains("ElementSovereignSuffocation")) {
                        float dmg = le.m_21233_() * 0.01f;
                        // Two separate hits, each 1% of max health, with different sources.
                        le.m_6469_(serverPlayer.m_269291_().m_269425_(), dmg);
                        le.m_6469_(serverPlayer.m_269291_().m_269387_(), dmg);
                        // 144 is 12 squared. Past 12 blocks the tag is removed and the damage
                        // stops.
                        if (serverPlayer.m_20280_(le) > 144) {
                            le.m_20137_("ElementSovereignSuffocation");
                        }
                    }
                    
                     if (le.m_19880_().contains("SpaceMasterTrapped")) {
                        le.m_6469_(serverPlayer.m_269291_().m_269425_(), le.m_21233_() * 0.05f); // 5% per sec
                        // 64 is 8 squared, so the trap tag is dropped past 8 blocks.
                        if (serverPlayer.m_20280_(le) > 64) le.m_20137_("SpaceMasterTrapped");
                     }
                }
            }
            
            // Cooldowns / Decay
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_THUNDER_FLASH)) {
                long lastTime = ((PlayerExtension)serverPlayer).getPersistentData().m_128454_("ThunderFlashLastTime");
                float current = ((PlayerExtension)serverPlayer).getPersistentData().m_128457_("ThunderFlashAttackBonus");
                // The Thunder Flash bonus is cleared 1200 ticks after its last proc, Battle God
                // after 3600 and Asura after 2400.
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
            if (TalentData.hasTalent(serverPlayer, TalentType.LEGEND_BLOOD_DEMON) && now % 20 == 0) {
                // Refreshes Blood Demon attributes once a second with no change in state.
                TalentAttributeHandler.updateAttributes(serverPlayer);
            }
            
            // Dungeon Mechanics
            if (serverPlayer.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                if (serverPlayer instanceof PlayerExtension) {
                    PlayerExtension ext = (PlayerExtension) serverPlayer;
                    CompoundTag dungeonData = ext.getPersistentData();
                    
                    // 1. Dungeon Timer Logic
                    long entryTime = dungeonData.m_128454_("DungeonEntryTime");
                    if (entryTime > 0) {
                        long elapsed = now - entryTime;
                        // 20 * 60 * 45 = 54000 ticks. ENDURANCE adds 18000, for 72000.
                        long totalLimit = 20 * 60 * 45; // 45 mins
                        
                        // Check Endurance Affix
                        ListTag affixList = dungeonData.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);
                        boolean hasEndurance = false;
                        for(int i=0; i<affixList.size(); i++) {
                            if (affixList.m_128778_(i).equals("ENDURANCE")) {
                                hasEndurance = true;
                                break;
                            }
                        }
                        if (hasEndurance) totalLimit += 20 * 60 * 15; // +15 mins
                        
                        // Time up sends the player back. DungeonEntryTime is not cleared in this
                        // block.
                        if (elapsed >= totalLimit) {
                            CommonClass.returnFromDungeon(serverPlayer);
                            serverPlayer.m_5661_(Component.m_237113_("§c副本挑战时间已到！强制退出。"), true);
                        } else {
                            // Display remaining time every second
                            if (now % 20 == 0) {
                                long remainingSeconds = (totalLimit - elapsed) / 20;
                                // The countdown shows for the last 300 seconds. 4000 ticks left is
                                // 200 seconds, shown as 03:20.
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
                         // The revive waits until the game time reaches the ResTime set by the
                         // death listener. The four keys are removed afterwards, so it happens
                         // once.
                         if (now >= resTime) {
                             // Revive
                             double rx = dungeonData.m_128459_("ResX");
                             double ry = dungeonData.m_128459_("ResY");
                             double rz = dungeonData.m_128459_("ResZ");
                             serverPlayer.m_6021_(rx, ry, rz);
                             // Health is set to 10% of max at the stored death position.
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
                        ListTag affixList = dungeonData.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);
                        for (int i = 0; i < affixList.size(); i++) {
                            String affixName = affixList.m_128778_(i);
                            if (affixName.equals("HEALING_FOUNTAIN")) {
                                serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false));
                            } else if (affixName.equals("HEAVY")) {
                                serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false));
                            } else if (affixName.equals("DARK_VISION")) {
                                // Every 600 ticks, a 100-tick effect.
                                if (now % 600 == 0) serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));
                            } else if (affixName.equals("FULL_MEAL")) {
                                // Every 300 ticks, m_38707_ is called with 1 and 0.5.
                                if (now % 300 == 0) serverPlayer.m_36324_().m_38707_(1, 0.5f);
                            } else if (affixName.equals("GLUTTONY")) {
                                // Drain hunger: add exhaustion every 10 ticks while food remains
                                if (now % 10 == 0) {
                                    if (serverPlayer.m_36324_().m_38702_() > 0) {
                                        serverPlayer.m_36324_().m_38703_(0.2f);
                                    }
                                }
                            } else if (affixName.equals("CORRUPTED")) {
                                // Halve the level of beneficial effects, once each: the level
                                // an effect was halved to is kept, and an effect still at that
                                // level is left alone (the record is rebuilt from the active
                                // effects each tick).
                                CompoundTag halved = dungeonData.m_128469_("CorruptedHalved");
                                // The record is rebuilt from scratch each tick and then saved, so
                                // entries for effects that have ended drop out.
                                CompoundTag keptHalved = new CompoundTag();
                                for (MobEffectInstance effect : new ArrayList<>(serverPlayer.m_21220_())) {
                                    if (effect.m_19544_().m_19486_()) {
                                        int oldAmp = effect.m_19564_();
                                        String effectId = effect.m_19544_().m_19481_();
                                        // An effect still at the level it was halved to is left
                                        // alone. A new, stronger copy has a different amplifier
                                        // and is halved again.
                                        if (halved.m_128441_(effectId) && halved.m_128451_(effectId) == oldAmp) {
                                            keptHalved.m_128405_(effectId, oldAmp);
                                            continue;
                                        }
                                        // Amplifier 3 (level 4) becomes 1 (level 2) and amplifier
                                        // 2 becomes 1. Amplifier 0 stays 0 and is not changed.
                                        int newAmp = (int) Math.ceil((oldAmp + 1) / 2.0) - 1;
                                        if (newAmp < oldAmp) {
                                            keptHalved.m_128405_(effectId, newAmp);
                                            MobEffectInstance newEffect = new MobEffectInstance(
                                                effect.m_19544_(), effect.m_19557_(), newAmp, effect.m_19571_(), effect.m_19572_(), effect.m_19575_());
                                            serverPlayer.m_21195_(effect.m_19544_());
                                            serverPlayer.m_7292_(newEffect);
                                        }
                                    }
                                }
                                dungeonData.m_128365_("CorruptedHalved", keptHalved);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the cloud effects once a second for each server level.
     */
    private static void onLevelTick(ServerLevel level) {
        // Skill clouds: dragon breath and life healing
        if (level.m_46467_() % 20 == 0) {
            // A very large box centred on the origin is searched, so a tagged cloud anywhere in
            // range is found by its tag.
            level.m_6443_(AreaEffectCloud.class, AABB.m_165882_(new Vec3(0,0,0), 1000000, 1000000, 1000000), cloud -> cloud.m_19880_().contains("DragonBreathSkill") || cloud.m_19880_().contains("LifeHealingSkill")).forEach(cloud -> {
                float radius = cloud.m_19743_();
                // The cloud's own box is widened by its radius, so entities near its edge are
                // included.
                List<LivingEntity> entities = level.m_45976_(LivingEntity.class, cloud.m_20191_().m_82400_(radius));
                if (cloud.m_19880_().contains("DragonBreathSkill")) {
                    for (LivingEntity le : entities) {
                        if (le == cloud.m_19749_()) continue;
                        // Three damage to each living entity except the one m_19749_ returns for
                        // the cloud.
                        le.m_6469_(level.m_269111_().m_269254_(), 3.0f);
                    }
                } else if (cloud.m_19880_().contains("LifeHealingSkill")) {
                    for (LivingEntity le : entities) {
                        if (le.m_6336_() == MobType.f_21641_) {
                            // Damage 1% of max health
                            float dmg = le.m_21233_() * 0.01f;
                            // Undead take 1% of max health with a floor of 1, so a 20-health
                            // zombie loses 1 a second.
                            le.m_6469_(level.m_269111_().m_269425_(), Math.max(1f, dmg));
                        } else {
                            // Heal 1% of max health
                            float heal = le.m_21233_() * 0.01f;
                            // Others heal 1% of max health with a floor of 1, so a 300-health
                            // entity heals 3.
                            le.m_5634_(Math.max(1f, heal));
                        }
                    }
                }
            });
        }
    }

}
