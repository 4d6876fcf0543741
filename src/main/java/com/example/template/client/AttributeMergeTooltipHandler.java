/*
 * Rewrites an upgraded item's client tooltip so that its attribute lines show the stored upgrade
 * bonus folded in. The handler scans the lines once, using translated slot headers to open a
 * section and a blank line (or, with advanced tooltips, the durability or id line) to close it;
 * inside a section it replaces attack damage, armor and armor toughness lines with recomputed
 * totals and records which ones it saw. When a section closes, insertMissingLines adds bonus-only
 * lines for the attributes that this item type should have but the section lacked. Ranged weapons
 * get an extra line placed just after the main-hand header, which is created if none was found.
 */
package com.example.template.client;

import com.example.template.CommonClass;
import com.example.template.item.ItemTypeUtils;

import dev.architectury.event.events.client.ClientTooltipEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AttributeMergeTooltipHandler {

    private static final Map<String, EquipmentSlot> SLOT_HEADERS = new HashMap<>();

    static {
        SLOT_HEADERS.put("item.modifiers.mainhand", EquipmentSlot.MAINHAND);
        SLOT_HEADERS.put("item.modifiers.offhand", EquipmentSlot.OFFHAND);
        SLOT_HEADERS.put("item.modifiers.head", EquipmentSlot.HEAD);
        SLOT_HEADERS.put("item.modifiers.chest", EquipmentSlot.CHEST);
        SLOT_HEADERS.put("item.modifiers.legs", EquipmentSlot.LEGS);
        SLOT_HEADERS.put("item.modifiers.feet", EquipmentSlot.FEET);
    }

    public static void init() {
        ClientTooltipEvent.ITEM.register((stack, lines, flag) -> {
            if (stack.m_41619_()) return;

            if (CommonClass.isUpgradable(stack)) {
                // The level comes from the EmeraldUpgradeLevel integer in the item's tag; with no
                // tag, or a level of 0 or below, the tooltip is left untouched.
                int level = stack.m_41782_() ? stack.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0;
                if (level <= 0) return; 

                boolean isWeapon = ItemTypeUtils.isWeapon(stack);
                boolean isRanged = ItemTypeUtils.isRangedWeapon(stack); // 判断远程武器
                boolean isArmor = ItemTypeUtils.isArmor(stack);
                boolean isTool = ItemTypeUtils.isTool(stack);

                // Matching uses these names as translated for the current language, with the
                // English names checked as a fallback further down.
                String attackDamageStr = Component.m_237115_(Attributes.f_22281_.m_22087_()).getString();
                String armorStr = Component.m_237115_(Attributes.f_22284_.m_22087_()).getString();
                String toughnessStr = Component.m_237115_(Attributes.f_22285_.m_22087_()).getString();
                // Advanced tooltips put the durability and item id lines right after the last
                // section, so they end it as a blank line does.
                String durabilityStr = Component.m_237110_("item.durability", stack.m_41776_() - stack.m_41773_(), stack.m_41776_()).getString();
                String idStr = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();

                EquipmentSlot currentSlot = null;
                // Points just below the main-hand header so that the ranged line lands at the top
                // of that section.
                int insertIndexAfterMainhand = -1; // 记录主手槽位后的插入位置
                int lastHeaderIndex = -1;

                boolean foundAttack = false;
                boolean foundArmor = false;
                boolean foundToughness = false;

                for (int i = 0; i < lines.size(); i++) {
                    Component line = lines.get(i);
                    String lineStr = line.getString();

                    EquipmentSlot foundSlot = findSlotFromHeader(lineStr);
                    
                    if (foundSlot != null) {
                        // A new header also ends the previous section, so that section's missing
                        // lines are added first; on the first header lastHeaderIndex is still -1
                        // and nothing is inserted.
                        insertMissingLines(lines, lastHeaderIndex, i, currentSlot, foundAttack, foundArmor, foundToughness, level, isWeapon, isRanged, isArmor, isTool);

                        currentSlot = foundSlot;
                        lastHeaderIndex = i;
                        foundAttack = false;
                        foundArmor = false;
                        foundToughness = false;

                        if (currentSlot == EquipmentSlot.MAINHAND) {
                            insertIndexAfterMainhand = i + 1; // 记录主手标题的下一行
                        }
                        continue;
                    } 
                    
                    // The parentheses make this (blank, or advanced and durability or id) and
                    // inside a section; lines outside any section fall through and are left alone.
                    if ((lineStr.trim().isEmpty() || flag.m_7050_() && (lineStr.equals(durabilityStr) || lineStr.equals(idStr))) && currentSlot != null) {
                        insertMissingLines(lines, lastHeaderIndex, i, currentSlot, foundAttack, foundArmor, foundToughness, level, isWeapon, isRanged, isArmor, isTool);
                        currentSlot = null;
                        continue;
                    }

                    // Lines with a percent sign are skipped, so percentage modifiers keep their
                    // own text.
                    if (currentSlot != null && !lineStr.contains("%")) {
                        if ((currentSlot == EquipmentSlot.MAINHAND || currentSlot == EquipmentSlot.OFFHAND) && 
                            (lineStr.contains(attackDamageStr) || lineStr.toLowerCase().contains("attack damage"))) {
                            
                            double base = getBaseValueFromLine(lineStr);
                            double bonus = 0;
                            
                            // 核心逻辑：工具吃 0.5 倍率
                            if (isTool) {
                                bonus = (level * 0.5);
                            } else if (isWeapon || isRanged) { // 包含远程武器
                                bonus = level;
                            }
                            
                            // 24 级及以上主手武器 +10%
                            double multiplier = 1.0;
                            if (currentSlot == EquipmentSlot.MAINHAND && level >= 24 && (isWeapon || isRanged)) {
                                multiplier = 1.1;
                            }
                            
                            // Example: a main-hand weapon at level 24 with base 7 gives (7 + 24) ×
                            // 1.1 = 34.1, shown as +34.10; a tool at level 10 with base 5 gives 5
                            // + 5 = 10, shown as +10.
                            double total = (base + bonus) * multiplier;
                            // Keeps the language of the matched line: if only the English text
                            // matched, the rewritten line uses the English name.
                            lines.set(i, formatAttributeLine(total, attackDamageStr, "Attack Damage", lineStr.contains(attackDamageStr)));
                            foundAttack = true;
                        }
                        else if ((currentSlot.m_20743_() == EquipmentSlot.Type.ARMOR || currentSlot == EquipmentSlot.OFFHAND) && 
                                 (lineStr.contains(armorStr) || lineStr.toLowerCase().contains("armor")) &&
                                 !(lineStr.contains(toughnessStr) || lineStr.toLowerCase().contains("armor toughness"))) {
                            
                            double base = getBaseValueFromLine(lineStr);
                            double bonus = isArmor ? level : 0;
                            double total = base + bonus;
                            
                            lines.set(i, formatAttributeLine(total, armorStr, "Armor", lineStr.contains(armorStr)));
                            foundArmor = true;
                        }
                        else if (currentSlot.m_20743_() == EquipmentSlot.Type.ARMOR && 
                                 (lineStr.contains(toughnessStr) || lineStr.toLowerCase().contains("armor toughness"))) {
                            
                            double base = getBaseValueFromLine(lineStr);
                            // Toughness gets a flat +1 from level 8 upward rather than a per-level
                            // bonus.
                            double bonus = (isArmor && level >= 8) ? 1.0 : 0.0;
                            double total = base + bonus;

                            lines.set(i, formatAttributeLine(total, toughnessStr, "Armor Toughness", lineStr.contains(toughnessStr)));
                            foundToughness = true;
                        }
                    }
                }
                
                // The last section may run to the end of the list with no closing line after it,
                // so it is closed here.
                if (currentSlot != null) {
                    insertMissingLines(lines, lastHeaderIndex, lines.size(), currentSlot, foundAttack, foundArmor, foundToughness, level, isWeapon, isRanged, isArmor, isTool);
                }

                // 远程武器属性单独添加
                if (isRanged && level > 0) {
                    // 如果没有主手标题，创建一个
                    if (insertIndexAfterMainhand < 0) {
                        lines.add(Component.m_237119_());
                        lines.add(Component.m_237115_("item.modifiers.mainhand").m_130940_(ChatFormatting.GRAY));
                        insertIndexAfterMainhand = lines.size();
                    }
                    
                    // level is an int, so this prints a whole number; e.g. level 5 gives +5.
                    String valStr = (level % 1.0 == 0) ? String.format("+%d", level) : String.format("+%.1f", (double)level);
                    Component rangedLine = Component.m_237113_(" " + valStr + " 远程伤害").m_130940_(ChatFormatting.BLUE);
                    lines.add(insertIndexAfterMainhand, rangedLine);
                }
            }
        });
    }

    private static void insertMissingLines(List<Component> lines, int startIndex, int endIndex, EquipmentSlot slot, 
                                         boolean foundAttack, boolean foundArmor, boolean foundToughness,
                                         int level, boolean isWeapon, boolean isRanged, boolean isArmor, boolean isTool) {
        if (slot == null || startIndex < 0) return;

        String attackDamageStr = Component.m_237115_(Attributes.f_22281_.m_22087_()).getString();
        String armorStr = Component.m_237115_(Attributes.f_22284_.m_22087_()).getString();
        String toughnessStr = Component.m_237115_(Attributes.f_22285_.m_22087_()).getString();

        // insertPos advances after each add, so the inserted lines keep the order attack, armor,
        // toughness at the section's end.
        int insertPos = endIndex;

        // 补全伤害 (含远程)
        if (!foundAttack && (isWeapon || isRanged || isTool) && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            double bonus = isTool ? (level * 0.5) : level;
            double multiplier = (slot == EquipmentSlot.MAINHAND && level >= 24 && (isWeapon || isRanged)) ? 1.10 : 1.0;
            // With no base line the total is the bonus alone; e.g. a main-hand sword at level 30
            // gets 30 × 1.1 = 33, shown as +33.
            double total = bonus * multiplier;
            lines.add(insertPos++, formatAttributeLine(total, attackDamageStr, "Attack Damage", true));
        }

        // 补全防御
        if (!foundArmor && isArmor && (slot.m_20743_() == EquipmentSlot.Type.ARMOR || slot == EquipmentSlot.OFFHAND)) {
            lines.add(insertPos++, formatAttributeLine(level, armorStr, "Armor", true));
        }

        // 补全韧性
        if (!foundToughness && isArmor && slot.m_20743_() == EquipmentSlot.Type.ARMOR && level >= 8) {
            lines.add(insertPos++, formatAttributeLine(1.0, toughnessStr, "Armor Toughness", true));
        }
    }

    private static EquipmentSlot findSlotFromHeader(String lineStr) {
        for (Map.Entry<String, EquipmentSlot> entry : SLOT_HEADERS.entrySet()) {
            String header = Component.m_237115_(entry.getKey()).getString();
            // Matches by substring against each translated header, so the first entry in the map's
            // iteration order whose text appears in the line wins.
            if (lineStr.contains(header)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static double getBaseValueFromLine(String lineStr) {
        try {
            // Every character other than digits, dots and minus becomes a space, and the first
            // remaining token is parsed; e.g. " +7.5 Attack Damage" gives 7.5, and anything
            // unparsable yields 0.
            String cleaned = lineStr.replaceAll("[^0-9.\\-]", " ").trim();
            if (cleaned.contains(" ")) {
                cleaned = cleaned.split(" ")[0];
            }
            return Double.parseDouble(cleaned);
        } catch (Exception e) {
            return 0.0;
        }
    }

    private static Component formatAttributeLine(double value, String translatedName, String englishName, boolean useTranslated) {
        // Whole values print with no decimals (+5) and others print with two (+2.50).
        String valStr = (value % 1.0 == 0) ? String.format("+%.0f", value) : String.format("+%.2f", value);
        String name = useTranslated ? translatedName : englishName;
        return Component.m_237113_(" " + valStr + " " + name).m_130940_(ChatFormatting.BLUE);
    }
}
