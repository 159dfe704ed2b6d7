// Stand-in for the northstar moon's terrain: moon stone from the bottom of the level up to a gently
// rolling surface near y 64, air above.
package standin.northstar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Fills every column of a chunk with moon stone from the bottom of its lowest section up to
 * surfaceHeight, a wave between y 58 and 70, and reports that height as the first occupied one.
 */
public class MoonChunkGenerator extends ChunkGenerator
{
    private final BiomeSource biomeSource;

    public MoonChunkGenerator(BiomeSource biomeSource)
    {
        this.biomeSource = biomeSource;
    }

    /** The y of the top moon stone block of a column. */
    public static int surfaceHeight(int x, int z)
    {
        return 64 + (int) Math.round(3.0D * Math.sin(x / 53.0D) + 3.0D * Math.cos(z / 47.0D));
    }

    @Override
    public BiomeSource getBiomeSource()
    {
        return biomeSource;
    }

    @Override
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState)
    {
        return surfaceHeight(x, z);
    }

    @Override
    public void fillFromNoise(ChunkAccess chunk)
    {
        BlockState stone = Northstar.block("moon_stone").defaultBlockState();
        ChunkPos pos = chunk.getPos();
        int bottom = chunk.getSectionBottomY(0);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++)
        {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++)
            {
                for (int y = bottom; y <= surfaceHeight(x, z); y++)
                {
                    chunk.setBlockState(cursor.set(x, y, z), stone);
                }
            }
        }
    }
}
