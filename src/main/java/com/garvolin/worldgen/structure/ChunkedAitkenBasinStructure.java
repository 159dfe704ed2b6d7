/*
 * Scatters large basins over a grid of square cells measured in chunks, one basin per cell, with
 * each cell's center drawn from a random source seeded by the world seed, the salt and the cell
 * coordinates. For every generated chunk, findGenerationPoint looks at the chunk's own cell and
 * its eight neighbours and keeps each basin whose outer circle (radius plus rim width) touches the
 * chunk. It then emits one AitkenBasinPiece per kept basin, built for that chunk only. Centers are
 * recomputed from the seed on demand, so neighbouring chunks agree on where each basin is without
 * sharing any state.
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
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class ChunkedAitkenBasinStructure extends Structure {

    /**
     * Every key is optional and falls back to the default shown, and the group order must match
     * the constructor's parameter order because apply passes the values positionally.
     */
    public static final MapCodec<ChunkedAitkenBasinStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            Codec.INT.optionalFieldOf("radius", 420).forGetter(structure -> structure.radius),
            Codec.INT.optionalFieldOf("cell_spacing_chunks", 160).forGetter(structure -> structure.cellSpacingChunks),
            Codec.INT.optionalFieldOf("salt", 48291573).forGetter(structure -> structure.salt),
            Codec.INT.optionalFieldOf("floor_y", -55).forGetter(structure -> structure.floorY),
            Codec.INT.optionalFieldOf("edge_y", 200).forGetter(structure -> structure.edgeY),
            Codec.INT.optionalFieldOf("flat_radius", 120).forGetter(structure -> structure.flatRadius),
            Codec.INT.optionalFieldOf("rim_width", 180).forGetter(structure -> structure.rimWidth),
            Codec.INT.optionalFieldOf("rim_height", 70).forGetter(structure -> structure.rimHeight),
            Codec.STRING.optionalFieldOf("floor_block", "northstar:moon_sand").forGetter(structure -> structure.floorBlockId),
            Codec.STRING.optionalFieldOf("rim_block", "northstar:moon_sand").forGetter(structure -> structure.rimBlockId),
            Codec.STRING.optionalFieldOf("fill_block", "northstar:moon_stone").forGetter(structure -> structure.fillBlockId),
            Codec.STRING.optionalFieldOf("config_group", "huge").forGetter(structure -> structure.configGroup),
            Codec.STRING.optionalFieldOf("config_key", "south_pole_aitken").forGetter(structure -> structure.configKey)
    ).apply(instance, ChunkedAitkenBasinStructure::new));

    /**
     * Basin radius in blocks; radius plus rimWidth is the farthest distance from a center at which
     * a chunk still receives a piece.
     */
    private final int radius;
    /**
     * Side length of a placement cell in chunks; it is the divisor in floorDiv and the bound in
     * nextInt, so zero would make either call throw.
     */
    private final int cellSpacingChunks;
    /**
     * XORed into the world seed so that this structure's cells draw different sequences from other
     * structures that use the same cell mixing.
     */
    private final int salt;
    private final int floorY;
    private final int edgeY;
    private final int flatRadius;
    private final int rimWidth;
    private final int rimHeight;
    private final String floorBlockId;
    private final String rimBlockId;
    private final String fillBlockId;
    private final String configGroup;
    private final String configKey;

    public ChunkedAitkenBasinStructure(StructureSettings settings, int radius, int cellSpacingChunks, int salt, int floorY, int edgeY, int flatRadius, int rimWidth, int rimHeight, String floorBlockId, String rimBlockId, String fillBlockId, String configGroup, String configKey) {
        super(settings);
        this.radius = radius;
        this.cellSpacingChunks = cellSpacingChunks;
        this.salt = salt;
        this.floorY = floorY;
        this.edgeY = edgeY;
        this.flatRadius = flatRadius;
        this.rimWidth = rimWidth;
        this.rimHeight = rimHeight;
        this.floorBlockId = floorBlockId;
        this.rimBlockId = rimBlockId;
        this.fillBlockId = fillBlockId;
        this.configGroup = configGroup;
        this.configKey = configKey;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Checked for every chunk, so when the config entry is disabled no chunk gets a stub.
        if (!Config.isCraterEnabled(configKey, configGroup)) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.chunkPos();
        List<AitkenCandidate> candidates = findIntersectingBasins(context.seed(), chunkPos);
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        // The stub's position is only the chunk middle at edgeY, and the pieces take their
        // geometry from the candidate centers instead.
        return Optional.of(new GenerationStub(
                new BlockPos(chunkPos.getMiddleBlockX(), edgeY, chunkPos.getMiddleBlockZ()),
                builder -> {
                    // A chunk near a cell border can overlap basins from several cells, and each
                    // one becomes its own piece in the order the cells were scanned.
                    for (AitkenCandidate candidate : candidates) {
                        builder.addPiece(AitkenBasinPiece.forChunk(
                                chunkPos,
                                candidate.centerX(),
                                candidate.centerZ(),
                                radius,
                                floorY,
                                edgeY,
                                flatRadius,
                                rimWidth,
                                rimHeight,
                                floorBlockId,
                                rimBlockId,
                                fillBlockId));
                    }
                }
        ));
    }

    @Override
    public StructureType<?> type() {
        return ModStructureTypes.CHUNKED_AITKEN_BASIN.get();
    }

    /**
     * Only the 3x3 block of cells around the chunk is searched. With the defaults the outer reach
     * is 600 blocks against a cell width of 2560 blocks, so no basin reaches past an adjacent
     * cell. floorDiv puts chunk x = -1 into cell -1 rather than cell 0.
     */
    private List<AitkenCandidate> findIntersectingBasins(long seed, ChunkPos chunkPos) {
        List<AitkenCandidate> candidates = new ArrayList<>();
        int cellX = Math.floorDiv(chunkPos.x, cellSpacingChunks);
        int cellZ = Math.floorDiv(chunkPos.z, cellSpacingChunks);

        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                AitkenCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ);
                if (intersectsChunk(candidate, chunkPos)) {
                    candidates.add(candidate);
                }
            }
        }

        return candidates;
    }

    /**
     * A fresh RandomSource from the mixed seed makes each cell yield the same center on every
     * call. For example, cell 2 with spacing 160 picks a chunk from 320 to 479, and the center is
     * that chunk's middle block.
     */
    private AitkenCandidate createCandidate(long seed, int cellX, int cellZ) {
        RandomSource random = RandomSource.create(mixSeed(seed, cellX, cellZ));
        int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);

        return new AitkenCandidate(
                new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX(),
                new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ()
        );
    }

    /**
     * Clamping the center into the chunk's block bounds gives the chunk's nearest block to the
     * center. For example, center x = 100 against blocks 0..15 gives closestX = 15 and dx = -85. A
     * center inside the chunk gives zero distance, and the long arithmetic keeps the squares from
     * overflowing.
     */
    private boolean intersectsChunk(AitkenCandidate candidate, ChunkPos chunkPos) {
        int outerRadius = radius + rimWidth;
        int closestX = clamp(candidate.centerX(), chunkPos.getMinBlockX(), chunkPos.getMaxBlockX());
        int closestZ = clamp(candidate.centerZ(), chunkPos.getMinBlockZ(), chunkPos.getMaxBlockZ());
        long dx = (long) closestX - candidate.centerX();
        long dz = (long) closestZ - candidate.centerZ();
        long outerRadiusSquared = (long) outerRadius * outerRadius;
        return (dx * dx) + (dz * dz) <= outerRadiusSquared;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The long literals widen cellX and cellZ before multiplying, so negative cells also mix
     * without int overflow.
     */
    private long mixSeed(long seed, int cellX, int cellZ) {
        long mixed = seed ^ salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    /**
     * Block-space center of one basin, with no radius because every basin uses the configured one.
     */
    private record AitkenCandidate(int centerX, int centerZ) {}
}
