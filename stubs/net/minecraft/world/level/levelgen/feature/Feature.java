// Stand-in for Minecraft's Feature: places blocks at an origin when the game decorates a chunk.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration>
{
    private final Codec<FC> configurationCodec;

    /** The codec reads the settings in a configured feature file's "config". */
    public Feature(Codec<FC> configurationCodec)
    {
        this.configurationCodec = configurationCodec;
    }

    /** Reads a configured feature file of this feature's type. */
    public MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec()
    {
        return new MapCodec<>()
        {
            @Override
            public ConfiguredFeature<FC, Feature<FC>> decode(JsonObject json)
            {
                return new ConfiguredFeature<>(Feature.this, configurationCodec.decode(json.get("config")));
            }
        };
    }

    /** True when the feature placed anything. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
