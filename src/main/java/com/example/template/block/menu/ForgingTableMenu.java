/*
 * Builds the forging table's menu: 27 player inventory slots and 9 hotbar slots come first (menu
 * indices 0–35), then the block entity's target, material, lucky stone and output slots at 36–39.
 * Each block slot change routes back into m_6199_, which on the server side clears a preview left
 * in the output. Pick-up rules turn on the output: while it holds a real result, the inputs are
 * locked and only the output can be taken; otherwise the inputs move freely and a preview stays
 * put. Shift-click applies the same locks before moving stacks between the two halves.
 */
package com.example.template.block.menu;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.ModMenuTypes;
import com.example.template.block.entity.ForgingTableBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ForgingTableMenu extends AbstractContainerMenu {
    private final ForgingTableBlockEntity blockEntity;
    private final Level level;

    public ForgingTableMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        // Client-side path: reads the block position written by the block entity's saveExtraData
        // and fetches the block entity from the player's level; the next constructor casts it, so
        // anything other than a forging table entity fails there.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public ForgingTableMenu(int id, Inventory inv, BlockEntity entity) {
        super(ModMenuTypes.FORGING_TABLE_MENU.get(), id);
        this.blockEntity = (ForgingTableBlockEntity) entity;
        this.level = inv.f_35978_.m_9236_();

        // Player slots must be added before the block slots, since m_7648_ hard-codes 0–35 as the
        // player's and 36–39 as the table's.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        // 添加槽位
        // 0: Target Slot
        this.m_38897_(new Slot(blockEntity, 0, 7, 48) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // 必须是可升级物品
                return CommonClass.isUpgradableWeapon(stack) || 
                       CommonClass.isUpgradableArmor(stack) || 
                       CommonClass.isUpgradableTool(stack) ||
                       stack.m_150930_(ModItems.DUNGEON_STONE.get()); // 也允许放入地牢石
            }

            @Override
            public void m_6654_() {
                super.m_6654_();
                // Each slot change feeds into m_6199_, which is how a preview in the output gets
                // cleared whenever an input changes.
                ForgingTableMenu.this.m_6199_(ForgingTableMenu.this.blockEntity); // 强制同步
            }

            @Override
            public boolean m_8010_(Player player) {
                // 如果有输出结果，锁定原料不让取出
                return !hasRealOutput();
            }
        });

        // 1: Material Stone Slot
        this.m_38897_(new Slot(blockEntity, 1, 26, 48) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return CommonClass.isModStone(stack) && !stack.m_150930_(ModItems.WEAPON_UPGRADE_STONE.get()); 
            }
            @Override
            public void m_6654_() {
                super.m_6654_();
                ForgingTableMenu.this.m_6199_(ForgingTableMenu.this.blockEntity); // 强制同步
            }
            @Override
            public boolean m_8010_(Player player) {
                return !hasRealOutput();
            }
        });

        // 2: Lucky Stone Slot
        this.m_38897_(new Slot(blockEntity, 2, 45, 48) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ModItems.LUCKY_STONE.get());
            }
            @Override
            public void m_6654_() {
                super.m_6654_();
                ForgingTableMenu.this.m_6199_(ForgingTableMenu.this.blockEntity); // 强制同步
            }
            @Override
            public boolean m_8010_(Player player) {
                return !hasRealOutput();
            }
        });

        // 3: Result Slot
        this.m_38897_(new Slot(blockEntity, 3, 98, 48) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player player) {
                // The output only lets go of a real result; an empty output or a preview cannot be
                // picked up.
                return hasRealOutput();
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                super.m_142406_(player, stack);
                ForgingTableMenu.this.m_6199_(ForgingTableMenu.this.blockEntity);
            }

            @Override
            public void m_6654_() {
                super.m_6654_();
                ForgingTableMenu.this.m_6199_(ForgingTableMenu.this.blockEntity);
            }
        });
    }

    @Override
    public void m_6199_(Container container) {
        super.m_6199_(container);
        // Only the server side edits the output; on the client nothing runs beyond the base
        // handling.
        if (!level.f_46443_) {
            updateResult();
        }
    }

    private void updateResult() {
        // 检查当前结果
        ItemStack currentOutput = blockEntity.m_8020_(3);
        
        if (isPreview(currentOutput)) {
            blockEntity.m_6836_(3, ItemStack.f_41583_);
        }

        m_38946_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        
        ItemStack slotStack = slot.m_7993_();
        ItemStack copy = slotStack.m_41777_();
        
        // A preview in the output (index 39) is refused here, and the inputs (36–38) are refused
        // while a real result is waiting.
        if (index == 39) { // Result Slot
             if (isPreview(slotStack)) {
                 return ItemStack.f_41583_; // 预览物品不可移动
             }
        } else if (index >= 36 && index <= 38) { // Input Slots (0,1,2)
            if (hasRealOutput()) {
                return ItemStack.f_41583_; // 锁定输入
            }
        }
        
        if (index < 36) { // Player Inventory
            // Move to input slots
            if (!this.m_38903_(slotStack, 36, 39, false)) { // Move to input slots 0-2
                 return ItemStack.f_41583_;
            }
        } else { // Block entity slots
             // Table stacks, a taken result included, go back into the player's 36 slots filled
             // from the end of the range, so the hotbar (27–35) fills first.
             if (!this.m_38903_(slotStack, 0, 36, true)) {
                return ItemStack.f_41583_;
            }
        }
        
        if (slotStack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                player, blockEntity.m_58900_().m_60734_());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Maps row i, column l to inventory index 9 + i*9 + l, skipping the hotbar's 0–8;
                // e.g. row 1, column 2 is index 20, drawn at x 44, y 102.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 142));
        }
    }
    
    public ForgingTableBlockEntity getBlockEntity() {
        return blockEntity;
    }
    
    // 辅助方法：判断是否是预览物品
    public static boolean isPreview(ItemStack stack) {
        // A preview is any non-empty stack whose tag holds a true PuyuForgingPreview flag; a stack
        // with no tag is never a preview.
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_("PuyuForgingPreview");
    }

    // 辅助方法：判断是否有真实产出（非预览）
    private boolean hasRealOutput() {
        ItemStack out = blockEntity.m_8020_(3);
        return !out.m_41619_() && !isPreview(out);
    }
}
