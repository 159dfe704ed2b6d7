// Stand-in for Minecraft's Feature: places blocks at an origin when the game decorates a chunk.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration>
{
    /** The codec reads a configured feature's settings from data, which only the real game loads. */
    public Feature(Codec<FC> configurationCodec)
    {
    }

    /** True when the feature placed anything. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
