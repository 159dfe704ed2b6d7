// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states (kept only once a block other
// than air is set) and the 4x4x4 biome cells in a field named biomes.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection
{
    private BlockState[] states;
    private PalettedContainerRO<Holder<Biome>> biomes;

    public LevelChunkSection(PalettedContainerRO<Holder<Biome>> biomes)
    {
        this.biomes = biomes;
    }

    public PalettedContainerRO<Holder<Biome>> getBiomes()
    {
        return biomes;
    }

    public BlockState getBlockState(int x, int y, int z)
    {
        return states == null ? Blocks.AIR.defaultBlockState() : states[index(x, y, z)];
    }

    public void setBlockState(int x, int y, int z, BlockState state)
    {
        if (states == null)
        {
            if (state.isAir())
            {
                return;
            }
            states = new BlockState[4096];
            java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        states[index(x, y, z)] = state;
    }

    private static int index(int x, int y, int z)
    {
        return (y * 16 + z) * 16 + x;
    }
}
