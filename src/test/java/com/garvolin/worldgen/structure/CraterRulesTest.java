/*
 * Checks the rules that the crater structures follow, each against levels made from one shared
 * host at the fixed SEED. Crater positions come from firstAnswer, the same search the command
 * runs. They are read back with ground and surface to tell carved columns from untouched ones.
 * Config switches are global, so any test that flips one sets it back, either in a finally block
 * or right after use, before the next level is made. The starts helper asks a structure only
 * whether it would begin in a chunk, so the chunks that a placement picks are worked out
 * separately through placement or a hand-built RandomSpreadStructurePlacement.
 */
package com.garvolin.worldgen.structure;

import static com.garvolin.worldgen.structure.CraterTypesTest.SEED;
import static com.garvolin.worldgen.structure.CraterTypesTest.firstAnswer;
import static com.garvolin.worldgen.structure.CraterTypesTest.ground;
import static com.garvolin.worldgen.structure.CraterTypesTest.surface;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.Config;
import com.garvolin.command.FindMoonStructureCommand.SearchResult;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.DataPacks;
import standin.host.ModHost;
import standin.northstar.MoonBiomeSource;
import standin.northstar.MoonChunkGenerator;
import standin.northstar.Northstar;

/** The rules the crater structures rest on: config switches, what they keep clear of, biomes, saved pieces. */
class CraterRulesTest
{
    @TempDir
    static Path runDir;

    /**
     * Shared by every test. Each test makes its own levels from it, so a level made after a config
     * change generates its chunks under that setting.
     */
    static ModHost host;

    @BeforeAll
    static void load()
    {
        host = ModHost.start(Dist.DEDICATED_SERVER, runDir);
    }

    @Test
    void aCraterTypeTurnedOffGeneratesNothing()
    {
        // The answers are taken while every type is on, since the command answers nothing for a
        // type that is off; each is checked to be carved before its switch goes off.
        ServerLevel on = host.createMoonLevel(SEED);
        // Keeps the centres found with everything on, so they can be checked again on levels made
        // with a switch off.
        Map<String, SearchResult> answers = new HashMap<>();
        for (String type : List.of("small", "old_small", "medium", "old_medium", "large", "old_large", "huge", "old_huge"))
        {
            SearchResult answer = firstAnswer(on, type);
            // Precondition: the centre must sit below the surface here. A later reading at surface
            // height then comes from the switch, not from a crater that was never carved.
            assertTrue(ground(on, answer.blockX(), answer.blockZ()) < surface(answer.blockX(), answer.blockZ()), type);
            answers.put(type, answer);
        }
        // Each crater's own switch reaches it through its config_key, each group switch through its
        // config_group.
        assertOffLeavesUntouched(Config.ENABLE_SMALL_CRATER, answers, "small");
        assertOffLeavesUntouched(Config.ENABLE_OLD_SMALL_CRATER, answers, "old_small");
        assertOffLeavesUntouched(Config.ENABLE_MEDIUM_CRATER, answers, "medium");
        assertOffLeavesUntouched(Config.ENABLE_OLD_MEDIUM_CRATER, answers, "old_medium");
        assertOffLeavesUntouched(Config.ENABLE_LARGE_CRATER, answers, "large");
        assertOffLeavesUntouched(Config.ENABLE_OLD_LARGE_CRATER, answers, "old_large");
        assertOffLeavesUntouched(Config.ENABLE_HUGE_CRATER, answers, "huge");
        assertOffLeavesUntouched(Config.ENABLE_OLD_HUGE_CRATER, answers, "old_huge");
        // Each single switch was set back to true by the calls above, so here only the group
        // switch is off, and all four of its types must be gone.
        assertOffLeavesUntouched(Config.ENABLE_SMALL_MEDIUM_CRATERS, answers, "small", "old_small", "medium", "old_medium");
        assertOffLeavesUntouched(Config.ENABLE_LARGE_CRATERS, answers, "large", "old_large");
        assertOffLeavesUntouched(Config.ENABLE_HUGE_CRATERS, answers, "huge", "old_huge");

        // The basin is off by default, so its centre keeps the moon's surface.
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(true);
        // The position is taken while the switch is on. It is turned off before the level for the
        // check is made, which also restores the default for later tests.
        SearchResult basin = firstAnswer(on, "south_pole_aitken_basin");
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(false);
        assertEquals(surface(basin.blockX(), basin.blockZ()), ground(host.createMoonLevel(SEED), basin.blockX(), basin.blockZ()));
    }

