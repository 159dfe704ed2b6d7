// Stand-in for Minecraft's BlockPos: an immutable block position, and a mutable one for loops.
package net.minecraft.core;

public class BlockPos
{
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZ()
    {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz)
    {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction)
    {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /**
     * This stub always makes a copy, while Minecraft's BlockPos returns itself and only
     * MutableBlockPos copies, so identity can differ though the value is the same.
     */
    public BlockPos immutable()
    {
        return new BlockPos(x, y, z);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode()
    {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString()
    {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos
    {
        public MutableBlockPos()
        {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
