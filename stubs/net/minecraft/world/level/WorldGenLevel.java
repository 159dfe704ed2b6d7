// Stand-in for Minecraft's WorldGenLevel: what world generation reads and writes of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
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
}
