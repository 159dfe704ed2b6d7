// Stand-in for Minecraft's StructureSet: structures that share one placement, drawn by weight, as a
// structure_set data file describes them.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public record StructureSet(ResourceLocation id, List<StructureSelectionEntry> structures, RandomSpreadStructurePlacement placement)
{
    /** Reads a structure_set file; the structures it names come from the lookup. */
    public static StructureSet fromJson(ResourceLocation id, JsonObject json, Function<ResourceLocation, Structure> structures)
    {
        List<StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("structures"))
        {
            JsonObject entry = element.getAsJsonObject();
            ResourceLocation structureId = ResourceLocation.parse(entry.get("structure").getAsString());
            entries.add(new StructureSelectionEntry(structureId, structures.apply(structureId), entry.get("weight").getAsInt()));
        }
        JsonObject placement = json.getAsJsonObject("placement");
        String type = placement.get("type").getAsString();
        // Only random_spread is read here, and its spread_type, frequency and exclusion_zone are
        // ignored; Minecraft also reads concentric_rings and those fields.
        if (!type.equals("minecraft:random_spread"))
        {
            throw new IllegalArgumentException("Unsupported placement " + type + " in " + id);
        }
        return new StructureSet(id, entries, new RandomSpreadStructurePlacement(
                placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(), placement.get("salt").getAsInt()));
    }

    public record StructureSelectionEntry(ResourceLocation id, Structure structure, int weight)
    {
    }
}
