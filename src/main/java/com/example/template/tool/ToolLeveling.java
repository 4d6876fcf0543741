package com.example.template.tool;

import com.example.template.item.ItemTypeUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Tool level as read by MixinPlayer's mining speed hook. The level is the item's
 * EmeraldUpgradeLevel.
 */
public class ToolLeveling {

    /**
     * Uses the same tool test as ItemTypeUtils, so the two never disagree.
     */
    public static boolean isTool(ItemStack stack) {
        return ItemTypeUtils.isTool(stack);
    }

    /**
     * A stack with no tag is level 0.
     */
    public static int getLevel(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_("EmeraldUpgradeLevel") : 0;
    }

    /**
     * Extra mining speed as a fraction. Always 0: the whole mining bonus of a tool's level (flat
     * bonus per level, ×1.1 at level 36) is already added by CommonClass's break-speed hook, so a
     * second percentage here would count the same level twice.
     */
    public static float getSpeedBonusPercentage(int level) {
        return 0.0F;
    }
}
