/*
 * Sorts item stacks into weapon, ranged, armor and tool categories by testing, in a fixed order,
 * item tags (vanilla, the "c" namespace and tconstruct), Java item classes, attribute modifiers
 * and, last, substrings of the registry path. The classifiers are independent and may overlap, and
 * isTool calls isWeapon to exclude tiered weapons. The reinforcement helpers combine them with
 * ModConfig limits: the level cap takes the largest matching limit, while the dual threshold takes
 * the first match. getRuneCost maps the YUBAN items to fixed costs. Every member is static, and
 * the only fields are constant tag keys.
 */
package com.example.template.item;

import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

public class ItemTypeUtils {
    
    // 常见模组的tag定义
    private static final TagKey<Item> C_WEAPONS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "weapons"));
    /**
     * Each key only names a tag. An item matches only if loaded tag data lists it, so a tag that
     * no data defines never matches.
     */
    private static final TagKey<Item> C_SWORDS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "swords"));
    private static final TagKey<Item> C_TOOLS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "tools"));
    private static final TagKey<Item> C_PICKAXES = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "pickaxes"));
    private static final TagKey<Item> C_AXES = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "axes"));
    private static final TagKey<Item> C_SHOVELS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "shovels"));
    private static final TagKey<Item> C_HOES = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "hoes"));
    private static final TagKey<Item> C_ARMORS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "armors"));
    private static final TagKey<Item> C_SHIELDS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("c", "shields"));
    
    // Tinkers' Construct tags
    private static final TagKey<Item> TCON_MODIFIABLE = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("tconstruct", "modifiable"));
    /**
     * These three feed isWeapon, isTool and isRangedWeapon respectively; a match on any one of
     * them is enough for that check to pass.
     */
    private static final TagKey<Item> TCON_MELEE_WEAPONS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("tconstruct", "melee_weapons"));
    private static final TagKey<Item> TCON_HARVEST_TOOLS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("tconstruct", "harvest_tools"));
    private static final TagKey<Item> TCON_RANGED_WEAPONS = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(), new ResourceLocation("tconstruct", "ranged_weapons"));
    
    /**
     * 检查物品是否为护甲（含盾牌）
     * 依次检查标签、类型、接口和护甲槽位属性
     */
    public static boolean isArmor(ItemStack stack) {
        // Empty stacks return false before any lookup, and each later step returns at its first
        // match.
        if (stack.m_41619_()) return false;
        
        Item item = stack.m_41720_();
        
        // 1. 使用tag检查（优先级最高，数据驱动）
        if (stack.m_204117_(C_ARMORS)) return true;
        
        // 2. 原版盔甲
        if (item instanceof ArmorItem) return true;
        
        // 3. Equipable接口检查（原版和部分模组支持）
        if (item instanceof Equipable) return true;
        
        // 4. 检查护甲槽位的属性修饰符
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only slots of type ARMOR are scanned, so modifiers held for the hand slots do not
            // make an item armor.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                // 该槽位有任意属性修饰符即视为护甲
                if (!item.m_7167_(slot).isEmpty()) {
                    // Any modifier counts, whatever attribute it targets, so an item whose only
                    // modifier in an armor slot is movement speed is still classed as armor.
                    return true;
                }
            }
        }
        
        // 5. 检查是否有盾牌（盾牌也算防御装备）
        if (item instanceof ShieldItem || stack.m_204117_(C_SHIELDS)) {
            // Reached only when no earlier test matched; membership in the C_SHIELDS tag alone is
            // enough here.
            return true;
        }
        
        return false;
    }
    
    /**
     * 检查物品是否为近战武器
     * 依次检查标签、主手攻击伤害属性、类型和物品ID
     */
    public static boolean isWeapon(ItemStack stack) {
        if (stack.m_41619_()) return false;
        
        Item item = stack.m_41720_();
        
        // 1. 检查SWORD标签（优先级最高，数据驱动）
        if (stack.m_204117_(ItemTags.f_271388_) || stack.m_204117_(C_SWORDS) || stack.m_204117_(C_WEAPONS) || stack.m_204117_(TCON_MELEE_WEAPONS)) {
            // Any one of the four tags is enough, with the vanilla ItemTags.f_271388_ checked
            // alongside the c and tconstruct tags.
            return true;
        }
        
        // 2. 检查主手属性修饰符
        // 在主手的攻击伤害属性通常表示武器
        Multimap<Attribute, AttributeModifier> modifiers = item.m_7167_(EquipmentSlot.MAINHAND);
        // Only the presence of an Attributes.f_22281_ key among the MAINHAND modifiers is tested,
        // not its amount, so a zero or negative modifier still marks the item as a weapon.
        if (modifiers.containsKey(Attributes.f_22281_)) {
            return true;
        }
        
        // 3. 原版剑类
        if (item instanceof SwordItem) return true;
        
        // 4. 检查三叉戟（近战武器）
        if (item instanceof TridentItem) return true;
        
        // 5. 检查物品ID中常见的近战武器名称（备用检查）
        String pathLowercase = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_().toLowerCase();
        // Matching is by substring on the lowercased path, so a path such as steel_katana_mk2
        // passes, as does any path that merely contains one of the four words.
        if (pathLowercase.contains("sword") || pathLowercase.contains("claymore") ||
            pathLowercase.contains("dagger") || pathLowercase.contains("katana")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 检查物品是否为远程武器
     * 支持原版、模组远程武器检测
     */
    public static boolean isRangedWeapon(ItemStack stack) {
        // Unlike isArmor and isWeapon, no c-namespace tag is consulted here, only the tconstruct
        // ranged tag.
        if (stack.m_41619_()) return false;
        
        Item item = stack.m_41720_();
        
        // 1. 检查远程武器标签（数据驱动）
        if (stack.m_204117_(TCON_RANGED_WEAPONS)) return true;
        
        // 2. 原版远程武器
        if (item instanceof ProjectileWeaponItem) return true;
        // A trident passes here as well as in isWeapon, so it counts in both categories.
        if (item instanceof TridentItem) return true;
        if (item instanceof BowItem || item instanceof CrossbowItem) return true;
        
        // 3. 检查物品ID中常见的远程武器名称
        String pathLowercase = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_().toLowerCase();
        // Substring matching again, so paths such as flame_bow or rail_gun return true.
        if (pathLowercase.contains("bow") || pathLowercase.contains("crossbow") ||
            pathLowercase.contains("slingshot") || pathLowercase.contains("gun")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 检查物品是否为附魔书
     */
    public static boolean isEnchantedBook(ItemStack stack) {
        // True only when the stack's item is Items.f_42690_; no tags or subclasses are considered.
        return stack.m_150930_(Items.f_42690_);
    }
    
    /**
     * 检查物品是否为工具（挖掘工具）
     * 依次检查标签、类型和物品ID（含锤子等自定义工具）
     */
    public static boolean isTool(ItemStack stack) {
        if (stack.m_41619_()) return false;
        
        Item item = stack.m_41720_();
        
        // 1. 检查所有工具的标签
        if (stack.m_204117_(ItemTags.f_271360_) || stack.m_204117_(C_PICKAXES) ||
            stack.m_204117_(ItemTags.f_271207_) || stack.m_204117_(C_AXES) ||
            stack.m_204117_(ItemTags.f_271138_) || stack.m_204117_(C_SHOVELS) ||
            stack.m_204117_(ItemTags.f_271298_) || stack.m_204117_(C_HOES) ||
            stack.m_204117_(C_TOOLS) || stack.m_204117_(TCON_HARVEST_TOOLS)) {
            // The vanilla ItemTags entries are paired with their c-namespace counterparts, plus
            // c:tools and the tconstruct harvest tag. A hit on any single one returns true.
            return true;
        }
        
        // 2. 检查是否是原版工具或有DiggerItem基类
        if (item instanceof DiggerItem) return true;
        
        // 3. 检查是否有剪刀工具
        if (item instanceof ShearsItem) return true;
        
        // 4. 检查TieredItem类（基础工具类）
        if (item instanceof TieredItem && !(item instanceof SwordItem)) {
            // 排除近战武器
            if (!isWeapon(stack)) {
                // A TieredItem that is not a SwordItem counts as a tool here only if isWeapon
                // rejects it. A tiered item with a main-hand Attributes.f_22281_ modifier
                // therefore falls through to the name check.
                return true;
            }
        }
        
        // 5. 检查物品ID中常见的工具名称（备用检查）
        String pathLowercase = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_().toLowerCase();
        
        // Substring matching, so iron_hammer and stone_hoe both pass.
        if (pathLowercase.contains("pickaxe") || pathLowercase.contains("axe") ||
            pathLowercase.contains("shovel") || pathLowercase.contains("hoe") ||
            pathLowercase.contains("hammer")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 获取工具的挖掘等级
     * 0: 木/金, 1: 石, 2: 铁, 3: 钻石, 4: 下界合金
     */
    public static int getMiningLevel(ItemStack stack) {
        // There is no empty check. Any item that is not a TieredItem, including the item of an
        // empty stack, yields 0, the same value as the lowest named level.
        Item item = stack.m_41720_();
        if (item instanceof TieredItem) {
            TieredItem tiered = (TieredItem) item;
            // The tier's value is returned unchanged, so levels above 4 reach getMiningLevelName
            // and are shown through its default branch.
            return tiered.m_43314_().m_6604_();
        }
        return 0;
    }
    
    /**
     * 获取工具的速度等级
     */
    public static float getMiningSpeed(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof TieredItem) {
            TieredItem tiered = (TieredItem) item;
            return tiered.m_43314_().m_6624_();
        }
        // Items that are not tiered default to 1.0F rather than 0.
        return 1.0F;
    }
    
    /**
     * 获取挖掘等级的中文名称
     */
    public static String getMiningLevelName(int level) {
        // Values outside 0 to 4, negatives included, fall to the default; for example, 5 gives "等级
        // 5".
        return switch (level) {
            case 0 -> "木级/金级";
            case 1 -> "石级";
            case 2 -> "铁级";
            case 3 -> "钻石级";
            case 4 -> "下界合金级";
            default -> "等级 " + level;
        };
    }
    
    /**
     * 应用强化效果到物品 - 不修改物品属性
     */
    public static void applyReinforcement(ItemStack stack, int level) {
    }
    
    /**
     * 获取物品的最高强化等级
     */
    public static int getMaxReinforcementLevel(ItemStack stack) {
        // 取物品所属各类型中最高的等级上限
        int max = 0;
        // Each matching category can raise the cap, so a stack that is both a tool and armor gets
        // the larger of TOOL_MAX_LEVEL and ARMOR_MAX_LEVEL.
        if (isTool(stack)) max = Math.max(max, ModConfig.TOOL_MAX_LEVEL);
        if (isWeapon(stack) || isRangedWeapon(stack)) max = Math.max(max, ModConfig.WEAPON_MAX_LEVEL);
        if (isArmor(stack)) max = Math.max(max, ModConfig.ARMOR_MAX_LEVEL);
        // When no category matches, or every matching limit is 0 or less, the weapon limit is
        // returned.
        return max > 0 ? max : ModConfig.WEAPON_MAX_LEVEL;
    }
    
    /**
     * 获取双重强化的等级阈值
     */
    public static int getDualReinforcementThreshold(ItemStack stack) {
        // 按类型返回阈值；优先级：工具 > 武器/远程 > 护甲
        if (isTool(stack)) return ModConfig.TOOL_DUAL_THRESHOLD;
        // 武器/远程武器统一走武器阈值
        if (isWeapon(stack) || isRangedWeapon(stack)) return ModConfig.WEAPON_DUAL_THRESHOLD;
        // Unlike getMaxReinforcementLevel, the first matching category wins. A stack that is both
        // tool and armor uses the tool threshold, even when the armor threshold is larger.
        if (isArmor(stack)) return ModConfig.ARMOR_DUAL_THRESHOLD;
        // Stacks that fit no category share the weapon threshold.
        return ModConfig.WEAPON_DUAL_THRESHOLD;
    }
    
    /**
     * 获取物品类型的中文名称
     */
    public static String getReinforcementTypeName(ItemStack stack) {
        // Labels are appended in the fixed order weapon, ranged, armor, tool, separated by "/". A
        // trident passes both isWeapon and isRangedWeapon, so its name starts with 武器/远程.
        StringBuilder sb = new StringBuilder();
        if (isWeapon(stack)) sb.append("武器");
        if (isRangedWeapon(stack)) {
            if (sb.length() > 0) sb.append("/");
            sb.append("远程");
        }
        if (isArmor(stack)) {
            if (sb.length() > 0) sb.append("/");
            sb.append("盔甲");
        }
        if (isTool(stack)) {
            if (sb.length() > 0) sb.append("/");
            sb.append("工具");
        }
        // A stack that matches nothing, including an empty one, gets the generic 装备.
        return sb.length() > 0 ? sb.toString() : "装备";
    }

    /**
     * 获取玉板的符文费用（空物品返回0，未列出的物品返回1）
     */
    public static int getRuneCost(ItemStack stack) {
        // Empty stacks cost 0 before any comparison. Otherwise the first matching YUBAN item
        // returns its fixed cost, and any other item costs 1.
        if (stack.m_41619_()) return 0;
        // Yuban10Item and Yuban11Item write their cost as literal tooltip text, so changing a
        // number here does not change what they display.
        if (stack.m_150930_(ModItems.YUBAN1.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN2.get())) return 3;
        if (stack.m_150930_(ModItems.YUBAN3.get())) return 3;
        if (stack.m_150930_(ModItems.YUBAN4.get())) return 2;
        if (stack.m_150930_(ModItems.YUBAN5.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN6.get())) return 6;
        if (stack.m_150930_(ModItems.YUBAN7.get())) return 5;
        if (stack.m_150930_(ModItems.YUBAN8.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN9.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN10.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN11.get())) return 8;
        if (stack.m_150930_(ModItems.YUBAN12.get())) return 2;
        if (stack.m_150930_(ModItems.YUBAN13.get())) return 2;
        if (stack.m_150930_(ModItems.YUBAN14.get())) return 2;
        if (stack.m_150930_(ModItems.YUBAN15.get())) return 7;
        if (stack.m_150930_(ModItems.YUBAN16.get())) return 3;
        if (stack.m_150930_(ModItems.YUBAN17.get())) return 3;
        if (stack.m_150930_(ModItems.YUBAN18.get())) return 5;
        if (stack.m_150930_(ModItems.YUBAN19.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN20.get())) return 3;
        if (stack.m_150930_(ModItems.YUBAN21.get())) return 4;
        if (stack.m_150930_(ModItems.YUBAN22.get())) return 4;

        // 默认返回1
        return 1;
    }
}
