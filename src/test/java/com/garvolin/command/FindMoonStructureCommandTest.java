package com.garvolin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.Config;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ModHost;
import standin.northstar.MoonBiomeSource;
import standin.northstar.MoonChunkGenerator;
import standin.northstar.Northstar;

/**
 * /findmoonstructure as an operator types it: the command tree the mod registers on server start,
 * run against the northstar moon of one seed.
 */
class FindMoonStructureCommandTest
{
    /** On this seed the nearest small crater lies in the ring that fresh craters keep clear of an old huge one. */
    private static final long SEED = 1L;
    private static final Vec3 ORIGIN = new Vec3(0.0D, 64.0D, 0.0D);
    /**
     * Matches a whole result line such as " 1208 ~ -344 diameter 420 depth 94 distance 1256". The
     * groups are x, z, diameter, depth and distance, and the ~ stands where the height would be.
     */
    private static final Pattern LINE =
            Pattern.compile(" +(-?\\d+) ~ +(-?\\d+) +diameter +(\\d+) +depth +(\\d+) +distance +(\\d+)");

    @TempDir
    static Path runDir;

    private static ModHost host;
    private static ServerLevel moon;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    @BeforeAll
    static void startServer()
    {
        host = ModHost.start(Dist.DEDICATED_SERVER, runDir);
        moon = host.createMoonLevel(SEED);
        dispatcher = host.startServer();
    }

    private record Answer(int result, List<Component> messages)
    {
    }

    private record Line(int x, int z, int diameter, int depth, int distance, Component component)
    {
    }

    private static Answer run(String command, ServerLevel level, Vec3 position, int permission)
            throws CommandSyntaxException
    {
        List<Component> messages = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(messages::add, position, level, permission);
        // execute returns the command's result. It throws CommandSyntaxException when the input
        // does not parse or the command fails.
        return new Answer(dispatcher.execute(command, source), messages);
    }

