// Stand-in for Minecraft's net.minecraft.world.entity.Mob.
package net.minecraft.world.entity;

import java.util.Arrays;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    protected final float[] f_21347_ = new float[2];
    protected final float[] f_21348_ = new float[4];
    private final PathNavigation navigation;
    private final Brain<?> brain = new Brain<>();
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        Arrays.fill(f_21347_, 0.085F);
        Arrays.fill(f_21348_, 0.085F);
    }

    protected void m_8097_() { super.m_8097_(); }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.FOLLOW_RANGE, 16.0).m_22266_(Attributes.f_22282_);
    }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() { return target; }

    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }

    /** getBrain */
    public Brain<?> m_6274_() { return brain; }

    /** setPersistenceRequired */
    public void m_21530_() { this.persistenceRequired = true; }

    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) {
        (slot.m_20743_() == EquipmentSlot.Type.HAND ? f_21347_ : f_21348_)[slot.m_20749_()] = chance;
    }

    /** finalizeSpawn */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only hands back the group data; the game's finalizeSpawn also adds a random follow-range
        // bonus and may make the mob left-handed.
        return data;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).get(slot.m_20749_());
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).set(slot.m_20749_(), stack);
    }

    /**
     * dropCustomDeathLoot: each equipment piece drops with its chance (looting adds 1% a level) when
     * a player hit the mob; a chance above 1 always drops it, intact; another drop comes off
     * randomly worn.
     */
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = (slot.m_20743_() == EquipmentSlot.Type.HAND ? f_21347_ : f_21348_)[slot.m_20749_()];
            boolean always = chance > 1.0F;
            // This check has no Curse of Vanishing test, so the stub drops such pieces, which the
            // game never does.
            if (!stack.m_41619_() && (hitByPlayer || always) && Math.max(m_217043_().m_188501_() - looting * 0.01F, 0.0F) < chance) {
                if (!always && stack.m_41763_()) {
                    stack.m_41721_(stack.m_41776_() - m_217043_().m_188503_(1 + m_217043_().m_188503_(Math.max(stack.m_41776_() - 3, 1))));
                }
                m_19983_(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    public void m_8119_() {
        super.m_8119_();
        // Only the navigation ticks here; the game's server AI step also runs sensing, goals and
        // the move, look and jump controls.
        if (!m_9236_().f_46443_ && m_6084_()) navigation.m_7638_();
    }

    /**
     * The drop chances are not saved or loaded, unlike the game's HandDropChances and
     * ArmorDropChances, so a reloaded mob gets 0.085 again.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        ListTag hands = new ListTag();
        for (ItemStack stack : handItems) hands.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
        ListTag armor = new ListTag();
        for (ItemStack stack : armorItems) armor.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("ArmorItems", armor);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        ListTag hands = tag.m_128437_("HandItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < hands.size() && i < 2; i++) handItems.set(i, ItemStack.m_41712_(hands.m_128728_(i)));
        ListTag armor = tag.m_128437_("ArmorItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < armor.size() && i < 4; i++) armorItems.set(i, ItemStack.m_41712_(armor.m_128728_(i)));
    }
}
