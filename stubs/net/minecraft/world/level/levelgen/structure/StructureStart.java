// Stand-in for Minecraft's StructureStart: one generated structure, in the chunk that started it.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public record StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces)
{
}
