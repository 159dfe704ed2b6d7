// Stand-in for Minecraft's read-only PalettedContainer view.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T>
{
    T get(int x, int y, int z);

    /** A new container of the same size, every cell at the default value. */
    PalettedContainer<T> recreate();
}
