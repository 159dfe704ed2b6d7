// Stand-in for Minecraft's ServerPlayer: a player on the server, who opens menus (with a client in
// the same process, the client menu and its screen open from the bytes the server wrote) and gets
// action bar messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player
{
    private final List<Component> messages = new ArrayList<>();
    private int containerCounter;
    public AbstractContainerMenu containerMenu;

    public ServerPlayer(ServerLevel level, String name)
    {
        super(level, name);
    }

    @Override
    public ServerLevel level()
    {
        return (ServerLevel) level;
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter)
    {
        // The id counts up without bound here; Minecraft wraps it back to 1 after 100.
        int containerId = ++containerCounter;
        containerMenu = provider.createMenu(containerId, getInventory(), this);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(buffer);
        Minecraft client = Minecraft.getInstance();
        if (client != null)
        {
            client.openMenuScreen(containerMenu.getType(), containerId, provider.getDisplayName(), buffer);
        }
        return OptionalInt.of(containerId);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar)
    {
        messages.add(message);
    }

    /** Every message sent to this player, oldest first. */
    public List<Component> messages()
    {
        return List.copyOf(messages);
    }
}
