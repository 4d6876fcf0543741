// Stand-in for Minecraft's net.minecraft.server.Bootstrap.
package net.minecraft.server;

import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Bootstrap {
    private static boolean done;

    /** bootStrap: the vanilla content enters the built-in registries */
    public static void m_135870_() {
        if (done) return;
        done = true;
        // Only these classes load here; the game also sets up fire, composter and dispenser
        // behaviour and sends System.out into its log.
        for (Class<?> c : List.of(Attributes.class, MobEffects.class, Blocks.class, Items.class, Enchantments.class, EntityType.class,
                BlockEntityType.class, MenuType.class, SoundEvents.class, ParticleTypes.class)) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
