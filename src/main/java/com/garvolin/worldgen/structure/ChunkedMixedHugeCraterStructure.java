/*
 * Places huge craters on a chunk-based grid, where each cell's candidate is either an old rimmed
 * crater or a fresh one, picked by configurable weights. For each chunk, the nine surrounding
 * cells are scanned, and a candidate counts as overlapping when its radius, plus the rim width for
 * old craters, reaches the chunk. Candidates whose kind is disabled, or that CraterAvoidance says
 * hit a protected structure, are dropped. The rest become OldRimmedCraterPiece or CraterPiece
 * pieces at their own sampled surface height. Whether a cell is old depends on the random source
 * and on config values read at generation time.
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

public class ChunkedMixedHugeCraterStructure extends Structure {

    /**
     * Equal default weights give old and fresh craters even odds when both kinds are enabled.
     * Field order must match the constructor.
     */
    public static final MapCodec<ChunkedMixedHugeCraterStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            Codec.INT.optionalFieldOf("min_radius", 150).forGetter(structure -> structure.minRadius),
            Codec.INT.optionalFieldOf("radius_range", 101).forGetter(structure -> structure.radiusRange),
            Codec.INT.optionalFieldOf("cell_spacing_chunks", 64).forGetter(structure -> structure.cellSpacingChunks),
            Codec.INT.optionalFieldOf("salt", 70934152).forGetter(structure -> structure.salt),
            Codec.INT.optionalFieldOf("old_weight", 1).forGetter(structure -> structure.oldWeight),
            Codec.INT.optionalFieldOf("fresh_weight", 1).forGetter(structure -> structure.freshWeight),
            Codec.DOUBLE.optionalFieldOf("old_depth_scale", 0.09D).forGetter(structure -> structure.oldDepthScale),
            Codec.INT.optionalFieldOf("old_rim_width", 96).forGetter(structure -> structure.oldRimWidth),
            Codec.INT.optionalFieldOf("old_rim_height", 27).forGetter(structure -> structure.oldRimHeight),
            Codec.STRING.optionalFieldOf("old_floor_block", "northstar:moon_sand").forGetter(structure -> structure.oldFloorBlockId),
            Codec.STRING.optionalFieldOf("old_rim_block", "northstar:moon_sand").forGetter(structure -> structure.oldRimBlockId)
    ).apply(instance, ChunkedMixedHugeCraterStructure::new));

    private final int minRadius;
    private final int radiusRange;
    private final int cellSpacingChunks;
    private final int salt;
    /**
     * Relative weight of old craters; negative values are clamped to zero in pickOld.
     */
    private final int oldWeight;
    private final int freshWeight;
    /**
     * Passed unchanged to OldRimmedCraterPiece along with the rim settings and block ids.
     */
    private final double oldDepthScale;
    private final int oldRimWidth;
    private final int oldRimHeight;
    private final String oldFloorBlockId;
    private final String oldRimBlockId;

    public ChunkedMixedHugeCraterStructure(
            StructureSettings settings,
            int minRadius,
            int radiusRange,
            int cellSpacingChunks,
            int salt,
            int oldWeight,
            int freshWeight,
            double oldDepthScale,
            int oldRimWidth,
            int oldRimHeight,
            String oldFloorBlockId,
            String oldRimBlockId
    ) {
        super(settings);
        this.minRadius = minRadius;
        this.radiusRange = radiusRange;
        this.cellSpacingChunks = cellSpacingChunks;
        this.salt = salt;
        this.oldWeight = oldWeight;
        this.freshWeight = freshWeight;
        this.oldDepthScale = oldDepthScale;
        this.oldRimWidth = oldRimWidth;
        this.oldRimHeight = oldRimHeight;
        this.oldFloorBlockId = oldFloorBlockId;
        this.oldRimBlockId = oldRimBlockId;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Global switch. Each candidate's kind is also checked against its own config entry below.
        if (!Config.ENABLE_HUGE_CRATERS.getAsBoolean()) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.chunkPos();
        // Each kind is looked up under group "huge" as "old_huge" or "huge". The
        // protected-structure test adds oldRimWidth for old craters so that the rim also avoids
        // them. Unlike ChunkedCraterStructure, this class does not run the old-huge-crater check.
        List<HugeCraterCandidate> candidates = findIntersectingCraters(context.seed(), chunkPos).stream()
                .filter(candidate -> Config.isCraterEnabled(candidate.old() ? "old_huge" : "huge", "huge"))
                .filter(candidate -> !CraterAvoidance.intersectsProtectedStructure(context.seed(), candidate.centerX(), candidate.centerZ(), candidate.radius() + (candidate.old() ? oldRimWidth : 0)))
                .toList();
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        HugeCraterCandidate firstCandidate = candidates.getFirst();
        int firstCenterY = getCenterY(context, firstCandidate);

        // The stub's Y is the first candidate's surface height, and each piece then samples its
        // own.
        return Optional.of(new GenerationStub(new BlockPos(chunkPos.getMiddleBlockX(), firstCenterY, chunkPos.getMiddleBlockZ()), builder -> {
            for (HugeCraterCandidate candidate : candidates) {
                int centerY = getCenterY(context, candidate);
                // Old craters get the rimmed piece with the configured depth scale, rim size and
                // blocks, while fresh ones get a plain CraterPiece.
                if (candidate.old()) {
                    builder.addPiece(OldRimmedCraterPiece.forChunk(chunkPos, candidate.centerX(), centerY, candidate.centerZ(), candidate.radius(), oldDepthScale, oldRimWidth, oldRimHeight, oldFloorBlockId, oldRimBlockId, true));
                } else {
                    builder.addPiece(CraterPiece.forChunk(chunkPos, candidate.centerX(), centerY, candidate.centerZ(), candidate.radius()));
                }
            }
        }));
    }

    @Override
    public StructureType<?> type() {
        return ModStructureTypes.CHUNKED_MIXED_HUGE_CRATER.get();
    }

    /**
     * Samples the worldgen surface height at the crater center, so every chunk of one crater gets
     * the same value.
     */
    private int getCenterY(GenerationContext context, HugeCraterCandidate candidate) {
        return context.chunkGenerator().getFirstOccupiedHeight(
                candidate.centerX(),
                candidate.centerZ(),
                Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(),
                context.randomState()
        );
    }

    /**
     * With the defaults, the largest old reach is 250 + 96 = 346 blocks against a cell width of
     * 1024 blocks, so scanning the adjacent cells is enough.
     */
    private List<HugeCraterCandidate> findIntersectingCraters(long seed, ChunkPos chunkPos) {
        List<HugeCraterCandidate> candidates = new ArrayList<>();
        int cellX = Math.floorDiv(chunkPos.x, cellSpacingChunks);
        int cellZ = Math.floorDiv(chunkPos.z, cellSpacingChunks);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                HugeCraterCandidate candidate = createCandidate(seed, cellX + offsetX, cellZ + offsetZ);
                if (intersectsChunk(candidate, chunkPos)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates;
    }

    /**
     * The draws run in a fixed order: x offset, z offset, radius, then the old/fresh pick. Because
     * the radius is drawn before the pick, toggling a crater kind changes only the old flag, not
     * the position or size.
     */
    private HugeCraterCandidate createCandidate(long seed, int cellX, int cellZ) {
        RandomSource random = RandomSource.create(mixSeed(seed, cellX, cellZ));
        int centerChunkX = cellX * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        int centerChunkZ = cellZ * cellSpacingChunks + random.nextInt(cellSpacingChunks);
        int radius = minRadius + random.nextInt(Math.max(1, radiusRange));
        boolean old = pickOld(random);
        return new HugeCraterCandidate(new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockX(), new ChunkPos(centerChunkX, centerChunkZ).getMiddleBlockZ(), radius, old);
    }

    /**
     * Returns true with probability old / (old + fresh). For example, oldWeight 1 and freshWeight
     * 3 give nextInt(4) < 1, a 1 in 4 chance. When the old kind is disabled, old is 0 and the
     * result is always false. When the total is 0, it returns false without consuming a draw.
     */
    private boolean pickOld(RandomSource random) {
        int old = Config.ENABLE_OLD_HUGE_CRATER.getAsBoolean() ? Math.max(0, oldWeight) : 0;
        int fresh = Config.ENABLE_HUGE_CRATER.getAsBoolean() ? Math.max(0, freshWeight) : 0;
        int total = old + fresh;
        return total > 0 && random.nextInt(total) < old;
    }

    /**
     * The rim widens the reach of old craters so that chunks touched only by the rim still get a
     * piece. Fresh craters use their bare radius.
     */
    private boolean intersectsChunk(HugeCraterCandidate candidate, ChunkPos chunkPos) {
        int outerRadius = candidate.radius() + (candidate.old() ? oldRimWidth : 0);
        int closestX = clamp(candidate.centerX(), chunkPos.getMinBlockX(), chunkPos.getMaxBlockX());
        int closestZ = clamp(candidate.centerZ(), chunkPos.getMinBlockZ(), chunkPos.getMaxBlockZ());
        int dx = closestX - candidate.centerX();
        int dz = closestZ - candidate.centerZ();
        return (dx * dx) + (dz * dz) <= outerRadius * outerRadius;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The same mixing as the other chunked structures, so sharing the default salt with
     * ChunkedCraterStructure gives the same cell centers and radii.
     */
    private long mixSeed(long seed, int cellX, int cellZ) {
        long mixed = seed ^ salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    /**
     * The old flag selects the piece type, the outer reach and the config key checked for the
     * crater.
     */
    private record HugeCraterCandidate(int centerX, int centerZ, int radius, boolean old) {
    }
}
