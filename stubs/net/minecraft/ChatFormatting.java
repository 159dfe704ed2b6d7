// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting
{
    GREEN(0x55FF55),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color)
    {
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }
}
