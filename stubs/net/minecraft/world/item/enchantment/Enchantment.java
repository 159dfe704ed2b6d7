// Stand-in for Minecraft's Enchantment: a data-driven enchantment, known by its registry key.
package net.minecraft.world.item.enchantment;

public final class Enchantment
{
}
