// Stand-in for the game's data pack loading of structures and features: every
// data/*/worldgen/structure_set file on the classpath, with each structure it names decoded by the
// codec of the structure type that the structure file's "type" names; and every
// neoforge:add_features biome modifier, which adds its placed features to the biomes it lists at its
// step, each configured feature decoded by the codec of the feature its file's "type" names.
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;

import standin.ClasspathResources;

public final class DataPacks
{
    private static final String SETS = "/worldgen/structure_set/";
    private static final String BIOME_MODIFIERS = "/neoforge/biome_modifier/";

    private DataPacks()
    {
    }

    public static List<StructureSet> structureSets()
    {
        List<StructureSet> sets = new ArrayList<>();
        for (String path : ClasspathResources.list("data"))
        {
            int folder = path.indexOf(SETS);
            if (folder > 0 && path.endsWith(".json"))
            {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(path.substring("data/".length(), folder),
                        path.substring(folder + SETS.length(), path.length() - ".json".length()));
                sets.add(StructureSet.fromJson(id, json(path), DataPacks::structure));
            }
        }
        return sets;
    }

    /**
     * Decodes anew on each call, so two sets naming one structure get two objects; the game holds
     * one per id.
     */
    public static Structure structure(ResourceLocation id)
    {
        return decode(json(file(id, "structure")));
    }

    /** Decodes a structure file with the codec its type is registered with. */
    public static Structure decode(JsonObject json)
    {
        StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (type == null)
        {
            throw new IllegalArgumentException("Unknown structure type " + json.get("type"));
        }
        return type.codec().decode(json);
    }

    /** Applies every biome modifier on the classpath; one placed feature is one object in every biome it is added to. */
    public static void addFeatures(Registry<Biome> biomes)
    {
        Map<ResourceLocation, PlacedFeature> placedFeatures = new HashMap<>();
        for (String path : ClasspathResources.list("data"))
        {
            if (!path.contains(BIOME_MODIFIERS) || !path.endsWith(".json"))
            {
                continue;
            }
            JsonObject modifier = json(path);
            // Only neoforge:add_features is read; NeoForge's other types, such as remove_features
            // and add_spawns, throw here.
            if (!modifier.get("type").getAsString().equals("neoforge:add_features"))
            {
                throw new IllegalArgumentException("Biome modifier type not read by the stand-in: " + modifier.get("type"));
            }
            GenerationStep.Decoration step = GenerationStep.Decoration.valueOf(modifier.get("step").getAsString().toUpperCase(Locale.ROOT));
            for (ResourceLocation biome : ids(modifier.get("biomes")))
            {
                if (!biomes.containsKey(biome))
                {
                    throw new IllegalArgumentException("Unknown biome " + biome + " in " + path);
                }
                for (ResourceLocation feature : ids(modifier.get("features")))
                {
                    biomes.get(biome).features(step).add(placedFeatures.computeIfAbsent(feature,
                            id -> new PlacedFeature(json(file(id, "placed_feature")), DataPacks::configuredFeature)));
                }
            }
        }
    }

    /** Decodes a configured feature file with the codec of the feature its type names. */
    private static ConfiguredFeature<?, ?> configuredFeature(ResourceLocation id)
    {
        JsonObject json = json(file(id, "configured_feature"));
        Feature<?> feature = BuiltInRegistries.FEATURE.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (feature == null)
        {
            throw new IllegalArgumentException("Unknown feature type " + json.get("type"));
        }
        return feature.configuredCodec().decode(json);
    }

    /** A single id or a list of them. */
    private static List<ResourceLocation> ids(JsonElement json)
    {
        List<ResourceLocation> ids = new ArrayList<>();
        (json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)).forEach(id -> ids.add(ResourceLocation.parse(id.getAsString())));
        return ids;
    }

    private static String file(ResourceLocation id, String folder)
    {
        return "data/" + id.getNamespace() + "/worldgen/" + folder + "/" + id.getPath() + ".json";
    }

    private static JsonObject json(String path)
    {
        String text = ClasspathResources.read(path);
        if (text == null)
        {
            throw new IllegalArgumentException("Missing data file " + path);
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
