package com.garvolin.worldgen.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.Config;
import com.garvolin.command.FindMoonStructureCommand;
import com.garvolin.command.FindMoonStructureCommand.SearchResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.DataPacks;
import standin.host.ModHost;
import standin.northstar.MoonBiomeSource;
import standin.northstar.MoonChunkGenerator;
import standin.northstar.Northstar;

/**
 * Each structure type of the mod, built by the host as moon chunks generate: the crater that the
 * first answer of /findmoonstructure predicts is found in the generated blocks.
 */
class CraterTypesTest
{
    /**
     * A seed whose first answers sit inside crater-biome cells (a crater is cut where its chunks'
     * biome is not one), away from fresh craters that may cut into them, and not beside a lunar
     * base that the wider rim of an old mixed crater would reach.
     */
    static final long SEED = 5L;

    /**
     * The host is started once per class, so one shared directory serves every test.
     */
    @TempDir
    static Path runDir;

    static ModHost host;

    @BeforeAll
    static void load()
    {
        host = ModHost.start(Dist.DEDICATED_SERVER, runDir);
    }

    /** The y of the top block of a column; reading it generates the chunk. */
    static int ground(ServerLevel level, int x, int z)
    {
        // The column is scanned from the top down, and the first block that is not air is the
        // ground.
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--)
        {
            if (!level.getBlockState(new BlockPos(x, y, z)).isAir())
            {
                return y;
            }
        }
        // An all-air column gives this value, which is below any surface and never equal to one.
        return Integer.MIN_VALUE;
    }

    static int surface(int x, int z)
    {
        // This is the generator's height formula, not a read of blocks, so it gives the height
        // before any crater.
        return MoonChunkGenerator.surfaceHeight(x, z);
    }

    static SearchResult firstAnswer(ServerLevel level, String type)
    {
        // getFirst throws NoSuchElementException when no answer comes, as for a type that is
        // turned off.
        return FindMoonStructureCommand.findNearestForCompass(level, new Vec3(0.0D, 64.0D, 0.0D), type, 1).getFirst();
    }

    /**
     * The bowl the answer promises: d deep at the centre, carved at D/2 - 1 from it, raised on the
     * rim (if any), and untouched one block past the rim, looked at in the four axis directions.
     */
    static void assertCrater(ServerLevel level, SearchResult crater, int rimWidth)
    {
        int x = crater.blockX();
        int z = crater.blockZ();
        // Integer division: a diameter of 25 gives radius 12.
        int radius = crater.diameter() / 2;
        String name = crater.type() + " at " + x + ", " + z;
        assertEquals(surface(x, z) - crater.depth(), ground(level, x, z), name + ": depth at the centre");
        for (int[] direction : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
        {
            int inX = x + direction[0] * (radius - 1);
            int inZ = z + direction[1] * (radius - 1);
            assertTrue(ground(level, inX, inZ) < surface(inX, inZ), name + ": carved at " + inX + ", " + inZ);
            if (rimWidth > 0)
            {
                // This is the middle of the rim. For example, radius 20 with rim width 14 is
                // checked at 27, and untouched at 35.
                int rimX = x + direction[0] * (radius + rimWidth / 2);
                int rimZ = z + direction[1] * (radius + rimWidth / 2);
                assertTrue(ground(level, rimX, rimZ) > surface(rimX, rimZ), name + ": rim at " + rimX + ", " + rimZ);
            }
            int outX = x + direction[0] * (radius + rimWidth + 1);
            int outZ = z + direction[1] * (radius + rimWidth + 1);
            assertEquals(surface(outX, outZ), ground(level, outX, outZ), name + ": untouched at " + outX + ", " + outZ);
        }
    }

    @Test
    void craterBuildsSmallMediumAndLarge()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        // Each is its own data file on the crater type; a crater reaching past its chunk shows
        // that the piece's box takes in the neighbouring chunks.
        for (String type : List.of("small", "medium", "large"))
        {
            // A rim width of 0 skips the rim check, and the untouched check falls at radius + 1.
            assertCrater(level, firstAnswer(level, type), 0);
        }
    }

    @Test
    void oldRimmedCraterBuildsOldLarge()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        assertCrater(level, firstAnswer(level, "old_large"), 14);
    }

    @Test
    void chunkedCraterBuildsHuge()
    {
        // The edge lies more than the host's eight-chunk start reach from the centre, so it is
        // carved only because every chunk makes its own piece; the exact depth at the centre shows
        // that each chunk runs one piece, clipped to it, and is not carved once per start around it.
        ServerLevel level = host.createMoonLevel(SEED);
        assertCrater(level, firstAnswer(level, "huge"), 0);
    }

    @Test
    void chunkedOldRimmedCraterBuildsOldHuge()
    {
        ServerLevel level = host.createMoonLevel(SEED);
        assertCrater(level, firstAnswer(level, "old_huge"), 96);
    }

    @Test
    void chunkedAitkenBasinBuildsTheBasinWhenEnabled()
    {
        // The basin is off by default; finally sets it back off for the other tests.
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(true);
        try
        {
            ServerLevel level = host.createMoonLevel(SEED);
            SearchResult basin = firstAnswer(level, "south_pole_aitken_basin");
            int x = basin.blockX();
            int z = basin.blockZ();
            int radius = basin.diameter() / 2;
            // Only the chunks read are generated, each one slowish, so one direction is looked at:
            // the flat floor at floor_y, the slope halfway out, the rim above the old surface, and
            // the terrain past the rim.
            assertEquals(-55, ground(level, x, z));
            assertTrue(ground(level, x + radius / 2, z) < surface(x + radius / 2, z) - 40);
            assertTrue(ground(level, x + radius + 260, z) > surface(x + radius + 260, z) + 40);
            assertEquals(surface(x + radius + 521, z), ground(level, x + radius + 521, z));
        }
        finally
        {
            Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(false);
        }
    }

    @Test
    void chunkedMixedHugeCraterBuildsOldOrFreshByItsWeights()
    {
        // With the default salt and radii its cells are the huge crater's, so the huge answer says
        // where to look; an old rimmed crater is shallow with a raised rim, a fresh one is d deep.
        SearchResult huge = firstAnswer(host.createMoonLevel(SEED), "huge");
        int x = huge.blockX();
        int z = huge.blockZ();
        int rimX = x + huge.diameter() / 2 + 48;

        // Weights 1 and 0 leave only the old kind to be drawn, and 0 and 1 below leave only the
        // fresh one.
        ServerLevel old = mixedLevel(1, 0);
        int oldDepth = surface(x, z) - ground(old, x, z);
        // The expected depth uses the integer radius times 0.09. For example, diameter 301 gives
        // 150 * 0.09 = 13.5, truncated to 13, with 2 blocks either way allowed.
        assertTrue(Math.abs(oldDepth - (int) (huge.diameter() / 2 * 0.09)) <= 2, "old depth " + oldDepth);
        assertTrue(ground(old, rimX, z) > surface(rimX, z), "old rim");

        ServerLevel fresh = mixedLevel(0, 1);
        assertEquals(surface(x, z) - huge.depth(), ground(fresh, x, z), "fresh depth");
        assertEquals(surface(rimX, z), ground(fresh, rimX, z), "no rim on a fresh crater");
    }

    /** A level whose only structure set holds a mixed huge crater, decoded as a data pack's would be. */
    static ServerLevel mixedLevel(int oldWeight, int freshWeight)
    {
        JsonObject structure = JsonParser.parseString("""
                {"type": "garvolin:chunked_mixed_huge_crater", "biomes": "#garvolin:has_crater",
                 "step": "raw_generation", "spawn_overrides": {}, "old_weight": %d, "fresh_weight": %d}
                """.formatted(oldWeight, freshWeight)).getAsJsonObject();
        // Spacing 1 and separation 0 make every chunk its own region and the one picked in it, so
        // the structure is tried in every chunk.
        JsonObject set = JsonParser.parseString("""
                {"structures": [{"structure": "test:mixed_huge", "weight": 1}],
                 "placement": {"type": "minecraft:random_spread", "spacing": 1, "separation": 0, "salt": 1}}
                """).getAsJsonObject();
        // Every structure reference in the set decodes to the same JSON.
        StructureSet structureSet = StructureSet.fromJson(ResourceLocation.parse("test:mixed_huge"), set, id -> DataPacks.decode(structure));
        return host.createLevel(Northstar.MOON, SEED, new MoonChunkGenerator(
                MoonBiomeSource.standard(host.registryAccess(), SEED)), List.of(structureSet));
    }
}
