/*
 * Backs the forging table block with a four-slot container (target, material stone, lucky stone,
 * output) that both ForgingTableMenu and automation read and write. Slot rules mirror the menu:
 * each input accepts only its own item kind, the output takes nothing in, and the inputs are
 * locked while a real (non-preview) result sits in the output. A preview in the output, marked by
 * a tag that ForgingTableMenu.isPreview checks, can never be extracted and is discarded before the
 * contents spill on removal. The block position written in saveExtraData is what the menu's buffer
 * constructor reads back to find this entity.
 */
package com.example.template.block.entity;

import com.example.template.CommonClass;
import com.example.template.ModBlockEntities;
import com.example.template.ModItems;
import com.example.template.block.menu.ForgingTableMenu;

import dev.architectury.registry.menu.ExtendedMenuProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ForgingTableBlockEntity extends BlockEntity implements ExtendedMenuProvider, WorldlyContainer {
    
    // 0: Target
    // 1: Material Stone
    // 2: Lucky Stone (幸运石)
    // 3: Output (成品栏)
    private final NonNullList<ItemStack> inventory = NonNullList.m_122780_(4, ItemStack.f_41583_);

    public ForgingTableBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.FORGING_TABLE_ENTITY.get(), pos, blockState);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.puyu.forging_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new ForgingTableMenu(containerId, playerInventory, this);
    }

    @Override
    public void saveExtraData(FriendlyByteBuf buf) {
        // Only the position is sent; the client-side ForgingTableMenu constructor reads it back
        // and looks up this block entity in its own level, so the two must stay in step.
        buf.m_130064_(this.f_58858_);
    }
    
    // 自动化支持
    @Override
    public int[] m_7071_(Direction side) {
        // Every face exposes all four slots; the insert and extract checks below decide what may
        // move, not the face.
        return new int[] {0, 1, 2, 3};
    }

    @Override
    public boolean m_7155_(int index, ItemStack stack, @Nullable Direction direction) {
        // Automated insertion follows the same per-slot item filters as the menu's slots; nothing
        // goes into the output.
        return switch (index) {
            case 0 -> CommonClass.isUpgradableWeapon(stack) || CommonClass.isUpgradableArmor(stack)
                    || CommonClass.isUpgradableTool(stack) || stack.m_150930_(ModItems.DUNGEON_STONE.get());
            case 1 -> CommonClass.isModStone(stack) && !stack.m_150930_(ModItems.WEAPON_UPGRADE_STONE.get());
            case 2 -> stack.m_150930_(ModItems.LUCKY_STONE.get());
            default -> false;
        };
    }

    @Override
    public boolean m_7157_(int index, ItemStack stack, Direction direction) {
        if (index == 3) return !ForgingTableMenu.isPreview(stack); // 允许提取成品，预览物品除外
        // As in the menu, the inputs stay locked while a real result sits in the output.
        ItemStack output = inventory.get(3);
        // Example: with a preview sword in slot 3, pulling from slot 1 is allowed; with a real
        // result there, it is refused until the result is taken out.
        return output.m_41619_() || ForgingTableMenu.isPreview(output);
    }

    @Override
    public int m_6643_() {
        return inventory.size();
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack item : inventory) {
            if (!item.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return inventory.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Splits up to amount items off the slot through ContainerHelper; the menu's pick-up locks
        // are not checked on these direct calls.
        return ContainerHelper.m_18969_(inventory, slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(inventory, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        inventory.set(slot, stack);
        this.m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Always true here; the menu's own validity check is what ties an open screen to the
        // block's position.
        return true;
    }

    @Override
    public void m_6211_() {
        inventory.clear();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Slots are written and read back through ContainerHelper against the same tag, so saving
        // and loading keep the four-slot order.
        ContainerHelper.m_18973_(tag, inventory);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, inventory);
    }
    
    public void drops() {
        // This spills every slot into the world, including a real result in the output slot. A
        // preview there is not a real item, so it is cleared first.
        if (ForgingTableMenu.isPreview(inventory.get(3))) inventory.set(3, ItemStack.f_41583_);
        Containers.m_19002_(this.f_58857_, this.f_58858_, this);
    }
}
