// Stand-in for Minecraft's Commands: builders for the server's command tree.
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class Commands
{
    private Commands()
    {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name)
    {
        return LiteralArgumentBuilder.literal(name);
    }
}
