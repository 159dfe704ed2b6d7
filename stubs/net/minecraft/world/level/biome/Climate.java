// Stand-in for Minecraft's Climate: the noise sampler that biome lookups take.
package net.minecraft.world.level.biome;

public final class Climate
{
    private Climate()
    {
    }

    public static final class Sampler
    {
    }
}
