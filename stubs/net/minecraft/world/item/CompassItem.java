// Stand-in for Minecraft's CompassItem: a compass, and where a plain compass points.
package net.minecraft.world.item;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

public class CompassItem extends Item
{
    public CompassItem(Properties properties)
    {
        super(properties);
    }

    /** A plain compass points at the world spawn of the level it is in. */
    public static GlobalPos getSpawnPosition(Level level)
    {
        // Never null here; Minecraft gives null in a dimension that is not natural.
        return GlobalPos.of(level.dimension(), level.getSharedSpawnPos());
    }
}
