// Stand-in for Minecraft's ChunkGenerator: a level's terrain and biomes (from the subclass), the
// structure step (each structure set's placement picks its chunks, a weighted draw picks the
// structure, and the pieces of every start near a chunk are post-processed within that chunk), and
// the feature step: the placed features of the chunk's biomes, step by step.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkGenerator
{
    /** How far, in chunks, a structure start may reach into its neighbours, as in the game. */
    private static final int START_REACH = 8;

    public abstract BiomeSource getBiomeSource();

    public abstract int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** Places the terrain blocks of a chunk whose sections already exist. */
    public abstract void fillFromNoise(ChunkAccess chunk);

    /** Makes the chunk's sections, with each 4x4x4 biome cell read from the biome source. */
    public void createBiomes(ChunkAccess chunk, RandomState randomState)
    {
        ChunkPos pos = chunk.getPos();
        for (int index = 0; index < chunk.getSectionsCount(); index++)
        {
            PalettedContainer<Holder<Biome>> biomes = new PalettedContainer<>(null);
            int bottomY = chunk.getSectionBottomY(index);
            for (int x = 0; x < 4; x++)
            {
                for (int y = 0; y < 4; y++)
                {
                    for (int z = 0; z < 4; z++)
                    {
                        biomes.set(x, y, z, getBiomeSource().getNoiseBiome(QuartPos.fromBlock(pos.getMinBlockX()) + x,
                                QuartPos.fromBlock(bottomY) + y, QuartPos.fromBlock(pos.getMinBlockZ()) + z, randomState.sampler()));
                    }
                }
            }
            chunk.setSection(index, new LevelChunkSection(biomes));
        }
    }

    /** Post-processes, in set order, every structure piece from nearby starts that reaches this chunk. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager, RandomState randomState)
    {
        // Only structures are placed here, all before any feature; the game's applyBiomeDecoration
        // interleaves structures and features step by step.
        ChunkPos pos = chunk.getPos();
        BoundingBox chunkBox = new BoundingBox(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        List<Structure> order = new ArrayList<>();
        structureManager.structureSets().forEach(set -> set.structures().forEach(entry -> order.add(entry.structure())));

        List<StructureStart> starts = new ArrayList<>();
        for (int dx = -START_REACH; dx <= START_REACH; dx++)
        {
            for (int dz = -START_REACH; dz <= START_REACH; dz++)
            {
                starts.addAll(structureManager.startsIn(new ChunkPos(pos.x + dx, pos.z + dz),
                        startPos -> createStructures(level.getSeed(), startPos, structureManager.structureSets(), randomState, level)));
            }
        }
        starts.sort(Comparator.comparingInt(start -> order.indexOf(start.structure())));

        RandomSource random = RandomSource.create(chunkSeed(level, pos));
        for (StructureStart start : starts)
        {
            BlockPos startPos = new BlockPos(start.chunkPos().getMiddleBlockX(), 0, start.chunkPos().getMiddleBlockZ());
            for (StructurePiece piece : start.pieces())
            {
                if (piece.getBoundingBox().intersects(chunkBox))
                {
                    piece.postProcess(level, structureManager, this, random, chunkBox, pos, startPos);
                }
            }
        }
    }

    /**
     * Places, step by step in the game's order, the placed features of every biome in the chunk, each
     * from the chunk's corner with a random of its own drawn from the world seed, the chunk and its
     * place in the step.
     */
    public void applyFeatures(WorldGenLevel level, ChunkAccess chunk)
    {
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int index = 0; index < chunk.getSectionsCount(); index++)
        {
            for (int cell = 0; cell < 64; cell++)
            {
                biomes.add(chunk.getSection(index).getBiomes().get(cell & 3, cell >> 4, (cell >> 2) & 3));
            }
        }
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ());
        long chunkSeed = chunkSeed(level, pos);
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values())
        {
            Set<PlacedFeature> features = new LinkedHashSet<>();
            biomes.forEach(biome -> features.addAll(biome.value().features(step)));
            int index = 0;
            for (PlacedFeature feature : features)
            {
                // These are not the game's decoration and feature seeds, so placements differ from
                // a real world with the same seed.
                long featureSeed = (step.ordinal() * 10000L + index++) * 6364136223846793005L;
                feature.placeWithBiomeCheck(level, RandomSource.create(chunkSeed + featureSeed), origin);
            }
        }
    }

    /** The seed of a chunk's structure and feature steps, from the world seed and the chunk. */
    private static long chunkSeed(WorldGenLevel level, ChunkPos pos)
    {
        return level.getSeed() ^ ((long) pos.x * 341873128712L + (long) pos.z * 132897987541L);
    }

    /** The starts of every structure set whose placement picks this chunk. */
    public List<StructureStart> createStructures(long seed, ChunkPos pos, List<StructureSet> sets, RandomState randomState,
                                                 LevelHeightAccessor height)
    {
        List<StructureStart> starts = new ArrayList<>();
        for (StructureSet set : sets)
        {
            if (!set.placement().isStructureChunk(seed, pos.x, pos.z))
            {
                continue;
            }
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureSeed(seed, pos.x, pos.z);
            // One weighted draw; a pick that yields nothing leaves the chunk without this set.
            int totalWeight = set.structures().stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum();
            // The game redraws among the remaining structures when a pick fails to generate.
            int pick = random.nextInt(totalWeight);
            for (StructureSet.StructureSelectionEntry entry : set.structures())
            {
                pick -= entry.weight();
                if (pick < 0)
                {
                    Structure.GenerationContext context = new Structure.GenerationContext(this, randomState, random, seed, pos, height);
                    Optional<Structure.GenerationStub> stub = entry.structure().findValidGenerationPoint(context);
                    stub.ifPresent(found -> starts.add(new StructureStart(entry.structure(), pos, found.getPiecesBuilder().build())));
                    break;
                }
            }
        }
        return starts;
    }
}
