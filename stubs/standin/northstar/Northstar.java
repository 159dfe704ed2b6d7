// Stand-in for the northstar mod, which owns the moon: its level key, the blocks the mod names by id
// (registered as plain blocks) and its biomes.
package standin.northstar;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Northstar
{
    public static final ResourceKey<Level> MOON = ResourceKey.create(Registries.DIMENSION, id("moon"));

    public static final List<String> BLOCKS = List.of(
            "moon_stone", "moon_sand", "moon_deep_stone", "moon_basalt", "moon_andesite",
            "moon_ore_iron", "moon_ore_copper", "moon_ore_titanium", "moon_ore_zinc", "moon_ore_gold",
            "moon_ore_redstone", "moon_ore_lapis", "moon_ore_diamond",
            "lunar_sapphire_block", "budding_lunar_sapphire_block", "lunar_sapphire_cluster", "lunar_sapphire_crystal",
            "large_lunar_sapphire_bud", "medium_lunar_sapphire_bud", "small_lunar_sapphire_bud",
            "frost", "icicle");

    public static final List<String> BIOMES = List.of(
            "lunar_plains", "lunar_hills", "lunar_crater_fields", "lunar_asurine_caves", "lunar_cooled_lava_cave",
            "lunar_ice_caves", "lunar_glowstone_cavern");

    private Northstar()
    {
    }

    public static ResourceLocation id(String path)
    {
        return ResourceLocation.fromNamespaceAndPath("northstar", path);
    }

    public static Block block(String path)
    {
        return BuiltInRegistries.BLOCK.get(id(path));
    }

    /** Registers the blocks, as the mod does when it loads, and its biomes into the server's registry. */
    public static void register(Registry<Biome> biomes)
    {
        BLOCKS.forEach(path -> BuiltInRegistries.BLOCK.register(id(path), new Block(BlockBehaviour.Properties.of())));
        BIOMES.forEach(path -> biomes.register(id(path), new Biome()));
    }
}
