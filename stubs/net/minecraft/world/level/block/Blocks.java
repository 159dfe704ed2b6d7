// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, by constant or by id, under
// their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks
{
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DEEPSLATE = register("deepslate");
    public static final Block BEDROCK = register("bedrock");
    public static final Block TUFF = register("tuff");
    public static final Block BASALT = register("basalt");
    public static final Block SMOOTH_BASALT = register("smooth_basalt");
    public static final Block BLACKSTONE = register("blackstone");
    public static final Block CALCITE = register("calcite");
    public static final Block PACKED_ICE = register("packed_ice");
    public static final Block BLUE_ICE = register("blue_ice");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block GLOWSTONE = register("glowstone");

    private Blocks()
    {
    }

    /** Makes sure the constants above are registered. */
    public static void bootstrap()
    {
    }

    private static Block register(String path)
    {
        // Every block gets default properties here, so its map colour stays NONE, where the game
        // gives each block its own colour, strength and sound.
        Block block = new Block(BlockBehaviour.Properties.of());
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), block);
        return block;
    }
}
