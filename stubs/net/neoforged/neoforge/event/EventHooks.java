// Stand-in for NeoForge's EventHooks spawn checks, as the natural spawner asks them.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class EventHooks
{
    private EventHooks()
    {
    }

    /** Whether a mob may be placed at the position; DEFAULT keeps the game's own answer. */
    public static boolean checkSpawnPlacements(ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, boolean defaultResult)
    {
        MobSpawnEvent.SpawnPlacementCheck event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(level, spawnType, pos));
        return event.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT
                ? defaultResult
                : event.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED;
    }

    /** Whether the mob may spawn where it stands; by default it may. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType)
    {
        MobSpawnEvent.PositionCheck event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, spawnType));
        // DEFAULT gives true here; NeoForge instead runs the mob's spawn rules and obstruction
        // check.
        return event.getResult() != MobSpawnEvent.PositionCheck.Result.FAIL;
    }
}
