// Stand-in for Minecraft's PalettedContainer, holding the 4x4x4 biome cells of a chunk section.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public class PalettedContainer<T> implements PalettedContainerRO<T>
{
    private final T defaultValue;
    /**
     * Fixed at the 64 biome cells; the game also sizes containers for 4096 block states.
     */
    private final Object[] values = new Object[64];

    public PalettedContainer(T defaultValue)
    {
        this.defaultValue = defaultValue;
        Arrays.fill(values, defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z)
    {
        return (T) values[index(x, y, z)];
    }

    public void set(int x, int y, int z, T value)
    {
        values[index(x, y, z)] = value;
    }

    @Override
    public PalettedContainer<T> recreate()
    {
        return new PalettedContainer<>(defaultValue);
    }

    private static int index(int x, int y, int z)
    {
        return (y * 4 + z) * 4 + x;
    }
}
