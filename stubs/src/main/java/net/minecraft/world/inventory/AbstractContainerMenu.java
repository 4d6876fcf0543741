// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    @Nullable
    private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int id) {
        this.menuType = menuType;
        this.f_38840_ = id;
    }

    /** getType */
    public MenuType<?> m_6772_() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** getCarried */
    public ItemStack m_142621_() { return carried; }

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** stillValid(access, player, block) */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    /** slotsChanged */
    public void m_6199_(Container container) { m_38946_(); }

    /** setSynchronizer: the server player's link to its client, which gets the contents at once */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        m_38946_();
    }

    /** broadcastChanges: copies of the slots' stacks and of the carried stack go to the client's menu */
    public void m_38946_() {
        if (synchronizer == null) return;
        List<ItemStack> items = new ArrayList<>();
        for (Slot slot : f_38839_) items.add(slot.m_7993_().m_41777_());
        synchronizer.m_142589_(this, items, carried.m_41777_());
    }

    /** initializeContents: the client's menu takes the server menu's contents (slots already equal are left alone) */
    public void m_182410_(List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) if (!ItemStack.m_41728_(m_38853_(i).m_7993_(), items.get(i))) m_38853_(i).m_5852_(items.get(i));
        this.carried = carried;
    }

    /** removed: what the cursor still holds goes back to the player */
    public void m_6877_(Player player) {
        // In this stub the carried stack always goes back to the inventory; the game drops it when
        // the player is dead or has disconnected.
        if (!carried.m_41619_()) {
            player.m_150109_().m_150079_(carried);
            carried = ItemStack.f_41583_;
        }
    }

    /**
     * clicked: a left click picks up, puts down or swaps with the cursor, a right click picks up
     * half or puts down one; QUICK_MOVE is a shift-click.
     */
    public void m_150399_(int index, int button, ClickType type, Player player) {
        // In this stub a click outside the menu (-999) does nothing; the game drops the carried
        // stack.
        if (index < 0 || index >= f_38839_.size()) return;
        Slot slot = f_38839_.get(index);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, index);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, index);
            m_38946_();
            return;
        }
        // In this stub every type but QUICK_MOVE acts as a pickup; the game handles SWAP, THROW,
        // CLONE, PICKUP_ALL and QUICK_CRAFT on their own.
        ItemStack here = slot.m_7993_();
        if (carried.m_41619_()) {
            if (!here.m_41619_() && slot.m_8010_(player)) {
                ItemStack taken = slot.m_6201_(button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2);
                carried = taken;
                slot.m_142406_(player, taken);
            }
        } else if (slot.m_5857_(carried)) {
            if (here.m_41619_() || ItemStack.m_150942_(here, carried)) {
                carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.m_5852_(carried);
                carried = here;
            }
        }
        m_38946_();
    }

    /** moveItemStackTo: merges into matching stacks in [start, end), then fills empty slots */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                    int max = slot.m_5866_(here);
                    int room = max - here.m_41613_();
                    if (room > 0) {
                        int n = Math.min(room, stack.m_41613_());
                        stack.m_41774_(n);
                        here.m_41769_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                slot.m_5852_(stack.m_41620_(n));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
