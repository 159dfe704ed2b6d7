// Stand-in for Minecraft's MobSpawnType: how a mob came into the world.
package net.minecraft.world.entity;

public enum MobSpawnType
{
    NATURAL,
    SPAWN_EGG
}
