/*
 * Handles a client request to unlock one talent node, identified by its id string. The server
 * checks, in order: that the node exists, that it is not already unlocked, the page point cap from
 * ModConfig, that ultimates and legendaries are unique, and that a prerequisite is met. Each
 * failed check sends a message and returns before anything changes. When m_7500_ is true, the node
 * unlocks for free. Otherwise the page's material is counted over f_35974_ and f_35976_, and the
 * cost is deducted before unlocking and recomputing attributes.
 */
package com.example.template.network;

import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.example.template.talent.TalentAttributeHandler;
import com.example.template.talent.TalentData;
import com.example.template.talent.TalentNode;
import com.example.template.talent.TalentTreeRegistry;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public class TalentUnlockPacket {
    /**
     * The node id is the only payload; encode writes it as a string and decode reads it back into
     * a new packet.
     */
    private final String nodeId;

    public TalentUnlockPacket(String nodeId) { this.nodeId = nodeId; }

    public static void encode(TalentUnlockPacket packet, FriendlyByteBuf buf) { buf.m_130070_(packet.nodeId); }
    public static TalentUnlockPacket decode(FriendlyByteBuf buf) { return new TalentUnlockPacket(buf.m_130277_()); }

    public static void apply(TalentUnlockPacket packet, Supplier<NetworkManager.PacketContext> context) {
        context.get().queue(() -> {
            net.minecraft.server.level.ServerPlayer player = (net.minecraft.server.level.ServerPlayer) context.get().getPlayer();
            TalentNode node = TalentTreeRegistry.getNode(packet.nodeId);

            // 1. 基本完整性检查
            if (node == null) {
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c无效的天赋节点！"), true);
                return;
            }
            if (TalentData.isNodeUnlocked(player, packet.nodeId)) {
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c该天赋已解锁！"), true);
                return;
            }

            // 2. 数量限制检查 (使用配置中的最大上限)
            if (node.getPage() == 1) {
                int limit = ModConfig.TALENT_PAGE1_MAX_POINTS;
                if (TalentData.getUnlockedCountByPage(player, 1) >= limit) {
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c第一页已达到最大天赋点数限制 (" + limit + ")！"), true);
                    return;
                }
            } else if (node.getPage() == 2) {
                int limit = ModConfig.TALENT_PAGE2_MAX_POINTS;
                if (TalentData.getUnlockedCountByPage(player, 2) >= limit) {
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c第二页已达到最大天赋点数限制 (" + limit + ")！"), true);
                    return;
                }
            }

            // 3. 终极天赋互斥检查
            if (node.getType().isUltimate() && !ModConfig.ALLOW_MULTIPLE_CLASSES) {
                for (String id : TalentData.getUnlockedNodes(player)) {
                    TalentNode unlockedNode = TalentTreeRegistry.getNode(id);
                    if (unlockedNode != null && unlockedNode.getType().isUltimate()) {
                        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c只能选择一种终极天赋！"), true);
                        return;
                    }
                }
            }

            // 3.5. 传说天赋互斥检查
            if (node.getType().isLegendary() && !ModConfig.ALLOW_MULTIPLE_CLASSES) {
                for (String id : TalentData.getUnlockedNodes(player)) {
                    TalentNode unlockedNode = TalentTreeRegistry.getNode(id);
                    if (unlockedNode != null && unlockedNode.getType().isLegendary()) {
                        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c只能选择一种传说天赋！"), true);
                        return;
                    }
                }
            }

            // 4. 前置天赋检查
            boolean parentUnlocked = player.m_7500_();
            if (!parentUnlocked) {
                String parentId = node.getParentId();
                // Root nodes with no parent always pass this check.
                if (parentId == null || TalentData.isNodeUnlocked(player, parentId)) {
                    parentUnlocked = true;
                }
            }
            if (!parentUnlocked) {
                // Any single unlocked additional parent is enough.
                for (String pid : node.getAdditionalParents()) {
                    if (TalentData.isNodeUnlocked(player, pid)) {
                        parentUnlocked = true;
                        break;
                    }
                }
            }
            if (!parentUnlocked) {
                // An already unlocked child node also satisfies the prerequisite check.
                for (String cid : node.getChildrenIds()) {
                    if (TalentData.isNodeUnlocked(player, cid)) {
                        parentUnlocked = true;
                        break;
                    }
                }
            }
            if (!parentUnlocked) {
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c需要前置天赋解锁！"), true);
                return;
            }

            // 5. 消耗检查与扣除
            // 第一页消耗强化石，第二页消耗黄金石
            int cost = node.getCost();
            // Page 1 costs upgrade stones; every other page costs golden stones.
            net.minecraft.world.item.Item requiredItem = (node.getPage() == 1) ? ModItems.WEAPON_UPGRADE_STONE.get() : ModItems.GOLDEN_STONE.get();
            String itemName = (node.getPage() == 1) ? "强化石" : "黄金石";

            // This branch unlocks without counting or deducting anything.
            if (player.m_7500_()) {
                TalentData.unlockNode(player, packet.nodeId);
                if (node.getType().isUltimate() && node.getPage() == 1) {
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6进阶天赋树起始点已自动激活！"), false);
                }
                TalentAttributeHandler.updateAttributes(player);
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§a[创造模式] 天赋解锁成功！"), true);
                return;
            }

            // All matching items are counted before any are removed, so a shortfall leaves the
            // inventory untouched.
            int itemCount = 0;
            for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_41720_() == requiredItem) itemCount += stack.m_41613_();
            }
            for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35976_) {
                if (stack.m_41720_() == requiredItem) itemCount += stack.m_41613_();
            }

            if (itemCount >= cost) {
                int remaining = cost;
                // Items are taken from f_35974_ in slot order first, then from f_35976_. For
                // example, with a cost of 5 and stacks of 3 and 4, the first stack is emptied and
                // 2 are taken from the second.
                for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
                    net.minecraft.world.item.ItemStack stack = player.m_150109_().f_35974_.get(i);
                    if (stack.m_41720_() == requiredItem) {
                        int take = Math.min(remaining, stack.m_41613_());
                        stack.m_41774_(take);
                        remaining -= take;
                        if (remaining <= 0) break;
                    }
                }
                if (remaining > 0) {
                    for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
                        net.minecraft.world.item.ItemStack stack = player.m_150109_().f_35976_.get(i);
                        if (stack.m_41720_() == requiredItem) {
                            int take = Math.min(remaining, stack.m_41613_());
                            stack.m_41774_(take);
                            remaining -= take;
                            if (remaining <= 0) break;
                        }
                    }
                }

                // The node is unlocked only after the full cost has been removed.
                TalentData.unlockNode(player, packet.nodeId);

                if (node.getType().isUltimate() && node.getPage() == 1) {
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6进阶天赋树起始点已自动激活！"), false);
                }

                TalentAttributeHandler.updateAttributes(player);
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§a天赋解锁成功！"), true);
            } else {
                // The message names the material and the full cost, not the amount missing.
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§c" + itemName + "不足！需要 " + cost + " 个"), true);
            }
        });
    }
}
