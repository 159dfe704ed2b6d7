/*
 * Carves a roughly spherical sapphire geode around the feature origin during world generation,
 * unless any nearby chunk lies in a protected crater. After the crater and origin checks, the
 * sphere is filled in layers from the outside in: basalt, calcite, sapphire with occasional
 * budding blocks, then a hollow air core. A fixed coordinate hash roughens the sphere's edge. Buds
 * are then scattered onto sapphire faces that border air. Only air and blocks classed as terrain
 * are overwritten, so fluids and other blocks survive.
 */
package com.garvolin.worldgen.feature;

import com.mojang.serialization.Codec;
import com.garvolin.worldgen.ProtectedCraterAreas;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class LunarSapphireGeodeFeature extends Feature<NoneFeatureConfiguration> {
    public LunarSapphireGeodeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Geodes are never placed in a chunk that any protected crater reaches, and a geode
        // reaches up to 12 blocks, its largest radius, so every chunk within 12 blocks of the
        // origin is checked.
        for (int chunkX = SectionPos.blockToSectionCoord(origin.getX() - 12); chunkX <= SectionPos.blockToSectionCoord(origin.getX() + 12); chunkX++) {
            // blockToSectionCoord floors by 16, so origin x 20 covers blocks 8 to 32, which are
            // chunks 0 to 2; up to nine chunks are tested.
            for (int chunkZ = SectionPos.blockToSectionCoord(origin.getZ() - 12); chunkZ <= SectionPos.blockToSectionCoord(origin.getZ() + 12); chunkZ++) {
                if (ProtectedCraterAreas.isInsideProtectedCrater(level.getSeed(), new ChunkPos(chunkX, chunkZ))) {
                    return false;
                }
            }
        }
        int x = origin.getX();
        int z = origin.getZ();

        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int y = origin.getY();
        // The origin must sit more than 8 blocks above the world floor and must itself be a
        // terrain block.
        if (y <= level.getMinBuildHeight() + 8) {
            return false;
        }
        mutablePos.set(x, y, z);
        if (!isTerrainBlock(level.getBlockState(mutablePos))) {
            return false;
        }

        // Radius 8 to 12 blocks, from one draw.
        int radius = 8 + random.nextInt(5);
        return buildGeode(level, mutablePos, x, y, z, radius, random);
    }

    private boolean buildGeode(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, int radius, RandomSource random) {
        BlockState basalt = resolveBlock("minecraft:smooth_basalt");
        BlockState calcite = resolveBlock("minecraft:calcite");
        BlockState sapphireBlock = resolveBlock("northstar:lunar_sapphire_block");
        BlockState buddingSapphire = resolveBlock("northstar:budding_lunar_sapphire_block");
        boolean placed = false;

        // Scans the bounding cube, (2r+1)^3 positions, e.g. 25^3 = 15625 for radius 12; pos is the
        // caller's mutable position and is overwritten throughout.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int y = centerY - radius; y <= centerY + radius; y++) {
                for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                    double dx = x - centerX;
                    double dy = y - centerY;
                    double dz = z - centerZ;
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Noise lies in -1.0 to 0.998, so this shifts the distance by at most 0.55
                    // either way and makes the boundary uneven.
                    double noise = geodeNoise(x, y, z) * 0.55D;
                    double shapedDistance = distance + noise;
                    if (shapedDistance > radius) {
                        continue;
                    }

                    pos.set(x, y, z);
                    BlockState existing = level.getBlockState(pos);
                    // Fluids and other non-terrain blocks stay, leaving gaps in the layers.
                    if (!isReplaceable(existing)) {
                        continue;
                    }

                    // Layer bands for radius 10: shaped distance 8.7 to 10 is basalt, 7.2 to 8.7
                    // calcite, 5.7 to 7.2 sapphire with a 1 in 12 chance of budding, and below 5.7
                    // air.
                    if (shapedDistance > radius - 1.3D) {
                        // Flag 2 sends the change to clients without neighbour updates.
                        level.setBlock(pos, basalt, 2);
                    } else if (shapedDistance > radius - 2.8D) {
                        level.setBlock(pos, calcite, 2);
                    } else if (shapedDistance > radius - 4.3D) {
                        level.setBlock(pos, random.nextInt(12) == 0 ? buddingSapphire : sapphireBlock, 2);
                    } else {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    }
                    // Set once any position was written, including air.
                    placed = true;
                }
            }
        }

        // Buds are tried whether or not anything was placed.
        addSapphireBuds(level, pos, centerX, centerY, centerZ, radius, random);
        return placed;
    }

    private void addSapphireBuds(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, int radius, RandomSource random) {
        BlockState small = resolveBlock("northstar:small_lunar_sapphire_bud");
        BlockState medium = resolveBlock("northstar:medium_lunar_sapphire_bud");
        BlockState large = resolveBlock("northstar:large_lunar_sapphire_bud");

        // 12 to 21 attempts, each at a random point in the same cube.
        int attempts = 12 + random.nextInt(10);
        for (int i = 0; i < attempts; i++) {
            Direction direction = Direction.getRandom(random);
            int x = centerX + random.nextInt(radius * 2 + 1) - radius;
            int y = centerY + random.nextInt(radius * 2 + 1) - radius;
            int z = centerZ + random.nextInt(radius * 2 + 1) - radius;
            pos.set(x, y, z);
            // The point must be air, and the block behind it, opposite the drawn direction, must
            // be sapphire, so buds only land on sapphire next to air.
            if (!level.getBlockState(pos).isAir()) {
                continue;
            }

            BlockPos attachPos = pos.relative(direction.getOpposite());
            if (!isSapphireBlock(level.getBlockState(attachPos))) {
                continue;
            }

            // Large has a 1 in 6 chance; otherwise medium has 1 in 3, or 5/18 overall; otherwise
            // small, 5/9. The second draw happens only when the first misses.
            BlockState budState = random.nextInt(6) == 0 ? large : random.nextInt(3) == 0 ? medium : small;
            level.setBlock(pos, budState, 2);
        }
    }

    private double geodeNoise(int x, int y, int z) {
        // Hashes the block coordinates alone, not the world seed, so a given block gets the same
        // noise in every world; the int coordinates are widened to long before multiplying.
        long value = x * 341873128712L ^ y * 42317861L ^ z * 132897987541L;
        value ^= value >>> 13;
        value *= 1274126177L;
        value ^= value >>> 16;
        // floorMod keeps the remainder in 0 to 999 even for negative hashes, and /500 - 1 maps it
        // to -1.0 up to 0.998.
        return Math.floorMod(value, 1000) / 500.0D - 1.0D;
    }

    private int findSurface(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z) {
        // Scans the column from the top down and returns the first terrain block's y, or
        // Integer.MIN_VALUE if the column has none.
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            BlockState state = level.getBlockState(pos.set(x, y, z));
            if (isTerrainBlock(state)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private boolean isTerrainBlock(BlockState state) {
        // Any fluid, including a waterlogged block, disqualifies the state.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();
        // Northstar blocks count by path substring. lunar_sapphire_block contains "lunar", so
        // sapphire from an earlier geode counts as terrain and can be overwritten, while vanilla
        // smooth basalt and calcite are not terrain and stay.
        if (namespace.equals("northstar")) {
            return path.contains("moon")
                    || path.contains("lunar")
                    || path.contains("regolith")
                    || path.contains("basalt")
                    || path.contains("rock");
        }

        // Outside northstar, only stone, deepslate and bedrock qualify.
        return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.BEDROCK);
    }

    private boolean isReplaceable(BlockState state) {
        return state.isAir() || isTerrainBlock(state);
    }

    private boolean isSapphireBlock(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = id.getPath();
        // Matches both lunar_sapphire_block and budding_lunar_sapphire_block.
        return id.getNamespace().equals("northstar")
                && path.contains("sapphire_block");
    }

    private static BlockState resolveBlock(String blockId) {
        // The block is resolved by id on each call, and its default state is used.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId)).defaultBlockState();
    }
}
