// Stand-in for Brigadier's LiteralArgumentBuilder: builds a literal node and the nodes below it.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S>
{
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected LiteralArgumentBuilder(String literal)
    {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name)
    {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * Unlike Brigadier, whose then builds the child at once, this stub builds children only in
     * build() and accepts only literal ones.
     */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child)
    {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command)
    {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement)
    {
        this.requirement = requirement;
        return this;
    }

    public LiteralCommandNode<S> build()
    {
        LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, command, requirement);
        children.forEach(child -> node.addChild(child.build()));
        return node;
    }
}
