/*
 * Rolls, rerolls and locks refined bonuses on weapons, armor and tools. The bonuses are kept in
 * the item's tag as a list of compounds under "RefinedAttributes", each holding AttributeName,
 * AttributeValue and a Locked flag. applyRandomRefining and handleRefining write that list and
 * handleLocking flags one entry. Each of them then calls updateRefinedAttributes, which turns the
 * list into attribute modifiers inside the tag's "AttributeModifiers" list. hasAttribute and
 * getAttributeValue read the list back, and they also accept an older form that stores plain name
 * strings under the same key.
 */
package com.example.template.refining;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.example.template.item.ItemTypeUtils;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/**
 * Has static methods only and no fields, so all state lives in each ItemStack's tag.
 */
public class RefiningHandler {

    // --- 物品类型判断 ---
    private static boolean isWeapon(ItemStack stack) {
        // Melee and ranged weapons both count as weapons for the eligibility check that every
        // public entry point repeats.
        return ItemTypeUtils.isWeapon(stack) || ItemTypeUtils.isRangedWeapon(stack);
    }

    private static boolean isTconstructItem(ItemStack stack) {
        // Compares the id string from the built-in registry lookup with a fixed value;
        // updateRefinedAttributes uses the result to skip such items when they carry no modifier
        // list yet.
        return "tconstruct".equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135827_());
    }

    // --- 初始随机洗练 ---
    public static void applyRandomRefining(ItemStack targetItem, RandomSource random) {
        // Items that are not a weapon, armor or tool are left untouched.
        if (!isWeapon(targetItem) && !ItemTypeUtils.isArmor(targetItem) && !ItemTypeUtils.isTool(targetItem))
            return;
        CompoundTag tag = targetItem.m_41784_();

        // Shuffling a copy of all enum values and taking the first three gives three distinct
        // attributes, so the enum must hold at least three values. The pick uses
        // Collections.shuffle's own randomness rather than the RandomSource passed in.
        List<RefinedAttribute> allAttributes = new ArrayList<>(Arrays.asList(RefinedAttribute.values()));
        Collections.shuffle(allAttributes);
        List<RefinedAttribute> selected = allAttributes.subList(0, 3);

        ListTag newListTag = new ListTag();
        for (RefinedAttribute attr : selected) {
            CompoundTag attrTag = new CompoundTag();
            attrTag.m_128359_("AttributeName", attr.name());

            double value;
            // If the first draw falls below REFINING_MAX_VALUE_CHANCE, the roll is exactly the
            // maximum. Otherwise it is interpolated between min and max; for example, min 0.05,
            // max 0.2 and a second draw of 0.5 give 0.05 + 0.5 * 0.15 = 0.125.
            if (random.m_188501_() < ModConfig.REFINING_MAX_VALUE_CHANCE) {
                value = ModConfig.REFINING_MAX_VALUE;
            } else {
                value = ModConfig.REFINING_MIN_VALUE
                        + random.m_188500_() * (ModConfig.REFINING_MAX_VALUE - ModConfig.REFINING_MIN_VALUE);
            }
            attrTag.m_128347_("AttributeValue", value);
            // Fresh rolls always start unlocked.
            attrTag.m_128379_("Locked", false);
            newListTag.add(attrTag);
        }

        // Replaces any earlier list wholesale, including locked entries.
        tag.m_128365_("RefinedAttributes", newListTag);
        // Runs after the list is stored, because the update reads the list back from the tag.
        updateRefinedAttributes(targetItem);
    }

    // --- 洗练石使用 (重置或增加) ---
    public static boolean handleRefining(Player player, ItemStack targetItem, ItemStack stone) {
        if (!isWeapon(targetItem) && !ItemTypeUtils.isArmor(targetItem) && !ItemTypeUtils.isTool(targetItem))
            return false;

        // The stone is spent before anything else, and every later path in this method returns
        // true, so each eligible call costs one stone unless the player's ability flag is set.
        if (player != null && !player.m_150110_().f_35937_) {
            stone.m_41774_(1);
        }

        CompoundTag tag = targetItem.m_41784_();

        // 1. 获取现有词条
        List<CompoundTag> existingAttributes = new ArrayList<>();
        // Only a list-typed value is read entry by entry. A string-typed value is removed, so the
        // key is written fresh below.
        if (tag.m_128425_("RefinedAttributes", Tag.TAG_LIST)) {
            ListTag listTag = tag.m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
            for (int i = 0; i < listTag.size(); i++) {
                existingAttributes.add(listTag.m_128728_(i));
            }
        } else if (tag.m_128425_("RefinedAttributes", Tag.TAG_STRING)) {
            tag.m_128473_("RefinedAttributes");
        }

        // 2. 分离锁定词条
        List<CompoundTag> lockedAttributes = new ArrayList<>();
        List<RefinedAttribute> lockedTypes = new ArrayList<>();
        for (CompoundTag attrTag : existingAttributes) {
            // Locked entries are carried over unchanged, value included. A name that matches no
            // enum constant still takes one of the three places but is not excluded from the new
            // draw.
            if (attrTag.m_128471_("Locked")) {
                lockedAttributes.add(attrTag);
                try {
                    lockedTypes.add(RefinedAttribute.valueOf(attrTag.m_128461_("AttributeName")));
                } catch (Exception ignored) {
                }
            }
        }

        // Two locked entries give needed = 1. Four or more give a negative number, which is
        // clamped to 0 so subList keeps a valid bound.
        int needed = 3 - lockedAttributes.size();
        if (needed < 0)
            needed = 0;

        // 随机选择
        List<RefinedAttribute> allAttributes = new ArrayList<>(Arrays.asList(RefinedAttribute.values()));
        // Removing locked types keeps a reroll from duplicating an attribute that is already
        // locked.
        allAttributes.removeAll(lockedTypes);
        Collections.shuffle(allAttributes);
        List<RefinedAttribute> selected = allAttributes.subList(0, needed);

        ListTag newListTag = new ListTag();
        // A new java.util.Random is created for each call; it drives the value rolls and the bonus
        // roll below.
        Random random = new Random();

        // 添加锁定词条
        for (CompoundTag locked : lockedAttributes) {
            // Locked entries go first, so after a reroll they sit at the front of the list.
            newListTag.add(locked);
        }

        // 添加新词条
        for (RefinedAttribute attr : selected) {
            CompoundTag attrTag = new CompoundTag();
            attrTag.m_128359_("AttributeName", attr.name());

            double value;
            if (random.nextFloat() < ModConfig.REFINING_MAX_VALUE_CHANCE) {
                value = ModConfig.REFINING_MAX_VALUE;
            } else {
                value = ModConfig.REFINING_MIN_VALUE
                        + random.nextDouble() * (ModConfig.REFINING_MAX_VALUE - ModConfig.REFINING_MIN_VALUE);
            }
            attrTag.m_128347_("AttributeValue", value);
            // Unlike applyRandomRefining, no Locked key is written for new entries here.
            newListTag.add(attrTag);
        }

        tag.m_128365_("RefinedAttributes", newListTag);
        updateRefinedAttributes(targetItem);

        if (player != null) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237113_("§d洗练成功！获得新词条！"), true);

            // 运气爆发机制：3%概率获得突破石
            float luckChance = 0.03f;
            // A separate roll made on each reroll that has a player: with a 0.03 chance, about 3
            // in 100 rerolls also hand out a breakthrough stone.
            if (random.nextFloat() < luckChance) {
                ItemStack breakthroughStone = new ItemStack(ModItems.BREAKTHROUGH_STONE.get());
                // The second call runs only when the first returns false.
                if (!player.m_150109_().m_36054_(breakthroughStone)) {
                    player.m_36176_(breakthroughStone, false);
                }
                player.m_5661_(
                        Component.m_237113_("§6§l运气爆发！洗练时意外获得了一块突破石！"),
                        false);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
        return true;
    }

    // --- 锁定石使用 ---
    public static boolean handleLocking(Player player, ItemStack targetItem, ItemStack stone) {
        if (!isWeapon(targetItem) && !ItemTypeUtils.isArmor(targetItem) && !ItemTypeUtils.isTool(targetItem))
            return false;
        CompoundTag tag = targetItem.m_41784_();

        // With no key at all, locking fails and the stone is kept. A null player gets false with
        // no message or sound.
        if (!tag.m_128441_("RefinedAttributes")) {
            if (player == null)
                return false;
            player.m_5661_(Component.m_237113_("§c该物品没有洗练属性，无法锁定！"), true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        ListTag listTag = tag.m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
        // An empty compound view can mean the key holds the older string form, so the same key is
        // read again as a list of strings.
        if (listTag.isEmpty()) {
            ListTag oldList = tag.m_128437_("RefinedAttributes", Tag.TAG_STRING);
            if (!oldList.isEmpty()) {
                // 迁移
                ListTag newList = new ListTag();
                // Each old name becomes an unlocked compound with the fixed value 0.1, the same
                // value getAttributeValue reports for old-style entries.
                for (int i = 0; i < oldList.size(); i++) {
                    String name = oldList.m_128778_(i);
                    CompoundTag attrTag = new CompoundTag();
                    attrTag.m_128359_("AttributeName", name);
                    attrTag.m_128347_("AttributeValue", 0.1);
                    attrTag.m_128379_("Locked", false);
                    newList.add(attrTag);
                }
                tag.m_128365_("RefinedAttributes", newList);
                updateRefinedAttributes(targetItem);
                // Migration returns false, so the stone is not consumed and the player must use it
                // again to actually lock.
                if (player != null)
                    player.m_5661_(Component.m_237113_("§a已升级旧版洗练属性，请再次使用锁定石。"), true);
                // 迁移时不消耗石头
                return false;
            }
            if (player != null)
                player.m_5661_(Component.m_237113_("§c该物品没有洗练属性，无法锁定！"), true);
            return false;
        }

        // 查找最大值
        double maxValue = -1.0;
        // Collects the indices of every unlocked entry that shares the top value, so ties can be
        // broken at random.
        List<Integer> maxIndices = new ArrayList<>();

        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag attrTag = listTag.m_128728_(i);
            if (!attrTag.m_128471_("Locked")) {
                double val = attrTag.m_128459_("AttributeValue");
                // Values within 0.0001 count as tied. With values 0.15, 0.20 and 0.20004, 0.15
                // first sets the max, 0.20 exceeds it and resets the list to [1], and 0.20004 is
                // within tolerance of 0.20, giving [1, 2]. Starting at -1.0 lets any non-negative
                // value take the first place.
                if (val > maxValue + 0.0001) {
                    maxValue = val;
                    maxIndices.clear();
                    maxIndices.add(i);
                } else if (Math.abs(val - maxValue) < 0.0001) {
                    maxIndices.add(i);
                }
            }
        }

        // No unlocked entry is left, so the call fails and the stone is kept.
        if (maxIndices.isEmpty()) {
            if (player != null)
                player.m_5661_(Component.m_237113_("§c没有可锁定的属性（可能所有属性都已锁定）。"), true);
            return false;
        }

        // 成功 -> 消耗
        if (player != null && !player.m_150110_().f_35937_) {
            stone.m_41774_(1);
        }

        // Picks uniformly among the tied indices.
        int indexToLock = maxIndices.get(new Random().nextInt(maxIndices.size()));
        CompoundTag attrTag = listTag.m_128728_(indexToLock);
        attrTag.m_128379_("Locked", true);
        // The flagged compound and the list are written back to the tag explicitly.
        listTag.set(indexToLock, attrTag);
        tag.m_128365_("RefinedAttributes", listTag);

        // Values are unchanged, but the modifiers are rebuilt so they match the stored list.
        updateRefinedAttributes(targetItem);

        if (player != null) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11671_, SoundSource.PLAYERS, 1.0F, 1.0F);

            String name = attrTag.m_128461_("AttributeName");
            try {
                // A name that matches no enum constant falls back to the generic success message.
                RefinedAttribute attr = RefinedAttribute.valueOf(name);
                player.m_5661_(
                        Component.m_237113_("§e成功锁定属性：").m_7220_(attr.getDisplayName(attrTag.m_128459_("AttributeValue")))
                                .m_130946_(" §l(已锁定)"),
                        true);
            } catch (Exception e) {
                player.m_5661_(Component.m_237113_("§e成功锁定属性！"), true);
            }
        }
        return true;
    }

    // --- 属性应用 ---
    public static void updateRefinedAttributes(ItemStack item) {
        CompoundTag tag = item.m_41784_();
        // Does nothing unless "RefinedAttributes" is list-typed.
        if (!tag.m_128425_("RefinedAttributes", Tag.TAG_LIST))
            return;
        ListTag listTag = tag.m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);

        // When the tag has no modifier list yet, the modifiers the item reports for its slot are
        // copied into the tag first, so the tag list starts with the item's own modifiers before
        // the refined ones join it.
        if (!tag.m_128425_("AttributeModifiers", Tag.TAG_LIST)) {
            if (isTconstructItem(item))
                return;
            EquipmentSlot slot = getSlot(item);
            Multimap<Attribute, AttributeModifier> defaults = item.m_41720_().m_7167_(slot);
            for (Map.Entry<Attribute, AttributeModifier> entry : defaults.entries()) {
                CommonClass.addAttributeModifierToNbt(item, entry.getKey(), entry.getValue(), slot);
            }
        }

        if (listTag.isEmpty() && tag.m_128425_("RefinedAttributes", Tag.TAG_STRING)) {
            tag.m_128473_("RefinedAttributes");
            return;
        }

        EquipmentSlot slot = getSlot(item);
        ListTag modifiers = tag.m_128437_("AttributeModifiers", Tag.TAG_COMPOUND);

        for (RefinedAttribute attr : RefinedAttribute.values()) {
            // The UUID is a name-based hash of "Refined:", the enum name, ":" and the slot string.
            // The same attribute and slot always produce the same id, so clearing ids for every
            // enum value removes stale refined modifiers for that slot, including ones no longer
            // in the list. This keeps repeated updates from stacking.
            UUID uuid = UUID.nameUUIDFromBytes(("Refined:" + attr.name() + ":" + slot.m_20751_()).getBytes());
            removeModifier(modifiers, uuid);
        }

        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag attrTag = listTag.m_128728_(i);
            String name = attrTag.m_128461_("AttributeName");
            double value = attrTag.m_128459_("AttributeValue");

            // Entries whose names match no enum constant are skipped silently.
            try {
                RefinedAttribute attr = RefinedAttribute.valueOf(name);
                applyAttribute(item, attr, value, slot);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private static void removeModifier(ListTag modifiers, UUID uuid) {
        // Walking backward keeps the indices of entries not yet visited valid as matches are
        // removed. Every duplicate with the same id is dropped.
        for (int i = modifiers.size() - 1; i >= 0; i--) {
            CompoundTag modifierTag = modifiers.m_128728_(i);
            // Entries that fail the UUID check are left alone.
            if (modifierTag.m_128403_("UUID")) {
                UUID id = modifierTag.m_128342_("UUID");
                if (uuid.equals(id)) {
                    modifiers.remove(i);
                }
            }
        }
    }

    private static void applyAttribute(ItemStack item, RefinedAttribute attr, double value, EquipmentSlot slot) {
        UUID uuid = UUID.nameUUIDFromBytes(("Refined:" + attr.name() + ":" + slot.m_20751_()).getBytes());

        // ATTACK_DAMAGE and ATTACK_SPEED scale the total value, and KNOCKBACK_RESISTANCE adds the
        // raw amount. The rest add the amount times the base value; for example, 0.1 under
        // MULTIPLY_BASE adds 10% of the base.
        switch (attr) {
            case ATTACK_DAMAGE ->
                addAttribute(item, Attributes.f_22281_, uuid, value,
                        AttributeModifier.Operation.MULTIPLY_TOTAL, slot);
            case ARMOR ->
                addAttribute(item, Attributes.f_22284_, uuid, value, AttributeModifier.Operation.MULTIPLY_BASE, slot);
            case ATTACK_SPEED ->
                addAttribute(item, Attributes.f_22283_, uuid, value,
                        AttributeModifier.Operation.MULTIPLY_TOTAL, slot);
            case ATTACK_KNOCKBACK ->
                addAttribute(item, Attributes.f_22282_, uuid, value,
                        AttributeModifier.Operation.MULTIPLY_BASE, slot);
            case MAX_HEALTH ->
                addAttribute(item, Attributes.f_22276_, uuid, value,
                        AttributeModifier.Operation.MULTIPLY_BASE, slot);
            case MOVEMENT_SPEED ->
                addAttribute(item, Attributes.f_22279_, uuid, value,
                        AttributeModifier.Operation.MULTIPLY_BASE, slot);
            case ARMOR_TOUGHNESS ->
                addAttribute(item, Attributes.f_22285_, uuid, value,
                        AttributeModifier.Operation.MULTIPLY_BASE, slot);
            case KNOCKBACK_RESISTANCE ->
                addAttribute(item, Attributes.f_22278_, uuid, value,
                        AttributeModifier.Operation.ADDITION, slot);
        }
    }

    private static void addAttribute(ItemStack item, Attribute attribute, UUID uuid, double amount,
            AttributeModifier.Operation operation, EquipmentSlot slot) {
        // The modifier name is only a label made from "Refined " and the attribute's registry
        // path. Removal matches on the UUID alone.
        AttributeModifier modifier = new AttributeModifier(uuid,
                "Refined " + BuiltInRegistries.f_256951_.m_7981_(attribute).m_135815_(), amount, operation);
        CommonClass.addAttributeModifierToNbt(item, attribute, modifier, slot);
    }

    // --- 查询辅助方法 ---
    public static boolean hasAttribute(ItemStack item, RefinedAttribute attr) {
        // Read-only: a stack with no tag answers false without creating one.
        CompoundTag tag = item.m_41783_();
        if (tag != null && tag.m_128425_("RefinedAttributes", Tag.TAG_LIST)) {
            ListTag listTag = tag.m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
            // When the compound view is empty, the key is read again as strings and the older
            // name-only form is matched.
            if (listTag.isEmpty()) {
                ListTag oldList = tag.m_128437_("RefinedAttributes", Tag.TAG_STRING);
                for (int i = 0; i < oldList.size(); i++)
                    if (oldList.m_128778_(i).equals(attr.name()))
                        return true;
                return false;
            }

            for (int i = 0; i < listTag.size(); i++) {
                if (listTag.m_128728_(i).m_128461_("AttributeName").equals(attr.name()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first entry with a matching name, or 0.0 when there is none. An
     * old-style string entry reports 0.1, the same value that migration in handleLocking assigns.
     */
    public static double getAttributeValue(ItemStack item, RefinedAttribute attr) {
        CompoundTag tag = item.m_41783_();
        if (tag != null && tag.m_128425_("RefinedAttributes", Tag.TAG_LIST)) {
            ListTag listTag = tag.m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
            if (listTag.isEmpty()) {
                ListTag oldList = tag.m_128437_("RefinedAttributes", Tag.TAG_STRING);
                for (int i = 0; i < oldList.size(); i++)
                    if (oldList.m_128778_(i).equals(attr.name()))
                        return 0.1;
                return 0.0;
            }

            for (int i = 0; i < listTag.size(); i++) {
                CompoundTag attrTag = listTag.m_128728_(i);
                if (attrTag.m_128461_("AttributeName").equals(attr.name())) {
                    return attrTag.m_128459_("AttributeValue");
                }
            }
        }
        return 0.0;
    }

    /**
     * Armor uses its own slot and shields use the offhand. Everything else, tools and ranged
     * weapons included, gets its modifiers on the main hand.
     */
    private static EquipmentSlot getSlot(ItemStack item) {
        if (item.m_41720_() instanceof ArmorItem) {
            return ((ArmorItem) item.m_41720_()).m_40402_();
        } else if (item.m_41720_() instanceof ShieldItem) {
            return EquipmentSlot.OFFHAND;
        } else {
            return EquipmentSlot.MAINHAND;
        }
    }
}
