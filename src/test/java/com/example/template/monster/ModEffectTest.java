/*
 * Checks four mod effects on pigs, wither skeletons and a player. Freeze slows and hurts on a
 * timer, inferno keeps a target burning, and anti-heal stops healing. Intense fire lets fire
 * damage through fire resistance and gives the resistance back. Each test applies an effect,
 * advances the server a set number of ticks, and compares speed, health, fire ticks and effects
 * with worked values.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModEffects;
import com.example.template.TestGame;
import com.example.template.talent.TalentData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.WitherSkeleton;

import org.junit.jupiter.api.Test;

class ModEffectTest {

    @Test
    void freezeSlowsAndHurtsEverySecondUntilItEnds() {
        MinecraftServer server = TestGame.server();
        Pig pig = TestGame.spawn(server.m_129783_(), EntityType.PIG, 0, 64, 0);
        // Forty ticks at amplifier 1 make two whole seconds.
        pig.m_7292_(new MobEffectInstance(ModEffects.FREEZE.get(), 40, 1));

        TestGame.tick(server, 1);
        // A pig's base speed of 0.25 cut by 40 % is 0.15.
        assertEquals(0.25 * (1 - 0.40), pig.m_21133_(Attributes.f_22279_), 1e-6);
        TestGame.tick(server, 39);
        // After 40 ticks, two damage steps of 1 + 1 = 2 leave 10 - 4 = 6.
        assertEquals(10.0F - 2 * 2.0F, pig.m_21223_(), 1e-4, "1 + amplifier at seconds 1 and 2");
        // Tick 41 ends the effect, and the speed goes back to 0.25.
        TestGame.tick(server, 1);
        assertFalse(pig.m_21023_(ModEffects.FREEZE.get()));
        assertEquals(0.25, pig.m_21133_(Attributes.f_22279_), 1e-6);
    }

    @Test
    void infernoKeepsBurningAndIntenseFireBurnsThroughImmunity() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        Pig pig = TestGame.spawn(level, EntityType.PIG, 0, 64, 0);
        pig.m_7292_(new MobEffectInstance(ModEffects.INFERNO.get(), 60, 0));
        TestGame.tick(server, 20);
        // After 20 ticks the pig still has at least 20 fire ticks and has lost health.
        assertTrue(pig.m_20094_() >= 20);
        assertTrue(pig.m_21223_() < 10.0F);

        WitherSkeleton burning = TestGame.spawn(level, EntityType.f_20497_, 5, 64, 0);
        WitherSkeleton immune = TestGame.spawn(level, EntityType.f_20497_, 10, 64, 0);
        // Both skeletons get fire resistance; only the first also gets intense fire.
        for (WitherSkeleton s : new WitherSkeleton[] {burning, immune}) s.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
        burning.m_7292_(new MobEffectInstance(ModEffects.INTENSE_FIRE.get(), 100, 0));
        assertTrue(burning.m_6060_());
        // Plain fire resistance blocks the fire damage.
        assertFalse(immune.m_6469_(level.m_269111_().m_269549_(), 2.0F));
        float health = burning.m_21223_();
        assertTrue(burning.m_6469_(level.m_269111_().m_269549_(), 2.0F));
        // The intense-fire skeleton takes the full 2.
        assertEquals(health - 2.0F, burning.m_21223_(), 1e-4);
        assertTrue(burning.m_21023_(MobEffects.f_19607_), "fire resistance is given back after the hit");
        // The second hit lands inside the hurt cooldown the first one started.
        assertFalse(burning.m_6469_(level.m_269111_().m_269549_(), 2.0F), "refused in the hurt cooldown");
        assertTrue(burning.m_21023_(MobEffects.f_19607_), "fire resistance is given back after a refused hit too");

        TestGame.tick(server, 20);
        // Twenty more ticks bring the effect's own burns, so health falls below health - 2.
        assertTrue(burning.m_21223_() < health - 2.0F, "the effect burns it every 10 ticks");
    }

    @Test
    void fireResistanceComesBackWhenATalentCancelsTheIntenseFireHit() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        TalentData.unlockNode(steve, "berserker");
        TestGame.tick(server, 6001);
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
        steve.m_7292_(new MobEffectInstance(ModEffects.INTENSE_FIRE.get(), 100, 0));

        // A 100-point fire hit is cancelled by the talent.
        assertFalse(steve.m_6469_(steve.m_269291_().m_269549_(), 100.0F), "the berserker shrugs off the lethal burn");
        assertTrue(steve.m_21023_(MobEffects.f_19607_), "and keeps his fire resistance");
    }

    @Test
    void antiHealBlocksHealing() {
        MinecraftServer server = TestGame.server();
        Pig pig = TestGame.spawn(server.m_129783_(), EntityType.PIG, 0, 64, 0);
        // At 5 health under anti-heal, healing 3 leaves it at 5; after removal the same heal gives
        // 8.
        pig.m_21153_(5.0F);
        pig.m_7292_(new MobEffectInstance(ModEffects.ANTI_HEAL.get(), 60, 0));
        pig.m_5634_(3.0F);
        assertEquals(5.0F, pig.m_21223_());
        pig.m_21195_(ModEffects.ANTI_HEAL.get());
        pig.m_5634_(3.0F);
        assertEquals(8.0F, pig.m_21223_());
    }
}
