// Stand-in for Minecraft's Screen: a titled GUI screen with mouse handlers that take nothing by default.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen
{
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title)
    {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height)
    {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init()
    {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }

    /** Darkens the world behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // One flat fill, where the game paints a gradient.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /**
     * False with no widget asked; the game's Screen hands mouse events to its child widgets.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button)
    {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        return false;
    }

    public void onClose()
    {
        minecraft.setScreen(null);
    }
}
