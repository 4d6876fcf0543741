/*
 * Breaks down an upgraded weapon, armor piece or tool into upgrade materials. handleSmashing first
 * checks the item's class and its EmeraldUpgradeLevel tag. It then calls m_41774_(1) on the
 * smashing stone unless the player's ability flag is set, picks a reward tier from the level and
 * hands out rewards through giveItem. Last, it calls m_41774_(1) on the target. A failed check
 * returns false before either stack is touched.
 */
package com.example.template.smashing;

import com.example.template.ModItems;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public class SmashingHandler {
    
    /**
     * Both stacks change only after the class and level checks pass, so a false return means
     * nothing was taken or given. A status message is shown only for the level failures, not for
     * an unsupported item class.
     */
    public static boolean handleSmashing(Player player, ItemStack targetItem, ItemStack smashingStone) {
        // 检查物品是否为武器或盔甲或工具
        boolean isWeapon = targetItem.m_41720_() instanceof SwordItem || targetItem.m_41720_() instanceof BowItem || targetItem.m_41720_() instanceof CrossbowItem || targetItem.m_41720_() instanceof TridentItem;
        boolean isArmor = targetItem.m_41720_() instanceof ArmorItem;
        boolean isTool = targetItem.m_41720_() instanceof DiggerItem;
        if (!isWeapon && !isArmor && !isTool) {
            return false;
        }

        // 获取强化等级
        CompoundTag nbt = targetItem.m_41783_();
        // A missing tag and a stored level of zero or below give the same message and the same
        // false result.
        if (nbt == null || !nbt.m_128441_("EmeraldUpgradeLevel")) {
            player.m_5661_(Component.m_237113_("§c该物品没有强化等级，无法粉碎！"), true);
            return false;
        }
        int emeraldLevel = nbt.m_128451_("EmeraldUpgradeLevel");
        if (emeraldLevel <= 0) {
            player.m_5661_(Component.m_237113_("§c该物品没有强化等级，无法粉碎！"), true);
            return false;
        }

        // 非创造模式才消耗粉碎石
        if (!player.m_150110_().f_35937_) {
            // This runs before any random roll, so every call that passes the level checks applies
            // it to the stone, whatever the rolls give.
            smashingStone.m_41774_(1);
        }

        // 判断档次
        boolean isHigh = false;
        boolean isMid = false;
        // Weapons are high at level 20 or more and mid at 13 to 19. Armor is high above 4 and has
        // no mid tier. Tools are high at 30 or more and mid at 25 to 29. Lower levels get only
        // upgrade stones.
        if (isWeapon) {
            if (emeraldLevel >= 20) isHigh = true;
            else if (emeraldLevel > 12) isMid = true;
        } else if (isArmor) {
            if (emeraldLevel > 4) isHigh = true;
        } else if (isTool) {
            if (emeraldLevel >= 30) isHigh = true;
            else if (emeraldLevel > 24) isMid = true;
        }

        // A fresh Random is made on each call and also drives the independent mid-tier rolls
        // below.
        Random random = new Random();
        int basicStones = 0;
        // Math.round rounds halves up. Level 7 gives round(3.5)=4 or round(2.33)=2, and level 1
        // gives 1 or 0.
        if (random.nextBoolean()) {
            // 一半概率按等级的1/2返还
            basicStones = (int) Math.round(emeraldLevel / 2.0);
        } else {
            // 一半概率按等级的1/3返还
            basicStones = (int) Math.round(emeraldLevel / 3.0);
        }
        // Skips building a zero-count stack when a low level rounds to nothing, as level 1 does on
        // the one-third branch.
        if (basicStones > 0) {
            ItemStack upgradeStones = new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get(), basicStones);
            giveItem(player, upgradeStones);
        }

        // 保护石按档次掉落
        if (isHigh) {
            // 高档次必掉三种保护石
            giveItem(player, new ItemStack(ModItems.LUCKY_STONE.get(), 1));
            giveItem(player, new ItemStack(ModItems.REFINING_STONE.get(), 2));
            giveItem(player, new ItemStack(ModItems.LOCK_STONE.get(), 3));
        } else if (isMid) {
            // 中档次每种物品最小为1，最大为3
            // 幸运石
            if (random.nextFloat() < 0.1f) {
                // The three mid-tier rolls are independent, with chances of 10%, 30% and 20% and
                // fixed counts of 1, 3 and 2. A mid-tier item can therefore yield none, some or
                // all of these stacks.
                giveItem(player, new ItemStack(ModItems.LUCKY_STONE.get(), 1));
            }
            // 洗练石
            if (random.nextFloat() < 0.3f) {
                giveItem(player, new ItemStack(ModItems.REFINING_STONE.get(), 3));
            }
            // 锁定石
            if (random.nextFloat() < 0.2f) {
                giveItem(player, new ItemStack(ModItems.LOCK_STONE.get(), 2));
            }
        }

        // 消耗物品
        targetItem.m_41774_(1);

        // 播放音效
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11665_, SoundSource.PLAYERS, 1.0F, 1.0F);
        
        // Reached only on success, after both stacks have been reduced and the rewards handed out.
        player.m_5661_(Component.m_237113_("§e物品已粉碎，获得了强化材料！"), true);
        return true;
    }
    
    /**
     * Tries m_36054_ on the player's inventory first. Only when that call returns false is the
     * same stack passed to m_36176_.
     */
    private static void giveItem(Player player, ItemStack itemStack) {
        if (!player.m_150109_().m_36054_(itemStack)) {
            player.m_36176_(itemStack, false);
        }
    }
}
