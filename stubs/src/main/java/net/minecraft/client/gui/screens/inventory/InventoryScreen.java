// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.RecipeBookType;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) { super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting")); }

    /**
     * init: with the crafting recipe book shown on a screen at least 379 wide, the inventory sits
     * right of the book (RecipeBookComponent.updateScreenPosition)
     */
    protected void m_7856_() {
        super.m_7856_();
        if (f_96541_.f_91074_.m_108631_().m_12691_(RecipeBookType.CRAFTING) && f_96543_ >= 379) {
            this.f_97735_ = 177 + (f_96543_ - f_97726_ - 200) / 2;
        }
    }

    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(new ResourceLocation("textures/gui/container/inventory.png"), f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }
}
