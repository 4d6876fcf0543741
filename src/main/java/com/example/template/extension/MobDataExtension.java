package com.example.template.extension;

/**
 * Synced monster level and rarity of a mob (MixinMob); level -1 and rarity "" mean not set.
 */
public interface MobDataExtension {
    /**
     * Check for -1 and an empty rarity before using the values.
     */
    int template$getLevel();

    void template$setLevel(int level);

    String template$getRarity();

    void template$setRarity(String rarity);
}
