// Stand-in for Minecraft's block state Property: a named set of values read from their names.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T extends Comparable<T>>
{
    private final String name;

    protected Property(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public abstract Optional<T> getValue(String valueName);
}
