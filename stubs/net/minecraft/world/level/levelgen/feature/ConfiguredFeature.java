// Stand-in for Minecraft's ConfiguredFeature: a feature with the settings its data file gives it.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config)
{
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin)
    {
        return feature.place(new FeaturePlaceContext<>(level, random, origin, config));
    }
}
