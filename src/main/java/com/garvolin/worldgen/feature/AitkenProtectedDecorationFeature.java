/*
 * Places one kind of cave decoration per feature instance: ice, obsidian and asurine clusters that
 * grow from a cave's floor and ceiling, tapered pillars, icicle groups, glowstone branches and
 * columns, and ore-like blobs that fill only rock. place first drops any origin whose chunk the
 * crater check reports as protected. It then dispatches on the configured kind to one placement
 * routine, passing the context's level, random source and origin. The floor-and-ceiling routines
 * find the cave's extent by scanning straight down and up from the origin with findNearestSolid,
 * and give up when the gap is too narrow. Every block write is guarded by an air check, canReplace
 * or isTerrainBlock, and each routine returns whether it set at least one block.
 */
package com.garvolin.worldgen.feature;

import com.mojang.serialization.Codec;
import com.garvolin.worldgen.ProtectedCraterAreas;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A single class serves every decoration; the constructor's kind picks the shape, so several
 * registered features can share this code and differ only in that constant.
 */
public class AitkenProtectedDecorationFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Fixed at construction and read only by the switch in place.
     */
    private final Kind kind;

    public AitkenProtectedDecorationFeature(Codec<NoneFeatureConfiguration> codec, Kind kind) {
        super(codec);
        this.kind = kind;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        ChunkPos chunkPos = new ChunkPos(context.origin());
        // The protection check is keyed on the world seed and the origin's chunk, so every
        // decoration whose origin lands in a protected chunk is rejected before any random draw or
        // block write.
        if (ProtectedCraterAreas.isInsideProtectedCrater(level.getSeed(), chunkPos)) {
            return false;
        }

        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The switch covers each Kind constant, so adding a constant without a case here stops
        // compilation. The numeric arguments are the radius, spike height, layer thickness and
        // density ranges that placeStoneCluster draws from.
        return switch (this.kind) {
            case ICE_CLUSTER -> this.placeStoneCluster(level, random, origin, "minecraft:packed_ice", 2, 8, 3, 6, 2, 4, 0.30D, 0.70D);
            case BLUE_ICE_CLUSTER -> this.placeStoneCluster(level, random, origin, "minecraft:blue_ice", 2, 8, 3, 6, 1, 2, 0.40D, 0.80D);
            case ICE_COLUMN -> this.placeStoneColumn(level, random, origin, "minecraft:packed_ice");
            case ICICLES -> this.placeIcicleCluster(level, random, origin);
            case MOON_ICE_BLOB -> this.placeOreBlob(level, random, origin, "minecraft:packed_ice", 64);
            case MOON_BLUE_ICE_BLOB -> this.placeOreBlob(level, random, origin, "minecraft:blue_ice", 64);
            case MOON_OBSIDIAN_BLOB -> this.placeOreBlob(level, random, origin, "minecraft:obsidian", 64);
            case OBSIDIAN_CLUSTER -> this.placeStoneCluster(level, random, origin, "minecraft:obsidian", 2, 4, 3, 6, 2, 4, 0.40D, 0.90D);
            case GLOWSTONE_BRANCH -> this.placeGlowstoneBranch(level, random, origin, false);
            case GLOWSTONE_UPSIDE_DOWN_BRANCH -> this.placeGlowstoneBranch(level, random, origin, true);
            case GLOWSTONE_COLUMN -> this.placeGlowstoneColumn(level, random, origin);
            case MOON_ASURINE_BLOB -> this.placeOreBlob(level, random, origin, "create:asurine", 64);
            case MOON_ASURINE_BLOB_LARGE -> this.placeOreBlob(level, random, origin, "create:asurine", 64);
            case ASURINE_CLUSTER -> this.placeStoneCluster(level, random, origin, "create:asurine", 2, 8, 3, 6, 2, 4, 0.30D, 0.70D);
            case ASURINE_COLUMN -> this.placeStoneColumn(level, random, origin, "create:asurine");
        };
    }

    /**
     * Needs a terrain floor within 36 blocks below and a ceiling within 36 above. It draws one
     * radius, spike height, layer thickness and density, then grows the same disc pattern upward
     * from the floor and downward from the ceiling.
     */
    private boolean placeStoneCluster(WorldGenLevel level, RandomSource random, BlockPos origin, String blockId,
                                      int minRadius, int maxRadius, int minHeight, int maxHeight,
                                      int minLayerThickness, int maxLayerThickness,
                                      double minDensity, double maxDensity) {
        int floorY = this.findNearestSolid(level, origin, Direction.DOWN, 36);
        int ceilingY = this.findNearestSolid(level, origin, Direction.UP, 36);
        // The scan includes the origin itself, so an origin inside rock gets floor and ceiling at
        // the same Y, a gap of 0, and is rejected along with any gap under 4.
        if (floorY == Integer.MIN_VALUE || ceilingY == Integer.MIN_VALUE || ceilingY - floorY < 4) {
            return false;
        }

        int radius = randomBetween(random, minRadius, maxRadius);
        int height = randomBetween(random, minHeight, maxHeight);
        int layerThickness = randomBetween(random, minLayerThickness, maxLayerThickness);
        // The density is uniform in [minDensity, maxDensity). For example, ICE_CLUSTER's 0.30 to
        // 0.70 with a draw of 0.5 gives 0.50.
        double density = minDensity + random.nextDouble() * (maxDensity - minDensity);
        BlockState blockState = resolveBlock(blockId);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        boolean placed = false;
        // Uses |= rather than || so the ceiling pass still runs when the floor pass already placed
        // blocks.
        placed |= this.placeClusterSurface(level, random, mutablePos, origin.getX(), floorY + 1, origin.getZ(), radius, layerThickness, height, 1, density, blockState);
        placed |= this.placeClusterSurface(level, random, mutablePos, origin.getX(), ceilingY - 1, origin.getZ(), radius, layerThickness, height, -1, density, blockState);
        return placed;
    }

    /**
     * Fills a disc of columns around the center. Each column grows from startY in the given
     * direction (+1 up from a floor, -1 down from a ceiling) for a length that shrinks toward the
     * rim.
     */
    private boolean placeClusterSurface(WorldGenLevel level, RandomSource random, BlockPos.MutableBlockPos mutablePos,
                                        int centerX, int startY, int centerZ, int radius, int layerThickness,
                                        int maxSpikeHeight, int direction, double density, BlockState blockState) {
        boolean placed = false;
        int radiusSquared = radius * radius;
        for (int x = centerX - radius; x <= centerX + radius; ++x) {
            for (int z = centerZ - radius; z <= centerZ + radius; ++z) {
                int dx = x - centerX;
                int dz = z - centerZ;
                int distSquared = dx * dx + dz * dz;
                if (distSquared > radiusSquared) {
                    continue;
                }

                // Distance is normalized to 0 at the center and 1 on the rim; Math.max keeps a
                // radius of 0 from dividing by zero.
                double distance = Math.sqrt(distSquared) / Math.max(1D, radius);
                // Column chance falls linearly to 45% of density at the rim. With density 0.5 and
                // radius 4, the center gets 0.5, and dx=4, dz=0 gets 0.5 * (1 - 0.55) = 0.225.
                double chance = density * (1D - distance * 0.55D);
                if (random.nextDouble() > chance) {
                    continue;
                }

                int spikeHeight = layerThickness;
                // The same chance is reused, so central columns are both more likely to exist and
                // more likely to get an extra spike of up to maxSpikeHeight - 1 blocks.
                if (random.nextDouble() < chance) {
                    spikeHeight += random.nextInt(Math.max(1, maxSpikeHeight));
                }
                // Trims rim columns by up to layerThickness blocks, never below one. With
                // thickness 3 and no spike, a rim column becomes max(1, 3 - 3) = 1.
                spikeHeight = Math.max(1, spikeHeight - (int) Math.round(distance * layerThickness));

                for (int step = 0; step < spikeHeight; ++step) {
                    int y = startY + direction * step;
                    BlockPos pos = mutablePos.set(x, y, z);
                    // A blocked cell is skipped, not treated as the end of the column, so the
                    // column can resume past a fluid or a foreign block.
                    if (!this.canReplace(level.getBlockState(pos))) {
                        continue;
                    }
                    // Flag 2 sends the change to clients without triggering neighbour block
                    // updates.
                    level.setBlock(pos, blockState, 2);
                    placed = true;
                }
            }
        }
        return placed;
    }

    /**
     * Builds a pillar in two tapered halves, one rising from the floor and one hanging from the
     * ceiling. The heights are chosen so the halves never overlap and, at most, meet exactly.
     */
    private boolean placeStoneColumn(WorldGenLevel level, RandomSource random, BlockPos origin, String blockId) {
        int floorY = this.findNearestSolid(level, origin, Direction.DOWN, 36);
        int ceilingY = this.findNearestSolid(level, origin, Direction.UP, 36);
        // Needs a gap of at least 6 between floor and ceiling, and neither scan may fail.
        if (floorY == Integer.MIN_VALUE || ceilingY == Integer.MIN_VALUE || ceilingY - floorY < 6) {
            return false;
        }

        int caveHeight = ceilingY - floorY;
        // The radius is drawn from 3 to 19 but capped at a third of the cave height. For a gap of
        // 20, floor(6.6) = 6 limits any draw above 6.
        int radius = Math.min(randomBetween(random, 3, 19), Math.max(1, (int) Math.floor(caveHeight * 0.33D)));
        double heightScale = 0.40D + random.nextDouble() * 1.60D;
        // A scale from 0.40 to 2.00 is applied, then clamped to between 3 and caveHeight - 1. For
        // a gap of 20 and a scale of 1.0, 20 clamps to 19.
        int totalHeight = Math.max(3, Math.min(caveHeight - 1, (int) Math.round(caveHeight * heightScale)));
        // The floor half takes 55% to 80% of the total, at least 2 and at most all of it.
        // Continuing the example, 19 * 0.6 = 11.4 rounds to 11, leaving 8 for the ceiling.
        int lowerHeight = Math.max(2, Math.min(totalHeight, (int) Math.round(totalHeight * (0.55D + random.nextDouble() * 0.25D))));
        int upperHeight = Math.max(1, totalHeight - lowerHeight);
        BlockState blockState = resolveBlock(blockId);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        boolean placed = false;
        placed |= this.placeTaperedColumn(level, mutablePos, origin.getX(), floorY + 1, origin.getZ(), radius, lowerHeight, 1, blockState);
        // The ceiling half is drawn only when more than one block remains. Since lowerHeight +
        // upperHeight then equals the total, which is at most caveHeight - 1, the halves cannot
        // overlap: 11 fills floorY+1..floorY+11, and 8 hangs from floorY+19 down to floorY+12.
        if (upperHeight > 1) {
            placed |= this.placeTaperedColumn(level, mutablePos, origin.getX(), ceilingY - 1, origin.getZ(), Math.max(1, radius - 1), upperHeight, -1, blockState);
        }
        return placed;
    }

    /**
     * Makes 8 to 16 attempts at random points within 8 blocks horizontally and 4 vertically of the
     * origin. Each attempt anchors a short icicle to the nearest terrain above or below.
     */
    private boolean placeIcicleCluster(WorldGenLevel level, RandomSource random, BlockPos origin) {
        BlockState icicleState = resolveBlock("northstar:icicle");
        // An unregistered id resolves to an air state here, and that air result is the signal to
        // fall back to plain packed ice.
        if (icicleState.isAir()) {
            icicleState = resolveBlock("minecraft:packed_ice");
        }
        BlockState baseState = resolveBlock("minecraft:packed_ice");
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        boolean placed = false;
        int attempts = 8 + random.nextInt(9);
        for (int attempt = 0; attempt < attempts; ++attempt) {
            BlockPos sample = origin.offset(random.nextInt(17) - 8, random.nextInt(9) - 4, random.nextInt(17) - 8);
            boolean hanging = random.nextBoolean();
            // Hanging icicles search up for a ceiling, standing ones search down for a floor, both
            // within 12 blocks. Attempts that find nothing are skipped without retrying.
            int solidY = this.findNearestSolid(level, sample, hanging ? Direction.UP : Direction.DOWN, 12);
            if (solidY == Integer.MIN_VALUE) {
                continue;
            }

            int height = 1 + random.nextInt(5);
            int direction = hanging ? -1 : 1;
            int startY = solidY + direction;
            // The found block is terrain, so canReplace accepts it. The anchor is therefore turned
            // into packed ice before the icicle grows from the cell next to it.
            if (this.canReplace(level.getBlockState(mutablePos.set(sample.getX(), solidY, sample.getZ())))) {
                level.setBlock(mutablePos, baseState, 2);
                placed = true;
            }

            for (int step = 0; step < height; ++step) {
                int y = startY + direction * step;
                BlockPos pos = mutablePos.set(sample.getX(), y, sample.getZ());
                // Growth stops at the first non-air cell, so an icicle never passes through or
                // replaces anything. A blocked first cell leaves only the ice anchor.
                if (!level.getBlockState(pos).isAir()) {
                    break;
                }
                // Each segment's shape depends on its position within the planned height, so an
                // icicle cut short by a block keeps its base and middle pieces but loses its tip.
                level.setBlock(pos, createIcicleState(icicleState, hanging, step, height), 2);
                placed = true;
            }
        }
        return placed;
    }

    /**
     * Fills a rough sphere around the origin, replacing only terrain blocks, so air, fluids and
     * other blocks stay as they are.
     */
    private boolean placeOreBlob(WorldGenLevel level, RandomSource random, BlockPos origin, String blockId, int size) {
        BlockState blockState = resolveBlock(blockId);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        // The radius is the cube root of size, rounded, with a minimum of 2. Every caller passes
        // 64, which gives 4.
        int radius = Math.max(2, (int) Math.round(Math.cbrt(size)));
        boolean placed = false;

        for (int x = origin.getX() - radius; x <= origin.getX() + radius; ++x) {
            for (int y = origin.getY() - radius; y <= origin.getY() + radius; ++y) {
                for (int z = origin.getZ() - radius; z <= origin.getZ() + radius; ++z) {
                    int dx = x - origin.getX();
                    int dy = y - origin.getY();
                    int dz = z - origin.getZ();
                    // normalized is the squared distance over the squared radius, 0 at the center
                    // and 1 on the sphere's surface.
                    double normalized = (double) (dx * dx + dy * dy + dz * dz) / (radius * radius);
                    // Cells outside the sphere are skipped, and cells inside are dropped with a
                    // chance of 0.35 * normalized. At radius 4, a cell at distance 2 (normalized
                    // 0.25) is dropped 8.75% of the time, while the center is always kept.
                    if (normalized > 1D || random.nextDouble() < normalized * 0.35D) {
                        continue;
                    }

                    BlockPos pos = mutablePos.set(x, y, z);
                    if (!this.isTerrainBlock(level.getBlockState(pos))) {
                        continue;
                    }
                    level.setBlock(pos, blockState, 2);
                    placed = true;
                }
            }
        }
        return placed;
    }

    private boolean placeCluster(WorldGenLevel level, RandomSource random, ChunkPos chunkPos, String blockId,
                                 int attempts, int radius, boolean exposed) {
        boolean placed = false;
        BlockState blockState = resolveBlock(blockId);
        for (int attempt = 0; attempt < attempts; ++attempt) {
            int x = chunkPos.getMinBlockX() + random.nextInt(16);
            int z = chunkPos.getMinBlockZ() + random.nextInt(16);
            int y = this.findPlacementY(level, x, z, random, exposed);
            if (y == Integer.MIN_VALUE) {
                continue;
            }

            placed |= this.placeBlob(level, new BlockPos.MutableBlockPos(), x, y, z, blockState, radius);
        }
        return placed;
    }

    private boolean placeColumn(WorldGenLevel level, RandomSource random, ChunkPos chunkPos, String blockId,
                                int maxHeight, int attempts) {
        boolean placed = false;
        BlockState blockState = resolveBlock(blockId);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        for (int attempt = 0; attempt < attempts; ++attempt) {
            int x = chunkPos.getMinBlockX() + random.nextInt(16);
            int z = chunkPos.getMinBlockZ() + random.nextInt(16);
            int y = this.findPlacementY(level, x, z, random, true);
            if (y == Integer.MIN_VALUE) {
                continue;
            }

            int height = 2 + random.nextInt(Math.max(1, maxHeight - 1));
            for (int dy = 0; dy < height; ++dy) {
                BlockPos pos = mutablePos.set(x, y + dy, z);
                if (!this.canReplace(level.getBlockState(pos))) {
                    continue;
                }
                level.setBlock(pos, blockState, 2);
                placed = true;
            }
        }
        return placed;
    }

    private boolean placeIcicles(WorldGenLevel level, RandomSource random, ChunkPos chunkPos) {
        boolean placed = false;
        BlockState blockState = resolveBlock("minecraft:packed_ice");
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        for (int attempt = 0; attempt < 8; ++attempt) {
            int x = chunkPos.getMinBlockX() + random.nextInt(16);
            int z = chunkPos.getMinBlockZ() + random.nextInt(16);
            int y = this.findCeilingY(level, x, z, random);
            if (y == Integer.MIN_VALUE) {
                continue;
            }

            int height = 1 + random.nextInt(5);
            for (int dy = 0; dy < height; ++dy) {
                BlockPos pos = mutablePos.set(x, y - dy, z);
                if (!level.getBlockState(pos).isAir()) {
                    continue;
                }
                level.setBlock(pos, blockState, 2);
                placed = true;
            }
        }
        return placed;
    }

    /**
     * Lays a mostly horizontal glowstone line, 5 to 16 blocks long, from the origin in a random
     * horizontal direction. A random perpendicular side is used for sideways wobble and side
     * twigs.
     */
    private boolean placeGlowstoneBranch(WorldGenLevel level, RandomSource random, BlockPos origin, boolean upsideDown) {
        boolean placed = false;
        BlockState blockState = resolveBlock("minecraft:glowstone");
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        Direction primary = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        Direction secondary = random.nextBoolean() ? primary.getClockWise() : primary.getCounterClockWise();
        int length = 5 + random.nextInt(12);
        int verticalStep = upsideDown ? -1 : 1;

        for (int step = 0; step < length; ++step) {
            // From step 3 on, one step in three is shifted one block toward the secondary side.
            // The shift is not cumulative, so the branch wobbles rather than curving away.
            int drift = step > 2 && random.nextInt(3) == 0 ? 1 : 0;
            int px = origin.getX() + primary.getStepX() * step + secondary.getStepX() * drift;
            // Integer division climbs one block every four steps: steps 0 to 3 stay at origin Y,
            // steps 4 to 7 are one higher, and so on. Upside-down branches descend instead.
            int py = origin.getY() + verticalStep * (step / 4);
            int pz = origin.getZ() + primary.getStepZ() * step + secondary.getStepZ() * drift;

            // The first two steps are thickened into a 19-cell blob: the 3x3x3 cube minus its 8
            // corners, whose offsets sum to 3. Later steps are single blocks, since the Manhattan
            // test then admits only the center.
            int thickness = step < 2 ? 1 : 0;
            for (int ox = -thickness; ox <= thickness; ++ox) {
                for (int oy = -thickness; oy <= thickness; ++oy) {
                    for (int oz = -thickness; oz <= thickness; ++oz) {
                        if (Math.abs(ox) + Math.abs(oy) + Math.abs(oz) > 1 + thickness) {
                            continue;
                        }
                        BlockPos pos = mutablePos.set(px + ox, py + oy, pz + oz);
                        if (!this.canReplace(level.getBlockState(pos))) {
                            continue;
                        }
                        level.setBlock(pos, blockState, 2);
                        placed = true;
                    }
                }
            }

            // From step 3 on, each step has a one-in-four chance of sprouting a twig toward the
            // secondary side.
            if (step > 2 && random.nextInt(4) == 0) {
                placed |= this.placeGlowstoneTwig(level, mutablePos, random, px, py, pz, secondary, blockState);
            }
        }
        return placed;
    }

    /**
     * Extends 2 to 5 blocks along the given direction from the branch cell. Each block is
     * independently jittered by -1, 0 or +1 in Y, so twigs can have gaps and kinks. It overwrites
     * the shared mutable position, which the caller does not read again before resetting it.
     */
    private boolean placeGlowstoneTwig(WorldGenLevel level, BlockPos.MutableBlockPos mutablePos, RandomSource random,
                                       int x, int y, int z, Direction direction, BlockState blockState) {
        boolean placed = false;
        int length = 2 + random.nextInt(4);
        for (int step = 1; step <= length; ++step) {
            BlockPos pos = mutablePos.set(
                    x + direction.getStepX() * step,
                    y + random.nextInt(3) - 1,
                    z + direction.getStepZ() * step
            );
            if (!this.canReplace(level.getBlockState(pos))) {
                continue;
            }
            level.setBlock(pos, blockState, 2);
            placed = true;
        }
        return placed;
    }

    /**
     * Grows a glowstone stalagmite from the floor and, on a coin flip, a stalactite from the
     * ceiling. It needs a floor and ceiling at least 5 apart.
     */
    private boolean placeGlowstoneColumn(WorldGenLevel level, RandomSource random, BlockPos origin) {
        BlockState blockState = resolveBlock("minecraft:glowstone");
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int floorY = this.findNearestSolid(level, origin, Direction.DOWN, 36);
        int ceilingY = this.findNearestSolid(level, origin, Direction.UP, 36);
        if (floorY == Integer.MIN_VALUE || ceilingY == Integer.MIN_VALUE || ceilingY - floorY < 5) {
            return false;
        }

        int caveHeight = ceilingY - floorY;
        // For a gap of 18, the radius is 18 / 6 = 3 plus 0 to 2, so 3 to 5. It is capped at 6 and
        // at least 1.
        int radius = Math.max(1, Math.min(6, caveHeight / 6 + random.nextInt(3)));
        // The heights are truncated fractions of the gap: 35% to 70% for the floor half and 20% to
        // 45% for the ceiling half, each at least 2. Unlike placeStoneColumn, their sum can exceed
        // the gap. Cells already turned to glowstone are then skipped, because glowstone is
        // neither air nor terrain.
        int lowerHeight = Math.max(2, (int) (caveHeight * (0.35D + random.nextDouble() * 0.35D)));
        int upperHeight = Math.max(2, (int) (caveHeight * (0.20D + random.nextDouble() * 0.25D)));

        boolean placed = false;
        placed |= this.placeTaperedColumn(level, mutablePos, origin.getX(), floorY + 1, origin.getZ(), radius, lowerHeight, 1, blockState);
        if (random.nextBoolean()) {
            placed |= this.placeTaperedColumn(level, mutablePos, origin.getX(), ceilingY - 1, origin.getZ(), Math.max(1, radius - 1), upperHeight, -1, blockState);
        }
        return placed;
    }

    /**
     * Stacks discs from startY in the given direction, shrinking the radius linearly toward zero.
     */
    private boolean placeTaperedColumn(WorldGenLevel level, BlockPos.MutableBlockPos mutablePos, int centerX, int startY,
                                       int centerZ, int radius, int height, int direction, BlockState blockState) {
        boolean placed = false;
        for (int step = 0; step < height; ++step) {
            // For radius 6 and height 4, taper goes 1, 0.75, 0.5, 0.25. Rounded, this gives disc
            // radii 6, 5, 3 and 2.
            double taper = 1D - (double) step / Math.max(1, height);
            int currentRadius = Math.max(0, (int) Math.round(radius * taper));
            int y = startY + direction * step;
            for (int x = centerX - currentRadius; x <= centerX + currentRadius; ++x) {
                for (int z = centerZ - currentRadius; z <= centerZ + currentRadius; ++z) {
                    int dx = x - centerX;
                    int dz = z - centerZ;
                    // The +1 slack fattens small discs: radius 1 admits the corners at dx=dz=1 (2
                    // is not greater than 2), giving a full 3x3 square. Radius 0 is a single
                    // block.
                    if (dx * dx + dz * dz > currentRadius * currentRadius + 1) {
                        continue;
                    }
                    BlockPos pos = mutablePos.set(x, y, z);
                    if (!this.canReplace(level.getBlockState(pos))) {
                        continue;
                    }
                    level.setBlock(pos, blockState, 2);
                    placed = true;
                }
            }
        }
        return placed;
    }

    /**
     * Walks up to maxSteps + 1 cells, counting the origin as step 0, and returns the Y of the
     * first terrain block. It returns Integer.MIN_VALUE as the not-found sentinel, which callers
     * must test before doing arithmetic with the result.
     */
    private int findNearestSolid(WorldGenLevel level, BlockPos origin, Direction direction, int maxSteps) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        for (int step = 0; step <= maxSteps; ++step) {
            mutablePos.set(
                    origin.getX() + direction.getStepX() * step,
                    origin.getY() + direction.getStepY() * step,
                    origin.getZ() + direction.getStepZ() * step
            );
            if (this.isTerrainBlock(level.getBlockState(mutablePos))) {
                return mutablePos.getY();
            }
        }
        return Integer.MIN_VALUE;
    }

    private boolean placeBlob(WorldGenLevel level, BlockPos.MutableBlockPos mutablePos, int centerX, int centerY,
                              int centerZ, BlockState blockState, int radius) {
        boolean placed = false;
        int radiusSquared = radius * radius;
        for (int x = centerX - radius; x <= centerX + radius; ++x) {
            for (int y = centerY - radius; y <= centerY + radius; ++y) {
                for (int z = centerZ - radius; z <= centerZ + radius; ++z) {
                    int dx = x - centerX;
                    int dy = y - centerY;
                    int dz = z - centerZ;
                    if (dx * dx + dy * dy + dz * dz > radiusSquared) {
                        continue;
                    }
                    BlockPos pos = mutablePos.set(x, y, z);
                    if (!this.canReplace(level.getBlockState(pos))) {
                        continue;
                    }
                    level.setBlock(pos, blockState, 2);
                    placed = true;
                }
            }
        }
        return placed;
    }

    private int findPlacementY(WorldGenLevel level, int x, int z, RandomSource random, boolean exposed) {
        int surfaceY = this.findSurface(level, x, z);
        if (surfaceY == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        if (!exposed) {
            return Math.max(level.getMinBuildHeight() + 8, surfaceY - 8 - random.nextInt(40));
        }

        int bottom = Math.max(level.getMinBuildHeight() + 8, surfaceY - 60);
        int top = Math.max(bottom + 1, surfaceY - 6);
        return bottom + random.nextInt(top - bottom);
    }

    private int findCeilingY(WorldGenLevel level, int x, int z, RandomSource random) {
        int surfaceY = this.findSurface(level, x, z);
        if (surfaceY == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        int bottom = Math.max(level.getMinBuildHeight() + 12, surfaceY - 72);
        int top = Math.max(bottom + 1, surfaceY - 8);
        return bottom + random.nextInt(top - bottom);
    }

    private int findSurface(WorldGenLevel level, int x, int z) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); --y) {
            if (this.isTerrainBlock(level.getBlockState(mutablePos.set(x, y, z)))) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Only air and recognized rock may be overwritten, so decorations never replace fluids, each
     * other's blocks or any unlisted block.
     */
    private boolean canReplace(BlockState state) {
        return state.isAir() || this.isTerrainBlock(state);
    }

    /**
     * Rejects air and any state carrying fluid, including waterlogged blocks, before looking at
     * the block's registry id.
     */
    private boolean isTerrainBlock(BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();
        // For that namespace, rock is recognized by substrings of the path alone, so any of its
        // block ids containing one of these words counts, whatever the block is.
        if (namespace.equals("northstar")) {
            return path.contains("moon")
                    || path.contains("lunar")
                    || path.contains("regolith")
                    || path.contains("basalt")
                    || path.contains("rock");
        }

        // In every other namespace, only these six blocks count as terrain.
        return state.is(Blocks.STONE)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.BEDROCK)
                || state.is(Blocks.TUFF)
                || state.is(Blocks.BASALT)
                || state.is(Blocks.BLACKSTONE);
    }

    /**
     * The id must be a valid resource location, or parse throws. An unregistered id falls back to
     * the registry default, which placeIcicleCluster detects as air.
     */
    private static BlockState resolveBlock(String blockId) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId)).defaultBlockState();
    }

    /**
     * Chooses the thickness value by position. Height 1 gives tip; height 2 gives base, tip;
     * height 3 gives base, frustum, tip; height 4 gives base, frustum, middle, tip.
     */
    private static BlockState createIcicleState(BlockState baseState, boolean hanging, int step, int height) {
        String thickness;
        if (height <= 1) {
            thickness = "tip";
        } else if (step == 0) {
            thickness = "base";
        } else if (step == height - 1) {
            thickness = "tip";
        } else if (step == 1) {
            thickness = "frustum";
        } else {
            thickness = "middle";
        }

        // Properties are set by name and value string, so a state lacking them, such as the
        // packed-ice fallback, passes through unchanged.
        BlockState state = setPropertyByName(baseState, "vertical_direction", hanging ? "down" : "up");
        state = setPropertyByName(state, "thickness", thickness);
        state = setPropertyByName(state, "waterlogged", "false");
        return state;
    }

    /**
     * Applies the value to the first property with a matching name. It returns the state unchanged
     * when no property matches or the value string does not parse.
     */
    private static BlockState setPropertyByName(BlockState state, String propertyName, String valueName) {
        for (Property<?> property : state.getProperties()) {
            if (!property.getName().equals(propertyName)) {
                continue;
            }
            return setPropertyValue(state, property, valueName);
        }
        return state;
    }

    /**
     * The type parameter binds the wildcard property's value type so that setValue type-checks. A
     * value string the property rejects yields the original state.
     */
    private static <T extends Comparable<T>> BlockState setPropertyValue(BlockState state, Property<T> property, String valueName) {
        return property.getValue(valueName).map(value -> state.setValue(property, value)).orElse(state);
    }

    /**
     * Both bounds are inclusive: 2 and 8 give 2 + nextInt(7), so 2 to 8. When max is below min,
     * the Math.max guard makes nextInt(1), which returns min.
     */
    private static int randomBetween(RandomSource random, int minInclusive, int maxInclusive) {
        return minInclusive + random.nextInt(Math.max(1, maxInclusive - minInclusive + 1));
    }

    /**
     * Selects the decoration; each constant maps to one routine and argument set in place.
     */
    public enum Kind {
        ICE_CLUSTER,
        BLUE_ICE_CLUSTER,
        ICE_COLUMN,
        ICICLES,
        MOON_ICE_BLOB,
        MOON_BLUE_ICE_BLOB,
        MOON_OBSIDIAN_BLOB,
        OBSIDIAN_CLUSTER,
        GLOWSTONE_BRANCH,
        GLOWSTONE_UPSIDE_DOWN_BRANCH,
        GLOWSTONE_COLUMN,
        MOON_ASURINE_BLOB,
        MOON_ASURINE_BLOB_LARGE,
        ASURINE_CLUSTER,
        ASURINE_COLUMN
    }
}
