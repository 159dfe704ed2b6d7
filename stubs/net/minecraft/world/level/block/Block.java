// Stand-in for Minecraft's Block: a block type with a default state and no properties.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour
{
    private final BlockState defaultState = new BlockState(this, Map.of());

    public Block(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    public BlockState defaultBlockState()
    {
        return defaultState;
    }

    @Override
    public String toString()
    {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
