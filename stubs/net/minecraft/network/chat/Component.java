// Stand-in for Minecraft's Component: chat text, literal or translated, with a style and appended
// siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component
{
    static MutableComponent literal(String text)
    {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args)
    {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty()
    {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The text as a reader sees it, translations filled in. */
    String getString();
}
