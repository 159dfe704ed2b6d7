package com.garvolin.worldgen.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.worldgen.ProtectedCraterAreas;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ModHost;
import standin.northstar.Northstar;

/**
 * The moon features as the mod's data adds them to the moon's generation, and as the mod registers
 * them, placed on the moon stand-in level: what they build outside protected crater areas, and that
 * inside one only the cleanup acts.
 */
class MoonFeaturesTest
{
    /**
     * The same seed feeds the level and ProtectedCraterAreas, so the protected chunks looked up
     * are the level's own.
     */
    private static final long SEED = 12345L;
    /** Reaches past the farthest block a decoration can set from its origin (a glowstone branch with a twig). */
    private static final int REACH = 26;

    @TempDir
    static Path runDir;

    private static ModHost host;

    @BeforeAll
    static void load()
    {
        // World generation needs no client.
        host = ModHost.start(Dist.DEDICATED_SERVER, runDir);
    }

    @Test
    void generatedChunksHoldTheDataFeaturesOutsideProtectedAreasOnly()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        // Reading the blocks generates and decorates the chunk.
        Set<Block> outside = blocksIn(level, chunk(false));
        // The geode's shell, and blocks of several decorations in its hollows.
        assertTrue(outside.containsAll(Set.of(Blocks.SMOOTH_BASALT, Blocks.CALCITE, Northstar.block("lunar_sapphire_block"))), outside.toString());
        Set<Block> decorations = Set.of(Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.OBSIDIAN, Blocks.GLOWSTONE, Northstar.block("icicle"));
        // At least three of the five, since which decorations land in one chunk depends on the
        // seed.
        assertTrue(outside.stream().filter(decorations::contains).count() >= 3, outside.toString());

