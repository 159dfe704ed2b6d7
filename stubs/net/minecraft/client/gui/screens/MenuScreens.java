// Stand-in for Minecraft's MenuScreens: which screen opens for each menu type on the client.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens
{
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens()
    {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
                                                                                     ScreenConstructor<M, U> constructor)
    {
        SCREENS.put(type, constructor);
    }

    /** Builds the client menu from the extra data and opens its registered screen. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId,
                                                                Component title, RegistryFriendlyByteBuf extraData)
    {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null)
        {
            // A menu type with no screen throws here; the game's MenuScreens logs a warning and
            // opens nothing.
            throw new IllegalStateException("No screen registered for menu type " + type);
        }
        Inventory inventory = minecraft.player.getInventory();
        minecraft.setScreen(constructor.create(type.create(containerId, inventory, extraData), inventory, title));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen>
    {
        U create(T menu, Inventory inventory, Component title);
    }
}
