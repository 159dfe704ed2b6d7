// Stand-in for Minecraft's Mob: a living entity that remembers how it was spawned.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity
{
    private final MobSpawnType spawnType;

    public Mob(Level level, MobSpawnType spawnType)
    {
        super(level);
        this.spawnType = spawnType;
    }

    public MobSpawnType getSpawnType()
    {
        return spawnType;
    }
}
