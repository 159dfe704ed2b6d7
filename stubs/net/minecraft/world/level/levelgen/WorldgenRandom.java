// Stand-in for Minecraft's WorldgenRandom: draws through the source it wraps, and reseeds that
// source from a world seed and chunk or region coordinates for placement.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource
{
    private final RandomSource source;

    public WorldgenRandom(RandomSource source)
    {
        this.source = source;
    }

    /** One seed per chunk: the same world seed and chunk always give the same sequence. */
    public void setLargeFeatureSeed(long seed, int chunkX, int chunkZ)
    {
        setSeed(seed);
        long xFactor = nextLong() | 1L;
        long zFactor = nextLong() | 1L;
        setSeed((long) chunkX * xFactor ^ (long) chunkZ * zFactor ^ seed);
    }

    /** One seed per placement region, told apart between structure sets by their salt. */
    public void setLargeFeatureWithSalt(long seed, int regionX, int regionZ, int salt)
    {
        setSeed((long) regionX * 341873128712L + (long) regionZ * 132897987541L + seed + salt);
    }

    @Override
    public void setSeed(long seed)
    {
        source.setSeed(seed);
    }

    @Override
    public int nextInt(int bound)
    {
        return source.nextInt(bound);
    }

    @Override
    public long nextLong()
    {
        return source.nextLong();
    }

    @Override
    public double nextDouble()
    {
        return source.nextDouble();
    }

    @Override
    public boolean nextBoolean()
    {
        return source.nextBoolean();
    }
}
