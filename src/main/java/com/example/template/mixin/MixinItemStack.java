/*
 * Alters item stacks in four ways: attribute modifiers for a slot are collapsed to one per
 * attribute and operation, an EmeraldUpgradeLevel in the stack tag raises maximum durability and
 * can make ArmorItem, DiggerItem and weapon items undamageable, and durability loss is capped at 1
 * per call for a server player with Yuban16. The first three hooks run at RETURN and adjust the
 * value the original method already produced. The durability cap reaches TalentEventHandler
 * through reflection, and any failure there leaves the original amount.
 */
package com.example.template.mixin;

import com.example.template.talent.TalentEventHandler;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class MixinItemStack {
    @Inject(method = "getAttributeModifiers", at = @At("RETURN"), cancellable = true)
    private void onGetAttributeModifiers(EquipmentSlot slot, CallbackInfoReturnable<Multimap<Attribute, AttributeModifier>> cir) {
        Multimap<Attribute, AttributeModifier> original = cir.getReturnValue();
        // An empty map is returned untouched; otherwise a new ArrayListMultimap replaces it, so
        // callers never get the original object back.
        if (original.isEmpty()) return;

        // Merge all modifiers of the same attribute and operation into one
        Multimap<Attribute, AttributeModifier> merged = ArrayListMultimap.create();
        
        for (Attribute attribute : original.keySet()) {
            Collection<AttributeModifier> modifiers = original.get(attribute);
            
            Map<AttributeModifier.Operation, Double> sums = new HashMap<>();
            Map<AttributeModifier.Operation, String> names = new HashMap<>();
            
            for (AttributeModifier mod : modifiers) {
                double sum = sums.getOrDefault(mod.m_22217_(), 0.0);
                // Total multipliers compound, (1 + a)(1 + b) - 1; the other operations add up.
                sums.put(mod.m_22217_(), mod.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL ? (1 + sum) * (1 + mod.m_22218_()) - 1 : sum + mod.m_22218_());
                // The last modifier's name for each operation wins and labels the merged modifier.
                names.put(mod.m_22217_(), mod.m_22214_()); 
            }
            
            for (Map.Entry<AttributeModifier.Operation, Double> entry : sums.entrySet()) {
                AttributeModifier.Operation op = entry.getKey();
                double amount = entry.getValue();
                String name = names.get(op);
                
                // Construct unique UUID for this merged modifier
                UUID mergedUuid = UUID.nameUUIDFromBytes((attribute.m_22087_() + op.name() + slot.m_20751_()).getBytes());
                
                // The stack's own modifiers are replaced by one per attribute and operation, so
                // the attribute's value stays the same but separate identities are lost.
                merged.put(attribute, new AttributeModifier(mergedUuid, name + " (Merged)", amount, op));
            }
        }
        
        cir.setReturnValue(merged);
    }
    
    @Inject(method = "isDamageableItem", at = @At("RETURN"), cancellable = true)
    private void onIsDamageableItem(CallbackInfoReturnable<Boolean> cir) {
        // This hook only ever turns true into false.
        if (!cir.getReturnValue()) return; // Originally undamageable, keep it
        
        ItemStack stack = (ItemStack)(Object)this;
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("EmeraldUpgradeLevel")) return;
        
        // Caps by item class: armor 8, diggers 36, swords, bows, crossbows and tridents 24; any
        // other item keeps cap 0 and is never made undamageable here.
        int level = stack.m_41783_().m_128451_("EmeraldUpgradeLevel");
        int maxLevel = 0;
        
        // Check item type based on Mojmap classes
        if (stack.m_41720_() instanceof ArmorItem) maxLevel = 8; 
        else if (stack.m_41720_() instanceof DiggerItem) maxLevel = 36;
        else if (stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem || stack.m_41720_() instanceof TridentItem) maxLevel = 24;
        
        if (maxLevel > 0 && level >= maxLevel) {
            cir.setReturnValue(false);
        }
    }
    
    @Inject(method = "getMaxDamage", at = @At("RETURN"), cancellable = true)
    private void onGetMaxDamage(CallbackInfoReturnable<Integer> cir) {
        ItemStack stack = (ItemStack)(Object)this;
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("EmeraldUpgradeLevel")) return;
        
        int level = stack.m_41783_().m_128451_("EmeraldUpgradeLevel");
        // Zero or negative levels leave the durability alone.
        if (level <= 0) return;
        
        int originalMax = cir.getReturnValue();
        double multiplier = 1.0;
        
        // Per level: tiered items +5%, armor and shields +15%
        if (stack.m_41720_() instanceof TieredItem) {
            multiplier += level * 0.05; 
        } else if (stack.m_41720_() instanceof ArmorItem || stack.m_41720_() instanceof ShieldItem) {
            multiplier += level * 0.15;
        } else if (stack.m_41720_() instanceof DiggerItem) {
            multiplier += level * 0.05;
        }
        
        // multiplier stays 1.0 for items outside these classes, and the original value is then
        // kept.
        if (multiplier > 1.0) {
            cir.setReturnValue((int)(originalMax * multiplier));
        }
    }

    /**
     * 每次耐久消耗在服务端最多为1（持有者 wisdom 槽位中任意位置含 Yuban16 即可）
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true)
    private int clampDurabilityLoss(int amount, int originalAmount, RandomSource rand, @Nullable ServerPlayer player) {
        try {
            if (player == null) return amount;
            if (!hasYuban16(player)) return amount;
            // Amounts of 1 or less pass through; only larger losses are cut down to 1.
            return Math.min(amount, 1);
        } catch (Throwable t) {
            return amount;
        }
    }

    /**
     * 通过反射调用 TalentEventHandler#hasYuban16InWisdomSlots，调用失败时返回 false。
     */
    private static boolean hasYuban16(ServerPlayer player) {
        try {
            // The method is looked up on every call, and setAccessible lets it be invoked whatever
            // its visibility; a missing method or any thrown exception gives false.
            Method method = TalentEventHandler.class.getDeclaredMethod("hasYuban16InWisdomSlots", ServerPlayer.class);
            method.setAccessible(true);
            Object result = method.invoke(null, player);
            // A null or non-Boolean result counts as false.
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception ignored) {
            return false;
        }
    }
}
