/*
 * Checks combat talents granted to a player: damage reduction, minions raised from kills, a
 * stacking bonus and a one-time reprieve from a lethal hit, reflected blows, shield parries, and
 * summoned skeletons. Talents are granted through TalentPassiveTest.grant, and chat feedback is
 * read through TalentTreeTest.last. Summoned or raised mobs count as the player's when the
 * OwnerUUID string in their persistent data matches the player's string id. Several tests check
 * that owner and owned never hurt each other, while reflected or self-caused blows still land.
 */
package com.example.template.talent;

import static com.example.template.talent.TalentPassiveTest.grant;
import static com.example.template.talent.TalentTreeTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TalentCombatTest {

    private static boolean ownedBy(Entity entity, ServerPlayer owner) {
        // The stored string is compared with the player's string id, so this holds only for
        // entities stamped with this exact player.
        return entity.getPersistentData().m_128461_("OwnerUUID").equals(owner.m_20149_());
    }

    @Test
    void tankTalentCutsTheDamageTakenInHurt() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        Zombie zombie = TestGame.spawn(steve.m_284548_(), EntityType.f_20501_, 2, 64, 0);
        // The talent is granted after the zombie spawns, so only the damage step, not the spawn,
        // depends on it.
        grant(steve, "tank");

        assertTrue(steve.m_6469_(steve.m_269291_().m_269333_(zombie), 10.0F));
        // The 10-point hit is cut by 20 % to 8, which leaves 12 of 20.
        assertEquals(20.0F - 10.0F * 0.8F, steve.m_21223_(), 1e-5);
    }

    @Test
    void aKillRaisesAMinionThatTakesOnWhatItsOwnerHits() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerLevel level = steve.m_284548_();
        grant(steve, "necromancer", "justice_blade");
        Pig pig = TestGame.spawn(level, EntityType.PIG, 2, 64, 0);
        // At 1 health the pig dies to one attack, and that kill is what raises the minion.
        pig.m_21153_(1.0F);

        steve.m_5706_(pig);
        // The minion is found among all entities by its owner stamp, and it must appear exactly
        // where the pig died.
        Zombie minion = (Zombie) level.allEntities().stream().filter(e -> ownedBy(e, steve)).findFirst().orElseThrow();
        assertEquals(pig.m_20182_(), minion.m_20182_());

        Zombie enemy = TestGame.spawn(level, EntityType.f_20501_, 3, 64, 0);
        // Hitting the enemy both sets the minion's target and applies the 160-tick effect that the
        // assertion reads back.
        steve.m_5706_(enemy);
        assertSame(enemy, minion.m_5448_());
        assertEquals(160, enemy.m_21124_(MobEffects.f_19613_).m_19557_(), "justice blade weakens what it hits");

        // Both directions of harm are refused, and the owner's health stays at the full 20.
        assertFalse(minion.m_6469_(steve.m_269291_().m_269075_(steve), 5.0F), "the owner can't hurt his minion");
        assertFalse(steve.m_6469_(steve.m_269291_().m_269333_(minion), 5.0F), "nor the minion its owner");
        assertEquals(20.0F, steve.m_21223_());
    }

    @Test
    void hitsStackTheBattleGodAndOneLethalHitSparesTheBerserker() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        Zombie zombie = TestGame.spawn(steve.m_284548_(), EntityType.f_20501_, 2, 64, 0);
        grant(steve, "berserker", "battle_god");
        // 6001 ticks put the world past the 5-minute cooldown (6000 ticks at 20 per second), so
        // the reprieve is available when it is first needed.
        TestGame.tick(server, 6001);

        steve.m_6469_(steve.m_269291_().m_269333_(zombie), 2.0F);
        // One hit adds 0.01 to BattleGodStackBonus and sends the chat line that last reads back.
        assertEquals(0.01F, steve.getPersistentData().m_128457_("BattleGodStackBonus"), 1e-6);
        assertEquals("§6§l战神叠加：1%", last(steve));

        TestGame.tick(server, 10);
        // The 100-point hit returns false, and health is set to a quarter of the maximum, 20 ×
        // 0.25 = 5. The assertion on the next line checks for the added effect.
        assertFalse(steve.m_6469_(steve.m_269291_().m_269333_(zombie), 100.0F));
        assertEquals(steve.m_21233_() * 0.25F, steve.m_21223_(), 1e-5);
        assertTrue(steve.m_21023_(MobEffects.f_19613_));
        // A second lethal hit within the cooldown kills the player.
        steve.m_6469_(steve.m_269291_().m_269333_(zombie), 100.0F);
        assertTrue(steve.m_21224_(), "the immunity waits out its 5 min cooldown");
    }

    @Test
    void thornsSendsABlowBackOnceAndNeverAThornsBlowOrItsOwn() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        grant(steve, "thorns");
        // the justice blade adds 0.2 a point of armour to each of Alex's hits, his thorns too
        grant(alex, "thorns", "justice_blade");
        alex.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        TestGame.tick(server, 1);

        assertTrue(steve.m_6469_(steve.m_269291_().m_269075_(alex), 4.0F));
        // The 4-point hit lands as 5.2, so Alex's armour adds 1.2, which is six points at 0.2
        // each.
        assertEquals(20.0F - 5.2F, steve.m_21223_(), 1e-4);
        assertTrue(alex.m_21223_() < 20.0F, "the blow comes back to Alex");
        float health = alex.m_21223_();
        // Waiting 20 ticks before the self-inflicted blast shows that Alex's own damage gets
        // through his thorns talent.
        TestGame.tick(server, 20);
        assertTrue(alex.m_6469_(alex.m_269291_().m_269036_(null, alex), 4.0F), "his own blast");
        assertTrue(alex.m_21223_() < health);
    }

    @Test
    void unyieldingShieldSendsABlowBackOnceAndNeverItsOwn() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        for (ServerPlayer player : new ServerPlayer[] {steve, alex}) {
            grant(player, "unyielding_shield");
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
            // Both players start using their shields, and the five ticks below give them time to
            // raise the shield before the hit.
            player.m_6672_(InteractionHand.MAIN_HAND);
        }
        TestGame.tick(server, 5);

        steve.m_6469_(steve.m_269291_().m_269075_(alex), 4.0F);
        assertEquals(20.0F, steve.m_21223_(), 1e-4, "the blow is parried");
        // Alex loses exactly 6 from Steve's return blow. Alex has the same talent, yet Steve stays
        // at 20, so the returned blow is not parried back a second time.
        assertEquals(20.0F - 6.0F, alex.m_21223_(), 1e-4, "and comes back to Alex once");
        steve.m_6469_(steve.m_269291_().m_269036_(null, steve), 4.0F);
        assertTrue(steve.m_21223_() < 20.0F, "his own blast is not parried");
    }

    @Test
    void lichKingSummonsFollowTheirOwnerAndLeaveWhenTheirMinuteIsUp() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerLevel level = steve.m_284548_();
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        TestGame.tick(server, 1); // the client sees the hand
        grant(steve, "lich_king");
        TestGame.tick(server, 1200);
        steve.m_20260_(true);
        Minecraft.m_91087_().m_91277_();
        List<Entity> summons = level.allEntities().stream().filter(e -> e instanceof WitherSkeleton && ownedBy(e, steve)).toList();
        assertEquals(6, summons.size());
        // Six wither skeletons owned by Steve must exist, and the call costs 2 of his 20 health.
        assertEquals(18.0F, steve.m_21223_(), 1e-5, "the call costs a tenth of the owner's health");

        // One summon is moved 30 blocks off; after 20 ticks it must be back within 2 blocks of its
        // owner.
        summons.get(0).m_6034_(steve.m_20185_() + 30, steve.m_20186_(), steve.m_20189_());
        TestGame.tick(server, 20);
        assertTrue(summons.get(0).m_20270_(steve) < 2.0F);
        // Another 1200 ticks, the minute named in the test, must leave every summon passing the
        // final check.
        TestGame.tick(server, 1200);
        assertTrue(summons.stream().allMatch(Entity::m_213877_));
    }

    @Test
    void aLegionSkeletonExplodesWhenItDies() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerLevel level = steve.m_284548_();
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        TestGame.tick(server, 1); // the client sees the hand
        grant(steve, "legion_god");
        steve.m_20260_(true);
        Minecraft.m_91087_().m_91277_();
        Skeleton skeleton = (Skeleton) level.allEntities().stream().filter(e -> e instanceof Skeleton && ownedBy(e, steve)).findFirst().orElseThrow();
        // The zombie spawns on the skeleton's spot, so it is inside any blast centred on the
        // skeleton.
        Zombie zombie = TestGame.spawn(level, EntityType.f_20501_, skeleton.m_20185_(), skeleton.m_20186_(), skeleton.m_20189_());
        float zombieHealth = zombie.m_21223_();

        // The 1000-point hit kills the skeleton, and the only way the zombie loses health is its
        // explosion.
        skeleton.m_6469_(level.m_269111_().m_269264_(), 1000.0F);
        assertTrue(zombie.m_21223_() < zombieHealth);
    }
}
