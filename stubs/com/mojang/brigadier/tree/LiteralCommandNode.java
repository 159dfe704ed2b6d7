// Stand-in for Brigadier's literal command node: a word, the nodes that may follow it, what it runs
// and who may use it.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S>
{
    private final String literal;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement)
    {
        this.literal = literal;
        this.command = command;
        this.requirement = requirement;
    }

    public String getLiteral()
    {
        return literal;
    }

    public Command<S> getCommand()
    {
        return command;
    }

    public boolean canUse(S source)
    {
        return requirement.test(source);
    }

    public LiteralCommandNode<S> getChild(String name)
    {
        return children.get(name);
    }

    public void addChild(LiteralCommandNode<S> child)
    {
        // Replaces a child of the same name; Brigadier merges the two.
        children.put(child.getLiteral(), child);
    }
}
