// Stand-in for Minecraft's net.minecraft.world.inventory.ItemCombinerMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess f_39771_;
    protected final Player f_39770_;
    protected final Container f_39769_;
    protected final ResultContainer f_39768_ = new ResultContainer();

    public ItemCombinerMenu(@Nullable MenuType<?> type, int id, Inventory inventory, ContainerLevelAccess access) {
        super(type, id);
        this.f_39771_ = access;
        this.f_39770_ = inventory.f_35978_;
        SimpleContainer inputs = new SimpleContainer(2);
        inputs.m_19164_(c -> m_6199_(c));
        this.f_39769_ = inputs;
        m_38897_(new Slot(f_39769_, 0, 27, 47));
        m_38897_(new Slot(f_39769_, 1, 76, 47));
        m_38897_(new Slot(f_39768_, 0, 134, 47) {
            public boolean m_5857_(ItemStack stack) { return false; }

            public void m_142406_(Player player, ItemStack stack) { ItemCombinerMenu.this.m_142365_(player, stack); }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    /** createResult */
    public abstract void m_6640_();

    /** onTake: taking the result uses up the inputs */
    protected void m_142365_(Player player, ItemStack stack) {
        // In Minecraft onTake is abstract and each subclass decides what to consume; here both
        // inputs are cleared.
        f_39769_.m_6836_(0, ItemStack.f_41583_);
        f_39769_.m_6836_(1, ItemStack.f_41583_);
    }

    public void m_6199_(Container container) {
        super.m_6199_(container);
        if (container == f_39769_) m_6640_();
    }

    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /**
     * Always true; Minecraft checks the block at the access position and the player's distance.
     */
    public boolean m_6875_(Player player) { return true; }
}
