// Stand-in for Minecraft's Biome: known by its registry key, and holding, step by step, the placed
// features that biome modifiers add to it.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class Biome
{
    private final Map<GenerationStep.Decoration, List<PlacedFeature>> features = new EnumMap<>(GenerationStep.Decoration.class);

    /** The placed features of one step, in the order they were added. */
    public List<PlacedFeature> features(GenerationStep.Decoration step)
    {
        return features.computeIfAbsent(step, unused -> new ArrayList<>());
    }

    public boolean hasFeature(PlacedFeature feature)
    {
        return features.values().stream().anyMatch(placed -> placed.contains(feature));
    }
}
