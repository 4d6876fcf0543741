package com.example.template.weapon;

public class WeaponLevelingHandler {

    /**
     * Calling this any number of times has no effect.
     */
    public static void init() {
        // Nothing to register: weapon levels come from CommonClass (stones, fusion) and their attack bonus from TalentAttributeHandler.
    }
}
