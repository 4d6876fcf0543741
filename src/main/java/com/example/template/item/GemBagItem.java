/*
 * Item that opens a gem-bag menu on use and stores gems in its own NBT. On use, when the level's
 * f_46443_ is clear and the user is a ServerPlayer, it opens a GemBagMenu titled with the stack's
 * name. tryInsert merges a gem stack into the bag's Items list. It first tops up matching entries
 * to 99 each, then fills free slot numbers 0 to 53 with new entries of up to 99, shrinking the gem
 * stack by whatever moved. Only when something moved is the list written back and true returned.
 */
package com.example.template.item;

import com.example.template.menu.GemBagMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class GemBagItem extends Item {

    // 用于判断是否为宝石的物品标签
    public static final TagKey<Item> GEMS_TAG = TagKey.m_203882_(BuiltInRegistries.f_257033_.m_123023_(),
            new ResourceLocation("puyu", "gems"));

    public GemBagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_5893_(new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return stack.m_41786_();
                }

                @Nullable
                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
                    // The menu is handed the held stack object itself, not a copy.
                    return new GemBagMenu(containerId, inventory, stack);
                }
            });
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    public static boolean isGem(ItemStack stack) {
        return stack.m_204117_(GEMS_TAG);
    }

    // 尝试将宝石放入背包
    public static boolean tryInsert(ItemStack bagStack, ItemStack gemStack) {
        // An empty or non-gem stack returns false before the Items list is read or written.
        if (!isGem(gemStack) || gemStack.m_41619_()) return false;

        CompoundTag tag = bagStack.m_41784_();
        ListTag listTag;
        // An existing list is reused. Otherwise a new one is built, and it is stored only if
        // something gets inserted.
        if (tag.m_128425_("Items", Tag.TAG_LIST)) {
            listTag = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        } else {
            listTag = new ListTag();
        }

        boolean changed = false;

        // 1. 尝试堆叠
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag itemTag = listTag.m_128728_(i);
            // Each entry is parsed into a separate ItemStack. The count is changed on that stack
            // and then written back into itemTag by hand.
            ItemStack existing = ItemStack.m_41712_(itemTag);

            // 检查是否同一种物品 (且不是空)
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, gemStack)) {
                // 99 is the cap per entry. An entry holding 90, offered 20 gems, takes 9 and
                // leaves 11 for later entries or new slots.
                int canAdd = 99 - existing.m_41613_();
                if (canAdd > 0) {
                    int toAdd = Math.min(canAdd, gemStack.m_41613_());
                    existing.m_41769_(toAdd);
                    gemStack.m_41774_(toAdd);

                    itemTag.m_128344_("Count", (byte) existing.m_41613_());
                    // This put replaces the byte Count written just above under the same key, so
                    // an int Count is what stays stored.
                    itemTag.m_128405_("Count", existing.m_41613_());
                    changed = true;
                }
            }
            // Stops scanning once the gem stack has been fully absorbed.
            if (gemStack.m_41619_()) break;
        }

        // 2. 尝试放入新格子
        if (!gemStack.m_41619_()) {
            // 找空位
            int maxSlots = 54; // 容量
            // Every stored Slot must lie in 0 to 53, because each one is used as an index into
            // this array.
            boolean[] occupied = new boolean[maxSlots];
            for (int i = 0; i < listTag.size(); i++) {
                occupied[listTag.m_128728_(i).m_128445_("Slot")] = true;
            }

            // Each free index is visited once, so occupied needs no update as entries are added.
            // With slots 0 and 2 taken and 150 gems, slot 1 gets 99 and slot 3 gets 51.
            for (int i = 0; i < maxSlots; i++) {
                if (!occupied[i]) {
                    CompoundTag newSlotTag = new CompoundTag();
                    newSlotTag.m_128344_("Slot", (byte) i);

                    ItemStack toInsert = gemStack.m_41777_();
                    int count = Math.min(toInsert.m_41613_(), 99);
                    toInsert.m_41764_(count);
                    toInsert.m_41739_(newSlotTag);

                    // 更新计数器
                    newSlotTag.m_128405_("Count", count);

                    listTag.add(newSlotTag);
                    // Only the moved count is deducted. Gems that do not fit once all 54 slots are
                    // used stay in the caller's stack.
                    gemStack.m_41774_(count);
                    changed = true;
                    if (gemStack.m_41619_()) break;
                }
            }
        }

        // When nothing moved, for example a bag whose 54 entries all hold 99, the Items list is
        // left as it was and false is returned.
        if (changed) {
            tag.m_128365_("Items", listTag);
            return true;
        }
        return false;
    }
}
