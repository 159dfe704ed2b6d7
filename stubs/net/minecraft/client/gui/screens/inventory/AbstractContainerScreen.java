// Stand-in for Minecraft's AbstractContainerScreen: a screen for a menu, with a centred panel of
// imageWidth by imageHeight at leftPos, topPos, its background and its title labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
{
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title)
    {
        super(title);
        this.menu = menu;
    }

    public T getMenu()
    {
        return menu;
    }

    @Override
    protected void init()
    {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // Slots, the carried item and the tooltip are not drawn here, unlike the game's container
        // screen.
        renderBg(graphics, partialTick, mouseX, mouseY);
        graphics.drawString(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, leftPos + inventoryLabelX, topPos + inventoryLabelY, 0x404040, false);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Shows the tooltip of a hovered slot; these menus have no slots. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY)
    {
    }
}
