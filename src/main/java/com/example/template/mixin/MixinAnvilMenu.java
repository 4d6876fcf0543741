/*
 * Runs after the anvil builds its result and, when that result is an enchanted book, writes a
 * PuyuBreakthroughCount onto it equal to the two inputs' counts added together and capped at 3.
 * Both inputs are read from slots 0 and 1 of one container and the result from slot 0 of another,
 * so the hook relies on the result slot already being filled when createResult returns.
 */
package com.example.template.mixin;

import com.example.template.item.ItemTypeUtils;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilMenu.class)
public abstract class MixinAnvilMenu extends ItemCombinerMenu {
    
    /**
     * The constructor only satisfies the superclass signature; the mixin's code is merged into
     * AnvilMenu rather than run as an object of its own.
     */
    public MixinAnvilMenu(@Nullable MenuType<?> menuType, int containerId, Inventory inventory, ContainerLevelAccess containerLevelAccess) {
        super(menuType, containerId, inventory, containerLevelAccess);
    }
    
    @Inject(method = "createResult", at = @At("RETURN"))
    private void onCreateResult(CallbackInfo ci) {
        ItemStack leftInput = this.f_39769_.m_8020_(0);
        ItemStack rightInput = this.f_39769_.m_8020_(1);
        ItemStack result = this.f_39768_.m_8020_(0);
        
        if (result.m_41619_()) return;
        
        // Check if result is Enchanted Book
        if (ItemTypeUtils.isEnchantedBook(result)) {
            // An input with no tag counts as 0, so a book made from plain inputs gets no count at
            // all.
            int leftCount = leftInput.m_41782_() ? leftInput.m_41783_().m_128451_("PuyuBreakthroughCount") : 0;
            int rightCount = rightInput.m_41782_() ? rightInput.m_41783_().m_128451_("PuyuBreakthroughCount") : 0;

            if (leftCount > 0 || rightCount > 0) {
                 int totalCount = leftCount + rightCount;
                 // Example: inputs holding 2 and 2 give 4, which is cut to 3.
                 if (totalCount > 3) totalCount = 3;
                 result.m_41784_().m_128405_("PuyuBreakthroughCount", totalCount);
                 // The changed stack is written back into result slot 0 once its tag is set.
                 this.f_39768_.m_6836_(0, result);
            }
        }
    }
}
