package com.example.template.refining;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A refined attribute entry, stored by name() in "RefinedAttributes". RefiningHandler maps each
 * to a game attribute, whose name it is shown under; every value is a fraction (0.1 = +10%),
 * knockback resistance included (added flat, where 0.1 is 10% resistance), so all are shown as
 * percents.
 */
public enum RefinedAttribute {
    ATTACK_DAMAGE(Attributes.f_22281_),
    ARMOR(Attributes.f_22284_),
    ATTACK_SPEED(Attributes.f_22283_),
    ATTACK_KNOCKBACK(Attributes.f_22282_),
    MAX_HEALTH(Attributes.f_22276_),
    MOVEMENT_SPEED(Attributes.f_22279_),
    ARMOR_TOUGHNESS(Attributes.f_22285_),
    KNOCKBACK_RESISTANCE(Attributes.f_22278_);

    /**
     * Its translation key names the line in tooltips.
     */
    private final Attribute attribute;

    RefinedAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public Component getDisplayName(double value) {
        // The value is a fraction shown as a signed percent: 0.125 shows " +12.5%", and -0.05
        // shows " -5.0%".
        return Component.m_237115_(attribute.m_22087_()).m_130946_(String.format(" %+.1f%%", value * 100.0)).m_130940_(ChatFormatting.BLUE);
    }
}