    /**
     * Turns one switch off, makes a new level at the same seed, and expects each listed type's
     * remembered centre at plain surface height. For ENABLE_LARGE_CRATERS, both the large and the
     * old_large centres must read ground == surface. The finally block turns the switch back on
     * even when an assertion fails, so later calls start with it on.
     */
    private static void assertOffLeavesUntouched(ModConfigSpec.BooleanValue value, Map<String, SearchResult> answers, String... types)
    {
        value.set(false);
        try
        {
            ServerLevel off = host.createMoonLevel(SEED);
            for (String type : types)
            {
                // Every type passed is one of the eight put into the map above. Any other name
                // would give null here.
                SearchResult answer = answers.get(type);
                assertEquals(surface(answer.blockX(), answer.blockZ()), ground(off, answer.blockX(), answer.blockZ()),
                        type + " with " + value.getPath() + " off");
            }
        }
        finally
        {
            value.set(true);
        }
    }

    /** Whether the structure file of that name starts in the chunk, as the host's structure step asks it. */
    private static boolean starts(ServerLevel level, String name, ChunkPos chunk)
    {
        Structure structure = DataPacks.structure(ResourceLocation.fromNamespaceAndPath("garvolin", name));
        // The 0 seed is replaced at once: setLargeFeatureSeed reseeds from the world seed and the
        // chunk's x and z, so a chunk gets the same draws on every call.
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(level.getSeed(), chunk.x, chunk.z);
        // findValidGenerationPoint applies the structure's own checks for this chunk but not its
        // set's placement. That is why callers choose the chunks to ask about.
        return structure.findValidGenerationPoint(new Structure.GenerationContext(level.getChunkSource().getGenerator(),
                level.getChunkSource().randomState(), random, level.getSeed(), chunk, level)).isPresent();
    }

    private static RandomSpreadStructurePlacement placement(ServerLevel level, String set)
    {
        // Matches on the id path only, so the namespace is ignored. A name with no set throws
        // NoSuchElementException and fails the test.
        return level.structureManager().structureSets().stream()
                .filter(structureSet -> structureSet.id().getPath().equals(set))
                .map(StructureSet::placement)
                .findFirst().orElseThrow();
    }

    @Test
    void oldCratersKeepClearOfFreshOnes()
    {
        // Next to a chunk that its set's placement picks, a fresh crater starts and its old kind,
        // the same crater with avoid_fresh_craters, does not.
        ServerLevel level = host.createMoonLevel(SEED);
        assertOldYieldsBesideFresh(level, placement(level, "small_medium_craters"), "small", "old_small");
        assertOldYieldsBesideFresh(level, placement(level, "large_craters"), "large", "old_large");
    }

