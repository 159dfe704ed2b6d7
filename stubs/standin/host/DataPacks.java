// Stand-in for the game's data pack loading of structures: every data/*/worldgen/structure_set file
// on the classpath, with each structure it names decoded by the codec of the structure type that
// the structure file's "type" names.
package standin.host;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;

import standin.ClasspathResources;

public final class DataPacks
{
    private static final String SETS = "/worldgen/structure_set/";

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

    public static Structure structure(ResourceLocation id)
    {
        return decode(json("data/" + id.getNamespace() + "/worldgen/structure/" + id.getPath() + ".json"));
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
