// Stand-in for Minecraft's RandomSource: a seeded random number generator.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

public interface RandomSource
{
    static RandomSource create(long seed)
    {
        return new LegacyRandomSource(seed);
    }

    void setSeed(long seed);

    int nextInt(int bound);

    long nextLong();

    double nextDouble();

    boolean nextBoolean();
}
