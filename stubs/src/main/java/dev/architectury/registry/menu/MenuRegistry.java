// Stand-in for Architectury API's dev.architectury.registry.menu.MenuRegistry.
package dev.architectury.registry.menu;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class MenuRegistry {
    private static final Map<MenuType<?>, ScreenFactory<?, ?>> SCREENS = new HashMap<>();
    private static final Map<MenuType<?>, ExtendedMenuTypeFactory<?>> EXTENDED = new HashMap<>();

    private MenuRegistry() {}

    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        MenuType<T> type = new MenuType<>((id, inventory) -> factory.create(id, inventory, new FriendlyByteBuf(Unpooled.buffer())));
        EXTENDED.put(type, factory);
        return type;
    }

    public static <H extends AbstractContainerMenu, S extends Screen> void registerScreenFactory(MenuType<? extends H> type, ScreenFactory<H, S> factory) {
        SCREENS.put(type, factory);
    }

    /** openMenu: the server menu opens for the player, then the client's */
    public static void openMenu(ServerPlayer player, MenuProvider provider) { player.m_5893_(provider); }

    /** openExtendedMenu: as openMenu, the provider's extra data going to the client's menu */
    public static void openExtendedMenu(ServerPlayer player, ExtendedMenuProvider provider) { player.m_5893_(provider); }

    /**
     * The client's side of an opened menu: the menu built on the client (from the extra data for
     * extended menus) and the screen its registered factory makes, when this player has a client.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openOnClient(ServerPlayer player, AbstractContainerMenu serverMenu, Component title, @Nullable FriendlyByteBuf extra) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.serverPlayer() != player || client.f_91074_ == null) return;
        MenuType<?> type = serverMenu.m_6772_();
        if (type == null) return;
        ExtendedMenuTypeFactory extended = EXTENDED.get(type);
        AbstractContainerMenu clientMenu = extended != null && extra != null
                ? extended.create(serverMenu.f_38840_, client.f_91074_.m_150109_(), extra)
                : type.m_39985_(serverMenu.f_38840_, client.f_91074_.m_150109_());
        client.f_91074_.f_36096_ = clientMenu;
        ScreenFactory factory = SCREENS.get(type);
        if (factory != null) client.m_91152_((Screen) factory.create(clientMenu, client.f_91074_.m_150109_(), title));
    }

    /** The client's side of a menu's contents (the game's container-content packet): its open menu of that id takes them. */
    public static void contentsOnClient(ServerPlayer player, AbstractContainerMenu serverMenu, List<ItemStack> items, ItemStack carried) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.serverPlayer() != player || client.f_91074_ == null) return;
        if (client.f_91074_.f_36096_.f_38840_ == serverMenu.f_38840_) client.f_91074_.f_36096_.m_182410_(items, carried);
    }

    /** The client's side of a closed menu. */
    public static void closeOnClient(ServerPlayer player) {
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.serverPlayer() == player && client.f_91080_ instanceof AbstractContainerScreen<?>) client.m_91152_(null);
    }

    @FunctionalInterface
    public interface ExtendedMenuTypeFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory, FriendlyByteBuf buf);
    }

    @FunctionalInterface
    public interface ScreenFactory<H extends AbstractContainerMenu, S extends Screen> {
        S create(H containerMenu, Inventory inventory, Component component);
    }
}
