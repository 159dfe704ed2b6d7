// Stand-in for Minecraft's Level: a dimension with its registries, build height -64 to 320.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public abstract class Level implements LevelHeightAccessor
{
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide)
    {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension()
    {
        return dimension;
    }

    public boolean isClientSide()
    {
        return clientSide;
    }

    public RegistryAccess registryAccess()
    {
        return registryAccess;
    }

    public abstract BlockPos getSharedSpawnPos();

    /**
     * These limits are fixed at -64 and 320 for every dimension here, where the game reads them
     * from the level's dimension type.
     */
    @Override
    public int getMinBuildHeight()
    {
        return -64;
    }

    @Override
    public int getMaxBuildHeight()
    {
        return 320;
    }
}
