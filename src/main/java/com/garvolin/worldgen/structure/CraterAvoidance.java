/*
 * Holds static checks that decide whether a circle, given as a block center and radius, comes too
 * close to other world features. Those features are a random-spread protected structure, two sets
 * of fresh crater placements, and the huge, old huge and Aitken basin grids. None of the checks
 * reads world state. Each one recomputes feature positions from the world seed and fixed salts and
 * scans only the cells or regions that the padded circle's bounding box touches. Each returns true
 * at the first hit. The crater structure calls intersectsProtectedStructure and
 * intersectsFreshLargeCrater for each candidate with its outer radius.
 */
package com.garvolin.worldgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public final class CraterAvoidance {
    /**
     * Spacing and separation are in chunks; the protection radius is in blocks and is added to the
     * caller's radius.
     */
    private static final List<ProtectedStructure> PROTECTED_STRUCTURES = List.of(
            new ProtectedStructure("northstar:lunar_base", 40, 16, 30084232, 128)
    );

    /**
     * Order matters: intersectsFreshLargeCrater takes index 1 as the large set. maxRadius is in
     * blocks and is used for every placement in the set.
     */
    private static final List<FreshCraterSet> FRESH_CRATER_SETS = List.of(
            new FreshCraterSet(8, 3, 12971193, 38),
            new FreshCraterSet(24, 8, 20491873, 68)
    );

    /**
     * Extra blocks added to each combined radius so touching circles still count as intersecting.
     */
    private static final int FRESH_CRATER_PADDING = 4;

    private CraterAvoidance() {
    }

    public static boolean intersectsProtectedStructure(long seed, int centerX, int centerZ, int radius) {
        for (ProtectedStructure structure : PROTECTED_STRUCTURES) {
            if (intersectsStructure(seed, centerX, centerZ, radius, structure)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every fresh set first, then the huge and old huge grids; any hit returns true.
     */
    public static boolean intersectsFreshCrater(long seed, ChunkPos sourceChunk, int centerX, int centerZ, int radius) {
        for (FreshCraterSet craterSet : FRESH_CRATER_SETS) {
            if (intersectsFreshCraterSet(seed, sourceChunk, centerX, centerZ, radius, craterSet)) {
                return true;
            }
        }
        return intersectsHugeCrater(seed, centerX, centerZ, radius)
                || intersectsOldHugeCrater(seed, centerX, centerZ, radius);
    }

    /**
     * Like intersectsFreshCrater but only with the second fresh set, so the smaller set's
     * placements are ignored.
     */
    public static boolean intersectsFreshLargeCrater(long seed, ChunkPos sourceChunk, int centerX, int centerZ, int radius) {
        FreshCraterSet largeCraterSet = FRESH_CRATER_SETS.get(1);
        return intersectsFreshCraterSet(seed, sourceChunk, centerX, centerZ, radius, largeCraterSet)
                || intersectsHugeCrater(seed, centerX, centerZ, radius)
                || intersectsOldHugeCrater(seed, centerX, centerZ, radius);
    }

    /**
     * Recomputes old huge crater centers per cell. The bounding box uses the largest possible
     * crater radius plus rim and padding. Example: radius 282 centered at x = 0 gives 282 + 150 +
     * 101 + 96 + 4 = 633 blocks, so chunks -40 to 39, and cells -1 to 0 on that axis with spacing
     * 64.
     */
    public static boolean intersectsOldHugeCrater(long seed, int centerX, int centerZ, int radius) {
        int cellSpacingChunks = 64;
        int minRadius = 150;
        int radiusRange = 101;
        int rimWidth = 96;
        int salt = 97351421;
        int protectionRadius = radius + minRadius + radiusRange + rimWidth + FRESH_CRATER_PADDING;
        int minCellX = Math.floorDiv(Math.floorDiv(centerX - protectionRadius, 16), cellSpacingChunks);
        int maxCellX = Math.floorDiv(Math.floorDiv(centerX + protectionRadius, 16), cellSpacingChunks);
        int minCellZ = Math.floorDiv(Math.floorDiv(centerZ - protectionRadius, 16), cellSpacingChunks);
        int maxCellZ = Math.floorDiv(Math.floorDiv(centerZ + protectionRadius, 16), cellSpacingChunks);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(mixSeed(seed, salt, cellX, cellZ)));
                int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
                int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);
                // Draws the crater's own radius after both center offsets, so the combined radius
                // uses the actual size rather than the maximum.
                int craterRadius = minRadius + random.nextInt(Math.max(1, radiusRange));
                int combinedRadius = radius + craterRadius + rimWidth + FRESH_CRATER_PADDING;
                // Widened to long so the squared distances and squared radius cannot overflow int.
                long dx = (long) new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX() - centerX;
                long dz = (long) new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ() - centerZ;
                if (dx * dx + dz * dz <= (long) combinedRadius * combinedRadius) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each cell holds one basin of fixed radius, so only its center is drawn per cell. With
     * 5000-chunk cells (80000 blocks), a small circle usually scans a single cell. Example: radius
     * 0 gives a protection radius of 2400 + 520 + 4 = 2924 blocks.
     */
    public static boolean intersectsAitkenBasin(long seed, int centerX, int centerZ, int radius) {
        int cellSpacingChunks = 5000;
        int basinRadius = 2400;
        int rimWidth = 520;
        int salt = 48291573;
        int protectionRadius = radius + basinRadius + rimWidth + FRESH_CRATER_PADDING;
        int minCellX = Math.floorDiv(Math.floorDiv(centerX - protectionRadius, 16), cellSpacingChunks);
        int maxCellX = Math.floorDiv(Math.floorDiv(centerX + protectionRadius, 16), cellSpacingChunks);
        int minCellZ = Math.floorDiv(Math.floorDiv(centerZ - protectionRadius, 16), cellSpacingChunks);
        int maxCellZ = Math.floorDiv(Math.floorDiv(centerZ + protectionRadius, 16), cellSpacingChunks);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                RandomSource random = RandomSource.create(mixSeed(seed, salt, cellX, cellZ));
                int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
                int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);
                int combinedRadius = radius + basinRadius + rimWidth + FRESH_CRATER_PADDING;
                long dx = (long) new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX() - centerX;
                long dz = (long) new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ() - centerZ;
                if (dx * dx + dz * dz <= (long) combinedRadius * combinedRadius) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Converts the padded circle's bounding box to chunks and then to placement regions, and tests
     * one placement chunk per region. The test uses the set's maxRadius, so a smaller actual
     * crater still counts as hit. Example with the large set: radius 100 gives 100 + 68 + 4 = 172
     * blocks.
     */
    private static boolean intersectsFreshCraterSet(long seed, ChunkPos sourceChunk, int centerX, int centerZ, int radius, FreshCraterSet craterSet) {
        int protectionRadius = radius + craterSet.maxRadius() + FRESH_CRATER_PADDING;
        int minChunkX = Math.floorDiv(centerX - protectionRadius, 16);
        int maxChunkX = Math.floorDiv(centerX + protectionRadius, 16);
        int minChunkZ = Math.floorDiv(centerZ - protectionRadius, 16);
        int maxChunkZ = Math.floorDiv(centerZ + protectionRadius, 16);
        int minRegionX = Math.floorDiv(minChunkX, craterSet.spacing());
        int maxRegionX = Math.floorDiv(maxChunkX, craterSet.spacing());
        int minRegionZ = Math.floorDiv(minChunkZ, craterSet.spacing());
        int maxRegionZ = Math.floorDiv(maxChunkZ, craterSet.spacing());
        int protectionRadiusSquared = protectionRadius * protectionRadius;

        for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++) {
                ChunkPos craterChunk = getRandomSpreadChunk(seed, regionX, regionZ, craterSet.spacing(), craterSet.separation(), craterSet.salt());
                // A placement that lands exactly on sourceChunk is not counted.
                if (craterChunk.equals(sourceChunk)) {
                    continue;
                }
                int dx = craterChunk.getMiddleBlockX() - centerX;
                int dz = craterChunk.getMiddleBlockZ() - centerZ;
                if (dx * dx + dz * dz <= protectionRadiusSquared) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same grid walk as intersectsOldHugeCrater but without a rim width and with int arithmetic
     * for the distances.
     */
    private static boolean intersectsHugeCrater(long seed, int centerX, int centerZ, int radius) {
        int cellSpacingChunks = 64;
        int minRadius = 150;
        int radiusRange = 101;
        int salt = 70934152;
        int protectionRadius = radius + minRadius + radiusRange + FRESH_CRATER_PADDING;
        int minCellX = Math.floorDiv(Math.floorDiv(centerX - protectionRadius, 16), cellSpacingChunks);
        int maxCellX = Math.floorDiv(Math.floorDiv(centerX + protectionRadius, 16), cellSpacingChunks);
        int minCellZ = Math.floorDiv(Math.floorDiv(centerZ - protectionRadius, 16), cellSpacingChunks);
        int maxCellZ = Math.floorDiv(Math.floorDiv(centerZ + protectionRadius, 16), cellSpacingChunks);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(mixSeed(seed, salt, cellX, cellZ)));
                int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
                int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);
                int craterRadius = minRadius + random.nextInt(Math.max(1, radiusRange));
                int combinedRadius = radius + craterRadius + FRESH_CRATER_PADDING;
                int dx = new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX() - centerX;
                int dz = new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ() - centerZ;
                if (dx * dx + dz * dz <= combinedRadius * combinedRadius) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same region walk as intersectsFreshCraterSet, but without skipping a source chunk. Example:
     * radius 282 against the lunar base gives 282 + 128 = 410 blocks.
     */
    private static boolean intersectsStructure(long seed, int centerX, int centerZ, int radius, ProtectedStructure structure) {
        int protectionRadius = radius + structure.protectionRadius();
        int minChunkX = Math.floorDiv(centerX - protectionRadius, 16);
        int maxChunkX = Math.floorDiv(centerX + protectionRadius, 16);
        int minChunkZ = Math.floorDiv(centerZ - protectionRadius, 16);
        int maxChunkZ = Math.floorDiv(centerZ + protectionRadius, 16);
        int minRegionX = Math.floorDiv(minChunkX, structure.spacing());
        int maxRegionX = Math.floorDiv(maxChunkX, structure.spacing());
        int minRegionZ = Math.floorDiv(minChunkZ, structure.spacing());
        int maxRegionZ = Math.floorDiv(maxChunkZ, structure.spacing());
        int protectionRadiusSquared = protectionRadius * protectionRadius;

        for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++) {
                ChunkPos structureChunk = getRandomSpreadChunk(seed, regionX, regionZ, structure.spacing(), structure.separation(), structure.salt());
                int dx = structureChunk.getMiddleBlockX() - centerX;
                int dz = structureChunk.getMiddleBlockZ() - centerZ;
                if (dx * dx + dz * dz <= protectionRadiusSquared) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Seeds the generator from the seed, region coordinates and salt, then picks each offset in
     * [0, spacing - separation). Example: spacing 40 and separation 16 give offsets 0 to 23, so
     * region 1 places its chunk in 40 to 63. Spacing must exceed separation, or nextInt throws.
     */
    private static ChunkPos getRandomSpreadChunk(long seed, int regionX, int regionZ, int spacing, int separation, int salt) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, regionX, regionZ, salt);
        int spread = spacing - separation;
        return new ChunkPos(regionX * spacing + random.nextInt(spread), regionZ * spacing + random.nextInt(spread));
    }

    /**
     * Same mixing as the structure's mixSeed, with the salt passed in so each grid gets its own
     * sequence.
     */
    private static long mixSeed(long seed, int salt, int cellX, int cellZ) {
        long mixed = seed ^ salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    private record ProtectedStructure(String id, int spacing, int separation, int salt, int protectionRadius) {
    }

    /**
     * Spacing and separation in chunks, maxRadius in blocks.
     */
    private record FreshCraterSet(int spacing, int separation, int salt, int maxRadius) {
    }
}
