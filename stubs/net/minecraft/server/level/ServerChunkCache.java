// Stand-in for Minecraft's ServerChunkCache: a level's chunk generator and its noise state.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache
{
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ChunkGenerator generator)
    {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator()
    {
        return generator;
    }

    public RandomState randomState()
    {
        return randomState;
    }
}
