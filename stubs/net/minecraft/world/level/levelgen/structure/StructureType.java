// Stand-in for Minecraft's StructureType: maps a structure file's "type" to the codec that reads it.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

public interface StructureType<S extends Structure>
{
    MapCodec<S> codec();
}
