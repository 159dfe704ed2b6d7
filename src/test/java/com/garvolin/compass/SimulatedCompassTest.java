/*
 * Checks the moon compass when the Simulated mod is present. The mod's components are enabled, and
 * then the host and a moon level are started. The test uses the compass to open its screen, clicks
 * result rows, clears the binding, and finally binds the compass to a lodestone directly. At each
 * step it reads the tracker component through trackedPos, which also confirms that the point is
 * the one the level's tracking map keeps.
 */
package com.garvolin.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garvolin.NorthstarStructures;
import com.garvolin.client.screen.MoonCompassScreen;
import com.garvolin.command.FindMoonStructureCommand.SearchResult;

import dev.simulated_team.simulated.content.navigation_targets.lodestone_compass_compatability.LodestoneTrackingMap;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ModHost;
import standin.simulated.Simulated;

/**
 * The moon compass with the optional simulated mod present; it has to be there before the mod
 * loads, as it would be in the game.
 */
class SimulatedCompassTest
{
    @TempDir
    static Path runDir;

    private static ModHost host;
    private static ServerLevel moon;

    @BeforeAll
    static void load()
    {
        Simulated.enable();
        host = ModHost.start(Dist.CLIENT, runDir);
        moon = host.createMoonLevel(12345L);
    }

    /**
     * Fails unless the tracker component is a TrackingPoint. It returns that point's position for
     * comparison.
     */
    private static BlockPos trackedPos(ItemStack compass)
    {
        var point = assertInstanceOf(LodestoneTrackingMap.TrackingPoint.class, compass.get(Simulated.LODESTONE_COMPASS_TRACKER));
        // The point is the one the mod's tracking map keeps for that spot.
        assertSame(point, LodestoneTrackingMap.getOrLoad(moon).addOrGetLodestoneTrackingPoint(point.pos()));
        return point.pos();
    }

    @Test
    void compassesCarryTheNavigationTargetAndABoundOneATracker()
    {
        ServerPlayer player = host.joinPlayer(moon, "Dev", 100, 80, -50);
        ItemStack compass = new ItemStack(NorthstarStructures.MOON_COMPASS.get());
        // A fresh compass carries the compass navigation target before it is bound to anything.
        assertEquals(Simulated.COMPASS, compass.get(Simulated.TARGET));
        assertFalse(compass.has(Simulated.LODESTONE_COMPASS_TRACKER));
        player.setItemInHand(InteractionHand.MAIN_HAND, compass);

        compass.getItem().use(moon, player, InteractionHand.MAIN_HAND);
        MoonCompassScreen screen = assertInstanceOf(MoonCompassScreen.class, Minecraft.getInstance().screen);
        List<SearchResult> huge = screen.getMenu().resultsFor("huge");
        // At this y, x 250 falls on the first result row, and y 162 below falls on the second. The
        // expected height is 80, the player's own y, because a pick carries no height.
        screen.mouseClicked(250, 120, 0);
        assertEquals(new BlockPos(huge.get(0).blockX(), 80, huge.get(0).blockZ()), trackedPos(compass));
        // A new pick moves the tracker rather than keeping the old one.
        screen.mouseClicked(250, 162, 0);
        assertEquals(new BlockPos(huge.get(1).blockX(), 80, huge.get(1).blockZ()), trackedPos(compass));

        // This is the clear click. It removes the tracker but keeps the navigation target.
        screen.mouseClicked(311, 235, 0);
        assertFalse(compass.has(Simulated.LODESTONE_COMPASS_TRACKER));
        assertEquals(Simulated.COMPASS, compass.get(Simulated.TARGET));

        // A compass bound before the mod came gets its tracker while held.
        BlockPos lodestone = new BlockPos(-30, 70, 40);
        // Setting the component directly skips the pick path, so only the held-item tick at 375
        // can add the tracker.
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(moon.dimension(), lodestone)), true));
        player.tick();
        assertEquals(lodestone, trackedPos(compass));
    }
}
