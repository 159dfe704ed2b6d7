// Stand-in for Brigadier's CommandSyntaxException: input that names no runnable command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception
{
    public CommandSyntaxException(String message)
    {
        super(message);
    }
}
