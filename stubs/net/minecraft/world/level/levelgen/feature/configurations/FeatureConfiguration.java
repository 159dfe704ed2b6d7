// Stand-in for Minecraft's FeatureConfiguration: the settings a configured feature passes in.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration
{
}