    private static List<Line> lines(Answer answer)
    {
        List<Line> lines = new ArrayList<>();
        // The first message is the heading. Every later one must be a result line, or the match
        // assertion fails.
        for (Component message : answer.messages().subList(1, answer.messages().size()))
        {
            Matcher matcher = LINE.matcher(message.getString());
            assertTrue(matcher.matches(), message.getString());
            lines.add(new Line(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)),
                    Integer.parseInt(matcher.group(5)), message));
        }
        return lines;
    }

    /** A failure is one red line and a result of 0, which is how the server tells it from an answer. */
    private static void assertFailure(String expected, Answer answer)
    {
        assertEquals(0, answer.result());
        assertEquals(1, answer.messages().size());
        assertEquals(expected, answer.messages().getFirst().getString());
        assertEquals(ChatFormatting.RED, answer.messages().getFirst().getStyle().getColor());
    }

    @Test
    void operatorGetsTheFiveNearestCratersAsTeleportLines() throws Exception
    {
        // Huge craters are placed per cell, small ones per random-spread region: both layouts.
        // Depths are 0.45 of the radius for both.
        record Case(String literal, String name, int minDiameter, int maxDiameter, int minDepth, int maxDepth)
        {
        }
        // Depth bounds are 0.45 × radius rounded down. A 300 diameter gives 67 (67.5) and 500
        // gives 112; for small craters, 20 gives 4 and 30 gives 6.
        for (Case kind : List.of(new Case("huge", "Huge Crater", 300, 500, 67, 112),
                new Case("small", "Small Crater", 20, 30, 4, 6)))
        {
            // Level 2 is the lowest that may use it.
            Answer answer = run("findmoonstructure " + kind.literal(), moon, ORIGIN, 2);

            // The result is the number of craters listed, one message each after the heading.
            assertEquals(5, answer.result());
            assertEquals(6, answer.messages().size());
            // The heading names the ring the search stopped at, 1 to 16.
            assertTrue(answer.messages().getFirst().getString()
                    .matches("Nearest " + kind.name() + " \\(search range ([1-9]|1[0-6])\\):"),
                    answer.messages().getFirst().getString());
            int previous = 0;
            for (Line line : lines(answer))
            {
                String text = line.component().getString();
                // A crater's centre is the middle of its chunk.
                assertEquals(8, Math.floorMod(line.x(), 16), text);
                assertEquals(8, Math.floorMod(line.z(), 16), text);
                assertTrue(line.diameter() >= kind.minDiameter() && line.diameter() <= kind.maxDiameter(), text);
                assertTrue(line.depth() >= kind.minDepth() && line.depth() <= kind.maxDepth(), text);
                // Distance from the origin, truncated by the int cast: 1256.03 shows as 1256.
                assertEquals((int) Math.hypot(line.x(), line.z()), line.distance(), text);
                assertTrue(line.distance() >= previous, "nearest first: " + text);
                previous = line.distance();

                assertEquals(ChatFormatting.GREEN, line.component().getSiblings().getFirst().getStyle().getColor());
                ClickEvent click = line.component().getStyle().getClickEvent();
                assertEquals(ClickEvent.Action.RUN_COMMAND, click.getAction());
                // The ~ keeps the player's height, as the hover text says.
                assertEquals("/tp @s " + line.x() + " ~ " + line.z(), click.getValue());
                assertEquals("Click to teleport here at your current height",
                        line.component().getStyle().getHoverEvent().getValue().getString());

                // The answer is predicted from the seed; the world built from the same seed has
                // the crater dug out there.
                BlockPos surface = new BlockPos(line.x(), MoonChunkGenerator.surfaceHeight(line.x(), line.z()), line.z());
                assertTrue(moon.getBlockState(surface).isAir(), "no crater in the world at " + text);
            }
        }
    }

    @Test
    void configSwitchesTurnTypesOff() throws Exception
    {
        List<String> literals = List.of("small", "old_small", "medium", "old_medium", "large", "old_large", "huge",
                "old_huge", "south_pole_aitken_basin");
        List<String> names = List.of("Small Crater", "Old Small Crater", "Medium Crater", "Old Medium Crater",
                "Large Crater", "Old Large Crater", "Huge Crater", "Old Huge Crater", "South Pole-Aitken Basin");
        // The basin is off unless the config file turns it on.
        assertFailure("South Pole-Aitken Basin generation is disabled in the config",
                run("findmoonstructure south_pole_aitken_basin", moon, ORIGIN, 2));
        // Config values are shared by every test in the run, so finally puts the three switches
        // back even when an assertion fails.
        try
        {
            Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(true);
            Answer basins = run("findmoonstructure south_pole_aitken_basin", moon, ORIGIN, 2);
            assertEquals(5, basins.result());
            assertTrue(basins.messages().getFirst().getString().startsWith("Nearest South Pole-Aitken Basin"));
            // Every basin has the same diameter, 4800.
            lines(basins).forEach(line -> assertEquals(4800, line.diameter()));

            // A type's own switch leaves the other type of its group alone.
            Config.ENABLE_HUGE_CRATER.set(false);
            assertFailure("Huge Crater generation is disabled in the config", run("findmoonstructure huge", moon, ORIGIN, 2));
            assertEquals(5, run("findmoonstructure old_huge", moon, ORIGIN, 2).result());

            // The master switch wins over every type's switch, the basin's included.
            Config.ENABLE_CRATERS.set(false);
            // Each failure names the type by its display name, in the same order as literals.
            for (int index = 0; index < literals.size(); index++)
            {
                assertFailure(names.get(index) + " generation is disabled in the config",
                        run("findmoonstructure " + literals.get(index), moon, ORIGIN, 2));
            }
        }
        finally
        {
            restore(Config.ENABLE_SOUTH_POLE_AITKEN_BASIN);
            restore(Config.ENABLE_HUGE_CRATER);
            restore(Config.ENABLE_CRATERS);
        }
    }

    /**
     * Sets the value back to the spec's default, not to whatever it held before.
     */
    private static void restore(ModConfigSpec.BooleanValue value)
    {
        value.set(value.getDefault());
    }

    @Test
    void belowPermissionTwoTheCommandIsUnknown()
    {
        List<Component> messages = new ArrayList<>();
        CommandSourceStack player = new CommandSourceStack(messages::add, ORIGIN, moon, 1);

        // The dispatcher throws instead of answering: below level 2 the command's node is not
        // available, so the input does not parse.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("findmoonstructure huge", player));
        // The server turns that into an error line, not an answer.
        assertEquals(0, host.performCommand(player, "findmoonstructure huge"));
        assertEquals(1, messages.size());
        assertEquals(ChatFormatting.RED, messages.getFirst().getStyle().getColor());
    }

    @Test
    void cratersWhoseCentreIsNotInACraterBiomeAreNotListed() throws Exception
    {
        // No crater biome at the surface; a crater biome in the caves below, so sampling the
        // biome anywhere but at the surface would let craters through.
        ServerLevel cavernMoon = host.createLevel(Northstar.MOON, SEED, new MoonChunkGenerator(new MoonBiomeSource(SEED,
                MoonBiomeSource.biomes(host.registryAccess(), "lunar_glowstone_cavern"),
                MoonBiomeSource.biomes(host.registryAccess(), "lunar_asurine_caves"))));

        // Both layouts, cells and regions, filter on their own.
        assertFailure("No Huge Crater found nearby", run("findmoonstructure huge", cavernMoon, ORIGIN, 2));
        assertFailure("No Small Crater found nearby", run("findmoonstructure small", cavernMoon, ORIGIN, 2));
    }

    @Test
    void listsTheFiveNearestToTheSourceInOrder() throws Exception
    {
        // Away from the origin, in a crater biome cell, where the search ring holds more than five.
        Vec3 position = new Vec3(-1000.0D, 70.0D, 1500.0D);
        Answer answer = run("findmoonstructure old_small", moon, position, 2);
        // Asked for many, the search widens to its last ring, so its first five are the nearest.
        List<FindMoonStructureCommand.SearchResult> nearest =
                FindMoonStructureCommand.findNearestForCompass(moon, position, "old_small", 100);
        assertTrue(nearest.size() > 5);

        assertEquals(5, answer.result());
        List<Line> lines = lines(answer);
        assertEquals(5, lines.size());
        for (int index = 0; index < 5; index++)
        {
            Line line = lines.get(index);
            assertEquals(nearest.get(index).blockX(), line.x());
            assertEquals(nearest.get(index).blockZ(), line.z());
            // Measured from where the source stands, not from the world origin.
            assertEquals((int) Math.hypot(line.x() - position.x, line.z() - position.z), line.distance());
        }
    }
}
