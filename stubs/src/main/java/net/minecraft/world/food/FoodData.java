// Stand-in for Minecraft's net.minecraft.world.food.FoodData.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** setFoodLevel */
    public void m_38705_(int level) { this.foodLevel = level; }

    /** getSaturationLevel */
    public float m_38722_() { return saturationLevel; }

    /** setSaturation */
    public void m_38717_(float saturation) { this.saturationLevel = saturation; }

    /** eat */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    /** addExhaustion */
    public void m_38703_(float exhaustion) { this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }

    /** tick: exhaustion eats saturation, then food */
    public void m_38710_(Player player) {
        // Unlike Minecraft, the player argument is unused: there is no natural healing from a full
        // bar, no starvation damage at zero food, and peaceful difficulty still drains food.
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    /** readAdditionalSaveData */
    public void m_38715_(CompoundTag tag) {
        if (tag.m_128425_("foodLevel", Tag.TAG_ANY_NUMERIC)) {
            foodLevel = tag.m_128451_("foodLevel");
            saturationLevel = tag.m_128457_("foodSaturationLevel");
            exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
        }
    }

    /** addAdditionalSaveData */
    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128350_("foodSaturationLevel", saturationLevel);
        tag.m_128350_("foodExhaustionLevel", exhaustionLevel);
    }
}
