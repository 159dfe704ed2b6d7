/*
 * Decides from the world seed alone whether a chunk lies within reach of one of three kinds of
 * scattered crater, and rewrites cave biomes in such chunks. Each kind splits the world into
 * square cells of chunks and draws one candidate per cell, with a centre and radius from a
 * generator seeded by the seed, a salt and the cell. A chunk is then tested against the nine cells
 * around it. Nothing is stored, so every call gives the same answer for the same seed and chunk.
 * Biome rewriting builds a new biome container per section, swaps the listed cave biomes for lunar
 * plains, and writes changed containers back through a reflected field.
 */
package com.garvolin.worldgen;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;

public final class ProtectedCraterAreas {
    /**
     * Aitken candidates have a fixed radius, and their protected reach adds the rim and 64 more:
     * 2400 + 520 + 64 = 2984 blocks. That is far under one 5000-chunk cell, so a candidate two or
     * more cells away can never reach the chunk.
     */
    private static final int AITKEN_RADIUS = 2400;
    private static final int AITKEN_RIM_WIDTH = 520;
    private static final int AITKEN_CELL_SPACING_CHUNKS = 5000;
    private static final long AITKEN_SALT = 48291573L;
    /**
     * Radii are min + nextInt(range), so 150 to 250 blocks. Old huge craters reach that plus 96
     * rim plus 64, giving 310 to 410 blocks, and huge craters reach it plus 64, giving 214 to 314.
     * Both stay under one 1024-block cell.
     */
    private static final int OLD_HUGE_CELL_SPACING_CHUNKS = 64;
    private static final int OLD_HUGE_MIN_RADIUS = 150;
    private static final int OLD_HUGE_RADIUS_RANGE = 101;
    private static final int OLD_HUGE_RIM_WIDTH = 96;
    private static final long OLD_HUGE_SALT = 97351421L;
    private static final int HUGE_CELL_SPACING_CHUNKS = 64;
    private static final int HUGE_MIN_RADIUS = 150;
    private static final int HUGE_RADIUS_RANGE = 101;
    private static final long HUGE_SALT = 70934152L;
    /**
     * Extra blocks added to a crater radius when its surrounding biomes are rewritten.
     */
    private static final int FEATURE_SUPPRESSION_PADDING = 96;
    /**
     * Cave biome ids replaced by lunar plains, compared by registry key.
     */
    private static final Set<ResourceLocation> PARTICLE_BIOMES = Set.of(
            ResourceLocation.parse("northstar:lunar_asurine_caves"),
            ResourceLocation.parse("northstar:lunar_ice_caves"),
            ResourceLocation.parse("northstar:lunar_glowstone_cavern"),
            ResourceLocation.parse("northstar:lunar_cooled_lava_cave")
    );
    /**
     * Null when the section class has no such field, in which case biome writes are skipped.
     */
    private static final Field SECTION_BIOMES_FIELD = findSectionBiomesField();

    private ProtectedCraterAreas() {
    }

    /**
     * Short-circuits in the order Aitken, huge, old huge; the tests do not depend on each other,
     * so the order only affects cost.
     */
    public static boolean isInsideProtectedCrater(long seed, ChunkPos chunkPos) {
        return isInsideAitkenBasin(seed, chunkPos)
                || isInsideHugeCrater(seed, chunkPos)
                || isInsideOldHugeCrater(seed, chunkPos);
    }

