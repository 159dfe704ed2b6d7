// Stand-in for Minecraft's Feature: places blocks at an origin when the game decorates a chunk.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration>
{
    private final Codec<FC> configurationCodec;

    public Feature(Codec<FC> configurationCodec)
    {
        this.configurationCodec = configurationCodec;
    }

    public Codec<FC> configurationCodec()
    {
        return configurationCodec;
    }

    /** True when the feature placed anything. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
