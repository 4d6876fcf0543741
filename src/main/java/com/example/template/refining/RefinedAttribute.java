package com.example.template.refining;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * A refined attribute entry, stored by name() in "RefinedAttributes". RefiningHandler maps each
 * to a game attribute; every value is a fraction (0.1 = +10%), knockback resistance included
 * (added flat, where 0.1 is 10% resistance), so all are shown as percents.
 */
public enum RefinedAttribute {
    ATTACK_DAMAGE("攻击伤害"),
    ARMOR("护甲"),
    ATTACK_SPEED("攻击速度"),
    ATTACK_KNOCKBACK("击退"),
    MAX_HEALTH("最大生命值"),
    MOVEMENT_SPEED("移动速度"),
    ARMOR_TOUGHNESS("护甲韧性"),
    KNOCKBACK_RESISTANCE("击退抗性");

    private final String displayName;

    RefinedAttribute(String displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName(double value) {
        return Component.m_237113_(String.format("%s %+.1f%%", displayName, value * 100.0)).m_130940_(ChatFormatting.BLUE);
    }
}
