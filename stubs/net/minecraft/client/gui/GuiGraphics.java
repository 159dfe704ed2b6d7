// Stand-in for Minecraft's GuiGraphics: paints fills, lines, text and sprites onto a java.awt image,
// so a screen can be saved as a PNG. The scissor is a clip; a sprite comes from the textures on the
// classpath, or paints nothing when there is none.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics
{
    private static final Map<ResourceLocation, BufferedImage> SPRITES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphics(int width, int height)
    {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setFont(Font.AWT_FONT);
    }

    public BufferedImage image()
    {
        return image;
    }

    public void fill(int x1, int y1, int x2, int y2, int color)
    {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A line from x1 to x2, both ends included. */
    public void hLine(int x1, int x2, int y, int color)
    {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /** A line between y1 and y2, both ends left out. */
    public void vLine(int x, int y1, int y2, int color)
    {
        fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    /** A colour with no alpha bits paints opaque, as the game's text does. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow)
    {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        String string = text.getString();
        if (dropShadow)
        {
            graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            graphics.drawString(string, x + 1, y + 1 + font.ascent());
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(string, x, y + font.ascent());
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color)
    {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Always stretched, and paints nothing without a texture; the game honours nine-slice or tile
     * scaling and draws its missing-texture sprite.
     */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height)
    {
        BufferedImage texture = SPRITES.computeIfAbsent(sprite, GuiGraphics::loadSprite);
        if (texture != null)
        {
            graphics.drawImage(texture, x, y, width, height, null);
        }
    }

    private static BufferedImage loadSprite(ResourceLocation sprite)
    {
        String path = "assets/" + sprite.getNamespace() + "/textures/gui/sprites/" + sprite.getPath() + ".png";
        try (InputStream input = GuiGraphics.class.getClassLoader().getResourceAsStream(path))
        {
            return input == null ? null : ImageIO.read(input);
        }
        catch (IOException exception)
        {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Replaces any earlier clip; the game stacks scissors, intersecting and restoring them.
     */
    public void enableScissor(int x1, int y1, int x2, int y2)
    {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor()
    {
        graphics.setClip(null);
    }
}
