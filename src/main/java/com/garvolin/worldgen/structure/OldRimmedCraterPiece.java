/*
 * Carves one bowl-shaped crater with a raised ring of rim blocks into existing terrain during
 * structure post-processing. Each postProcess call scans the clip box column by column and
 * measures each column's horizontal distance from the stored center. Columns inside the radius go
 * to carveDish and columns in the outer band go to buildRim; both then fill air gaps below down to
 * the first solid block. The crater parameters are written to and read back from the NBT tag, so a
 * reloaded piece carves the same shape. When flattenFloor is set, heights come from centerY
 * instead of each column's surface, and a domain-warped hash noise seeded by the crater center
 * roughens the floor and rim.
 */
package com.garvolin.worldgen.structure;

import com.garvolin.worldgen.ProtectedCraterAreas;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class OldRimmedCraterPiece extends StructurePiece {
    private final int centerX;
    private final int centerY;
    private final int centerZ;
    /**
     * Dish radius; the rim band extends rimWidth beyond it, so the crater reaches radius +
     * rimWidth from the center.
     */
    private final int radius;
    private final double depthScale;
    private final int rimWidth;
    private final int rimHeight;
    /**
     * Registry ids in namespace:path form, resolved to block states on every postProcess call.
     */
    private final String floorBlockId;
    private final String rimBlockId;
    private final boolean flattenFloor;

    public OldRimmedCraterPiece(
            int centerX,
            int centerY,
            int centerZ,
            int radius,
            double depthScale,
            int rimWidth,
            int rimHeight,
            String floorBlockId,
            String rimBlockId
    ) {
        // Sizes the bounding box to the crater's whole outer square and leaves flattenFloor off.
        this(centerX, centerY, centerZ, radius, depthScale, rimWidth, rimHeight, floorBlockId, rimBlockId, false, makeBoundingBox(centerX, centerZ, radius, rimWidth));
    }

    /**
     * Unlike the public constructor, this clips the piece to a single chunk column and lets the
     * caller choose flattenFloor.
     */
    public static OldRimmedCraterPiece forChunk(
            ChunkPos chunkPos,
            int centerX,
            int centerY,
            int centerZ,
            int radius,
            double depthScale,
            int rimWidth,
            int rimHeight,
            String floorBlockId,
            String rimBlockId,
            boolean flattenFloor
    ) {
        return new OldRimmedCraterPiece(
                centerX,
                centerY,
                centerZ,
                radius,
                depthScale,
                rimWidth,
                rimHeight,
                floorBlockId,
                rimBlockId,
                flattenFloor,
                makeChunkBoundingBox(chunkPos)
        );
    }

    private OldRimmedCraterPiece(
            int centerX,
            int centerY,
            int centerZ,
            int radius,
            double depthScale,
            int rimWidth,
            int rimHeight,
            String floorBlockId,
            String rimBlockId,
            boolean flattenFloor,
            BoundingBox boundingBox
    ) {
        super(ModStructurePieceTypes.OLD_RIMMED_CRATER.get(), 0, boundingBox);
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
        this.depthScale = depthScale;
        this.rimWidth = rimWidth;
        this.rimHeight = rimHeight;
        this.floorBlockId = floorBlockId;
        this.rimBlockId = rimBlockId;
        this.flattenFloor = flattenFloor;
    }

    public OldRimmedCraterPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructurePieceTypes.OLD_RIMMED_CRATER.get(), tag);
        this.centerX = tag.getInt("centerX");
        this.centerY = tag.getInt("centerY");
        this.centerZ = tag.getInt("centerZ");
        this.radius = tag.getInt("radius");
        this.depthScale = tag.getDouble("depthScale");
        this.rimWidth = tag.getInt("rimWidth");
        this.rimHeight = tag.getInt("rimHeight");
        this.floorBlockId = tag.getString("floorBlockId");
        this.rimBlockId = tag.getString("rimBlockId");
        // A tag without a flattenFloor key reads as false, matching the public constructor's
        // default.
        this.flattenFloor = tag.contains("flattenFloor") && tag.getBoolean("flattenFloor");
    }

    /**
     * These keys must match the reads in the tag constructor, which rebuilds the piece from this
     * data.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("centerX", this.centerX);
        tag.putInt("centerY", this.centerY);
        tag.putInt("centerZ", this.centerZ);
        tag.putInt("radius", this.radius);
        tag.putDouble("depthScale", this.depthScale);
        tag.putInt("rimWidth", this.rimWidth);
        tag.putInt("rimHeight", this.rimHeight);
        tag.putString("floorBlockId", this.floorBlockId);
        tag.putString("rimBlockId", this.rimBlockId);
        tag.putBoolean("flattenFloor", this.flattenFloor);
    }

    @Override
    public void postProcess(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator chunkGenerator,
            RandomSource random,
            BoundingBox box,
            ChunkPos chunkPos,
            BlockPos pos
    ) {
        // Squared radii let the loop classify columns without a square root; radius 45 and
        // rimWidth 7 give 2704 for the outer limit and 2025 for the dish.
        int maxRadius = this.radius + this.rimWidth;
        int maxRadiusSquared = maxRadius * maxRadius;
        int radiusSquared = this.radius * this.radius;
        BlockState floor = resolveBlock(this.floorBlockId);
        BlockState rim = resolveBlock(this.rimBlockId);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // Runs once per call before any block changes, using the outer radius so the rim band is
        // included.
        ProtectedCraterAreas.replaceParticleBiomesAroundCrater(level, chunkPos, this.centerX, this.centerZ, maxRadius);

        for (int worldX = box.minX(); worldX <= box.maxX(); worldX++) {
            for (int worldZ = box.minZ(); worldZ <= box.maxZ(); worldZ++) {
                int dx = worldX - this.centerX;
                int dz = worldZ - this.centerZ;
                int distanceSquared = dx * dx + dz * dz;
                // Skipping corners beyond the rim band turns the square bounding box into a
                // circular crater.
                if (distanceSquared > maxRadiusSquared) {
                    continue;
                }

                int surfaceY = findSurface(level, mutablePos, worldX, worldZ);
                // An all-air column has no surface to measure from, so it is left as is.
                if (surfaceY == Integer.MIN_VALUE) {
                    continue;
                }

                // A column exactly at the radius counts as dish; buildRim gets the plain distance
                // because its cosine profile needs linear progress.
                if (distanceSquared <= radiusSquared) {
                    carveDish(level, mutablePos, box, worldX, worldZ, surfaceY, distanceSquared, floor);
                } else {
                    buildRim(level, mutablePos, box, worldX, worldZ, surfaceY, Math.sqrt(distanceSquared), rim);
                }
            }
        }
    }

    private void carveDish(
            WorldGenLevel level,
            BlockPos.MutableBlockPos mutablePos,
            BoundingBox box,
            int worldX,
            int worldZ,
            int surfaceY,
            int distanceSquared,
            BlockState floor
    ) {
        // normalized runs from 0 at the center to 1 at the radius, giving a parabolic curve. With
        // radius 45 and depthScale 0.18 the center depth is (int)(45 × 0.18) = 8. At 30 blocks
        // out, curve ≈ 0.556 gives 4, and the edge is held at the minimum of 2.
        double normalized = Math.sqrt(distanceSquared / (double) (this.radius * this.radius));
        double curve = 1.0D - normalized * normalized;
        int depth = Math.max(2, (int) (curve * this.radius * this.depthScale));
        // terrainNoise stays within about ±1.9, so this rounds to an offset of -2..2 blocks.
        int floorNoise = this.flattenFloor ? (int) Math.round(warpedNoise(worldX, worldZ) * 1.0D) : 0;
        // With flattenFloor, every column is measured from centerY, so the floor is level whatever
        // the local terrain; otherwise depth is taken from each column's own surface and the bowl
        // follows slopes.
        int floorY = (this.flattenFloor ? this.centerY - depth : surfaceY - depth) + floorNoise;

        // Clearing up to the build limit removes overhangs as well as ground above the floor. Only
        // non-empty blocks inside the clip box are written; flag 2 updates clients without
        // neighbour updates.
        for (int y = floorY + 1; y < level.getMaxBuildHeight(); y++) {
            BlockPos target = mutablePos.set(worldX, y, worldZ);
            if (box.isInside(target) && !level.isEmptyBlock(target)) {
                level.setBlock(target, Blocks.AIR.defaultBlockState(), 2);
            }
        }

        // The floor and the fill below it are placed only when floorY lies in the clip box;
        // fillDownToSolid then plugs any air directly under the floor.
        BlockPos floorPos = mutablePos.set(worldX, floorY, worldZ);
        if (box.isInside(floorPos)) {
            level.setBlock(floorPos, floor, 2);
            fillDownToSolid(level, mutablePos, box, worldX, worldZ, floorY - 1, floor);
        }
    }

    private void buildRim(
            WorldGenLevel level,
            BlockPos.MutableBlockPos mutablePos,
            BoundingBox box,
            int worldX,
            int worldZ,
            int surfaceY,
            double distance,
            BlockState rim
    ) {
        // rimProgress runs from just above 0 at the dish edge to 1 at the outer edge; the max
        // guard avoids division by zero when rimWidth is 0.
        double rimProgress = (distance - this.radius) / Math.max(1.0D, this.rimWidth);
        // This raised-cosine mound is 0 at both edges and 1 halfway across, so rimHeight 5 peaks
        // at 5 blocks at rimProgress 0.5.
        double mound = 0.5D - 0.5D * Math.cos(Math.PI * 2.0D * rimProgress);
        int rimNoise = this.flattenFloor ? (int) Math.round(warpedNoise(worldX, worldZ) * 2.0D) : 0;
        // Rim noise is doubled compared with floor noise, reaching about ±4 blocks, and negative
        // totals clamp to 0.
        int rimHeight = Math.max(0, (int) Math.round(mound * this.rimHeight) + rimNoise);
        int baseY = this.flattenFloor ? this.centerY : surfaceY;
        int topY = baseY + rimHeight;

        // Blend is 0 up to rimProgress 0.62 and reaches 1 at the outer edge, so the last 38% of
        // the band slides from the computed top toward the column's own surface.
        if (this.flattenFloor) {
            // Ease the outer part of the rim back down to the surrounding terrain
            double blend = smoothStep((rimProgress - 0.62D) / 0.38D);
            topY = lerp(topY, surfaceY, blend);
        }

        // Everything above the rim top is cleared, so the rim profile replaces any higher terrain.
        for (int y = topY + 1; y < level.getMaxBuildHeight(); y++) {
            BlockPos target = mutablePos.set(worldX, y, worldZ);
            if (box.isInside(target) && !level.isEmptyBlock(target)) {
                level.setBlock(target, Blocks.AIR.defaultBlockState(), 2);
            }
        }

        // Filling starts one above the lower of surface and baseY so the rim builds up from the
        // ground; when topY is below both, only the block at topY is set.
        int minFillY = Math.min(Math.min(surfaceY + 1, baseY + 1), topY);
        // Unlike the air-only clearing above, this overwrites whatever occupies the span.
        for (int y = minFillY; y <= topY; y++) {
            BlockPos target = mutablePos.set(worldX, y, worldZ);
            if (box.isInside(target)) {
                level.setBlock(target, rim, 2);
            }
        }

        // Closes any air gap under the rim top, for example where baseY sits above a dip in the
        // surface.
        fillDownToSolid(level, mutablePos, box, worldX, worldZ, topY - 1, rim);
    }

    private void fillDownToSolid(
            WorldGenLevel level,
            BlockPos.MutableBlockPos mutablePos,
            BoundingBox box,
            int worldX,
            int worldZ,
            int startY,
            BlockState fill
    ) {
        // Walks down from startY filling only air, and the first non-empty block inside the box
        // ends the fill. Positions outside the box are skipped without stopping; with nothing
        // solid below, the column fills to the minimum build height.
        for (int y = startY; y >= level.getMinBuildHeight(); y--) {
            BlockPos target = mutablePos.set(worldX, y, worldZ);
            if (!box.isInside(target)) {
                continue;
            }
            if (!level.isEmptyBlock(target)) {
                return;
            }
            level.setBlock(target, fill, 2);
        }
    }

    /**
     * Scans from the world top down and returns the first non-air block, so water or leaves also
     * count as surface; Integer.MIN_VALUE marks an all-air column.
     */
    private int findSurface(WorldGenLevel level, BlockPos.MutableBlockPos mutablePos, int worldX, int worldZ) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            BlockState state = level.getBlockState(mutablePos.set(worldX, y, worldZ));
            if (!state.isAir()) {
                return y;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Two offset samples shift the final lookup by up to about 14 × 1.9 ≈ 27 blocks, bending the
     * pattern so its contours do not follow the grid.
     */
    private double warpedNoise(int worldX, int worldZ) {
        double warpX = terrainNoise(worldX + 17, worldZ + 53);
        double warpZ = terrainNoise(worldX + 89, worldZ + 144);
        return terrainNoise(worldX + warpX * 14.0D, worldZ + warpZ * 14.0D);
    }

    /**
     * Each of the six octaves multiplies frequency by 2.1 and amplitude by 0.48, starting from
     * 0.03 and 1, so the amplitudes sum to about 1.9. The per-octave offsets keep octaves from
     * sharing lattice points.
     */
    private double terrainNoise(double x, double z) {
        double total = 0.0D;
        double amplitude = 1.0D;
        double frequency = 0.03D;
        for (int octave = 0; octave < 6; octave++) {
            double offset = switch (octave) {
                case 0 -> 0.0D;
                case 1 -> 31.7D;
                case 2 -> 78.3D;
                case 3 -> 143.9D;
                case 4 -> 211.5D;
                default -> 307.1D;
            };
            total += amplitude * smoothHashNoise((x + offset) * frequency, (z + offset) * frequency);
            frequency *= 2.1D;
            amplitude *= 0.48D;
        }
        return total;
    }

    /**
     * Corner hashes in -2..2 are halved to -1..1 and blended bilinearly with smoothstep weights,
     * so the result stays within -1..1 and is continuous across cells.
     */
    private double smoothHashNoise(double x, double z) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        double ux = smoothStep(fx);
        double uz = smoothStep(fz);

        double n00 = hashNoise(x0, z0) / 2.0D;
        double n10 = hashNoise(x0 + 1, z0) / 2.0D;
        double n01 = hashNoise(x0, z0 + 1) / 2.0D;
        double n11 = hashNoise(x0 + 1, z0 + 1) / 2.0D;

        double nx0 = lerp(n00, n10, ux);
        double nx1 = lerp(n01, n11, ux);
        return lerp(nx0, nx1, uz);
    }

    // Deterministic per-crater hash in the range -2..2
    private int hashNoise(int x, int z) {
        // Mixing in centerX and centerZ gives each crater its own pattern, and the same inputs
        // always give the same value; long multiplication wraps on overflow as part of the mixing.
        long value = x * 341873128712L ^ z * 132897987541L ^ this.centerX * 42317861L ^ this.centerZ * 374761393L;
        value ^= value >>> 13;
        value *= 1274126177L;
        value ^= value >>> 16;
        // floorMod keeps the bucket non-negative for negative values, so exactly five outcomes are
        // possible.
        return Math.floorMod(value, 5) - 2;
    }

    /**
     * Clamps to 0..1, then applies 3t² − 2t³; for example 0.25 gives 0.15625 and 0.5 stays 0.5.
     */
    private double smoothStep(double value) {
        double clamped = Math.max(0.0D, Math.min(1.0D, value));
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    /**
     * Rounds to the nearest whole block height.
     */
    private int lerp(int a, int b, double t) {
        return (int) Math.round(a + (b - a) * t);
    }

    private double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * ResourceLocation.parse throws on a malformed id, which would abort this piece's
     * post-processing.
     */
    private static BlockState resolveBlock(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        return block.defaultBlockState();
    }

    /**
     * The vertical span of -2048..2048 covers any build height, so only the horizontal extent
     * limits which columns are worked.
     */
    private static BoundingBox makeBoundingBox(int centerX, int centerZ, int radius, int rimWidth) {
        int maxRadius = radius + rimWidth;
        return new BoundingBox(centerX - maxRadius, -2048, centerZ - maxRadius, centerX + maxRadius, 2048, centerZ + maxRadius);
    }

    /**
     * Uses the same vertical span as makeBoundingBox, but only over one chunk's 16×16 columns.
     */
    private static BoundingBox makeChunkBoundingBox(ChunkPos chunkPos) {
        return new BoundingBox(chunkPos.getMinBlockX(), -2048, chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), 2048, chunkPos.getMaxBlockZ());
    }
}
