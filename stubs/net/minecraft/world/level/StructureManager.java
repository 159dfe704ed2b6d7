// Stand-in for Minecraft's StructureManager: a level's structure sets and the starts worked out so
// far, chunk by chunk.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager
{
    private final List<StructureSet> structureSets;
    private final Map<ChunkPos, List<StructureStart>> starts = new HashMap<>();

    public StructureManager(List<StructureSet> structureSets)
    {
        this.structureSets = List.copyOf(structureSets);
    }

    public List<StructureSet> structureSets()
    {
        return structureSets;
    }

    public List<StructureStart> startsIn(ChunkPos chunkPos, Function<ChunkPos, List<StructureStart>> create)
    {
        List<StructureStart> found = starts.get(chunkPos);
        if (found == null)
        {
            found = create.apply(chunkPos);
            starts.put(chunkPos, found);
        }
        return found;
    }
}
