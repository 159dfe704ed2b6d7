// Stand-in for Minecraft's Biome: known only by its registry key here.
package net.minecraft.world.level.biome;

public final class Biome
{
}
