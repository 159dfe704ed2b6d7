// Stand-in for Minecraft's StructurePieceSerializationContext, handed to pieces as they save and load.
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext()
{
}
