// Stand-in for Minecraft's ChunkAccess: one chunk column of sections from the bottom of the level up.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess
{
    private final ChunkPos pos;
    private final int minBuildHeight;
    private final LevelChunkSection[] sections;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor height)
    {
        this.pos = pos;
        this.minBuildHeight = height.getMinBuildHeight();
        // Sections stay null until set; the game makes every section up front.
        this.sections = new LevelChunkSection[(height.getMaxBuildHeight() - minBuildHeight) >> 4];
    }

    public ChunkPos getPos()
    {
        return pos;
    }

    public int getSectionsCount()
    {
        return sections.length;
    }

    public LevelChunkSection getSection(int index)
    {
        return sections[index];
    }

    public void setSection(int index, LevelChunkSection section)
    {
        sections[index] = section;
    }

    /** The bottom block y of a section. */
    public int getSectionBottomY(int index)
    {
        return minBuildHeight + (index << 4);
    }

    public BlockState getBlockState(BlockPos pos)
    {
        // A y outside the build height throws here; the game's chunks answer air.
        return sections[(pos.getY() - minBuildHeight) >> 4].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public void setBlockState(BlockPos pos, BlockState state)
    {
        sections[(pos.getY() - minBuildHeight) >> 4].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }
}
