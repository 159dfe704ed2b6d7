package com.garvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.command.FindMoonStructureCommand;
import com.garvolin.worldgen.ProtectedCraterAreas;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.event.EventHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ModHost;
import standin.northstar.MoonBiomeSource;
import standin.northstar.MoonChunkGenerator;

/**
 * Mob protection on the moon: the mod's game-bus listeners, registered by its constructor, keep
 * natural mobs and other living entities out of protected craters, through the spawn checks, the
 * join and every tick.
 */
class MobProtectionTest
{
    private static final long SEED = 12345L;

    @TempDir
    static Path runDir;

    private static ModHost host;
    private static ServerLevel moon;
    private static BlockPos inCrater;
    private static BlockPos farAway;

    @BeforeAll
    static void load()
    {
        host = ModHost.start(Dist.DEDICATED_SERVER, runDir);
        moon = host.createMoonLevel(SEED);
        // The centre of the nearest huge crater, as a player would find it with /findmoonstructure.
        var crater = FindMoonStructureCommand.findNearestForCompass(moon, new Vec3(0, 64, 0), "huge", 1).getFirst();
        inCrater = new BlockPos(crater.blockX(), 80, crater.blockZ());
        // The first chunk east of the origin that no protected area reaches.
        int chunkX = 0;
        // Ends because on this seed some chunk east of 0 lies outside every area.
        while (ProtectedCraterAreas.isInsideProtectedCrater(SEED, new ChunkPos(chunkX, 0)))
        {
            chunkX++;
        }
        // The middle block of that chunk: chunk 3 gives x 56.
        farAway = new BlockPos(chunkX * 16 + 8, 80, 8);
    }

    private static <T extends Entity> T at(T entity, BlockPos pos)
    {
        // The half-block offsets stand the entity in the middle of its block.
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return entity;
    }

    private static void assertStays(ServerLevel level, Entity entity)
    {
        assertTrue(level.addFreshEntity(entity));
        // Two ticks, so a removal on tick, not only on joining, would show.
        level.tick();
        level.tick();
        assertFalse(entity.isRemoved());
        assertTrue(level.getEntities().contains(entity));
    }

    @Test
    void naturalMobIsKeptOutOfAHugeCraterAtSpawnJoinAndTick()
    {
        Mob mob = at(new Mob(moon, MobSpawnType.NATURAL), inCrater);
        // Both spawn checks refuse before the mob is in the level at all.
        assertFalse(EventHooks.checkSpawnPlacements(moon, MobSpawnType.NATURAL, inCrater, true));
        assertFalse(EventHooks.checkSpawnPosition(mob, moon, MobSpawnType.NATURAL));

        // A spawn that gets past the checks (a spawner, a command) is still refused on joining.
        assertFalse(moon.addFreshEntity(mob));
        assertTrue(mob.isRemoved());
        assertFalse(moon.getEntities().contains(mob));

        // One that joined outside and walks in goes on its next tick, which is cancelled so it
        // does not act once more, and it leaves the level.
        int[] ticks = {0};
        Mob walker = at(new Mob(moon, MobSpawnType.NATURAL)
        {
            @Override
            public void tick()
            {
                ticks[0]++;
            }
        }, farAway);
        assertTrue(moon.addFreshEntity(walker));
        moon.tick();
        // One tick ran while it stood outside.
        assertEquals(1, ticks[0]);
        at(walker, inCrater);
        moon.tick();
        assertTrue(walker.isRemoved());
        // Still 1: the tick in the crater was cut off before tick() ran.
        assertEquals(1, ticks[0]);
        assertFalse(moon.getEntities().contains(walker));
    }

    @Test
    void spawnEggMobsAndPlayersStayInACraterWhereOtherLivingEntitiesGo()
    {
        // The spawn egg's mark is kept on the mob, so it is spared on joining and on every tick
        // after its spawn, not only at the spawn checks.
        Mob egged = at(new Mob(moon, MobSpawnType.SPAWN_EGG), inCrater);
        assertTrue(EventHooks.checkSpawnPlacements(moon, MobSpawnType.SPAWN_EGG, inCrater, true));
        assertTrue(EventHooks.checkSpawnPosition(egged, moon, MobSpawnType.SPAWN_EGG));
        assertStays(moon, egged);

        assertStays(moon, at(new ServerPlayer(moon, "Astronaut"), inCrater));

        // Not only mobs: any living entity that is neither a player nor from an egg is blocked.
        LivingEntity living = at(new LivingEntity(moon), inCrater);
        assertFalse(moon.addFreshEntity(living));
        assertTrue(living.isRemoved());
    }

    @Test
    void naturalMobsFarFromProtectedCratersStay()
    {
        Mob mob = at(new Mob(moon, MobSpawnType.NATURAL), farAway);
        assertTrue(EventHooks.checkSpawnPlacements(moon, MobSpawnType.NATURAL, farAway, true));
        assertTrue(EventHooks.checkSpawnPosition(mob, moon, MobSpawnType.NATURAL));
        assertStays(moon, mob);
    }

    @Test
    void otherLevelsAreUntouchedEvenOverTheSameCrater()
    {
        // Same seed and terrain, so only the dimension tells it apart from the moon.
        ServerLevel overworld = host.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld")),
                SEED, new MoonChunkGenerator(MoonBiomeSource.standard(host.registryAccess(), SEED)));
        Mob mob = at(new Mob(overworld, MobSpawnType.NATURAL), inCrater);
        assertTrue(EventHooks.checkSpawnPlacements(overworld, MobSpawnType.NATURAL, inCrater, true));
        assertTrue(EventHooks.checkSpawnPosition(mob, overworld, MobSpawnType.NATURAL));
        assertStays(overworld, mob);
    }
}
