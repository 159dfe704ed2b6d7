// Stand-in for Minecraft's Font: measures text in AWT's default font, the one GuiGraphics paints with.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class Font
{
    static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);

    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT_FONT);

    public int width(String text)
    {
        return metrics.stringWidth(text);
    }

    public int width(Component text)
    {
        return width(text.getString());
    }

    int ascent()
    {
        return metrics.getAscent();
    }
}
