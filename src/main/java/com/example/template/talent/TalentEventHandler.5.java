package com.example.template.talent;
import com.example.template.ModEffects;
import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.example.template.extension.PlayerExtension;
import com.example.template.item.ItemTypeUtils;
import java.util.Random;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TalentEventHandler {
    private static final Random RANDOM = new Random();

    /**
     * Stacks are read from the "RunePanel" compound's "Items" list by position, so list index is
     * the slot number; a list shorter than the slot being checked counts as no rune rather than an
     * error.
     */
    private static boolean hasYuban7InLuckSlot(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            // Tag type 10 is a compound, so a "RunePanel" entry of any other type is treated as
            // absent and the method returns false.
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Slot 4 is Luck slot
                if (info.size() > 4) {
                    // Each call decodes the slot's stack afresh from NBT, so every helper reads
                    // the current panel contents with no cached state.
                    ItemStack stack = ItemStack.m_41712_(info.m_128728_(4));
                    if (!stack.m_41619_() && stack.m_150930_((net.minecraft.world.item.Item) ModItems.YUBAN7.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Slot 4 is Luck slot
                if (info.size() > 4) {
                    ItemStack stack = ItemStack.m_41712_(info.m_128728_(4));
                    if (!stack.m_41619_() && stack.m_150930_((net.minecraft.world.item.Item) ModItems.YUBAN11.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if either of the two slots holds the rune; a second matching rune in the other
     * slot adds nothing.
     */
    private static boolean hasYuban2InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Rock slots are 7-8
                for (int i = 7; i <= 8; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((net.minecraft.world.item.Item) ModItems.YUBAN2.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * This one is public, unlike its neighbours, so code outside this class can depend on it; keep
     * its signature if you change the others.
     */
    public static boolean hasYuban9InAgileSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Agile slots are 2-3
                for (int i = 2; i <= 3; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((net.minecraft.world.item.Item) ModItems.YUBAN9.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Agile slots are 2-3
                for (int i = 2; i <= 3; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((net.minecraft.world.item.Item) ModItems.YUBAN4.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Agile slots are 2-3
                for (int i = 2; i <= 3; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((net.minecraft.world.item.Item) ModItems.YUBAN17.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((Item) ModItems.YUBAN13.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((Item) ModItems.YUBAN16.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((Item) ModItems.YUBAN19.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((Item) ModItems.YUBAN20.get())) {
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
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Wisdom slots are 5-6
                for (int i = 5; i <= 6; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((Item) ModItems.YUBAN22.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts non-empty stacks across the whole list, not only the named slot ranges, and returns 0
     * when the player has no panel data at all.
     */
    private static int getRunePanelSlotCount(ServerPlayer player) {
        int count = 0;
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag items = runePanel.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    if (!ItemStack.m_41712_(items.m_128728_(i)).m_41619_()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static boolean hasYuban18InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension) {
            CompoundTag persistentData = ((PlayerExtension) player).getPersistentData();
            if (persistentData.m_128425_("RunePanel", 10)) {
                CompoundTag runePanel = persistentData.m_128469_("RunePanel");
                ListTag info = runePanel.m_128437_("Items", 10);
                // Rock slots are 7-8
                for (int i = 7; i <= 8; i++) {
                    if (info.size() > i) {
                        ItemStack stack = ItemStack.m_41712_(info.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_((Item) ModItems.YUBAN18.get())) {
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
        // The branches below run in a fixed order and most multiply, so an early return skips
        // every later branch, and a flat addition applied late is not scaled by multipliers that
        // ran before it.
        float damage = originalDamage;

        // --- YUBAN 3: damage bonus per food point ---
        if (hasYuban3InStrongSlots(attacker)) {
            // A multiplier of zero food would be 1.0 anyway; the guard only keeps the step out
            // when the player is starving.
            int foodLevel = attacker.m_36324_().m_38702_();
            if (foodLevel > 0) {
                damage *= (1.0f + foodLevel * ModConfig.YUBAN3_DAMAGE_PER_FOOD);
            }
        }

        // --- YUBAN 12: flat bonus and critical chance ---
        if (hasYuban12InStrongSlots(attacker)) {
            damage *= 1.1f; // 10% more damage
            // The 3% roll happens only for players holding this rune, and a critical doubles the
            // damage after the 10% bonus, giving 2.2 times overall.
            if (RANDOM.nextFloat() < 0.03f) { // 3% critical chance
                damage *= 2.0f; // double damage for critical
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 8, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }

        // --- Inferno (damage bonus from stacks while burning) ---
        MobEffectInstance inferno = target.m_21124_(ModEffects.INFERNO.get());
        // Inferno only counts while the target is on fire; amplifier 2 gives 0.15 + 0.10 = 25%
        // bonus, and the Math.max keeps a negative amplifier from lowering the base.
        if (inferno != null && target.m_6060_()) {
            int amp = Math.max(0, inferno.m_19564_());
            float bonusPct = 0.15f + (0.05f * amp); // base 15% + 5% per extra stack
            damage *= (1.0f + bonusPct);
        }

        // --- YUBAN 8: Intense Fire (apply burning on hit) ---
        if (hasYuban8InWisdomSlots(attacker)) {
            target.m_7292_(new MobEffectInstance(ModEffects.INTENSE_FIRE.get(), 100, 0));
            // Fire ticks only ever rise to 100 here, so a longer burn already on the target is
            // kept.
            target.m_7311_(Math.max(target.m_20094_(), 100));
            target.m_20254_(5);
        }

        // --- Curse King Bomb Effect ---
        if (source.m_7640_() instanceof WitherSkull skull) {
            // The tag check restricts this to skulls created for the bomb; an ordinary wither
            // skull falls through to the normal modifiers.
            if (skull.m_19880_().contains("CurseKingBomb")) {
                // Apply wither
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0));
                
                // Create explosion (radius 1.5) with the owner as source
                Level level = target.m_9236_();
                Entity owner = skull.m_19749_();
                // The explosion uses ExplosionInteraction.NONE, so it damages entities but does
                // not break blocks.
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
                // The bonus rises in whole 10-block steps, so 25 blocks gives floor(2.5) * 0.3 =
                // 60%; 120 blocks or more reaches the 3.6 cap.
                float bonus = (float)(Math.floor(dist / 10.0) * 0.3);
                if (bonus > 3.6f) bonus = 3.6f; // Cap at 360%
                damage *= (1.0f + bonus);
            }
        }

        // --- LEGEND: GHOST SNIPER (Arrow damage) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_GHOST_SNIPER) && source.m_7640_() instanceof AbstractArrow) {
            damage *= 2.0f;
        }

        // --- LEGEND: SHADOW DANCER (Shadow Strike) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SHADOW_DANCER)) {
            // A 50% roll on every hit with this talent, melee or ranged alike.
            if (RANDOM.nextFloat() < 0.5f) {
                damage *= 2.0f;
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_123771_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
                }
            }
        }

        // --- Arcane fireball / iceball ---
        if (source.m_7640_() instanceof LargeFireball) {
            LargeFireball fireball = (LargeFireball) source.m_7640_();
            if (fireball.m_19880_().contains("ArcaneFireball")) {
                // Burn the target and deal 30% of its max HP
                target.m_20254_(5);
                
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 50, 1.0, 1.0, 1.0, 0.1);
                }
                // Both arcane balls return a share of the target's max health and ignore the
                // damage built up so far, so no later modifier applies to them.
                return target.m_21233_() * 0.3f;
            } else if (fireball.m_19880_().contains("ArcaneIceball")) {
                // Apply Slowness and deal 10% of max HP
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1));
                
                if (attacker.m_9236_() instanceof ServerLevel) {
                    ((ServerLevel) attacker.m_9236_()).m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 50, 1.0, 1.0, 1.0, 0.1);
                }
                return target.m_21233_() * 0.1f;
            }
        }

        // --- LEGEND: JUSTICE BLADE ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_JUSTICE_BLADE)) {
            // +0.2 damage per armor point
            float armor = attacker.m_21230_();
            // This is a flat addition after the earlier multipliers, so it is only scaled by the
            // ones that follow it; 20 armor adds 4.0.
            damage += (armor * 0.2f);
        }

        // --- ULTIMATE: ARCHMAGE (Evoker fangs) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_ARCHMAGE)) {
            if (RANDOM.nextFloat() < ModConfig.ULTIMATE_ARCHMAGE_FANG_CHANCE) {
                EvokerFangs fangs = new EvokerFangs(attacker.m_9236_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), 0, attacker);
                attacker.m_9236_().m_7967_(fangs);
                // The fang damage is dealt as a separate hit through m_6469_ and is not added to
                // the returned damage.
                target.m_6469_(attacker.m_269291_().m_269425_(), ModConfig.ULTIMATE_ARCHMAGE_FANG_DAMAGE);
            }
        }

        // --- YUBAN 21: attack speed stacking ---
        if (hasYuban21InStrongSlots(attacker)) {
            if (attacker instanceof PlayerExtension) {
                CompoundTag nbt = ((PlayerExtension) attacker).getPersistentData();
                // The hit time is saved next to the bonus; whatever clears the stacks after a gap
                // reads it from the same persistent NBT keys.
                long currentTime = attacker.m_9236_().m_46467_();

                // A missing key reads as 0, so the first hit starts the stack from one step.
                float currentBonus = nbt.m_128457_("Yuban21AttackSpeedBonus");
                float newBonus = currentBonus + ModConfig.YUBAN21_SPEED_PER_HIT;
                // Clamping after adding keeps the stored bonus within the configured maximum
                // however many hits land.
                if (newBonus > ModConfig.YUBAN21_MAX_SPEED) newBonus = ModConfig.YUBAN21_MAX_SPEED;
                
                nbt.m_128350_("Yuban21AttackSpeedBonus", newBonus);
                nbt.m_128356_("Yuban21LastHitTime", currentTime);
                
                // Update attributes immediately for real-time effect on next swing
                TalentAttributeHandler.updateAttributes(attacker);
            }
        }

        // --- ULTIMATE: STORM CALLER (Rain Boost) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_STORM_CALLER)) {
            if (attacker.m_9236_().m_46471_()) {
                damage *= 1.5f;
            }
        }

        // --- YUBAN 7: bonus against undead ---
        if (hasYuban7InLuckSlot(attacker)) {
            if (target.m_6336_() == MobType.f_21641_) { // UNDEAD check
                damage *= 1.5f; // 50% more damage
            }
        }

        // --- ULTIMATE: VOID WALKER ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_VOID_WALKER)) {
            damage *= 1.2f;
        }

        // --- ULTIMATE: MINER (Pickaxe damage) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_MINER)) {
            ItemStack held = attacker.m_21205_();
            if (held.m_41720_() instanceof PickaxeItem) {
                damage *= 2.0f;
            }
        }

        // --- ULTIMATE: BERSERKER (bonus from missing health) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_BERSERKER)) {
            float maxHp = attacker.m_21233_();
            float currentHp = attacker.m_21223_();
            // Health 6 of 20 gives (20 - 6) / 20 = 0.7, so damage is multiplied by 1.7; at full
            // health this step has no effect.
            float missingPercent = (maxHp - currentHp) / maxHp;
            if (missingPercent > 0.0f) {
                damage *= (1.0f + missingPercent);
            }
        }

        // --- ULTIMATE: SNIPER (bonus from distance on indirect hits) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_SNIPER)) {
            if (source.m_269014_()) {
                double dist = attacker.m_20270_(target);
                // Each block adds 3% for indirect hits; 30 blocks gives 90%, and 50 blocks or more
                // hits the 150% cap.
                float bonus = (float) (dist * 0.03f);
                if (bonus > 1.5f) bonus = 1.5f;
                damage *= (1.0f + bonus);
            }
        }

        // --- ULTIMATE: VAMPIRE (bonus at full health) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_VAMPIRE)) {
            // Uses >= so health at or above max counts as full.
            if (attacker.m_21223_() >= attacker.m_21233_()) {
                damage *= 1.2f;
            }
        }

        // --- ULTIMATE: WARLOCK (bonus against targets with harmful effects) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_WARLOCK)) {
            // Counts effects that are not beneficial, so any single harmful effect gives the same
            // 15% as several.
            long effectCount = target.m_21220_().stream().filter(effect -> !effect.m_19544_().m_19486_()).count();
            if (effectCount > 0L) {
                damage *= 1.15f;
            }
        }

        // --- ULTIMATE: ASSASSIN (Backstab) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_ASSASSIN)) {
            Vec3 attackerLook = attacker.m_20154_();
            Vec3 targetLook = target.m_20154_();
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
            // The check is based on m_6072_ alone, so any target for which it returns false takes
            // double damage, not only one particular mob type.
            if (!target.m_6072_()) { // Target cannot change dimensions
                damage *= 2.0f;
            }
        }

        // --- LEGEND: STORM LORD ---
        Entity causingEntity = source.m_7639_();
        if (causingEntity instanceof ServerPlayer) {
            ServerPlayer sourcePlayer = (ServerPlayer) causingEntity;
            if (TalentData.hasTalent(sourcePlayer, TalentType.LEGEND_STORM_LORD)) {
                // Compares squared distance, so 36.0 is a 6-block radius without a square root.
                if (sourcePlayer.m_20280_(target) <= 36.0D) { // 6 blocks
                    damage *= 1.4f;
                }
            }
        }

        // --- ULTIMATE: PALADIN (Undead damage) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_PALADIN)) {
            // This stacks with the YUBAN 7 undead bonus, so both together multiply by 2.25.
            if (target.m_6336_() == MobType.f_21641_) { // Undead
                damage *= 1.5f;
            }
        }

        // --- ARROW DAMAGE ENHANCEMENT ---
        if (source.m_7640_() instanceof AbstractArrow || source.m_7640_() instanceof net.minecraft.world.entity.projectile.ThrownTrident) {
            ItemStack mainHand = attacker.m_21205_();
            ItemStack offHand = attacker.m_21206_();
            
            int enhancement = 0;
            // The main hand wins; the off-hand level is read only when the main hand holds no
            // ranged weapon.
            if (ItemTypeUtils.isRangedWeapon(mainHand)) {
                // A stack without tag data, or without the key, reads as level 0 and gets no
                // bonus.
                enhancement = (mainHand.m_41782_() ? mainHand.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0);
            } else if (ItemTypeUtils.isRangedWeapon(offHand)) {
                enhancement = (offHand.m_41782_() ? offHand.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0);
            }

            if (enhancement > 0) {
                // +1 damage per upgrade level
                damage += (float) enhancement;
                
                // Unlock 10% increase at level 24
                if (enhancement >= 24) {
                    damage *= 1.1f;
                }
            }
        }

        return damage;
    }
}