        // No chunk within two of this one is outside the protected area, so no feature reaches it.
        int x = 0;
        // Needs a 5 by 5 square of protected chunks, x - 2 to x + 2 by z -2 to 2. The search only
        // moves toward +x and stops at the first square it finds.
        while (!IntStream.rangeClosed(x - 2, x + 2).allMatch(chunkX -> IntStream.rangeClosed(-2, 2).allMatch(
                chunkZ -> ProtectedCraterAreas.isInsideProtectedCrater(SEED, new ChunkPos(chunkX, chunkZ)))))
        {
            x++;
        }
        // Only air and stone: neither geode nor decoration blocks are left in it.
        assertEquals(Set.of(Blocks.AIR, Northstar.block("moon_stone")), blocksIn(level, new ChunkPos(x, 0)));
    }

    @Test
    void theCleanupStepClearsWhatANeighbourPlacedInAProtectedChunkBeforeItsOwnDecoration()
    {
        ChunkPos protectedChunk = protectedChunkBesideAnUnprotectedOne();
        // The first block of chunk x + 1, which is not protected.
        BlockPos neighbour = new BlockPos(protectedChunk.getMinBlockX() + 16, 0, 0);
        Set<Block> foreign = Set.of(Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.GLOWSTONE);

        ServerLevel level = host.createMoonLevel(SEED);
        // Reading the neighbour first makes it decorate before the protected chunk does. blocksIn
        // then generates the protected chunk, whose cleanup runs over what spilled in.
        level.getBlockState(neighbour);
        Set<Block> blocks = blocksIn(level, protectedChunk);
        assertTrue(blocks.stream().noneMatch(foreign::contains), blocks.toString());
        // Decorated before the neighbour, the chunk keeps what the neighbour then places, as in the game.
        level = host.createMoonLevel(SEED);
        level.getBlockState(new BlockPos(protectedChunk.getMinBlockX(), 0, 0));
        level.getBlockState(neighbour);
        assertTrue(blocksIn(level, protectedChunk).stream().anyMatch(foreign::contains));
    }

    @Test
    void geodeLeavesAShellAroundAnAirHollowInMoonStone()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        BlockPos origin = stoneBlock(level, chunk(false));

        assertTrue(place(level, "lunar_sapphire_geode", origin));

        Map<Block, Integer> counts = new HashMap<>();
        for (BlockPos pos : box(origin, 12, 12))
        {
            counts.merge(level.getBlockState(pos).getBlock(), 1, Integer::sum);
            // The smallest radius, 8, less the 4.3 blocks of shell and the noise, leaves this core hollow.
            if (distanceSquared(pos, origin) <= 9)
            {
                // Buds may grow into the hollow, so they count as empty. The limit of 9 is 3
                // squared: 8 less 4.3 leaves 3.7 blocks before the noise, so 3 stays hollow.
                assertTrue(isAirOrBud(level.getBlockState(pos)), pos + " " + level.getBlockState(pos));
            }
        }
        assertTrue(counts.containsKey(Blocks.SMOOTH_BASALT), counts.toString());
        assertTrue(counts.containsKey(Blocks.CALCITE), counts.toString());
        assertTrue(counts.containsKey(Northstar.block("lunar_sapphire_block")), counts.toString());
    }

    @Test
    void geodeNeedsTerrainAtItsOrigin()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        BlockPos origin = stoneBlock(level, chunk(false));
        // A one-block pocket in solid moon stone: only the origin itself fails the terrain test.
        level.setBlock(origin, Blocks.AIR.defaultBlockState(), 2);
        BlockState[] before = snapshot(level, origin);

        assertFalse(place(level, "lunar_sapphire_geode", origin));
        // Nothing anywhere in the snapshot box changes, not just the origin.
        assertEquals(Map.of(), changes(level, origin, before));
    }

    @Test
    void geodeNextToAProtectedChunkLeavesThatChunkAlone()
    {
        ChunkPos protectedChunk = protectedChunkBesideAnUnprotectedOne();
        ServerLevel level = host.createMoonLevel(SEED);
        // In the unprotected neighbour's third column, in solid moon stone on both sides of the border.
        BlockPos origin = stoneBlock(level, protectedChunk, new BlockPos(protectedChunk.getMaxBlockX() + 3, 20, 8));

        // Whether the geode is placed is not checked. The box runs from maxX + 3 - 12 = maxX - 9,
        // so the ten columns maxX - 9 to maxX lie in the protected chunk.
        place(level, "lunar_sapphire_geode", origin);
        for (BlockPos pos : box(origin, 12, 12))
        {
            if (new ChunkPos(pos).equals(protectedChunk))
            {
                // stoneBlock filled these with moon stone, so anything else would have come from
                // the geode.
                assertTrue(level.getBlockState(pos).is(Northstar.block("moon_stone")), pos + " " + level.getBlockState(pos));
            }
        }
    }

    @Test
    void everyDecorationKindPlacesItsBlockInACave()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        ChunkPos chunk = chunk(false);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState packedIce = Blocks.PACKED_ICE.defaultBlockState();
        // create:asurine is not installed, so those kinds read their block as air and carve.
        Map<String, Set<BlockState>> kinds = Map.ofEntries(
                Map.entry("ice_cluster", Set.of(packedIce)),
                Map.entry("blue_ice_cluster", Set.of(Blocks.BLUE_ICE.defaultBlockState())),
                Map.entry("ice_column", Set.of(packedIce)),
                Map.entry("icicles", Set.of(packedIce, Northstar.block("icicle").defaultBlockState())),
                Map.entry("moon_ice_blob", Set.of(packedIce)),
                Map.entry("moon_blue_ice_blob", Set.of(Blocks.BLUE_ICE.defaultBlockState())),
                Map.entry("moon_obsidian_blob", Set.of(Blocks.OBSIDIAN.defaultBlockState())),
                Map.entry("obsidian_cluster", Set.of(Blocks.OBSIDIAN.defaultBlockState())),
                Map.entry("glowstone_branch", Set.of(Blocks.GLOWSTONE.defaultBlockState())),
                Map.entry("glowstone_upside_down_branch", Set.of(Blocks.GLOWSTONE.defaultBlockState())),
                Map.entry("glowstone_column", Set.of(Blocks.GLOWSTONE.defaultBlockState())),
                Map.entry("moon_asurine_blob", Set.of(air)),
                Map.entry("moon_asurine_blob_large", Set.of(air)),
                Map.entry("asurine_cluster", Set.of(air)),
                Map.entry("asurine_column", Set.of(air)));
        // Map.ofEntries has no fixed order. Each pass carves the cave afresh, so no kind sees
        // another kind's blocks.
        for (var kind : kinds.entrySet())
        {
            BlockPos origin = carveCave(level, chunk);
            BlockState[] before = snapshot(level, origin);

            assertTrue(place(level, kind.getKey(), origin), kind.getKey());
            Map<BlockPos, BlockState> changes = changes(level, origin, before);
            // Every change must be one of the kind's own states.
            assertTrue(kind.getValue().containsAll(changes.values()), kind.getKey() + " " + Set.copyOf(changes.values()));
            // Air placed into the cave's air changes nothing, so only real blocks must show.
            assertTrue(kind.getValue().contains(air) || !changes.isEmpty(), kind.getKey());
        }
    }

    @Test
    void insideAProtectedAreaNoFeatureButTheCleanupPlacesAnything()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        // The same cave and stone that the tests above build in outside a protected area.
        BlockPos caveOrigin = carveCave(level, chunk(true));
        // 22 below y 32 is y 10. That is under the carved box's floor at 24, in generated terrain,
        // and within the 36 the snapshot reaches down.
        BlockPos stoneOrigin = caveOrigin.offset(0, -22, 0);
        assertTrue(level.getBlockState(stoneOrigin).is(Northstar.block("moon_stone")));
        BlockState[] before = snapshot(level, caveOrigin);

        List<ResourceLocation> ids = BuiltInRegistries.FEATURE.keySet().stream()
                .filter(id -> id.getNamespace().equals("garvolin") && !id.getPath().equals("aitken_basin_cleanup"))
                .toList();
        // The 15 decoration kinds tested above plus the geode.
        assertEquals(16, ids.size());
        for (ResourceLocation id : ids)
        {
            BlockPos origin = id.getPath().equals("lunar_sapphire_geode") ? stoneOrigin : caveOrigin;
            // All run on one level and are checked against one snapshot at the end.
            assertFalse(place(level, id.getPath(), origin), id.toString());
        }
        assertEquals(Map.of(), changes(level, caveOrigin, before));
    }

    @Test
    void cleanupClearsForeignFeatureBlocksOnlyInAProtectedChunk()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        ChunkPos inside = chunk(true);
        BlockPos ice = new BlockPos(inside.getMinBlockX() + 1, 40, inside.getMinBlockZ() + 1);
        BlockPos glowstone = new BlockPos(inside.getMinBlockX() + 6, 45, inside.getMinBlockZ() + 9);
        // The chunk's far corner, so one step in x is the next chunk.
        BlockPos sapphire = new BlockPos(inside.getMaxBlockX(), 50, inside.getMaxBlockZ());
        BlockPos stone = new BlockPos(inside.getMinBlockX() + 7, 30, inside.getMinBlockZ() + 7);
        // The ice less 2 in x is the last column of the chunk before; the sapphire plus 1 is the
        // first column of the one after.
        List<BlockPos> nextChunks = List.of(ice.offset(-2, 0, 0), sapphire.offset(1, 0, 0));
        for (BlockPos pos : List.of(ice, nextChunks.get(0), nextChunks.get(1)))
        {
            // Flag 2 only updates clients, without neighbour updates, so no block reacts to the
            // setup.
            level.setBlock(pos, Blocks.PACKED_ICE.defaultBlockState(), 2);
        }
        level.setBlock(glowstone, Blocks.GLOWSTONE.defaultBlockState(), 2);
        level.setBlock(sapphire, Northstar.block("lunar_sapphire_block").defaultBlockState(), 2);
        level.setBlock(stone, Northstar.block("moon_stone").defaultBlockState(), 2);

        // The origin is at y 0, yet blocks at 40 to 50 go: the cleanup covers its chunk's whole
        // height.
        assertTrue(ModFeatures.AITKEN_BASIN_CLEANUP.get().place(context(level, middle(inside, 0))));
        for (BlockPos pos : List.of(ice, glowstone, sapphire))
        {
            assertTrue(level.getBlockState(pos).isAir(), pos.toString());
        }
        // Moon stone is not a feature block, so it stays.
        assertTrue(level.getBlockState(stone).is(Northstar.block("moon_stone")));
        // The cleanup answers for its own chunk only.
        for (BlockPos pos : nextChunks)
        {
            assertTrue(level.getBlockState(pos).is(Blocks.PACKED_ICE), pos.toString());
        }

        // Outside protected areas the decorations are wanted.
        ChunkPos outside = chunk(false);
        BlockPos keptIce = middle(outside, 40);
        level.setBlock(keptIce, Blocks.PACKED_ICE.defaultBlockState(), 2);
        // Outside a protected area the cleanup reports false and removes nothing.
        assertFalse(ModFeatures.AITKEN_BASIN_CLEANUP.get().place(context(level, middle(outside, 0))));
        assertTrue(level.getBlockState(keptIce).is(Blocks.PACKED_ICE));
    }

    /** The chunk nearest the world's middle, along x, that is (or is not) in a protected crater area. */
    private static ChunkPos chunk(boolean insideProtectedArea)
    {
        // Looks only at z 0 and x from 0 upward, and keeps going until a chunk matches.
        for (int x = 0; ; x++)
        {
            ChunkPos chunk = new ChunkPos(x, 0);
            if (ProtectedCraterAreas.isInsideProtectedCrater(SEED, chunk) == insideProtectedArea)
            {
                return chunk;
            }
        }
    }

    /** The first protected chunk along x whose neighbour at x + 1 is not protected. */
    private static ChunkPos protectedChunkBesideAnUnprotectedOne()
    {
        int x = 0;
        // Stops at the first x that is protected while x + 1 is not; it does not stop while there
        // is none.
        while (!ProtectedCraterAreas.isInsideProtectedCrater(SEED, new ChunkPos(x, 0))
                || ProtectedCraterAreas.isInsideProtectedCrater(SEED, new ChunkPos(x + 1, 0)))
        {
            x++;
        }
        return new ChunkPos(x, 0);
    }

    /** Fills a moon stone block around the chunk's middle at y 20, clear of generated geodes, a geode's reach across; returns its middle. */
    private static BlockPos stoneBlock(ServerLevel level, ChunkPos chunk)
    {
        return stoneBlock(level, chunk, middle(chunk, 20));
    }

    /** Fills the same moon stone block around origin, once the chunks around chunk are generated; returns origin. */
    private static BlockPos stoneBlock(ServerLevel level, ChunkPos chunk, BlockPos origin)
    {
        // Generating first keeps later generation from writing over the fill.
        generateAround(level, chunk);
        // 25 blocks on each side, 12 each way from origin.
        for (BlockPos pos : box(origin, 12, 12))
        {
            level.setBlock(pos, Northstar.block("moon_stone").defaultBlockState(), 2);
        }
        return origin;
    }

    /**
     * Fills a moon stone block around the chunk's middle and hollows out a cave 12 blocks high, wide
     * enough for every decoration; returns the middle of its lowest air layer, so blobs reach stone.
     */
    private static BlockPos carveCave(ServerLevel level, ChunkPos chunk)
    {
        generateAround(level, chunk);
        BlockPos origin = middle(chunk, 32);
        BlockState stone = Northstar.block("moon_stone").defaultBlockState();
        // The box spans x and z 26 each way and y 24 to 52. The cave spans 24 each way, leaving
        // walls two blocks thick, and y 32 to 43, with eight stone layers below it and nine above.
        for (BlockPos pos : box(origin, REACH, 8, 20))
        {
            boolean cave = Math.abs(pos.getX() - origin.getX()) < REACH - 1 && Math.abs(pos.getZ() - origin.getZ()) < REACH - 1
                    && pos.getY() >= origin.getY() && pos.getY() < origin.getY() + 12;
            level.setBlock(pos, cave ? Blocks.AIR.defaultBlockState() : stone, 2);
        }
        return origin;
    }

    /**
     * Generates every chunk whose features can reach within two chunks of this one, so that no later
     * read there decorates a chunk that writes into what a test builds or compares.
     */
    private static void generateAround(ServerLevel level, ChunkPos chunk)
    {
        // 7 by 7 chunks, three each way.
        for (int dx = -3; dx <= 3; dx++)
        {
            for (int dz = -3; dz <= 3; dz++)
            {
                // Any read loads its chunk fully generated; y 0 is just a place to read.
                level.getBlockState(new BlockPos(chunk.getMinBlockX() + 16 * dx, 0, chunk.getMinBlockZ() + 16 * dz));
            }
        }
    }

    private static Set<Block> blocksIn(ServerLevel level, ChunkPos chunk)
    {
        Set<Block> blocks = new HashSet<>();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++)
        {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++)
            {
                // Every y from the level's floor up to just below its top.
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++)
                {
                    blocks.add(level.getBlockState(new BlockPos(x, y, z)).getBlock());
                }
            }
        }
        return blocks;
    }

    /** The blocks a feature at the origin could reach, the geode 22 blocks below it included. */
    private static BlockState[] snapshot(ServerLevel level, BlockPos origin)
    {
        // Holds 53 by 61 by 53 states in box order. changes walks the same box so the indexes line
        // up, and the two calls must keep equal arguments.
        return box(origin, REACH, 36, 24).stream().map(level::getBlockState).toArray(BlockState[]::new);
    }

    private static Map<BlockPos, BlockState> changes(ServerLevel level, BlockPos origin, BlockState[] before)
    {
        Map<BlockPos, BlockState> changes = new HashMap<>();
        List<BlockPos> positions = box(origin, REACH, 36, 24);
        for (int i = 0; i < positions.size(); i++)
        {
            BlockState now = level.getBlockState(positions.get(i));
            if (!now.equals(before[i]))
            {
                changes.put(positions.get(i), now);
            }
        }
        return changes;
    }

    /**
     * Inclusive at both ends, with x outermost, then y, then z. That order is what ties snapshot
     * to changes.
     */
    private static List<BlockPos> box(BlockPos center, int horizontal, int down, int up)
    {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = -horizontal; x <= horizontal; x++)
        {
            for (int y = -down; y <= up; y++)
            {
                for (int z = -horizontal; z <= horizontal; z++)
                {
                    positions.add(center.offset(x, y, z));
                }
            }
        }
        return positions;
    }

    private static BlockPos middle(ChunkPos chunk, int y)
    {
        return new BlockPos(chunk.getMiddleBlockX(), y, chunk.getMiddleBlockZ());
    }

    private static List<BlockPos> box(BlockPos center, int horizontal, int vertical)
    {
        return box(center, horizontal, vertical, vertical);
    }

    private static boolean place(ServerLevel level, String feature, BlockPos origin)
    {
        @SuppressWarnings("unchecked")
        Feature<NoneFeatureConfiguration> registered = (Feature<NoneFeatureConfiguration>) BuiltInRegistries.FEATURE
                .get(ResourceLocation.fromNamespaceAndPath("garvolin", feature));
        return registered.place(context(level, origin));
    }

    private static FeaturePlaceContext<NoneFeatureConfiguration> context(ServerLevel level, BlockPos origin)
    {
        // Seeded by the origin's hash, so a given origin places the same way on every run.
        return new FeaturePlaceContext<>(level, RandomSource.create(origin.hashCode()), origin, NoneFeatureConfiguration.INSTANCE);
    }

    private static boolean isAirOrBud(BlockState state)
    {
        // Judged by id, so any block whose path ends in _bud counts.
        return state.isAir() || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_bud");
    }

    private static int distanceSquared(BlockPos a, BlockPos b)
    {
        int dx = a.getX() - b.getX();
        int dy = a.getY() - b.getY();
        int dz = a.getZ() - b.getZ();
        // Plain ints are enough, since the distances here are tens of blocks.
        return dx * dx + dy * dy + dz * dz;
    }
}
