/*
 * Queues the mod's items and its single creative tab in two deferred registers under the "puyu"
 * namespace, which register() submits. Each item is built lazily by a supplier that places it in
 * the tab, passes it a Rarity and, for some entries, adds an m_41487_(1) call. The tab icon and
 * the forging-table block item look up other registered objects from inside their suppliers, so
 * those lookups happen when the registers fire, not when this class loads. Other code reaches each
 * item through its RegistrySupplier field.
 */
package com.example.template;

import com.example.template.item.DungeonStoneItem;
import com.example.template.item.ExperienceTalismanItem;
import com.example.template.item.FrostBladeItem;
import com.example.template.item.GemBagItem;
import com.example.template.item.InfernoBladeItem;
import com.example.template.item.LootBoxItem;
import com.example.template.item.Yuban10Item;
import com.example.template.item.Yuban11Item;
import com.example.template.item.Yuban12Item;
import com.example.template.item.Yuban13Item;
import com.example.template.item.Yuban14Item;
import com.example.template.item.Yuban15Item;
import com.example.template.item.Yuban16Item;
import com.example.template.item.Yuban17Item;
import com.example.template.item.Yuban18Item;
import com.example.template.item.Yuban19Item;
import com.example.template.item.Yuban1Item;
import com.example.template.item.Yuban20Item;
import com.example.template.item.Yuban21Item;
import com.example.template.item.Yuban22Item;
import com.example.template.item.Yuban2Item;
import com.example.template.item.Yuban3Item;
import com.example.template.item.Yuban4Item;
import com.example.template.item.Yuban5Item;
import com.example.template.item.Yuban6Item;
import com.example.template.item.Yuban7Item;
import com.example.template.item.Yuban8Item;
import com.example.template.item.Yuban9Item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * Static fields are initialised in textual order when the class loads, and each initialiser only
 * queues a supplier, so loading this class creates no item or tab.
 */
public class ModItems {

