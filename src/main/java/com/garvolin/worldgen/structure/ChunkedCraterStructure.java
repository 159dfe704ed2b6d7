/*
 * Places craters of random radius on a chunk-based grid, one candidate per cell, with the center
 * and radius drawn from a random source seeded by the world seed, the salt and the cell
 * coordinates. For each chunk, the nine surrounding cells are tested for overlap. Survivors are
 * dropped when CraterAvoidance reports a clash with a protected structure or an old huge crater.
 * Each remaining crater becomes a CraterPiece for this chunk, using the surface height sampled at
 * the crater's own center so that every chunk it spans uses the same Y.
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

public class ChunkedCraterStructure extends Structure {

    /**
     * Defaults min_radius 150 and radius_range 101 give radii from 150 to 250. Field order must
     * match the constructor parameters.
     */
    public static final MapCodec<ChunkedCraterStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            Codec.INT.optionalFieldOf("min_radius", 150).forGetter(structure -> structure.minRadius),
            Codec.INT.optionalFieldOf("radius_range", 101).forGetter(structure -> structure.radiusRange),
            Codec.INT.optionalFieldOf("cell_spacing_chunks", 64).forGetter(structure -> structure.cellSpacingChunks),
            Codec.INT.optionalFieldOf("salt", 70934152).forGetter(structure -> structure.salt),
            Codec.STRING.optionalFieldOf("config_group", "huge").forGetter(structure -> structure.configGroup),
            Codec.STRING.optionalFieldOf("config_key", "huge").forGetter(structure -> structure.configKey)
    ).apply(instance, ChunkedCraterStructure::new));

    private final int minRadius;
    /**
     * Count of distinct extra radii added to minRadius; values below 1 are treated as 1, so the
     * crater then always gets exactly minRadius.
     */
    private final int radiusRange;
    private final int cellSpacingChunks;
    private final int salt;
    private final String configGroup;
    private final String configKey;

    public ChunkedCraterStructure(
            StructureSettings settings,
            int minRadius,
            int radiusRange,
            int cellSpacingChunks,
            int salt,
            String configGroup,
            String configKey
    ) {
        super(settings);
        this.minRadius = minRadius;
        this.radiusRange = radiusRange;
        this.cellSpacingChunks = cellSpacingChunks;
        this.salt = salt;
        this.configGroup = configGroup;
        this.configKey = configKey;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // When this config entry is off, findGenerationPoint returns no stub for any chunk.
        if (!Config.isCraterEnabled(configKey, configGroup)) {
            return Optional.empty();
        }
        ChunkPos chunkPos = context.chunkPos();
        // The avoidance checks use the crater radius alone, with the same seed as placement, so
        // every chunk drops the same craters.
        List<CraterCandidate> candidates = findIntersectingCraters(context.seed(), chunkPos).stream()
                .filter(candidate -> !CraterAvoidance.intersectsProtectedStructure(context.seed(), candidate.centerX(), candidate.centerZ(), candidate.radius()))
                .filter(candidate -> !CraterAvoidance.intersectsOldHugeCrater(context.seed(), candidate.centerX(), candidate.centerZ(), candidate.radius()))
                .toList();
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        // The stub height comes from the first surviving crater's center, while each piece uses
        // its own sampled height.
        CraterCandidate firstCandidate = candidates.getFirst();
        int firstCenterY = context.chunkGenerator().getFirstOccupiedHeight(
                firstCandidate.centerX(),
                firstCandidate.centerZ(),
                Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(),
                context.randomState()
        );

        return Optional.of(new GenerationStub(new BlockPos(chunkPos.getMiddleBlockX(), firstCenterY, chunkPos.getMiddleBlockZ()), builder -> {
            for (CraterCandidate candidate : candidates) {
                // The height is sampled at the crater center rather than inside this chunk, so it
                // comes out the same whichever chunk asks, and the pieces line up across chunk
                // borders.
                int centerY = context.chunkGenerator().getFirstOccupiedHeight(
                        candidate.centerX(),
                        candidate.centerZ(),
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.heightAccessor(),
                        context.randomState()
                );
                builder.addPiece(CraterPiece.forChunk(chunkPos, candidate.centerX(), centerY, candidate.centerZ(), candidate.radius()));
            }
        }));
    }

    @Override
    public StructureType<?> type() {
        return ModStructureTypes.CHUNKED_CRATER.get();
    }

    /**
     * Only the 3x3 neighbouring cells are scanned. With the defaults the largest radius is 250
     * blocks against a cell width of 1024 blocks.
     */
    private List<CraterCandidate> findIntersectingCraters(long seed, ChunkPos chunkPos) {
        List<CraterCandidate> candidates = new ArrayList<>();
        int cellX = Math.floorDiv(chunkPos.x, cellSpacingChunks);
        int cellZ = Math.floorDiv(chunkPos.z, cellSpacingChunks);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                CraterCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ);
                if (intersectsChunk(candidate, chunkPos)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates;
    }

    /**
     * The draws happen in a fixed order (x offset, z offset, then radius), so reordering them
     * would move or resize every crater in the world.
     */
    private CraterCandidate createCandidate(long seed, int cellX, int cellZ) {
        RandomSource random = RandomSource.create(mixSeed(seed, cellX, cellZ));
        int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        int radius = minRadius + random.nextInt(Math.max(1, radiusRange));
        return new CraterCandidate(new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX(), new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ(), radius);
    }

    /**
     * The nearest block of the chunk is found by clamping the center into its bounds; a center
     * inside the chunk gives zero distance.
     */
    private boolean intersectsChunk(CraterCandidate candidate, ChunkPos chunkPos) {
        int closestX = clamp(candidate.centerX(), chunkPos.getMinBlockX(), chunkPos.getMaxBlockX());
        int closestZ = clamp(candidate.centerZ(), chunkPos.getMinBlockZ(), chunkPos.getMaxBlockZ());
        int dx = closestX - candidate.centerX();
        int dz = closestZ - candidate.centerZ();
        return (dx * dx) + (dz * dz) <= candidate.radius() * candidate.radius();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses the same cell multipliers as the other chunked structures, so the salt is what
     * separates their sequences.
     */
    private long mixSeed(long seed, int cellX, int cellZ) {
        long mixed = seed ^ salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    private record CraterCandidate(int centerX, int centerZ, int radius) {
    }
}
