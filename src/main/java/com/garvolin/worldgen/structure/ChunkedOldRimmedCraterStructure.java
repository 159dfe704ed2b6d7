/*
 * Places large rimmed craters on a grid of cells and builds the part of each crater that falls in
 * the chunk being generated. Each cell holds one candidate crater whose center and radius come
 * only from the world seed, the salt and the cell coordinates, so every chunk recomputes the same
 * craters with no shared state. findGenerationPoint gathers candidates from the chunk's cell and
 * its eight neighbours and keeps those whose rim reaches the chunk. It drops candidates near
 * protected structures and, if configured, near fresh large craters, then returns a stub whose
 * builder adds one OldRimmedCraterPiece per remaining candidate.
 */
package com.garvolin.worldgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.garvolin.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class ChunkedOldRimmedCraterStructure extends Structure {
    /**
     * Every field is optional and falls back to its default. The group order must match the
     * constructor's parameter order because apply passes the values positionally. With the
     * defaults the radius is 150 to 250 blocks, since nextInt(101) yields 0 to 100.
     */
    public static final MapCodec<ChunkedOldRimmedCraterStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            Codec.INT.optionalFieldOf("min_radius", 150).forGetter(structure -> structure.minRadius),
            Codec.INT.optionalFieldOf("radius_range", 101).forGetter(structure -> structure.radiusRange),
            Codec.INT.optionalFieldOf("cell_spacing_chunks", 96).forGetter(structure -> structure.cellSpacingChunks),
            Codec.INT.optionalFieldOf("salt", 97351421).forGetter(structure -> structure.salt),
            Codec.DOUBLE.optionalFieldOf("depth_scale", 0.09D).forGetter(structure -> structure.depthScale),
            Codec.INT.optionalFieldOf("rim_width", 32).forGetter(structure -> structure.rimWidth),
            Codec.INT.optionalFieldOf("rim_height", 9).forGetter(structure -> structure.rimHeight),
            Codec.STRING.optionalFieldOf("floor_block", "northstar:moon_sand").forGetter(structure -> structure.floorBlockId),
            Codec.STRING.optionalFieldOf("rim_block", "northstar:moon_sand").forGetter(structure -> structure.rimBlockId),
            Codec.BOOL.optionalFieldOf("avoid_fresh_craters", true).forGetter(structure -> structure.avoidFreshCraters),
            Codec.BOOL.optionalFieldOf("flatten_floor", false).forGetter(structure -> structure.flattenFloor),
            Codec.STRING.optionalFieldOf("config_group", "huge").forGetter(structure -> structure.configGroup),
            Codec.STRING.optionalFieldOf("config_key", "old_huge").forGetter(structure -> structure.configKey)
    ).apply(instance, ChunkedOldRimmedCraterStructure::new));

    private final int minRadius;
    private final int radiusRange;
    /**
     * Grid cell size in chunks, with one candidate per cell. It must be positive, because floorDiv
     * by zero and nextInt(0) both throw.
     */
    private final int cellSpacingChunks;
    /**
     * XORed into the world seed so this grid's random layout differs from grids that use another
     * salt.
     */
    private final int salt;
    private final double depthScale;
    /**
     * Added to the radius for the chunk intersection test and both avoidance checks, so the rim
     * counts as part of the crater's footprint.
     */
    private final int rimWidth;
    private final int rimHeight;
    private final String floorBlockId;
    private final String rimBlockId;
    private final boolean avoidFreshCraters;
    private final boolean flattenFloor;
    private final String configGroup;
    private final String configKey;

    public ChunkedOldRimmedCraterStructure(StructureSettings settings, int minRadius, int radiusRange, int cellSpacingChunks,
                                           int salt, double depthScale, int rimWidth, int rimHeight, String floorBlockId,
                                           String rimBlockId, boolean avoidFreshCraters, boolean flattenFloor,
                                           String configGroup, String configKey) {
        super(settings);
        this.minRadius = minRadius;
        this.radiusRange = radiusRange;
        this.cellSpacingChunks = cellSpacingChunks;
        this.salt = salt;
        this.depthScale = depthScale;
        this.rimWidth = rimWidth;
        this.rimHeight = rimHeight;
        this.floorBlockId = floorBlockId;
        this.rimBlockId = rimBlockId;
        this.avoidFreshCraters = avoidFreshCraters;
        this.flattenFloor = flattenFloor;
        this.configGroup = configGroup;
        this.configKey = configKey;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // When the crater is disabled in config, no stub is produced and the chunk gets no pieces.
        if (!Config.isCraterEnabled(configKey, configGroup)) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.chunkPos();
        // The avoidance tests use the outer radius (radius plus rim). The fresh crater test runs
        // only when avoidFreshCraters is set.
        List<OldHugeCraterCandidate> candidates = findIntersectingCraters(context.seed(), chunkPos).stream()
                .filter(candidate -> !CraterAvoidance.intersectsProtectedStructure(context.seed(), candidate.centerX(), candidate.centerZ(), candidate.radius() + rimWidth))
                .filter(candidate -> !avoidFreshCraters
                        || !CraterAvoidance.intersectsFreshLargeCrater(context.seed(), chunkPos, candidate.centerX(), candidate.centerZ(), candidate.radius() + rimWidth))
                .toList();
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        // The stub's position is the chunk's middle column at the surface height of the first
        // candidate's center. Pieces are added for all candidates, not just the first.
        OldHugeCraterCandidate firstCandidate = candidates.getFirst();
        int firstCenterY = getCenterY(context, firstCandidate);
        return Optional.of(new GenerationStub(new BlockPos(chunkPos.getMiddleBlockX(), firstCenterY, chunkPos.getMiddleBlockZ()), builder -> {
            // The center Y is computed again inside the builder for each candidate, so every piece
            // uses its own crater's surface height.
            for (OldHugeCraterCandidate candidate : candidates) {
                int centerY = getCenterY(context, candidate);
                builder.addPiece(OldRimmedCraterPiece.forChunk(
                        chunkPos,
                        candidate.centerX(),
                        centerY,
                        candidate.centerZ(),
                        candidate.radius(),
                        depthScale,
                        rimWidth,
                        rimHeight,
                        floorBlockId,
                        rimBlockId,
                        flattenFloor
                ));
            }
        }));
    }

    @Override
    public StructureType<?> type() {
        return ModStructureTypes.CHUNKED_OLD_RIMMED_CRATER.get();
    }

    /**
     * Reads the world-gen surface heightmap at the crater center, which may lie in another chunk;
     * the chunk generator derives this from noise, so it is the same from whichever chunk asks.
     */
    private int getCenterY(GenerationContext context, OldHugeCraterCandidate candidate) {
        return context.chunkGenerator().getFirstOccupiedHeight(
                candidate.centerX(),
                candidate.centerZ(),
                Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(),
                context.randomState()
        );
    }

    /**
     * Scans only the chunk's own cell and its eight neighbours. That covers every crater that can
     * reach the chunk as long as the outer radius stays below about one cell width in blocks. With
     * the defaults that is 96 × 16 = 1536 blocks against at most 250 + 32 = 282.
     */
    private List<OldHugeCraterCandidate> findIntersectingCraters(long seed, ChunkPos chunkPos) {
        List<OldHugeCraterCandidate> candidates = new ArrayList<>();
        // floorDiv maps negative chunks to the correct cell: chunk -1 with spacing 96 gives cell
        // -1, where plain division would give 0.
        int cellX = Math.floorDiv(chunkPos.x, this.cellSpacingChunks);
        int cellZ = Math.floorDiv(chunkPos.z, this.cellSpacingChunks);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                OldHugeCraterCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ);
                if (intersectsChunk(candidate, chunkPos)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates;
    }

    private OldHugeCraterCandidate createCandidate(long seed, int cellX, int cellZ) {
        RandomSource random = RandomSource.create(mixSeed(seed, cellX, cellZ));
        // The center chunk lies somewhere inside the cell. For example, cellX = 2 with spacing 96
        // puts it in chunks 192 to 287.
        int centerChunkX = cellX * this.cellSpacingChunks + random.nextInt(this.cellSpacingChunks);
        int centerChunkZ = cellZ * this.cellSpacingChunks + random.nextInt(this.cellSpacingChunks);
        // max(1, …) keeps nextInt's bound positive. With radiusRange at 0 or below, the radius is
        // exactly minRadius.
        int radius = this.minRadius + random.nextInt(Math.max(1, this.radiusRange));
        return new OldHugeCraterCandidate(new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX(), new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ(), radius);
    }

    /**
     * Finds the point of the chunk's 16×16 block square nearest the center by clamping, then
     * compares the squared distance to the squared outer radius. Example: center x = 100 against
     * chunk 0 (blocks 0 to 15) clamps to 15, so dx = -85; a center inside the chunk gives dx = dz
     * = 0.
     */
    private boolean intersectsChunk(OldHugeCraterCandidate candidate, ChunkPos chunkPos) {
        int outerRadius = candidate.radius() + this.rimWidth;
        int closestX = clamp(candidate.centerX(), chunkPos.getMinBlockX(), chunkPos.getMaxBlockX());
        int closestZ = clamp(candidate.centerZ(), chunkPos.getMinBlockZ(), chunkPos.getMaxBlockZ());
        int dx = closestX - candidate.centerX();
        int dz = closestZ - candidate.centerZ();
        return dx * dx + dz * dz <= outerRadius * outerRadius;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * XORs the seed with the salt and with each cell coordinate times a large constant, giving a
     * distinct deterministic seed per cell. The int coordinates are widened to long before
     * multiplying.
     */
    private long mixSeed(long seed, int cellX, int cellZ) {
        long mixed = seed ^ this.salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    /**
     * Center in block coordinates and radius without the rim.
     */
    private record OldHugeCraterCandidate(int centerX, int centerZ, int radius) {
    }
}
