// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
    /**
     * An attribute missing here makes getBaseValue throw NullPointerException on unboxing, where
     * Minecraft throws IllegalArgumentException.
     */
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    /** builder */
    public static AttributeSupplier.Builder m_22244_() { return new AttributeSupplier.Builder(); }

    /** getBaseValue */
    public double m_22245_(Attribute attribute) { return values.get(attribute); }

    /** hasAttribute */
    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }

    /** Stand-in for Minecraft's AttributeSupplier.Builder. */
    public static class Builder {
        private final Map<Attribute, Double> values = new HashMap<>();

        /** add */
        public AttributeSupplier.Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        /** add(attribute, value) */
        public AttributeSupplier.Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new HashMap<>(values)); }
    }
}
