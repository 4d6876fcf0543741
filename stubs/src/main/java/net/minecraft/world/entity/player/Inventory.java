// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.Collections;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) { this.f_35978_ = player; }

    /** getDisplayName */
    public Component m_5446_() { return Component.m_237115_("container.inventory"); }

    /** getSelected */
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    /** getFreeSlot */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /**
     * add: a damaged item goes whole into a free main slot; anything else fills, in turn, the
     * matching stack with room (the selected slot, then the off hand, then the main slots) or else
     * a free main slot, while that takes some. What fits is taken from the stack; a creative
     * player's inventory takes the rest. True when the last pass took some, that is when it all
     * fit (or the player is creative), as the game's loop gives.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_41768_()) {
            int free = m_36062_();
            if (free >= 0) {
                f_35974_.set(free, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
            if (!f_35978_.m_150110_().f_35937_) return false;
            stack.m_41764_(0);
            return true;
        }
        int count;
        do {
            count = stack.m_41613_();
            int slot = slotWithRemainingSpace(stack);
            if (slot < 0) slot = m_36062_();
            if (slot >= 0) addResource(slot, stack);
        } while (!stack.m_41619_() && stack.m_41613_() < count);
        if (stack.m_41613_() == count && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < count;
    }

    /** getSlotWithRemainingSpace: the selected slot, the off hand (40), then the main slots */
    private int slotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.m_41619_() && ItemStack.m_150942_(here, stack) && here.m_41753_() && here.m_41613_() < Math.min(here.m_41741_(), m_6893_());
    }

    /** addResource: moves what fits of the stack into that slot */
    private void addResource(int slot, ItemStack stack) {
        ItemStack here = m_8020_(slot);
        if (here.m_41619_()) {
            here = stack.m_41777_();
            here.m_41764_(0);
            m_6836_(slot, here);
        }
        int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()) - here.m_41613_());
        // Minecraft also sets the slot's pop time to 5 here, which this stub never does.
        here.m_41769_(moved);
        stack.m_41774_(moved);
    }

    /** placeItemBackInInventory: into the slots add would pick, one at a time; what does not fit drops at the player's feet */
    public void m_150079_(ItemStack stack) {
        while (!stack.m_41619_()) {
            int slot = slotWithRemainingSpace(stack);
            if (slot < 0) slot = m_36062_();
            if (slot < 0) {
                f_35978_.m_36176_(stack, false);
                return;
            }
            addResource(slot, stack);
        }
    }

    /** dropAll: every stack drops at the player and its slot empties */
    public void m_36071_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                // Minecraft drops these with a random throw, which this call does not ask for.
                f_35978_.m_36176_(list.get(i), false);
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    public ItemStack m_8020_(int index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) return list.get(index);
            index -= list.size();
        }
        return ItemStack.f_41583_;
    }

    public ItemStack m_7407_(int index, int count) {
        ItemStack stack = m_8020_(index);
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41620_(count);
    }

    public ItemStack m_8016_(int index) {
        ItemStack stack = m_8020_(index);
        m_6836_(index, ItemStack.f_41583_);
        return stack;
    }

    public void m_6836_(int index, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) {
                list.set(index, stack);
                return;
            }
            index -= list.size();
        }
    }

    /**
     * Empty here; Minecraft counts each change.
     */
    public void m_6596_() {}

    /**
     * Identity only; Minecraft instead checks that the owner is not removed and is within 8
     * blocks.
     */
    public boolean m_6542_(Player player) { return player == f_35978_; }

    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) Collections.fill(list, ItemStack.f_41583_);
    }

    /** save */
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag tag = stack.m_41739_(new CompoundTag());
            tag.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            out.add(tag);
        }
        return out;
    }

    /** load */
    public void m_36035_(ListTag list) {
        m_6211_();
        for (Tag t : list) {
            CompoundTag tag = (CompoundTag) t;
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (slot < 36) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 104) f_35975_.set(slot - 100, stack);
            else if (slot == 150) f_35976_.set(0, stack);
        }
    }
}
