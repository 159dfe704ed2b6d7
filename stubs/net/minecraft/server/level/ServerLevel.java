// Stand-in for Minecraft's ServerLevel, which also serves as the WorldGenLevel: a seed, a dimension,
// chunks made on first use (terrain, biomes, then the structure step) and decorated with their
// features when first used from outside world generation, and the entities in it, which post the
// join and tick events as they enter and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements WorldGenLevel
{
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();
    private final Set<ChunkPos> decorated = new HashSet<>();
    /** True while a chunk's structures or features are placed: the chunks they reach wait for their own features. */
    private boolean generating;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension, long seed, ChunkGenerator generator, List<StructureSet> structureSets,
                       RegistryAccess registryAccess)
    {
        super(dimension, registryAccess, false);
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(generator);
        this.structureManager = new StructureManager(structureSets);
    }

    @Override
    public long getSeed()
    {
        return seed;
    }

    @Override
    public ServerLevel getLevel()
    {
        return this;
    }

    public ServerChunkCache getChunkSource()
    {
        return chunkSource;
    }

    public StructureManager structureManager()
    {
        return structureManager;
    }

    /**
     * A chunk is generated the first time it is asked for; while its structures build, it is already
     * here. Its features are placed once, the first time it is asked for from outside generation.
     */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ)
    {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        ChunkAccess chunk = chunks.get(pos);
        ChunkGenerator generator = chunkSource.getGenerator();
        boolean outside = !generating;
        generating = true;
        try
        {
            if (chunk == null)
            {
                chunk = new ChunkAccess(pos, this);
                generator.createBiomes(chunk, chunkSource.randomState());
                generator.fillFromNoise(chunk);
                chunks.put(pos, chunk);
                generator.applyBiomeDecoration(this, chunk, structureManager, chunkSource.randomState());
            }
            if (outside && decorated.add(pos))
            {
                generator.applyFeatures(this, chunk);
            }
        }
        finally
        {
            generating = !outside;
        }
        return chunk;
    }

    @Override
    public BlockState getBlockState(BlockPos pos)
    {
        // Outside the build height this stub gives plain air; Minecraft gives void air there.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight())
        {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags)
    {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight())
        {
            return false;
        }
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        return true;
    }

    @Override
    public BlockPos getSharedSpawnPos()
    {
        // This stub works out the spawn from the generator at 0, 0 on every call; Minecraft
        // returns the spawn stored in the level data.
        return new BlockPos(0, chunkSource.getGenerator().getFirstOccupiedHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, this,
                chunkSource.randomState()) + 1, 0);
    }

    /** Adds the entity unless a listener cancels its join. */
    public boolean addFreshEntity(Entity entity)
    {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled())
        {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** One game tick for every entity; a cancelled tick event skips that entity's tick. */
    public void tick()
    {
        for (Entity entity : List.copyOf(entities))
        {
            if (!entity.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled())
            {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    public List<Entity> getEntities()
    {
        return List.copyOf(entities);
    }
}
