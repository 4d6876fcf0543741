/*
 * Six rarity tiers, each holding a label and a chat color that getDisplayName joins into one
 * colored component.
 */
package com.example.template.monster;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Monster rarity, stored by name() in tags and NBT and read back with valueOf.
 */
public enum MonsterRarity {
    /**
     * Renaming a constant breaks saved data, because valueOf throws IllegalArgumentException for a
     * name no constant has.
     */
    COMMON("普通", ChatFormatting.WHITE),
    UNCOMMON("优秀", ChatFormatting.YELLOW),
    RARE("稀有", ChatFormatting.AQUA),
    EPIC("史诗", ChatFormatting.LIGHT_PURPLE),
    LEGENDARY("传说", ChatFormatting.GOLD),
    MYTHIC("神话", ChatFormatting.RED);

    private final String displayName;
    private final ChatFormatting color;

    MonsterRarity(String displayName, ChatFormatting color) {
        this.displayName = displayName;
        this.color = color;
    }

    public Component getDisplayName() {
        return Component.m_237113_(displayName).m_130940_(color);
    }
}