    /**
     * Every id below becomes "puyu:" plus its name, so each name must be unique within this
     * register.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create("puyu", Registries.f_256913_);
    /**
     * The tab sits in its own register, which register() submits after ITEMS.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create("puyu", Registries.f_279569_);

    /**
     * The icon is found by the string id "weapon_upgrade_stone" in the built-in item registry, not
     * through the WEAPON_UPGRADE_STONE field, so renaming that item's id means changing this
     * string too, or the icon lookup no longer finds it.
     */
    public static final RegistrySupplier<CreativeModeTab> PUYU_TAB = TABS.register("puyu_tab", () ->
            CreativeTabRegistry.create(Component.m_237115_("category.puyu.general"),
                    () -> new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("puyu", "weapon_upgrade_stone")))
            )
    );

    // 祈愿符
    public static final RegistrySupplier<Item> EXPERIENCE_TALISMAN = ITEMS.register("experience_talisman", () ->
            new ExperienceTalismanItem(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE))
    );

    // 基础物品
    public static final RegistrySupplier<Item> WEAPON_UPGRADE_STONE = ITEMS.register("weapon_upgrade_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    /**
     * LUCKY_STONE and the plain stones after it are bare Item instances with no behaviour of their
     * own; the only things that set them apart are their ids, the tab and Rarity.EPIC.
     */
    public static final RegistrySupplier<Item> LUCKY_STONE = ITEMS.register("lucky_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    public static final RegistrySupplier<Item> REFINING_STONE = ITEMS.register("refining_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    public static final RegistrySupplier<Item> LOCK_STONE = ITEMS.register("lock_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    public static final RegistrySupplier<Item> SMASHING_STONE = ITEMS.register("smashing_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    public static final RegistrySupplier<Item> BREAKTHROUGH_STONE = ITEMS.register("breakthrough_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    /**
     * Unlike the plain stones, DUNGEON_STONE uses its own class and adds m_41487_(1), a call that
     * GEM_BAG and every jade tablet also carry.
     */
    public static final RegistrySupplier<Item> DUNGEON_STONE = ITEMS.register("dungeon_stone", () ->
            new DungeonStoneItem(new Item.Properties()
                    .arch$tab(PUYU_TAB)
                    .m_41497_(Rarity.EPIC)
                    .m_41487_(1)));

    /**
     * GOLDEN_STONE and GOD_REINFORCEMENT_STONE repeat the plain-stone pattern: a bare Item, the
     * tab and EPIC rarity.
     */
    public static final RegistrySupplier<Item> GOLDEN_STONE = ITEMS.register("golden_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    public static final RegistrySupplier<Item> GOD_REINFORCEMENT_STONE = ITEMS.register("god_reinforcement_stone", () ->
            new Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    /**
     * ModBlocks.FORGING_TABLE.get() is called inside the supplier, so the block must already be
     * registered when this supplier runs; moving the call outside the lambda would read it while
     * the class loads, before any register has fired. This entry passes no Rarity.
     */
    public static final RegistrySupplier<Item> FORGING_TABLE = ITEMS.register("forging_table", () ->
            new BlockItem(ModBlocks.FORGING_TABLE.get(), new Item.Properties().arch$tab(PUYU_TAB)));

    /**
     * The field is named LOOT_BOX but the id is "legendary_loot_box"; code refers to the field,
     * while anything that looks the item up by name needs "puyu:legendary_loot_box".
     */
    public static final RegistrySupplier<Item> LOOT_BOX = ITEMS.register("legendary_loot_box", () ->
            new LootBoxItem(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    /**
     * Built like DUNGEON_STONE, with its own class, EPIC rarity and m_41487_(1).
     */
    public static final RegistrySupplier<Item> GEM_BAG = ITEMS.register("gem_bag", () ->
            new GemBagItem(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC).m_41487_(1)));

    // 武器
    public static final RegistrySupplier<Item> HANSHAUNG_BAIYE = ITEMS.register("hanshuang_baiye", () ->
            new FrostBladeItem(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    /**
     * Both blades have their own item classes, FrostBladeItem and InfernoBladeItem. The field
     * above is spelled HANSHAUNG_BAIYE while its id is "hanshuang_baiye", so search by the field
     * name when tracing it in code.
     */
    public static final RegistrySupplier<Item> MINGYAN_FENXIN = ITEMS.register("mingyan_fenxin", () ->
            new InfernoBladeItem(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC)));

    // 玉扳
    public static final RegistrySupplier<Item> YUBAN1 = ITEMS.register("dark_spotted_jade_tablet", () ->
            new Yuban1Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    /**
     * Jade tablets YUBAN1 to YUBAN22 each pair a numbered field and class with a descriptive id,
     * such as YUBAN2 with "flowing_jade_tablet". All of them share the tab and m_41487_(1), and
     * only their Rarity varies, between RARE and UNCOMMON.
     */
    public static final RegistrySupplier<Item> YUBAN2 = ITEMS.register("flowing_jade_tablet", () ->
            new Yuban2Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN3 = ITEMS.register("gluttony_jade_tablet", () ->
            new Yuban3Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN4 = ITEMS.register("horsemanship_jade_tablet", () ->
            new Yuban4Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN5 = ITEMS.register("bloodlust_jade_tablet", () ->
            new Yuban5Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN6 = ITEMS.register("bone_jade_tablet", () ->
            new Yuban6Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN7 = ITEMS.register("angel_jade_tablet", () ->
            new Yuban7Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN8 = ITEMS.register("blazing_jade_tablet", () ->
            new Yuban8Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN9 = ITEMS.register("savage_jade_tablet", () ->
            new Yuban9Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN10 = ITEMS.register("lightning_jade_tablet", () ->
            new Yuban10Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    /**
     * YUBAN11 is the only jade tablet given Rarity.EPIC.
     */
    public static final RegistrySupplier<Item> YUBAN11 = ITEMS.register("ethereal_jade_tablet", () ->
            new Yuban11Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.EPIC).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN12 = ITEMS.register("iron_blade_jade_tablet", () ->
            new Yuban12Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN13 = ITEMS.register("spirit_vision_jade_tablet", () ->
            new Yuban13Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN14 = ITEMS.register("thorns_jade_tablet", () ->
            new Yuban14Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN15 = ITEMS.register("black_hole_jade_tablet", () ->
            new Yuban15Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN16 = ITEMS.register("lock_door_jade_tablet", () ->
            new Yuban16Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN17 = ITEMS.register("cloud_jade_tablet", () ->
            new Yuban17Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN18 = ITEMS.register("slime_jade_tablet", () ->
            new Yuban18Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN19 = ITEMS.register("magic_jade_tablet", () ->
            new Yuban19Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN20 = ITEMS.register("flower_jade_tablet", () ->
            new Yuban20Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    public static final RegistrySupplier<Item> YUBAN21 = ITEMS.register("beast_claw_jade_tablet", () ->
            new Yuban21Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    /**
     * A new tablet follows the same pattern: its own class, a unique id and the same property
     * chain.
     */
    public static final RegistrySupplier<Item> YUBAN22 = ITEMS.register("farsight_jade_tablet", () ->
            new Yuban22Item(new Item.Properties().arch$tab(PUYU_TAB).m_41497_(Rarity.RARE).m_41487_(1)));

    /**
     * Call once during mod setup, before any supplier in this class is read.
     */
    public static void register() {
        // Items go first: the tab's icon supplier looks an item up by name, so it relies on the
        // items being present by the time the tab builds its icon.
        ITEMS.register();
        TABS.register();
    }
}