    /**
     * Once the chunk is protected, a radius of Integer.MAX_VALUE turns off the distance test for
     * the whole chunk, so the two centre arguments are never read.
     */
    public static void replaceParticleBiomesInChunk(WorldGenLevel level, ChunkPos chunkPos) {
        if (!isInsideProtectedCrater(level.getSeed(), chunkPos)) {
            return;
        }
        replaceParticleBiomesInChunk(level, chunkPos, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * A 200-block crater, for example, gets biome cells rewritten whose centres lie within 296
     * blocks horizontally.
     */
    public static void replaceParticleBiomesAroundCrater(WorldGenLevel level, ChunkPos chunkPos,
                                                         int centerX, int centerZ, int radius) {
        replaceParticleBiomesInChunk(level, chunkPos, centerX, centerZ, radius + FEATURE_SUPPRESSION_PADDING);
    }

    public static void replaceParticleBiomesInChunk(WorldGenLevel level, ChunkPos chunkPos,
                                                    int centerX, int centerZ, int radius) {
        // The replacement holder is looked up on every call and throws if the registry lacks lunar
        // plains.
        Registry<Biome> biomeRegistry = level.registryAccess().registryOrThrow(Registries.BIOME);
        Holder.Reference<Biome> replacement = biomeRegistry.getHolderOrThrow(ResourceKey.create(
                Registries.BIOME,
                ResourceLocation.parse("northstar:lunar_plains")
        ));

        ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z);
        // Squared once in long arithmetic, so radii above 46340 do not overflow int; the MAX_VALUE
        // sentinel maps to Long.MAX_VALUE, but its test is skipped below.
        long radiusSquared = radius == Integer.MAX_VALUE ? Long.MAX_VALUE : (long) radius * radius;
        for (int sectionIndex = 0; sectionIndex < chunk.getSectionsCount(); sectionIndex++) {
            LevelChunkSection section = chunk.getSection(sectionIndex);
            PalettedContainerRO<Holder<Biome>> readOnlyBiomes = section.getBiomes();
            // Biomes go into a new container rather than the section's own. Each of the 64 cells
            // below is set, copied or replaced, so the new container matches the old one except
            // for swapped entries.
            PalettedContainer<Holder<Biome>> biomes = readOnlyBiomes.recreate();
            boolean changed = false;

            // Each section holds 4x4x4 biome cells, each 4 blocks per side.
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    for (int z = 0; z < 4; z++) {
                        if (radius != Integer.MAX_VALUE) {
                            // Samples the horizontal centre of the cell and ignores height, so the
                            // area is a vertical cylinder; for example, chunk min X 32 and x = 1
                            // give block 38.
                            int blockX = chunkPos.getMinBlockX() + x * 4 + 2;
                            int blockZ = chunkPos.getMinBlockZ() + z * 4 + 2;
                            long dx = (long) blockX - centerX;
                            long dz = (long) blockZ - centerZ;
                            if (dx * dx + dz * dz > radiusSquared) {
                                biomes.set(x, y, z, readOnlyBiomes.get(x, y, z));
                                continue;
                            }
                        }

                        Holder<Biome> current = readOnlyBiomes.get(x, y, z);
                        ResourceLocation currentId = current.unwrapKey()
                                .map(ResourceKey::location)
                                .orElse(null);
                        // Holders without a key give null and are copied unchanged.
                        if (currentId != null && PARTICLE_BIOMES.contains(currentId)) {
                            biomes.set(x, y, z, replacement);
                            changed = true;
                        } else {
                            biomes.set(x, y, z, current);
                        }
                    }
                }
            }

            // Sections with no replacement keep their original container.
            if (changed) {
                setSectionBiomes(section, biomes);
            }
        }
    }

    private static boolean isInsideAitkenBasin(long seed, ChunkPos chunkPos) {
        // floorDiv keeps negative chunks in the right cell: chunk -1 falls in cell -1, not cell 0.
        int cellX = Math.floorDiv(chunkPos.x, AITKEN_CELL_SPACING_CHUNKS);
        int cellZ = Math.floorDiv(chunkPos.z, AITKEN_CELL_SPACING_CHUNKS);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                BasinCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ,
                        AITKEN_CELL_SPACING_CHUNKS, AITKEN_SALT, AITKEN_RADIUS, 0);
                if (intersectsChunk(candidate.centerX(), candidate.centerZ(), candidate.radius() + AITKEN_RIM_WIDTH + 64, chunkPos)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInsideOldHugeCrater(long seed, ChunkPos chunkPos) {
        int cellX = Math.floorDiv(chunkPos.x, OLD_HUGE_CELL_SPACING_CHUNKS);
        int cellZ = Math.floorDiv(chunkPos.z, OLD_HUGE_CELL_SPACING_CHUNKS);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                BasinCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ,
                        OLD_HUGE_CELL_SPACING_CHUNKS, OLD_HUGE_SALT, OLD_HUGE_MIN_RADIUS, OLD_HUGE_RADIUS_RANGE);
                int protectionRadius = candidate.radius() + OLD_HUGE_RIM_WIDTH + 64;
                if (intersectsChunk(candidate.centerX(), candidate.centerZ(), protectionRadius, chunkPos)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInsideHugeCrater(long seed, ChunkPos chunkPos) {
        int cellX = Math.floorDiv(chunkPos.x, HUGE_CELL_SPACING_CHUNKS);
        int cellZ = Math.floorDiv(chunkPos.z, HUGE_CELL_SPACING_CHUNKS);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                BasinCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ,
                        HUGE_CELL_SPACING_CHUNKS, HUGE_SALT, HUGE_MIN_RADIUS, HUGE_RADIUS_RANGE);
                int protectionRadius = candidate.radius() + 64;
                if (intersectsChunk(candidate.centerX(), candidate.centerZ(), protectionRadius, chunkPos)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BasinCandidate createCandidate(long seed, int cellX, int cellZ, int cellSpacingChunks,
                                                  long salt, int minRadius, int radiusRange) {
        // The salt separates the three kinds, so equal cell coordinates give unrelated candidates.
        RandomSource random = RandomSource.create(mixSeed(seed, salt, cellX, cellZ));
        // Draw order matters: X, then Z, then radius, and reordering moves every candidate. The
        // centre is a chunk inside the cell; cell 2 with spacing 64, for example, covers chunks
        // 128 to 191.
        int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        // A non-positive range selects the fixed Aitken radius, ignores minRadius and makes no
        // third draw.
        int radius = radiusRange <= 0 ? AITKEN_RADIUS : minRadius + random.nextInt(Math.max(1, radiusRange));
        // The centre is the middle block of the chosen chunk, its min block plus 8.
        return new BasinCandidate(
                new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX(),
                new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ(),
                radius
        );
    }

    private static boolean intersectsChunk(int centerX, int centerZ, int radius, ChunkPos chunkPos) {
        // Clamping the centre into the chunk's block bounds gives the chunk's closest block. Chunk
        // 0 spans blocks 0 to 15, so a centre at x 100, z 8 yields (15, 8), 85 blocks away, which
        // is within a radius of 214. A centre inside the chunk gives distance 0.
        int nearestX = Math.max(chunkPos.getMinBlockX(), Math.min(chunkPos.getMaxBlockX(), centerX));
        int nearestZ = Math.max(chunkPos.getMinBlockZ(), Math.min(chunkPos.getMaxBlockZ(), centerZ));
        long dx = (long) nearestX - centerX;
        long dz = (long) nearestZ - centerZ;
        // Long arithmetic keeps the squares from overflowing int.
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private static long mixSeed(long seed, long salt, int cellX, int cellZ) {
        // The int cell coordinates are widened to long before multiplying; XOR folds seed, salt
        // and both cells into one generator seed.
        long mixed = seed ^ salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    private static Field findSectionBiomesField() {
        try {
            // Reflection reaches the section's biome container field so the container object
            // itself can be swapped.
            Field field = LevelChunkSection.class.getDeclaredField("biomes");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            return null;
        }
    }

    private static void setSectionBiomes(LevelChunkSection section, PalettedContainer<Holder<Biome>> biomes) {
        // Without the field, the write is skipped silently and the section stays as it was.
        if (SECTION_BIOMES_FIELD == null) {
            return;
        }

        try {
            // Access failures are swallowed the same way.
            SECTION_BIOMES_FIELD.set(section, biomes);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * The centre is in block coordinates, and the radius is the crater's own, without rim or
     * padding.
     */
    private record BasinCandidate(int centerX, int centerZ, int radius) {
    }
}
