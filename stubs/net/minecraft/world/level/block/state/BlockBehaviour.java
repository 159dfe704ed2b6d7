// Stand-in for Minecraft's BlockBehaviour and its Properties builder.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour
{
    protected final Properties properties;

    protected BlockBehaviour(Properties properties)
    {
        this.properties = properties;
    }

    /**
     * Keeps only a map colour; the game's builder sets much more.
     */
    public static class Properties
    {
        private MapColor mapColor = MapColor.NONE;

        public static Properties of()
        {
            return new Properties();
        }

        public Properties mapColor(MapColor mapColor)
        {
            this.mapColor = mapColor;
            return this;
        }

        public MapColor mapColor()
        {
            return mapColor;
        }
    }
}
