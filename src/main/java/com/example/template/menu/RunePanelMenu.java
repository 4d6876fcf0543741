/*
 * A container menu with ten rune slots, backed by a SimpleContainer and followed by the player's
 * 27 main inventory slots and 9 hotbar slots. The rune contents are read from the player's
 * persistent NBT when the menu is built and written back in m_6877_. Each rune slot accepts an
 * item only if that item's kind fits the slot index, the item is not already in another rune slot,
 * and the total rune cost stays within ModConfig.RUNE_COST_LIMIT, plus 4 while a YUBAN13 is
 * present. After any slot change, m_6654_ re-checks the cost and ejects items back to the player
 * until the total fits.
 */
package com.example.template.menu;

import com.example.template.ModItems;
import com.example.template.ModMenuTypes;
import com.example.template.config.ModConfig;
import com.example.template.extension.PlayerExtension;
import com.example.template.item.ItemTypeUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 符文面板菜单
 * 持久化存储10个槽位到 player.getPersistentData() 下 NBT: RunePanel: { Items: ListTag }
 */
public class RunePanelMenu extends AbstractContainerMenu {

    private final Player player;
    /**
     * This container holds the ten rune stacks. loadFromPlayer and saveToPlayer are its only link
     * to persistent data, so anything placed here is lost unless m_6877_ runs.
     */
    private final SimpleContainer container;

    /**
     * Rune slots are added before the inventory slots, so menu slot indices 0 to 9 are exactly
     * container indices 0 to 9. m_7648_ relies on this boundary to tell rune slots from player
     * slots.
     */
    public static final int SLOT_COUNT = 10;

    // 允许的总费用阈值
    public static final int RUNE_COST_LIMIT = 20;

