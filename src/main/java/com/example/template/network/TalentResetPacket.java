/*
 * Handles a payload-free reset request by clearing one talent page and refunding part of its cost.
 * Costs of unlocked nodes are summed per page. Page 2 is chosen when its counted cost is positive,
 * otherwise page 1 when it has any unlocked nodes. A quarter of the cost, rounded down, is handed
 * out in stacks of at most 64 of that page's material. The page is then cleared, persistent talent
 * data wiped and attributes recomputed.
 */
package com.example.template.network;

import com.example.template.ModItems;
import com.example.template.talent.TalentAttributeHandler;
import com.example.template.talent.TalentData;
import com.example.template.talent.TalentEventHandler;
import com.example.template.talent.TalentNode;
import com.example.template.talent.TalentTreeRegistry;

import dev.architectury.networking.NetworkManager;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 天赋重置数据包
 * 每次只能重置一页的所有天赋，返还 25% 的消耗材料
 */
public class TalentResetPacket {

    public static void encode(TalentResetPacket packet, FriendlyByteBuf buf) {
        // 无需数据
    }

    public static TalentResetPacket decode(FriendlyByteBuf buf) {
        return new TalentResetPacket();
    }

    public static void apply(TalentResetPacket packet, Supplier<NetworkManager.PacketContext> context) {
        context.get().queue(() -> {
            ServerPlayer player = (ServerPlayer) context.get().getPlayer();

            // 1. 获取已解锁的天赋列表
            Set<String> unlockedNodes = TalentData.getUnlockedNodes(player);

            // With nothing unlocked, only a message is sent and no data changes.
            if (unlockedNodes.isEmpty()) {
                player.m_5661_(Component.m_237113_("§c没有可重置的天赋！"), true);
                return;
            }

            // 2. 分别统计两页天赋的消耗
            int page2Count = 0;
            int page2Cost = 0;
            int page1Count = 0;
            int page1Cost = 0;

            for (String nodeId : unlockedNodes) {
                TalentNode node = TalentTreeRegistry.getNode(nodeId);
                if (node != null) {
                    if (node.getPage() == 2) {
                        page2Count++;
                        // Page-2 nodes without a parent are counted but add nothing to the cost,
                        // so page 2 is only picked when some unlocked page-2 node has a parent.
                        if (node.getParentId() != null) {
                            page2Cost += node.getCost();
                        }
                    } else if (node.getPage() == 1) {
                        page1Count++;
                        page1Cost += node.getCost();
                    }
                }
            }

            // 3. 优先重置第二页（进阶天赋），如果第二页没有则重置第一页
            int resetPage = 0;
            int resetCost = 0;
            String pageName = "";

            // For example, with page2Cost 0 and three unlocked page-1 nodes, page 1 is reset.
            if (page2Cost > 0) {
                resetPage = 2;
                resetCost = page2Cost;
                pageName = "进阶天赋树";
            } else if (page1Count > 0) {
                resetPage = 1;
                resetCost = page1Cost;
                pageName = "基础天赋树";
            }

            // 没有天赋可重置
            if (resetPage == 0) return;

            // 4. 计算返还 25% 并生成对应页的材料
            int refundAmount = (int)(resetCost * 0.25); // 向下取整
            Item refundItem = (resetPage == 1) ? ModItems.WEAPON_UPGRADE_STONE.get() : ModItems.GOLDEN_STONE.get();
            String itemName = (resetPage == 1) ? "强化石" : "黄金石";

            if (refundAmount > 0) {
                int remaining = refundAmount;
                while (remaining > 0) {
                    // A refund of 150 is split into stacks of 64, 64 and 22. Any stack for which
                    // m_36054_ returns false is passed to m_36176_ instead.
                    int stackSize = Math.min(remaining, 64);
                    ItemStack stack = new ItemStack(refundItem, stackSize);
                    if (!player.m_150109_().m_36054_(stack)) {
                        player.m_36176_(stack, false);
                    }
                    remaining -= stackSize;
                }
            }

            // 5. 重置对应页的天赋
            TalentData.clearTalentsByPage(player, resetPage);

            // 6. 清除持久化天赋数据
            TalentEventHandler.clearPersistentTalentData(player);

            // 7. 更新属性
            TalentAttributeHandler.updateAttributes(player);

            // 8. 发送消息提示
            player.m_5661_(Component.m_237113_(
                    "§a" + pageName + "已重置，返还 " + refundAmount + " 个" + itemName + " (25%)"), true);
        });
    }
}
