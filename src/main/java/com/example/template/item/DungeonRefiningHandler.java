/*
 * Rerolls and reads the affix list kept in a dungeon stone's NBT. handleRefining rejects any other
 * item and any stone lacking the DungeonTypeFixed flag. It then spends one refining stone unless
 * the player's m_150110_ f_35937_ flag is set, and writes a fresh list of affix names under
 * DungeonAffixes. getAffixes reads that list back, turning each name into a DungeonAffix and
 * dropping any name that no longer matches.
 */
package com.example.template.item;

import com.example.template.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DungeonRefiningHandler {

    /**
     * A null player still gets a refine: messages, sound and the stone cost are all skipped. Both
     * false returns happen before any affix is written.
     */
    public static boolean handleRefining(Player player, ItemStack targetItem, ItemStack stone) {
        if (!targetItem.m_150930_(ModItems.DUNGEON_STONE.get())) return false;

        CompoundTag tag = targetItem.m_41784_();

        // 必须已经鉴定过副本类型才能洗炼
        if (!tag.m_128471_("DungeonTypeFixed")) {
            if (player != null) {
                player.m_5661_(Component.m_237113_("§c未鉴定的副本石无法洗炼！请先鉴定副本结构。"), true);
            }
            return false;
        }

        // The cost is taken before the reroll, so a failure further down would still have spent
        // the stone.
        if (player != null && !player.m_150110_().f_35937_) {
            stone.m_41774_(1);
        }

        // 随机洗炼词缀：1正 + 1负（固定），外加剩余词缀中随机 1 个
        Random random = new Random();
        List<DungeonAffix> positives = DungeonAffix.getPositives();
        List<DungeonAffix> negatives = DungeonAffix.getNegatives();

        // Collections.shuffle reorders in place, so getPositives and getNegatives must return
        // modifiable lists. Each list also needs at least one entry, or get(0) below throws.
        Collections.shuffle(positives);
        Collections.shuffle(negatives);

        List<DungeonAffix> result = new ArrayList<>();

        // 1 个正面 + 1 个负面
        result.add(positives.get(0));
        result.add(negatives.get(0));

        // 从剩余的正负词缀中再随机补 1 个
        List<DungeonAffix> pool = new ArrayList<>();
        // Anything already in result is left out of the pool, so the third pick differs from the
        // first two. With 4 distinct positives and 3 distinct negatives, the pool holds 5
        // candidates, each equally likely.
        for (DungeonAffix a : positives) if (!result.contains(a)) pool.add(a);
        for (DungeonAffix a : negatives) if (!result.contains(a)) pool.add(a);

        // With only one positive and one negative in total, the pool is empty and just two affixes
        // are stored.
        if (!pool.isEmpty()) {
            result.add(pool.get(random.nextInt(pool.size())));
        }

        ListTag affixList = new ListTag();
        for (DungeonAffix affix : result) {
            // Stored by enum name so getAffixes can map each entry back with valueOf.
            affixList.add(StringTag.m_129297_(affix.name()));
        }
        // Replaces any earlier list, so every refine overwrites the previous affixes rather than
        // adding to them.
        tag.m_128365_("DungeonAffixes", affixList);

        if (player != null) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 1.2F);
            player.m_5661_(Component.m_237113_("§d副本石洗炼成功！获得新词缀！"), true);
        }

        return true;
    }

    public static List<DungeonAffix> getAffixes(ItemStack stack) {
        List<DungeonAffix> list = new ArrayList<>();
        // A stack with no tag, or no list under DungeonAffixes, yields an empty list.
        if (stack.m_41782_() && stack.m_41783_().m_128425_("DungeonAffixes", Tag.TAG_LIST)) {
            ListTag tagList = stack.m_41783_().m_128437_("DungeonAffixes", Tag.TAG_STRING);
            for (int i = 0; i < tagList.size(); i++) {
                try {
                    // A stored name that is not a DungeonAffix constant makes valueOf throw. That
                    // entry is skipped, so the result can be shorter than the stored list.
                    list.add(DungeonAffix.valueOf(tagList.m_128778_(i)));
                } catch (Exception ignored) {}
            }
        }
        return list;
    }
}
