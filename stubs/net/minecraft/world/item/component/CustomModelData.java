// Stand-in for Minecraft's CustomModelData component: the number an item model can switch on.
package net.minecraft.world.item.component;

public record CustomModelData(int value)
{
}
