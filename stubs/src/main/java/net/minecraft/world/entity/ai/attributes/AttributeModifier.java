// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final AttributeModifier.Operation operation;

    public AttributeModifier(UUID id, String name, double amount, AttributeModifier.Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getId */
    public UUID m_22209_() { return id; }

    /** getName */
    public String m_22214_() { return name; }

    /** getOperation */
    public AttributeModifier.Operation m_22217_() { return operation; }

    /** getAmount */
    public double m_22218_() { return amount; }

    /** save */
    public CompoundTag m_22219_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128347_("Amount", amount);
        tag.m_128405_("Operation", operation.m_22235_());
        tag.m_128362_("UUID", id);
        return tag;
    }

    /** load */
    @Nullable
    public static AttributeModifier m_22212_(CompoundTag tag) {
        if (!tag.m_128403_("UUID")) return null;
        return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"),
                AttributeModifier.Operation.m_22236_(tag.m_128451_("Operation")));
    }

    public boolean equals(Object o) { return o instanceof AttributeModifier m && m.id.equals(id); }
    public int hashCode() { return id.hashCode(); }
    public String toString() { return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}"; }

    /** Stand-in for Minecraft's AttributeModifier.Operation. */
    public enum Operation {
        /**
         * fromValue indexes values(), so a number outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException, not Minecraft's IllegalArgumentException.
         */
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL;

        /** toValue */
        public int m_22235_() { return ordinal(); }

        /** fromValue */
        public static AttributeModifier.Operation m_22236_(int value) { return values()[value]; }
    }
}
