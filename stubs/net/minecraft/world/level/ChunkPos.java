// Stand-in for Minecraft's ChunkPos: the column of 16x16 blocks a position falls in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos
{
    public final int x;
    public final int z;

    public ChunkPos(int x, int z)
    {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos)
    {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public int getMinBlockX()
    {
        return x << 4;
    }

    public int getMinBlockZ()
    {
        return z << 4;
    }

    public int getMaxBlockX()
    {
        return (x << 4) + 15;
    }

    public int getMaxBlockZ()
    {
        return (z << 4) + 15;
    }

    public int getMiddleBlockX()
    {
        return (x << 4) + 8;
    }

    public int getMiddleBlockZ()
    {
        return (z << 4) + 8;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ChunkPos pos && pos.x == x && pos.z == z;
    }

    @Override
    public int hashCode()
    {
        // The hash here is 31 * x + z, not the mixing hash that the game's ChunkPos uses.
        return 31 * x + z;
    }

    @Override
    public String toString()
    {
        return "[" + x + ", " + z + "]";
    }
}
