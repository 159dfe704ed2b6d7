/*
 * Defines a configurable crater structure: its codec reads the options from data, applying
 * defaults, and findGenerationPoint decides for each chunk whether a crater starts there. The
 * method first asks Config, then centers the crater on the chunk's middle column at heightmap
 * surface height and picks a radius. It rejects placements that CraterAvoidance reports as
 * overlapping, and otherwise returns a stub that adds one CraterPiece carrying the depth, fill,
 * floor and mode options.
 */
package com.garvolin.worldgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.garvolin.Config;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class CraterStructure extends Structure {
    /**
     * The group fields must keep the constructor's parameter order, since apply passes them by
     * position; the defaults match those CraterPiece uses when an option is absent.
     */
    public static final MapCodec<CraterStructure> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Structure.settingsCodec(instance),
                    Codec.INT.optionalFieldOf("min_radius", 10).forGetter(s -> s.minRadius),
                    Codec.INT.optionalFieldOf("radius_range", 6).forGetter(s -> s.radiusRange),
                    Codec.DOUBLE.optionalFieldOf("depth_scale", 0.45).forGetter(s -> s.depthScale),
                    Codec.INT.optionalFieldOf("fill_depth", 0).forGetter(s -> s.fillDepth),
                    Codec.STRING.optionalFieldOf("floor_block", "minecraft:air").forGetter(s -> s.floorBlockId),
                    Codec.BOOL.optionalFieldOf("avoid_fresh_craters", false).forGetter(s -> s.avoidFreshCraters),
                    Codec.STRING.optionalFieldOf("config_group", "small_medium").forGetter(s -> s.configGroup),
                    Codec.STRING.optionalFieldOf("carve_mode", "surface").forGetter(s -> s.carveMode),
                    Codec.STRING.optionalFieldOf("config_key", "").forGetter(s -> s.configKey)
            ).apply(instance, CraterStructure::new)
    );

    private final int minRadius;
    private final int radiusRange;
    private final double depthScale;
    private final int fillDepth;
    private final String floorBlockId;
    private final boolean avoidFreshCraters;
    private final String configGroup;
    private final String carveMode;
    private final String configKey;

    public CraterStructure(
            Structure.StructureSettings settings,
            int minRadius,
            int radiusRange,
            double depthScale,
            int fillDepth,
            String floorBlockId,
            boolean avoidFreshCraters,
            String configGroup,
            String carveMode,
            String configKey
    ) {
        super(settings);
        this.minRadius = minRadius;
        this.radiusRange = radiusRange;
        this.depthScale = depthScale;
        this.fillDepth = fillDepth;
        this.floorBlockId = floorBlockId;
        this.avoidFreshCraters = avoidFreshCraters;
        this.configGroup = configGroup;
        this.carveMode = carveMode;
        this.configKey = configKey;
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // Runs before any world query, so a disabled crater costs no height lookup or random draw.
        if (!Config.isCraterEnabled(this.configKey, this.configGroup)) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.chunkPos();
        int centerX = chunkPos.getMiddleBlockX();
        int centerZ = chunkPos.getMiddleBlockZ();
        int centerY = context.chunkGenerator().getFirstOccupiedHeight(
                centerX,
                centerZ,
                Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(),
                context.randomState()
        );

        // The radius is drawn before the avoidance checks because they need it, so the random draw
        // happens even in chunks that are then rejected.
        int radius = this.pickRadius(context);

        if (CraterAvoidance.intersectsProtectedStructure(context.seed(), centerX, centerZ, radius)) {
            return Optional.empty();
        }

        if (CraterAvoidance.intersectsOldHugeCrater(context.seed(), centerX, centerZ, radius)) {
            return Optional.empty();
        }

        // Overlap with fresh craters is tested only when avoid_fresh_craters is true; the two
        // checks above always run.
        if (this.avoidFreshCraters && CraterAvoidance.intersectsFreshCrater(context.seed(), chunkPos, centerX, centerZ, radius)) {
            return Optional.empty();
        }

        // The piece gets the crater's full square footprint as its box, not a per-chunk box.
        return Optional.of(new Structure.GenerationStub(
                new BlockPos(centerX, centerY, centerZ),
                builder -> builder.addPiece(new CraterPiece(
                        centerX,
                        centerY,
                        centerZ,
                        radius,
                        this.depthScale,
                        this.fillDepth,
                        this.floorBlockId,
                        this.carveMode
                ))
        ));
    }

    @Override
    public StructureType<?> type() {
        return ModStructureTypes.CRATER.get();
    }

    /**
     * Returns minRadius plus 0 to radiusRange - 1, so the defaults 10 and 6 give 10 to 15; a range
     * of 0 or less becomes nextInt(1), leaving exactly minRadius.
     */
    private int pickRadius(Structure.GenerationContext context) {
        return this.minRadius + context.random().nextInt(Math.max(1, this.radiusRange));
    }
}
