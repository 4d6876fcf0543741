// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }

    /** getDuration */
    public int m_19557_() { return duration; }

    /** getAmplifier */
    public int m_19564_() { return amplifier; }

    /** isAmbient */
    public boolean m_19571_() { return ambient; }

    /** isVisible */
    public boolean m_19572_() { return visible; }

    /** showIcon */
    public boolean m_19575_() { return showIcon; }

    /** update: a stronger or longer instance of the same effect replaces this one's values */
    public boolean m_19558_(MobEffectInstance other) {
        // Minecraft keeps a weaker but longer instance, or the displaced longer one, as a hidden
        // effect that resumes later; this stub drops it. Ambient is also copied whenever any flag
        // differs, while Minecraft takes it only on an upgrade or from a non-ambient instance.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** tick: applies the effect when due and counts down; false once it has run out */
    public boolean m_19552_(LivingEntity entity) {
        // Minecraft treats a duration of -1 as infinite; here it ends at once.
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }

    /** save */
    public CompoundTag m_19555_(CompoundTag tag) {
        tag.m_128359_("Id", BuiltInRegistries.f_256974_.m_7981_(effect).toString());
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    /** load */
    @Nullable
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(tag.m_128461_("Id")));
        if (effect == null) return null;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"),
                tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }

    public String toString() { return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
