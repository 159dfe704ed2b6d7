// Stand-in for the Minecraft client: the user, the open screen, the GUI size, a font and a sound
// manager that plays nothing. Client and integrated server share one process here, so the client's
// player is the server's player object.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class Minecraft
{
    private static Minecraft instance;

    private final User user;
    private final SoundManager soundManager = new SoundManager();
    public final Font font = new Font();
    /**
     * Fixed here; the game takes the scaled GUI size from its window.
     */
    public final int guiWidth = 480;
    public final int guiHeight = 270;
    public Player player;
    public Screen screen;

    public Minecraft(User user)
    {
        this.user = user;
        instance = this;
    }

    /** Null where no client runs, as on a dedicated server. */
    public static Minecraft getInstance()
    {
        return instance;
    }

    public User getUser()
    {
        return user;
    }

    public SoundManager getSoundManager()
    {
        return soundManager;
    }

    public void setScreen(Screen screen)
    {
        this.screen = screen;
        if (screen != null)
        {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public <M extends AbstractContainerMenu> void openMenuScreen(MenuType<M> type, int containerId, Component title,
                                                                 RegistryFriendlyByteBuf extraData)
    {
        MenuScreens.create(type, this, containerId, title, extraData);
    }
}
