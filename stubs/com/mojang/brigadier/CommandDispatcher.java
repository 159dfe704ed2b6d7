// Stand-in for Brigadier's CommandDispatcher: registered command trees, and running a line of input
// by walking its words down the tree. A node the source may not use is as unknown as a missing one.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S>
{
    private final Map<String, LiteralCommandNode<S>> roots = new LinkedHashMap<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command)
    {
        LiteralCommandNode<S> node = command.build();
        // A second tree with the same literal replaces the first here, whereas Brigadier merges
        // them.
        roots.put(node.getLiteral(), node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException
    {
        String[] words = input.trim().split("\\s+");
        LiteralCommandNode<S> node = roots.get(words[0]);
        for (int index = 1; node != null && index < words.length; index++)
        {
            node = node.canUse(source) ? node.getChild(words[index]) : null;
        }
        if (node == null || !node.canUse(source) || node.getCommand() == null)
        {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
