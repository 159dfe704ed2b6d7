// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class BlockState
{
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values)
    {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock()
    {
        return block;
    }

    public boolean is(Block other)
    {
        return block == other;
    }

    public boolean isAir()
    {
        // Only air itself counts; the game also counts cave air and void air.
        return block == Blocks.AIR;
    }

    /** None of the stand-in blocks is a fluid. */
    public FluidState getFluidState()
    {
        return FluidState.EMPTY;
    }

    public Collection<Property<?>> getProperties()
    {
        return values.keySet();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value)
    {
        if (!values.containsKey(property))
        {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " on " + block);
        }
        // Makes a new state on each call; the game hands back one shared instance for each set of
        // values.
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode()
    {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString()
    {
        return "BlockState{" + block + values + "}";
    }
}