    public RunePanelMenu(int id, Inventory playerInv) {
        super(ModMenuTypes.RUNE_PANEL_MENU.get(), id);
        this.player = playerInv.f_35978_;
        this.container = new SimpleContainer(SLOT_COUNT);

        // Loading fills the container directly. This does not pass through the placement rules in
        // RestrictedRuneSlot, so saved contents are restored even if they would now break the
        // slot, duplicate or cost rules.
        loadFromPlayer();

        int baseX = 8;            // 面板左边距
        int baseY = 26;           // 第一行格子顶部
        int gap = 8;              // 两面板之间间距
        int xStrong = baseX;      // 力量面板左
        // Each panel is 36 pixels wide (two 18-pixel slots) with an 8-pixel gap. From baseX 8,
        // this puts the panels at x 8, 52 and 96.
        int xAgile  = xStrong + 36 + gap;
        int xLuck   = xAgile + 36 + gap;

        // 第一行：力量槽0、1，敏捷槽2、3，幸运槽4
        m_38897_(new RestrictedRuneSlot(container, 0, xStrong + 0, baseY));
        m_38897_(new RestrictedRuneSlot(container, 1, xStrong + 18, baseY));
        m_38897_(new RestrictedRuneSlot(container, 2, xAgile + 0, baseY));
        m_38897_(new RestrictedRuneSlot(container, 3, xAgile + 18, baseY));
        m_38897_(new RestrictedRuneSlot(container, 4, xLuck, baseY)); // 幸运

        // 第二行：智慧槽5、6，驽石槽7、8，槽9
        int y2 = baseY + 18 + 6; // 第二行格子顶部
        // The second row starts at y2 = 26 + 18 + 6 = 50 and reuses the same 8, 52 and 96 column
        // positions.
        int xWis = baseX;
        int xRock = xWis + 36 + gap;
        int xEvil = xRock + 36 + gap;
        m_38897_(new RestrictedRuneSlot(container, 5, xWis + 0, y2));
        m_38897_(new RestrictedRuneSlot(container, 6, xWis + 18, y2));
        m_38897_(new RestrictedRuneSlot(container, 7, xRock + 0, y2));
        m_38897_(new RestrictedRuneSlot(container, 8, xRock + 18, y2));
        m_38897_(new RestrictedRuneSlot(container, 9, xEvil, y2));

        // 玩家背包布局：主背包 y=84，快捷栏 y=142
        int invY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main grid, at rows y 84, 102 and 120. They
                // become menu slots 10 to 36.
                m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, invY + row * 18));
            }
        }
        for (int hot = 0; hot < 9; hot++) {
            // Inventory indices 0 to 8 are the hotbar at y 84 + 58 = 142. They become menu slots
            // 37 to 45.
            m_38897_(new Slot(playerInv, hot, 8 + hot * 18, invY + 58));
        }
    }

    private void addCategorySlots(int x, int y, int startIndex) {}

    @Override public boolean m_6875_(Player player) { return true; }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        saveToPlayer();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stackInSlot = slot.m_7993_();
            result = stackInSlot.m_41777_();
            if (index >= SLOT_COUNT) { // 玩家背包 → 尝试放入严格槽位（逐槽判断，且槽位必须为空）
                boolean canPlaceSomewhere = false;
                // 遍历 10 个自定义槽位找到一个：槽位当前为空且 mayPlace 返回 true
                for (int i = 0; i < SLOT_COUNT; i++) {
                    // Only empty rune slots count here, and each one asks m_5857_. That means the
                    // type, duplicate and cost rules must allow the stack before any merge is
                    // tried.
                    Slot target = this.f_38839_.get(i);
                    if (target.m_7993_().m_41619_() && target.m_5857_(stackInSlot)) {
                        canPlaceSomewhere = true;
                        break;
                    }
                }
                if (!canPlaceSomewhere) {
                    // 无可放位置直接返回空
                    return ItemStack.f_41583_;
                }
                // The merge target is restricted to the rune range, 0 up to but not including
                // SLOT_COUNT. Each rune slot's m_5857_ is consulted again during the merge.
                if (!this.m_38903_(stackInSlot, 0, SLOT_COUNT, false)) {
                    return ItemStack.f_41583_;
                }
            } else { // 自定义 → 玩家背包
                // A rune stack moves into the inventory range, SLOT_COUNT up to the menu's slot
                // count, with the last argument set to true.
                if (!this.m_38903_(stackInSlot, SLOT_COUNT, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            }
            // A source stack that was fully moved is replaced with the empty stack. Otherwise
            // m_6654_ is called, which for a rune slot runs the cost re-check and ejection.
            if (stackInSlot.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        }
        return result;
    }

    /**
     * Only players that implement PlayerExtension have stored data. For other players, every rune
     * slot stays empty.
     */
    private void loadFromPlayer() {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // List entry i maps to slot i. Entries past the tenth are ignored, and a shorter
                // list leaves the remaining slots empty.
                for (int i = 0; i < Math.min(list.size(), SLOT_COUNT); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    container.m_6836_(i, stack);
                }
            }
        }
    }

    /**
     * The RunePanel tag is rebuilt from scratch each time. The new tag replaces the previous one
     * under the same key.
     */
    private void saveToPlayer() {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            CompoundTag panel = new CompoundTag();
            ListTag list = new ListTag();
            // All ten slots are written, empty ones included, so each stack keeps its list
            // position and loads back into the same slot.
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack stack = container.m_8020_(i);
                CompoundTag stackTag = new CompoundTag();
                stack.m_41739_(stackTag);
                list.add(stackTag);
            }
            panel.m_128365_("Items", list);
            data.m_128365_("RunePanel", panel);
        }
    }

    // region 限制槽位
    private class RestrictedRuneSlot extends Slot {
        public RestrictedRuneSlot(SimpleContainer container, int index, int x, int y) { super(container, index, x, y); }
        /**
         * m_5857_ decides whether a stack may enter this slot. It runs four checks in order:
         * non-empty, kind-to-index table, no duplicate item, and cost limit. It then defers to the
         * superclass.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41619_()) return false; // 禁止放空物品
            boolean allowed = false;
            // Slot table: 0/1 take YUBAN3, 5, 12 and 21; 2/3 take YUBAN4, 9 and 17; 4 takes YUBAN7
            // and 11; 5/6 take YUBAN8, 13, 16, 19, 20 and 22; 7/8 take YUBAN2, 10, 14, 15 and 18;
            // 9 takes YUBAN1 and 6.
            if (stack.m_150930_(ModItems.YUBAN1.get())) { // 槽9
                allowed = this.f_40219_ == 9;
            } else if (stack.m_150930_(ModItems.YUBAN7.get())) { // 幸运槽
                allowed = this.f_40219_ == 4;
            } else if (stack.m_150930_(ModItems.YUBAN11.get())) { // 幸运槽
                allowed = this.f_40219_ == 4;
            } else if (stack.m_150930_(ModItems.YUBAN8.get())) { // 智慧槽1/2
                allowed = this.f_40219_ == 5 || this.f_40219_ == 6;
            } else if (stack.m_150930_(ModItems.YUBAN13.get())) { // 智慧槽1/2
                allowed = this.f_40219_ == 5 || this.f_40219_ == 6;
            } else if (stack.m_150930_(ModItems.YUBAN6.get())) { // 槽9
                allowed = this.f_40219_ == 9;
            } else if (stack.m_150930_(ModItems.YUBAN2.get())) { // 驽石槽
                allowed = this.f_40219_ == 7 || this.f_40219_ == 8;
            } else if (stack.m_150930_(ModItems.YUBAN10.get())) { // 驽石槽
                allowed = this.f_40219_ == 7 || this.f_40219_ == 8;
            } else if (stack.m_150930_(ModItems.YUBAN14.get())) { // 驽石槽
                allowed = this.f_40219_ == 7 || this.f_40219_ == 8;
            } else if (stack.m_150930_(ModItems.YUBAN15.get())) { // 驽石槽
                allowed = this.f_40219_ == 7 || this.f_40219_ == 8;
            } else if (stack.m_150930_(ModItems.YUBAN16.get())) { // 智慧槽1/2
                allowed = this.f_40219_ == 5 || this.f_40219_ == 6;
            } else if (stack.m_150930_(ModItems.YUBAN17.get())) { // 敏捷槽1/2
                allowed = this.f_40219_ == 2 || this.f_40219_ == 3;
            } else if (stack.m_150930_(ModItems.YUBAN18.get())) { // 驽石槽
                allowed = this.f_40219_ == 7 || this.f_40219_ == 8;
            } else if (stack.m_150930_(ModItems.YUBAN19.get())) { // 智慧槽1/2
                allowed = this.f_40219_ == 5 || this.f_40219_ == 6;
            } else if (stack.m_150930_(ModItems.YUBAN20.get())) { // 智慧槽1/2
                allowed = this.f_40219_ == 5 || this.f_40219_ == 6;
            } else if (stack.m_150930_(ModItems.YUBAN22.get())) { // 智慧槽1/2
                allowed = this.f_40219_ == 5 || this.f_40219_ == 6;
            } else if (stack.m_150930_(ModItems.YUBAN3.get())) { // 力量槽1/2
                allowed = this.f_40219_ == 0 || this.f_40219_ == 1;
            } else if (stack.m_150930_(ModItems.YUBAN12.get())) { // 力量槽1/2
                allowed = this.f_40219_ == 0 || this.f_40219_ == 1;
            } else if (stack.m_150930_(ModItems.YUBAN4.get())) { // 敏捷槽1/2
                allowed = this.f_40219_ == 2 || this.f_40219_ == 3;
            } else if (stack.m_150930_(ModItems.YUBAN9.get())) { // 敏捷槽1/2
                allowed = this.f_40219_ == 2 || this.f_40219_ == 3;
            } else if (stack.m_150930_(ModItems.YUBAN5.get())) { // 力量槽1/2
                allowed = this.f_40219_ == 0 || this.f_40219_ == 1;
            } else if (stack.m_150930_(ModItems.YUBAN21.get())) { // 力量槽1/2
                allowed = this.f_40219_ == 0 || this.f_40219_ == 1;
            } else {
                // Items outside the table may go into any slot index, but they still face the
                // duplicate and cost checks below.
                allowed = true; // 其他物品不限制槽位
            }
            if (!allowed) return false;
            // 去重：禁止与其它已放置的玉板重复（同 Item）
            for (int i = 0; i < SLOT_COUNT; i++) {
                // This slot is skipped, so placing an item into the slot that already holds the
                // same item is not treated as a duplicate. Any other occurrence anywhere in the
                // panel rejects the stack.
                if (i == this.f_40219_) continue; // 跳过自身
                ItemStack s = RunePanelMenu.this.container.m_8020_(i);
                if (!s.m_41619_() && s.m_150930_(stack.m_41720_())) {
                    return false;
                }
            }
            // 费用上限校验（考虑 y13 +4）
            int extra = 0;
            // The +4 bonus counts only a YUBAN13 in another slot or the incoming stack. If this
            // slot held the only YUBAN13 and something else replaces it, the bonus is dropped for
            // this check.
            boolean hasY13 = false;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (i == this.f_40219_) continue; // 当前小槽不算旧物品
                ItemStack s = RunePanelMenu.this.container.m_8020_(i);
                if (!s.m_41619_() && s.m_150930_(ModItems.YUBAN13.get())) { hasY13 = true; break; }
            }
            if (hasY13 || stack.m_150930_(ModItems.YUBAN13.get())) extra += 4;
            // For example, with a config limit of 20, other slots costing 17, and an incoming cost
            // of 4, the sum is 21 and the stack is rejected. With a YUBAN13 elsewhere, the limit
            // is 24 and the stack is accepted.
            int limit = ModConfig.RUNE_COST_LIMIT + extra;
            int sum = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (i == this.f_40219_) continue; // 跳过当前槽
                ItemStack s = RunePanelMenu.this.container.m_8020_(i);
                if (!s.m_41619_()) sum += ItemTypeUtils.getRuneCost(s);
            }
            // The old stack in this slot is excluded, so the sum reflects a replacement and not an
            // addition.
            sum += ItemTypeUtils.getRuneCost(stack);
            if (sum > limit) return false;
            return super.m_5857_(stack);
        }
        /**
         * m_6654_ runs after each change to this slot, including removals. It recomputes the cost
         * over all ten slots with no exclusions, because the new content is already in the
         * container.
         */
        @Override
        public void m_6654_() {
            super.m_6654_();
            // 再次校验：若超出费用上限，则弹出当前槽的物品并退还给玩家
            int extra = 0;
            boolean hasY13 = false;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack s = RunePanelMenu.this.container.m_8020_(i);
                if (!s.m_41619_() && s.m_150930_(ModItems.YUBAN13.get())) { hasY13 = true; break; }
            }
            // Here the bonus depends only on whether a YUBAN13 is currently in the panel. Removing
            // one can therefore leave the remaining items above the lowered limit.
            if (hasY13) extra += 4;
            int limit = ModConfig.RUNE_COST_LIMIT + extra;
            int sum = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack s = RunePanelMenu.this.container.m_8020_(i);
                if (!s.m_41619_()) sum += ItemTypeUtils.getRuneCost(s);
            }
            // This slot's stack is ejected first, even if another slot pushed the total over. When
            // that is not enough, or this slot was just emptied (a YUBAN13 taken out), the other
            // slots follow from the last one down until the total fits the limit again.
            for (int n = 0; n <= SLOT_COUNT && sum > limit; n++) {
                // When n is 0 the index is this slot; n from 1 to 10 maps to indices 9 down to 0.
                // This slot is visited twice, but on the second visit it is already empty and is
                // skipped. For example, a total of 26 against a limit of 20: removing this slot's
                // cost-4 stack leaves 22, slot 9 is empty, and removing slot 8's cost-3 stack
                // leaves 19, so the loop stops.
                int index = n == 0 ? this.f_40219_ : SLOT_COUNT - n;
                ItemStack revert = RunePanelMenu.this.container.m_8020_(index);
                if (!revert.m_41619_()) {
                    sum -= ItemTypeUtils.getRuneCost(revert);
                    // Ejecting a YUBAN13 takes away its +4 bonus. For example, a limit of 24 drops
                    // back to 20, so more slots may need to be ejected.
                    if (revert.m_150930_(ModItems.YUBAN13.get())) limit -= extra;
                    RunePanelMenu.this.container.m_6836_(index, ItemStack.f_41583_);
                    // The slot is cleared in all cases, but the stack is only handed back when the
                    // level's f_46443_ flag is false. When the flag is true, only the local
                    // container loses it.
                    if (!RunePanelMenu.this.player.m_9236_().f_46443_) {
                        // A copy is first offered through m_36356_. If that returns false, the
                        // copy is passed to m_36176_ so the ejected item still reaches the
                        // player's world.
                        boolean ok = RunePanelMenu.this.player.m_36356_(revert.m_41777_());
                        if (!ok) RunePanelMenu.this.player.m_36176_(revert.m_41777_(), false);
                    }
                }
            }
        }
    }
    // endregion
}
