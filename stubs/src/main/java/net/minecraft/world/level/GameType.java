// Stand-in for Minecraft's net.minecraft.world.level.GameType.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId */
    public int m_46392_() { return id; }

    /** byId */
    public static GameType m_46393_(int id) {
        for (GameType type : values()) if (type.id == id) return type;
        return SURVIVAL;
    }

    /** updatePlayerAbilities */
    public void m_46398_(Abilities abilities) {
        abilities.f_35937_ = this == CREATIVE;
        abilities.f_35935_ = this == CREATIVE || this == SPECTATOR;
        abilities.f_35934_ = this == CREATIVE || this == SPECTATOR;
        abilities.f_35938_ = this == SURVIVAL || this == CREATIVE;
        if (!abilities.f_35935_) abilities.f_35936_ = false;
        if (this == SPECTATOR) abilities.f_35936_ = true;
    }
}
