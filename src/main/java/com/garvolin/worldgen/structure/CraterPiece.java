/*
 * Carves one bowl-shaped crater into the world during structure post-processing, and saves its
 * parameters so that a reloaded piece carves the same shape. For each column inside the circle,
 * findSurface finds the top block. The depth then shrinks from the center out to the rim, and
 * getFloorY places the floor relative to either that surface or the crater's center height.
 * Everything above the fill top becomes air before the optional floor block is laid. Every write
 * is limited to the box passed to postProcess, so each call carves only that part of the crater.
 */
package com.garvolin.worldgen.structure;

import com.garvolin.worldgen.ProtectedCraterAreas;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Defaults for omitted options are depth scale 0.45, fill depth 0, floor minecraft:air and mode
 * surface, both in the shorter constructors and when reading a tag.
 */
public class CraterPiece extends StructurePiece {
    public static final int CLEAR_HEIGHT = 24;

    /**
     * Blocks are matched on their full registry id, such as minecraft:calcite; a column whose only
     * non-air blocks are in this set still gets a surface at the highest of them.
     */
    private static final Set<String> IGNORED_SURFACE_BLOCKS = Set.of(
        "northstar:frost",
        "northstar:budding_lunar_sapphire_block",
        "northstar:lunar_sapphire_block",
        "northstar:lunar_sapphire_cluster",
        "northstar:lunar_sapphire_crystal",
        "northstar:large_lunar_sapphire_bud",
        "northstar:medium_lunar_sapphire_bud",
        "northstar:small_lunar_sapphire_bud",
        "minecraft:calcite",
        "minecraft:smooth_basalt"
    );

    private final int centerX;
    private final int centerY;
    private final int centerZ;
    private final int radius;
    /**
     * Scales the radius into the center depth: radius 10 with 0.45 carves the middle (int) 4.5 = 4
     * blocks deep.
     */
    private final double depthScale;
    /**
     * With a floor block set, 0 and 1 both lay a single layer, because fillTopY adds max(0,
     * fillDepth - 1).
     */
    private final int fillDepth;
    private final String floorBlockId;
    /**
     * Only fixed_floor changes behavior; any other value measures depth from the local surface.
     */
    private final String carveMode;

    public CraterPiece(int centerX, int centerY, int centerZ, int radius) {
        this(centerX, centerY, centerZ, radius, 0.45, 0, "minecraft:air");
    }

    public CraterPiece(int centerX, int centerY, int centerZ, int radius, double depthScale, int fillDepth, String floorBlockId) {
        this(centerX, centerY, centerZ, radius, depthScale, fillDepth, floorBlockId, "surface");
    }

    public CraterPiece(int centerX, int centerY, int centerZ, int radius, double depthScale, int fillDepth, String floorBlockId, String carveMode) {
        this(ModStructurePieceTypes.CRATER.get(), centerX, centerY, centerZ, radius, depthScale, fillDepth, floorBlockId, carveMode);
    }

    /**
     * Uses the same defaults as the four-argument constructor, but the box covers only this
     * chunk's columns; centerY and radius do not shape it.
     */
    public static CraterPiece forChunk(ChunkPos chunkPos, int centerX, int centerY, int centerZ, int radius) {
        return new CraterPiece(
                ModStructurePieceTypes.CRATER.get(),
                centerX,
                centerY,
                centerZ,
                radius,
                0.45,
                0,
                "minecraft:air",
                "surface",
                makeChunkBoundingBox(chunkPos, centerY, radius)
        );
    }

    public CraterPiece(
        StructurePieceType type,
        int centerX,
        int centerY,
        int centerZ,
        int radius
    ) {
        this(type, centerX, centerY, centerZ, radius, 0.45, 0, "minecraft:air");
    }

    public CraterPiece(
        StructurePieceType type,
        int centerX,
        int centerY,
        int centerZ,
        int radius,
        double depthScale,
        int fillDepth,
        String floorBlockId
    ) {
        this(type, centerX, centerY, centerZ, radius, depthScale, fillDepth, floorBlockId, "surface");
    }

    public CraterPiece(
        StructurePieceType type,
        int centerX,
        int centerY,
        int centerZ,
        int radius,
        double depthScale,
        int fillDepth,
        String floorBlockId,
        String carveMode
    ) {
        this(type, centerX, centerY, centerZ, radius, depthScale, fillDepth, floorBlockId, carveMode, makeBoundingBox(centerX, centerY, centerZ, radius));
    }

    private CraterPiece(
        StructurePieceType type,
        int centerX,
        int centerY,
        int centerZ,
        int radius,
        double depthScale,
        int fillDepth,
        String floorBlockId,
        String carveMode,
        BoundingBox boundingBox
    ) {
        super(type, 0, boundingBox);
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
        this.depthScale = depthScale;
        this.fillDepth = fillDepth;
        this.floorBlockId = floorBlockId;
        this.carveMode = carveMode;
    }

