// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Warden extends Monster {
    private final Map<Entity, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Monster> type, Level level) { super(type, level); }

    /** createAttributes */
    public static AttributeSupplier.Builder m_219458_() {
        // Minecraft also gives attack knockback 1.5.
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.3F)
                .m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 30.0);
    }

    /** increaseAngerAt */
    public void m_219387_(@Nullable Entity entity, int amount, boolean listening) {
        // Anger only sums here, uncapped, ignoring listening; Minecraft caps it at 150.
        if (entity != null) anger.merge(entity, amount, Integer::sum);
    }
}
