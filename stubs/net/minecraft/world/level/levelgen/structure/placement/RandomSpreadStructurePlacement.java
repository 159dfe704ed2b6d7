// Stand-in for Minecraft's random_spread structure placement: the world is cut into square regions
// of spacing chunks, and each region picks one chunk, at least separation chunks from the far edge.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public record RandomSpreadStructurePlacement(int spacing, int separation, int salt)
{
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ)
    {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, regionX, regionZ, salt);
        int range = spacing - separation;
        int offsetX = random.nextInt(range);
        int offsetZ = random.nextInt(range);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + offsetZ);
    }

    public boolean isStructureChunk(long seed, int chunkX, int chunkZ)
    {
        // Unlike Minecraft, no frequency reduction or exclusion zone applies here.
        return getPotentialStructureChunk(seed, chunkX, chunkZ).equals(new ChunkPos(chunkX, chunkZ));
    }
}
