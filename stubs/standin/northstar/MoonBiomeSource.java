// Stand-in for the northstar moon's biome layout: square cells of 2048 blocks, each with one surface
// biome (from y 0 up) and one cave biome (below y 0), drawn from the seed and the cell.
package standin.northstar;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class MoonBiomeSource extends BiomeSource
{
    /** Cell size in biome cells (4 blocks each). */
    private static final int CELL_QUARTS = 512;

    private final long seed;
    private final List<Holder<Biome>> surfaceBiomes;
    private final List<Holder<Biome>> caveBiomes;

    public MoonBiomeSource(long seed, List<Holder<Biome>> surfaceBiomes, List<Holder<Biome>> caveBiomes)
    {
        this.seed = seed;
        this.surfaceBiomes = List.copyOf(surfaceBiomes);
        this.caveBiomes = List.copyOf(caveBiomes);
    }

    /** Three of four surface cells are crater biomes; glowstone caverns break through in the rest. */
    public static MoonBiomeSource standard(RegistryAccess registries, long seed)
    {
        return new MoonBiomeSource(seed,
                biomes(registries, "lunar_plains", "lunar_hills", "lunar_crater_fields", "lunar_glowstone_cavern"),
                biomes(registries, "lunar_asurine_caves", "lunar_ice_caves", "lunar_glowstone_cavern", "lunar_cooled_lava_cave"));
    }

    public static List<Holder<Biome>> biomes(RegistryAccess registries, String... paths)
    {
        Registry<Biome> registry = registries.registryOrThrow(Registries.BIOME);
        return java.util.Arrays.stream(paths)
                .<Holder<Biome>>map(path -> registry.getHolderOrThrow(ResourceKey.create(Registries.BIOME, Northstar.id(path))))
                .toList();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler)
    {
        List<Holder<Biome>> choices = quartY >= 0 ? surfaceBiomes : caveBiomes;
        long hash = seed ^ Math.floorDiv(quartX, CELL_QUARTS) * 341873128712L ^ Math.floorDiv(quartZ, CELL_QUARTS) * 132897987541L;
        hash ^= hash >>> 29;
        hash *= 1274126177L;
        hash ^= hash >>> 32;
        return choices.get((int) Math.floorMod(hash, (long) choices.size()));
    }
}
