// Stand-in for Minecraft's RandomState: the seeded noise of a level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState
{
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler()
    {
        return sampler;
    }
}
