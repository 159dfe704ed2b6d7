// Stand-in for Minecraft's BiomeSource: the biome at a 4x4x4 biome cell.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource
{
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
