// Stand-in for Architectury API's dev.architectury.event.events.common.EntityEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public interface EntityEvent {
    Event<EntityEvent.LivingDeath> LIVING_DEATH = EventFactory.createLoop();
    Event<EntityEvent.LivingHurt> LIVING_HURT = EventFactory.createLoop();
    Event<EntityEvent.Add> ADD = EventFactory.createLoop();

    interface LivingDeath {
        EventResult die(LivingEntity entity, DamageSource source);
    }

    interface LivingHurt {
        EventResult hurt(LivingEntity entity, DamageSource source, float amount);
    }

    interface Add {
        EventResult add(Entity entity, Level world);
    }
}
