package com.example.template.armor;

/**
 * An init hook with no work; calling init() changes nothing.
 */
public class ArmorLevelingHandler {

    public static void init() {
        // Nothing to register: armour levels come from CommonClass (stones, fusion) and their armour bonus from TalentAttributeHandler.
    }
}
