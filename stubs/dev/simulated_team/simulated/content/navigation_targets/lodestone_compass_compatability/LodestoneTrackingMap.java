// Stand-in for the simulated mod's lodestone tracking map: per level, one numbered tracking point
// for each lodestone position, made on first ask and handed back after.
package dev.simulated_team.simulated.content.navigation_targets.lodestone_compass_compatability;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LodestoneTrackingMap
{
    private static final Map<Level, LodestoneTrackingMap> MAPS = new HashMap<>();

    private final Map<BlockPos, TrackingPoint> points = new HashMap<>();

    public static LodestoneTrackingMap getOrLoad(Level level)
    {
        return MAPS.computeIfAbsent(level, ignored -> new LodestoneTrackingMap());
    }

    public TrackingPoint addOrGetLodestoneTrackingPoint(BlockPos pos)
    {
        return points.computeIfAbsent(pos.immutable(), key -> new TrackingPoint(points.size() + 1, key));
    }

    public record TrackingPoint(int id, BlockPos pos)
    {
    }
}
