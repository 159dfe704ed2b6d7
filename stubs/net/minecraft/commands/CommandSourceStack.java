// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission
// level, and the output its answers go to (failures in red).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack
{
    private final CommandSource output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource output, Vec3 position, ServerLevel level, int permissionLevel)
    {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level)
    {
        return permissionLevel >= level;
    }

    public Vec3 getPosition()
    {
        return position;
    }

    public ServerLevel getLevel()
    {
        return level;
    }

    /**
     * This stub ignores broadcastToAdmins; in Minecraft, true also relays the message to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins)
    {
        output.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message)
    {
        output.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
