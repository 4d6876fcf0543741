// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import dev.architectury.event.events.client.ClientTooltipEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    /** ATTRIBUTE_MODIFIER_FORMAT */
    public static final DecimalFormat f_41584_ = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.m_41462_() > 0) m_41721_(0);
    }

    private ItemStack(CompoundTag saved) {
        this.item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) this.tag = saved.m_128469_("tag").m_6426_();
    }

    /** of: reads a stack saved by save(); an unknown id gives the empty stack */
    public static ItemStack m_41712_(CompoundTag saved) {
        ItemStack stack = new ItemStack(saved);
        return stack.item == null ? f_41583_ : stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    /** is(Item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> key) { return TagManager.contains(key, m_41720_()); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount */
    public void m_41764_(int count) { this.count = count; }

    /** grow */
    public void m_41769_(int n) { m_41764_(count + n); }

    /** shrink */
    public void m_41774_(int n) { m_41769_(-n); }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** isStackable */
    public boolean m_41753_() { return m_41741_() > 1 && !m_41763_(); }

    /** split */
    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, count);
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getTagElement */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (!m_41784_().m_128425_(key, Tag.TAG_COMPOUND)) tag.m_128365_(key, new CompoundTag());
        return tag.m_128469_(key);
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }

    /** matches: same item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) { return a.m_41613_() == b.m_41613_() && m_150942_(a, b); }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && m_41720_().m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }

    /**
     * hurt: adds durability damage; unbreaking gives each point a chance to be ignored. Returns
     * true when the item broke.
     */
    public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) {
        if (!m_41763_()) return false;
        if (amount > 0) {
            int unbreaking = EnchantmentHelper.m_44843_(Enchantments.f_44986_, this);
            int ignored = 0;
            // Every stack is rolled the same way here; Minecraft first lets each point on armour
            // through with a 60% chance before the unbreaking roll.
            for (int i = 0; unbreaking > 0 && i < amount; i++) {
                if (random.m_188503_(unbreaking + 1) > 0) ignored++;
            }
            amount -= ignored;
            if (amount <= 0) return false;
        }
        // Minecraft's hurt has no creative-mode check; in its place it fires the
        // item-durability-changed criterion for a given player.
        if (player != null && player.m_150110_().f_35937_) return false;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        return damage >= m_41776_();
    }

    /** hurtAndBreak */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBreak) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        if (entity instanceof Player p && p.m_150110_().f_35937_) return;
        if (m_220157_(amount, entity.m_217043_(), entity instanceof ServerPlayer sp ? sp : null)) {
            onBreak.accept(entity);
            // Minecraft also awards the player the item-broken statistic at this point; this stub
            // does not.
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** getAttributeModifiers: the NBT AttributeModifiers for that slot when present, else the item's defaults */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        if (m_41782_() && tag.m_128425_("AttributeModifiers", Tag.TAG_LIST)) {
            Multimap<Attribute, AttributeModifier> result = HashMultimap.create();
            for (Tag t : tag.m_128437_("AttributeModifiers", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) t;
                if (entry.m_128441_("Slot") && !entry.m_128461_("Slot").equals(slot.m_20751_())) continue;
                Attribute attribute = BuiltInRegistries.f_256951_.m_7745_(new ResourceLocation(entry.m_128461_("AttributeName")));
                AttributeModifier modifier = AttributeModifier.m_22212_(entry);
                if (attribute != null && modifier != null && modifier.m_22209_().getLeastSignificantBits() != 0L && modifier.m_22209_().getMostSignificantBits() != 0L) {
                    result.put(attribute, modifier);
                }
            }
            return result;
        }
        return m_41720_().m_7167_(slot);
    }

    /** addAttributeModifier */
    public void m_41643_(Attribute attribute, AttributeModifier modifier, @Nullable EquipmentSlot slot) {
        CompoundTag entry = modifier.m_22219_();
        entry.m_128359_("AttributeName", BuiltInRegistries.f_256951_.m_7981_(attribute).toString());
        if (slot != null) entry.m_128359_("Slot", slot.m_20751_());
        ListTag list = m_41784_().m_128437_("AttributeModifiers", Tag.TAG_COMPOUND);
        list.add(entry);
        tag.m_128365_("AttributeModifiers", list);
    }

    /** getEnchantmentTags */
    public ListTag m_41785_() { return tag != null ? tag.m_128437_("Enchantments", Tag.TAG_COMPOUND) : new ListTag(); }

    /** isEdible */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    /** getHoverName: the custom name when set, else the item's name */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", Tag.TAG_STRING)) {
            MutableComponent name = Component.Serializer.m_130701_(display.m_128461_("Name"));
            // A Name that is not parsed to a component stays in the tag here, whereas Minecraft
            // removes it.
            if (name != null) return name;
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) display.m_128473_("Name");
        } else {
            m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        }
        return this;
    }

    /** getRarity */
    public Rarity m_41791_() { return m_41720_().m_41460_(this); }

    /** use */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** useOn */
    public InteractionResult m_41661_(UseOnContext context) { return m_41720_().m_6225_(context); }

    /** hurtEnemy */
    public void m_41640_(LivingEntity target, Player attacker) {
        // The result is dropped; Minecraft awards the item-used statistic when hurtEnemy returns
        // true.
        m_41720_().m_7579_(this, target, attacker);
    }

    /**
     * getTooltipLines: the name, the item's own lines, the attribute lines per slot (a base attack
     * damage or speed modifier shown with the player's base value added), then Architectury's
     * ClientTooltipEvent.ITEM listeners.
     */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Custom names are not italicised here, and the enchantment, unbreakable, advanced
        // durability and id lines and HideFlags handling of Minecraft's tooltip are absent.
        lines.add(m_41786_().m_6881_().m_130940_(m_41791_().f_43022_));
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            Multimap<Attribute, AttributeModifier> modifiers = m_41638_(slot);
            if (modifiers.isEmpty()) continue;
            lines.add(Component.m_237119_());
            lines.add(Component.m_237115_("item.modifiers." + slot.m_20751_()).m_130940_(ChatFormatting.GRAY));
            for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
                AttributeModifier modifier = entry.getValue();
                double amount = modifier.m_22218_();
                boolean withBase = false;
                if (player != null && modifier.m_22209_() == Item.f_41374_) {
                    // Only the player's base attack damage is added; Minecraft also adds the
                    // stack's enchantment damage bonus against undefined mobs.
                    amount += player.m_21172_(Attributes.f_22281_);
                    withBase = true;
                } else if (player != null && modifier.m_22209_() == Item.f_41375_) {
                    amount += player.m_21172_(Attributes.f_22283_);
                    withBase = true;
                }
                int op = modifier.m_22217_().m_22235_();
                double shown = op != 0 ? amount * 100.0 : entry.getKey().equals(Attributes.f_22278_) ? amount * 10.0 : amount;
                Component name = Component.m_237115_(entry.getKey().m_22087_());
                if (withBase) {
                    lines.add(Component.m_237113_(" ").m_7220_(Component.m_237110_("attribute.modifier.equals." + op, f_41584_.format(shown), name)).m_130940_(ChatFormatting.DARK_GREEN));
                } else if (amount > 0.0) {
                    lines.add(Component.m_237110_("attribute.modifier.plus." + op, f_41584_.format(shown), name).m_130940_(ChatFormatting.BLUE));
                } else if (amount < 0.0) {
                    lines.add(Component.m_237110_("attribute.modifier.take." + op, f_41584_.format(-shown), name).m_130940_(ChatFormatting.RED));
                }
            }
        }
        ClientTooltipEvent.ITEM.invoker().append(this, lines, flag);
        return lines;
    }

    public String toString() { return m_41613_() + " " + m_41720_(); }
}