    /**
     * Walks up to 64 placement regions along the x axis at z 0 and tests only the first chunk
     * where the fresh crater starts. If no region gives one, the test fails instead of passing
     * with nothing checked.
     */
    private static void assertOldYieldsBesideFresh(ServerLevel level, RandomSpreadStructurePlacement placement, String fresh, String old)
    {
        for (int region = 0; region < 64; region++)
        {
            // Chunk x region*spacing lies in that region, and the placement returns the region's
            // one chosen chunk. With vanilla random_spread that chunk lies between region*spacing
            // and region*spacing + spacing - separation - 1.
            ChunkPos picked = placement.getPotentialStructureChunk(SEED, region * placement.spacing(), 0);
            ChunkPos beside = new ChunkPos(picked.x + 1, picked.z);
            // starts ignores the placement, so a fresh start here shows that this chunk meets the
            // crater's own rules. The old kind failing in the same chunk is then put down to its
            // avoid_fresh_craters check.
            if (starts(level, fresh, beside))
            {
                assertFalse(starts(level, old, beside), old + " beside " + picked);
                return;
            }
        }
        throw new AssertionError("no " + fresh + " crater starts beside a picked chunk");
    }

    @Test
    void cratersKeepClearOfLunarBasesAndOldHugeCraters()
    {
        // Where northstar's random_spread places its lunar bases (spacing 40, separation 16, salt
        // 30084232): no crater at a base, though the same crater starts 16 chunks off, past the
        // base's 128 blocks.
        ServerLevel level = host.createMoonLevel(SEED);
        RandomSpreadStructurePlacement bases = new RandomSpreadStructurePlacement(40, 16, 30084232);
        boolean checked = false;
        // Stops at the first base that qualifies. If none does, checked stays false and the
        // assertion after the loop fails.
        for (int region = 0; region < 64 && !checked; region++)
        {
            // Chunk x region*40 lies in that region of the base placement, so each pass gives one
            // more base position along x.
            ChunkPos base = bases.getPotentialStructureChunk(SEED, region * 40, 0);
            ChunkPos away = new ChunkPos(base.x + 16, base.z);
            // Both craters must be able to start well away from the base. Their absence at the
            // base then comes from the base and not from biome or other rules.
            if (starts(level, "small", away) && starts(level, "old_large", away))
            {
                assertFalse(starts(level, "small", base), "small at the base in " + base);
                assertFalse(starts(level, "old_large", base), "old_large at the base in " + base);
                checked = true;
            }
        }
        assertTrue(checked, "no base with craters starting beside it");

        // The old huge answer is clear of bases and in a crater biome, so only the old huge crater
        // itself keeps a fresh one from its centre.
        SearchResult oldHuge = firstAnswer(level, "old_huge");
        // >> 4 floors block coordinates to chunk coordinates, even for negatives: block x -37
        // gives chunk -3, where -37 / 16 would give -2.
        assertFalse(starts(level, "small", new ChunkPos(oldHuge.blockX() >> 4, oldHuge.blockZ() >> 4)));
    }

    @Test
    void aHugeCraterTurnsParticleBiomesToPlains()
    {
        // ProtectedCraterAreas.PARTICLE_BIOMES; the moon stand-in puts one of them under every chunk.
        Set<String> particleBiomes = Set.of("northstar:lunar_asurine_caves", "northstar:lunar_ice_caves",
                "northstar:lunar_glowstone_cavern", "northstar:lunar_cooled_lava_cave");
        ServerLevel level = host.createMoonLevel(SEED);
        SearchResult huge = firstAnswer(level, "huge");
        // Biome positions are in quarter-blocks, so x and z are shifted by 2, and quart y -8 is
        // block y -32. A particle biome must be found here first, or the chunk check below would
        // prove nothing.
        String underground = biomeId(level.getChunkSource().getGenerator().getBiomeSource()
                .getNoiseBiome(huge.blockX() >> 2, -8, huge.blockZ() >> 2, null));
        assertTrue(particleBiomes.contains(underground), underground);

        ChunkAccess chunk = level.getChunk(huge.blockX() >> 4, huge.blockZ() >> 4);
        for (int section = 0; section < chunk.getSectionsCount(); section++)
        {
            for (int cell = 0; cell < 64; cell++)
            {
                // Unpacks the 64 cells of a 4x4x4 section: x = cell & 3, z = (cell >> 2) & 3, y =
                // cell >> 4. Cell 37 gives x 1, z 1, y 2, and 0 to 63 visits each cell once.
                String biome = biomeId(chunk.getSection(section).getBiomes().get(cell & 3, cell >> 4, (cell >> 2) & 3));
                assertFalse(particleBiomes.contains(biome), biome + " in section " + section);
            }
        }
        // Beyond no particle biome being left, the bottom cell must be plains in particular.
        assertEquals("northstar:lunar_plains", biomeId(chunk.getSection(0).getBiomes().get(0, 0, 0)));
    }

