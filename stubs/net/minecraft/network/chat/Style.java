// Stand-in for Minecraft's chat Style: colour, click event and hover event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent)
{
    public static final Style EMPTY = new Style(null, null, null);

    /**
     * This stub keeps any formatting as the colour; Minecraft's withColor clears the colour when
     * given a non-colour code.
     */
    public Style withColor(ChatFormatting color)
    {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent)
    {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent)
    {
        return new Style(color, clickEvent, hoverEvent);
    }

    public ChatFormatting getColor()
    {
        return color;
    }

    public ClickEvent getClickEvent()
    {
        return clickEvent;
    }

    public HoverEvent getHoverEvent()
    {
        return hoverEvent;
    }
}
