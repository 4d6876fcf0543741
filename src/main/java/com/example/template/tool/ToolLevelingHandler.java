package com.example.template.tool;

public class ToolLevelingHandler {

    /**
     * Calling this any number of times has no effect.
     */
    public static void init() {
        // Nothing to register: tool levels come from CommonClass (stones, fusion) and their mining bonus from its break-speed hook.
    }
}
