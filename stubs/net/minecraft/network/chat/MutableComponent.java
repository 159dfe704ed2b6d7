// Stand-in for Minecraft's MutableComponent: a component that can take siblings and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component
{
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args)
    {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling)
    {
        siblings.add(sibling);
        return this;
    }

    /**
     * This stub stores any formatting as the colour, even bold or reset; Minecraft applies a
     * non-colour code as its own flag instead.
     */
    public MutableComponent withStyle(ChatFormatting format)
    {
        style = style.withColor(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change)
    {
        style = change.apply(style);
        return this;
    }

    @Override
    public Style getStyle()
    {
        return style;
    }

    @Override
    public List<Component> getSiblings()
    {
        return siblings;
    }

    @Override
    public String getString()
    {
        StringBuilder text = new StringBuilder(literal != null ? literal : translate());
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** Fills %s and %1$s from the arguments in order, as the game's translations do. */
    private String translate()
    {
        Matcher matcher = ARGUMENT.matcher(Language.getInstance().getOrDefault(key));
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find())
        {
            String replacement;
            if (matcher.group().equals("%%"))
            {
                replacement = "%";
            }
            else
            {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // This stub reads a missing argument as empty text; Minecraft treats an
                // out-of-range index as a format error and shows the raw translation instead.
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    @Override
    public String toString()
    {
        return getString();
    }
}
