// Stand-in for Minecraft's PlacedFeature: a configured feature and the placement modifiers that turn
// a chunk's corner into the positions it is placed at. Only the modifiers the mod's data uses are
// read: minecraft:count, minecraft:in_square, minecraft:height_range with a minecraft:uniform height
// between absolute bounds, and minecraft:biome.
package net.minecraft.world.level.levelgen.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class PlacedFeature
{
    private final ConfiguredFeature<?, ?> feature;
    private final List<Modifier> placement = new ArrayList<>();

    public PlacedFeature(JsonObject json, Function<ResourceLocation, ConfiguredFeature<?, ?>> configuredFeatures)
    {
        this.feature = configuredFeatures.apply(ResourceLocation.parse(json.get("feature").getAsString()));
        for (JsonElement modifier : json.getAsJsonArray("placement"))
        {
            placement.add(modifier(modifier.getAsJsonObject()));
        }
    }

    /** Places the feature at each position the modifiers make of the origin; true when any placing placed blocks. */
    public boolean placeWithBiomeCheck(WorldGenLevel level, RandomSource random, BlockPos origin)
    {
        List<BlockPos> positions = List.of(origin);
        for (Modifier modifier : placement)
        {
            positions = positions.stream().flatMap(pos -> modifier.positions(level, random, pos)).toList();
        }
        boolean placed = false;
        for (BlockPos pos : positions)
        {
            placed |= feature.place(level, random, pos);
        }
        return placed;
    }

    private Modifier modifier(JsonObject json)
    {
        String type = json.get("type").getAsString();
        switch (type)
        {
            case "minecraft:count":
                // Only a constant count is read here; Minecraft also takes int providers such as
                // uniform.
                int count = json.get("count").getAsInt();
                return (level, random, pos) -> Stream.generate(() -> pos).limit(count);
            case "minecraft:in_square":
                return (level, random, pos) -> Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
            case "minecraft:height_range":
                JsonObject height = json.getAsJsonObject("height");
                if (!height.get("type").getAsString().equals("minecraft:uniform"))
                {
                    throw new IllegalArgumentException("Height provider not read by the stand-in: " + height.get("type"));
                }
                // Only absolute anchors are read; above_bottom or below_top leave no "absolute"
                // entry, so getAsInt throws here.
                int min = height.getAsJsonObject("min_inclusive").get("absolute").getAsInt();
                int max = height.getAsJsonObject("max_inclusive").get("absolute").getAsInt();
                return (level, random, pos) -> Stream.of(new BlockPos(pos.getX(), min + random.nextInt(max - min + 1), pos.getZ()));
            case "minecraft:biome":
                return (level, random, pos) -> level.getBiome(pos).value().hasFeature(this) ? Stream.of(pos) : Stream.empty();
            default:
                throw new IllegalArgumentException("Placement modifier not read by the stand-in: " + type);
        }
    }

    /** The positions one modifier makes of one position. */
    private interface Modifier
    {
        Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos);
    }
}