    private static String biomeId(net.minecraft.core.Holder<?> biome)
    {
        // A holder with no registry key makes orElseThrow fail the test.
        return biome.unwrapKey().orElseThrow().location().toString();
    }

    @Test
    void aSavedPieceCarvesTheSameBlocksAfterLoading()
    {
        // Values away from each tag field's fallback, so a field that is not saved shows up as
        // other blocks; centre y 58 lies below the surface so the fixed floors differ from the
        // surface-following ones.
        ChunkPos chunk = new ChunkPos(0, 0);
        List<StructurePiece> pieces = List.of(
                new CraterPiece(8, 58, 8, 12, 0.3D, 3, "northstar:moon_sand", "fixed_floor"),
                OldRimmedCraterPiece.forChunk(chunk, 8, 58, 8, 9, 0.4D, 6, 4, "northstar:moon_basalt",
                        "northstar:moon_andesite", true),
                AitkenBasinPiece.forChunk(chunk, 8, 8, 10, 40, 90, 3, 5, 12, "northstar:moon_sand",
                        "northstar:moon_basalt", "northstar:moon_deep_stone"));
        StructurePieceSerializationContext context = new StructurePieceSerializationContext();
        for (StructurePiece piece : pieces)
        {
            CompoundTag tag = piece.createTag(context);
            // Loads through the piece registry, using the id that the tag itself holds, so the
            // saved form alone must rebuild the piece.
            StructurePiece loaded = BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(tag.getString("id"))).load(context, tag);
            // Each carve uses its own new level, so any difference in blocks comes from the piece
            // and not from earlier carving.
            ServerLevel before = carve(piece, chunk);
            ServerLevel after = carve(loaded, chunk);
            // Guards against a piece that carves nothing, which would make the two levels match
            // trivially.
            assertNotEquals(surface(8, 8), ground(before, 8, 8), tag.getString("id") + " carves");
            for (int x = 0; x < 16; x++)
            {
                for (int z = 0; z < 16; z++)
                {
                    // Covers the full height: the minimum is inclusive and the maximum exclusive.
                    for (int y = before.getMinBuildHeight(); y < before.getMaxBuildHeight(); y++)
                    {
                        BlockPos pos = new BlockPos(x, y, z);
                        assertEquals(before.getBlockState(pos), after.getBlockState(pos), tag.getString("id") + " at " + pos);
                    }
                }
            }
        }
    }

    /** A moon level without structure sets, where only the given piece carves the chunk. */
    private static ServerLevel carve(StructurePiece piece, ChunkPos chunk)
    {
        // The empty list of structure sets means nothing but the given piece changes the terrain.
        ServerLevel level = host.createLevel(Northstar.MOON, SEED,
                new MoonChunkGenerator(MoonBiomeSource.standard(host.registryAccess(), SEED)), List.of());
        // Generates the chunk first, so the terrain exists before the piece carves into it.
        level.getChunk(chunk.x, chunk.z);
        // BoundingBox bounds are inclusive, so the top is getMaxBuildHeight() - 1. The box covers
        // exactly this one chunk.
        BoundingBox box = new BoundingBox(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(),
                chunk.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ());
        // The fixed random seed 0 gives the saved piece and the loaded piece the same draws.
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), RandomSource.create(0L),
                box, chunk, new BlockPos(chunk.getMiddleBlockX(), 0, chunk.getMiddleBlockZ()));
        return level;
    }
}
