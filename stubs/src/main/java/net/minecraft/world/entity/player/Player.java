// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.EntityEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private int totalExperience;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.f_19820_ = profile.getId();
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1F)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.LUCK);
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }

    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    public String m_6302_() { return gameProfile.getName(); }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    /** onUpdateAbilities */
    public void m_6885_() {}

    /** getFoodData */
    public FoodData m_36324_() { return foodData; }

    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }

    /** The experience points given so far (the game's totalExperience). */
    public int experience() { return totalExperience; }

    /** giveExperiencePoints */
    public void m_6756_(int points) { this.totalExperience += points; }

    /** addItem */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** drop */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // In this stub includeThrowerName is ignored and the item gets no throw motion, unlike the
        // game, which records the thrower and tosses the item forward.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {}

    /** closeContainer */
    public void m_6915_() { this.f_36096_ = f_36095_; }

    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    /** dropEquipment: the whole inventory drops (the stand-in has no keepInventory rule) */
    protected void m_5907_() { inventory.m_36071_(); }

    /**
     * hurt: Forge's onPlayerAttack fires Architectury's LIVING_HURT (Forge's LivingAttackEvent),
     * which may refuse it; then an invulnerable player (the abilities' flag keeps creative players
     * safe) or a dead one takes nothing; then LivingEntity's hurt (the stand-in's difficulty is
     * normal, so the amount is not scaled).
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (EntityEvent.LIVING_HURT.invoker().hurt(this, source, amount).isFalse()) return false;
        if (m_6673_(source)) return false;
        if (abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (m_21224_()) return false;
        return amount != 0.0F && super.m_6469_(source, amount);
    }

    /** hurtArmor (the inventory's): each armour piece worn takes a quarter of the damage, at least 1, as wear */
    protected void m_6472_(DamageSource source, float amount) {
        if (amount <= 0.0F) return;
        for (ItemStack stack : inventory.f_35975_) {
            if (stack.m_41720_() instanceof ArmorItem) stack.m_41622_((int) Math.max(1.0F, amount / 4.0F), this, p -> {});
        }
    }

    /**
     * attack: the attack attribute's damage; a falling hit (not on the ground, not sprinting) on a
     * living target is critical, times 1.5; a hit that lands lets the held item hurt the enemy.
     * No enchantment damage, sweep or knockback.
     */
    public void m_5706_(Entity target) {
        if (!target.m_6097_()) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean critical = f_19789_ > 0.0F && !m_20096_() && !m_20142_() && target instanceof LivingEntity;
        if (critical) damage *= 1.5F;
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            ItemStack held = m_21205_();
            if (target instanceof LivingEntity living && !held.m_41619_()) held.m_41640_(living, this);
        }
    }

    /** getDestroySpeed: the held item's speed, then Forge's BreakSpeed event */
    public float m_36281_(BlockState state) {
        float speed = m_150109_().m_36056_().m_41720_() instanceof DiggerItem digger ? digger.m_8102_(m_21205_(), state) : 1.0F;
        return MinecraftForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed)).getNewSpeed();
    }

    /** travel: a flying player does not fall, its upward or downward motion only slows to 0.6 a tick */
    protected void travel() {
        double dy = m_20184_().f_82480_;
        super.travel();
        if (abilities.f_35935_) m_20334_(m_20184_().f_82479_, dy * 0.6, m_20184_().f_82481_);
    }

    /** tick: cooldowns, and food on the server */
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_) foodData.m_38710_(this);
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        // Only the total is saved in this stub; the game also writes XpLevel, XpP, Score and the
        // abilities.
        tag.m_128405_("XpTotal", totalExperience);
        foodData.m_38719_(tag);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", Tag.TAG_COMPOUND));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        totalExperience = tag.m_128451_("XpTotal");
        foodData.m_38715_(tag);
    }
}
