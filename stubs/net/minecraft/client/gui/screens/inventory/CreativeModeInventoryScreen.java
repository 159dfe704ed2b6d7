// Stand-in for Minecraft's creative inventory screen: the selected tab and its item picker menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu>
{
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu
    {
        public ItemPickerMenu(Player player)
        {
            // No slots are added here, unlike the game's picker menu, which adds its item grid and
            // the hotbar.
            super(null, 0);
        }

        @Override
        public boolean stillValid(Player player)
        {
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index)
        {
            return ItemStack.EMPTY;
        }
    }
}
