package com.example.template.menu;

import com.example.template.ModMenuTypes;
import com.example.template.item.GemBagItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * 宝石袋菜单
 * 54 gem slots over the bag's NBT, in the layout GemBagItem.tryInsert writes:
 * Items: [{Slot: byte 0..53, id, Count: int <= 99, tag}]. Every change is written back to the bag
 * at once, so the bag stack always holds what the menu shows.
 * Menu slots 0-53 are the bag, 54-80 the player's inventory and 81-89 the hotbar, laid out for
 * GemBagScreen (the six-row chest texture).
 */
public class GemBagMenu extends AbstractContainerMenu {

    /**
     * Six rows of nine. Bag slots are menu indices 0-53, which is why quickMove treats index <
     * SLOT_COUNT as the bag.
     */
    private static final int SLOT_COUNT = 54;
    // Same cap per entry as GemBagItem.tryInsert
    private static final int MAX_PER_SLOT = 99;

    private final SimpleContainer container;
    // The bag stack itself on the server; null on the client, which only mirrors the slots.
    @Nullable
    private final ItemStack bag;

    /**
     * Client side: with no bag stack, nothing is loaded or saved, and the slot contents come from
     * the server.
     */
    public GemBagMenu(int id, Inventory playerInv) {
        this(id, playerInv, null);
    }

    /**
     * Server side: bag is the stack the container's changes are written into.
     */
    public GemBagMenu(int id, Inventory playerInv, @Nullable ItemStack bag) {
        super(ModMenuTypes.GEM_BAG_MENU.get(), id);
        this.bag = bag;
        // SimpleContainer would cut stacks down to 64 on setItem, so its limit is raised to 99.
        this.container = new SimpleContainer(SLOT_COUNT) {
            @Override
            public int m_6893_() {
                return MAX_PER_SLOT;
            }
        };

        if (bag != null) {
            loadFromBag(bag);
            // Added after loading, so the load itself does not write back.
            container.m_19164_(c -> saveToBag());
        }

        // Bag slot i sits at x 8 + col*18, y 18 + row*18; slot 10 (row 1, col 1) is at 26,36.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new GemSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }

        // 玩家背包布局：主背包 y=140，快捷栏 y=198 (GemBagScreen: 222 high, inventory label at 128)
        int invY = 140;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 are the three main rows; 0-8 are the hotbar.
                m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, invY + row * 18));
            }
        }
        for (int hot = 0; hot < 9; hot++) {
            // invY + 58 = 198. The last main row is at 176, so the hotbar sits 4 pixels further
            // than the usual 18-pixel step.
            m_38897_(new Slot(playerInv, hot, 8 + hot * 18, invY + 58));
        }
    }

    /**
     * Picking the bag up with the cursor leaves an empty stack behind (the cursor gets a copy), so
     * an empty bag means it has left its slot: the menu closes and its slots stop taking items.
     */
    private boolean bagPresent() {
        return bag == null || !bag.m_41619_();
    }

    @Override
    public boolean m_6875_(Player player) {
        return bagPresent();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stackInSlot = slot.m_7993_();
        ItemStack result = stackInSlot.m_41777_();
        // Moving to the player uses normal stack sizes, so 99 gems of a 64-stack item become
        // stacks of 64 and 35.
        if (index < SLOT_COUNT) { // 宝石袋 → 玩家背包
            moveInto(stackInSlot, SLOT_COUNT, this.f_38839_.size());
        } else { // 玩家背包 → 宝石袋: the bag's own rule, then the menu shows what the bag holds
            // tryInsert writes the bag's NBT, not the container, so the slots are reloaded from
            // the bag to show the result.
            if (bag == null || bag.m_41619_() || !GemBagItem.tryInsert(bag, stackInSlot)) return ItemStack.f_41583_;
            loadFromBag(bag);
        }
        // Nothing moved ends the shift-click loop.
        if (stackInSlot.m_41613_() == result.m_41613_()) return ItemStack.f_41583_;
        // An emptied slot is cleared. Otherwise it is marked changed, so the remainder syncs and,
        // for a bag slot, is saved.
        if (stackInSlot.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }

    /**
     * Tops up the player's slots holding the same item first, then fills empty slots, each up to
     * the normal stack size.
     */
    private void moveInto(ItemStack stack, int from, int to) {
        // The first pass tops up matching stacks, so empty slots are not used while a partial
        // stack still has room.
        for (int i = from; i < to && !stack.m_41619_(); i++) {
            Slot target = this.f_38839_.get(i);
            ItemStack existing = target.m_7993_();
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack) && target.m_5857_(stack)) {
                // Room left in the target, capped by what is moving: a 64-size stack holding 50
                // takes at most 14.
                int toAdd = Math.min(target.m_5866_(stack) - existing.m_41613_(), stack.m_41613_());
                if (toAdd > 0) {
                    existing.m_41769_(toAdd);
                    stack.m_41774_(toAdd);
                    target.m_6654_();
                }
            }
        }
        for (int i = from; i < to && !stack.m_41619_(); i++) {
            Slot target = this.f_38839_.get(i);
            if (target.m_7993_().m_41619_() && target.m_5857_(stack)) {
                // Splits off at most one stack's worth per empty slot, until the stack is empty or
                // the range runs out.
                target.m_5852_(stack.m_41620_(Math.min(target.m_5866_(stack), stack.m_41613_())));
            }
        }
    }

    private void loadFromBag(ItemStack bagStack) {
        CompoundTag tag = bagStack.m_41783_();
        // Type 9 is a list tag and 10 a compound tag, as GemBagItem reads them.
        if (tag != null && tag.m_128425_("Items", Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                // & 255 reads the byte as unsigned 0-255, so a negative byte never becomes a
                // negative index; values of 54 and up are ignored.
                int slot = entry.m_128445_("Slot") & 255;
                // The int Count is read back by ItemStack.of like the usual byte one.
                // Set without the listener, so a load never writes back over the bag.
                if (slot < SLOT_COUNT) container.f_19147_.set(slot, ItemStack.m_41712_(entry));
            }
        }
    }

    /**
     * Rebuilds the whole Items list from the container on every change, so the bag's slot numbers
     * always match the menu.
     */
    private void saveToBag() {
        if (bag == null) return;
        ListTag list = new ListTag();
        // Only filled slots are written, each with its slot number, as tryInsert does.
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            // 0-53 fits in a byte, so the cast keeps the slot number exact.
            entry.m_128344_("Slot", (byte) i);
            stack.m_41739_(entry);
            // Count as an int, as tryInsert writes it
            entry.m_128405_("Count", stack.m_41613_());
            list.add(entry);
        }
        // Replaces the old list; the bag gets a tag if it had none.
        bag.m_41784_().m_128365_("Items", list);
    }

    // region 宝石槽位
    private class GemSlot extends Slot {
        public GemSlot(Container container, int index, int x, int y) { super(container, index, x, y); }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Refuses everything once the bag has left its slot, and anything that is not a gem.
            return bagPresent() && GemBagItem.isGem(stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            return bagPresent();
        }

        @Override
        public int m_5866_(ItemStack stack) {
            // 99 regardless of the gem's own stack size
            return MAX_PER_SLOT;
        }
    }
    // endregion
}