    /**
     * Missing keys fall back to the constructor defaults, so a tag holding only center and radius
     * still loads; the type is CRATER whatever type the piece was built with.
     */
    public CraterPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructurePieceTypes.CRATER.get(), tag);
        this.centerX = tag.getInt("centerX");
        this.centerY = tag.getInt("centerY");
        this.centerZ = tag.getInt("centerZ");
        this.radius = tag.getInt("radius");
        this.depthScale = tag.contains("depthScale") ? tag.getDouble("depthScale") : 0.45;
        this.fillDepth = tag.contains("fillDepth") ? tag.getInt("fillDepth") : 0;
        this.floorBlockId = tag.contains("floorBlockId") ? tag.getString("floorBlockId") : "minecraft:air";
        this.carveMode = tag.contains("carveMode") ? tag.getString("carveMode") : "surface";
    }

    /**
     * The keys must match those the tag constructor reads, or saved pieces lose their values on
     * load.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("centerX", this.centerX);
        tag.putInt("centerY", this.centerY);
        tag.putInt("centerZ", this.centerZ);
        tag.putInt("radius", this.radius);
        tag.putDouble("depthScale", this.depthScale);
        tag.putInt("fillDepth", this.fillDepth);
        tag.putString("floorBlockId", this.floorBlockId);
        tag.putString("carveMode", this.carveMode);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        int radiusSquared = this.radius * this.radius;
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // Runs once per call, before any carving, with the current chunk and the crater's center
        // and radius.
        ProtectedCraterAreas.replaceParticleBiomesAroundCrater(level, chunkPos, this.centerX, this.centerZ, this.radius);

        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int dx = x - this.centerX;
                int dz = z - this.centerZ;
                int distanceSquared = dx * dx + dz * dz;

                if (distanceSquared > radiusSquared) {
                    continue;
                }
                int surfaceY = findSurface(level, mutablePos, x, z);
                if (surfaceY == Integer.MIN_VALUE) {
                    continue;
                }
                // Fade is 1 minus the squared distance ratio; with radius 10 and scale 0.45, the
                // center gives depth 4, distance 6 gives fade 0.64 and (int) 2.88 = 2, and the rim
                // gives fade 0, so the max lifts depth to 1.
                double normalized = Math.sqrt((double) distanceSquared / radiusSquared);
                double fade = 1.0 - normalized * normalized;
                int depth = Math.max(1, (int) (fade * this.radius * this.depthScale));

                int floorY = getFloorY(surfaceY, depth);
                // Capped at the surface: floorY 60, fillDepth 3 and surface 64 give 62; in
                // fixed_floor mode floorY can lie above the surface, and then the fill loop runs
                // zero times.
                int fillTopY = Math.min(surfaceY, floorY + Math.max(0, this.fillDepth - 1));

                // Clears up to the build limit, which also removes ignored blocks sitting above
                // the found surface.
                for (int y = fillTopY + 1; y < level.getMaxBuildHeight(); y++) {
                    setAirIfNeeded(level, mutablePos.set(x, y, z), box);
                }
                // Relies on mutablePos still holding this column's x and z, which findSurface and
                // the clearing loop set.
                fillFloorIfNeeded(level, mutablePos, box, floorY, fillTopY);
            }
        }
    }

    private int getFloorY(int surfaceY, int depth) {
        if (this.carveMode.equals("fixed_floor")) {
            // Depth is measured from the crater center height instead of the local surface.
            return this.centerY - depth;
        }
        return surfaceY - depth;
    }

    /**
     * Scans downward and returns the first block that is neither air nor ignored, remembering the
     * highest ignored one: a sapphire cluster at 70 over stone at 69 gives 69, a column with only
     * the cluster gives 70, and an all-air column gives Integer.MIN_VALUE.
     */
    private int findSurface(WorldGenLevel level, BlockPos.MutableBlockPos mutablePos, int x, int z) {
        int searchTop = level.getMaxBuildHeight() - 1;
        int searchBottom = level.getMinBuildHeight();
        int ignoredSurfaceY = Integer.MIN_VALUE;

        for (int y = searchTop; y >= searchBottom; y--) {
            BlockState state = level.getBlockState(mutablePos.set(x, y, z));
            if (state.isAir()) {
                continue;
            }
            if (!isIgnoredSurfaceBlock(state)) {
                return y;
            }
            if (ignoredSurfaceY == Integer.MIN_VALUE) {
                ignoredSurfaceY = y;
            }
        }

        return ignoredSurfaceY;
    }

    /**
     * Skips positions outside the write box and ones already empty; flag 2 sends the change to
     * clients without notifying neighbors.
     */
    private static void setAirIfNeeded(WorldGenLevel level, BlockPos pos, BoundingBox box) {
        if (!box.isInside(pos) || level.isEmptyBlock(pos)) {
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
    }

    private void fillFloorIfNeeded(
            WorldGenLevel level,
            BlockPos.MutableBlockPos mutablePos,
            BoundingBox box,
            int floorY,
            int fillTopY
    ) {
        // The floor id is parsed and looked up once per column, only when it is not air.
        if (this.floorBlockId.equals("minecraft:air")) {
            return;
        }

        BlockState floorState = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(this.floorBlockId)).defaultBlockState();
        for (int y = floorY; y <= fillTopY; y++) {
            BlockPos fillPos = mutablePos.set(mutablePos.getX(), y, mutablePos.getZ());
            if (box.isInside(fillPos)) {
                level.setBlock(fillPos, floorState, 2);
            }
        }
    }

    private static boolean isIgnoredSurfaceBlock(BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return IGNORED_SURFACE_BLOCKS.contains(blockId.toString());
    }

    /**
     * The square footprint is the center plus or minus the radius; the vertical range -2048 to
     * 2048 is fixed and ignores centerY.
     */
    private static BoundingBox makeBoundingBox(int centerX, int centerY, int centerZ, int radius) {
        return new BoundingBox(
                centerX - radius,
                -2048,
                centerZ - radius,
                centerX + radius,
                2048,
                centerZ + radius
        );
    }

    private static BoundingBox makeChunkBoundingBox(ChunkPos chunkPos, int centerY, int radius) {
        return new BoundingBox(
                chunkPos.getMinBlockX(),
                -2048,
                chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX(),
                2048,
                chunkPos.getMaxBlockZ()
        );
    }
}
