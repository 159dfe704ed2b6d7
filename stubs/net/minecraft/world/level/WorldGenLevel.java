// Stand-in for Minecraft's WorldGenLevel: what world generation reads and writes of a level, the
// biome of a block being the 4x4x4 biome cell of its chunk section.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel extends ServerLevelAccessor, LevelHeightAccessor
{
    long getSeed();

    RegistryAccess registryAccess();

    ChunkAccess getChunk(int chunkX, int chunkZ);

    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    default boolean isEmptyBlock(BlockPos pos)
    {
        return getBlockState(pos).isAir();
    }

    default Holder<Biome> getBiome(BlockPos pos)
    {
        // The cell is read directly; the game jitters cell borders by seed.
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getSection((pos.getY() - getMinBuildHeight()) >> 4).getBiomes()
                .get((pos.getX() >> 2) & 3, (pos.getY() >> 2) & 3, (pos.getZ() >> 2) & 3);
    }
}
