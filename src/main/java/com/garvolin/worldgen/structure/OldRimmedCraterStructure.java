/*
 * Decides whether and where an old rimmed crater spawns in a chunk, then hands one
 * OldRimmedCraterPiece the shape to carve. The codec reads the crater parameters from the
 * structure definition, each with a default. findGenerationPoint first checks the config switch,
 * then centers the crater in the chunk at the generator's surface height and draws a radius. It
 * rejects the spot if the outer footprint overlaps protected structures or, when enabled, fresh
 * large craters.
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

public class OldRimmedCraterStructure extends Structure {
    /**
     * With defaults the radius is 45..68 plus a rim_width of 7; config_group and config_key serve
     * only the enable check.
     */
    public static final MapCodec<OldRimmedCraterStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Structure.settingsCodec(instance),
            Codec.INT.optionalFieldOf("min_radius", 45).forGetter(structure -> structure.minRadius),
            Codec.INT.optionalFieldOf("radius_range", 24).forGetter(structure -> structure.radiusRange),
            Codec.DOUBLE.optionalFieldOf("depth_scale", 0.18D).forGetter(structure -> structure.depthScale),
            Codec.INT.optionalFieldOf("rim_width", 7).forGetter(structure -> structure.rimWidth),
            Codec.INT.optionalFieldOf("rim_height", 5).forGetter(structure -> structure.rimHeight),
            Codec.STRING.optionalFieldOf("floor_block", "northstar:moon_sand").forGetter(structure -> structure.floorBlockId),
            Codec.STRING.optionalFieldOf("rim_block", "northstar:moon_stone").forGetter(structure -> structure.rimBlockId),
            Codec.BOOL.optionalFieldOf("avoid_fresh_craters", true).forGetter(structure -> structure.avoidFreshCraters),
            Codec.STRING.optionalFieldOf("config_group", "large").forGetter(structure -> structure.configGroup),
            Codec.STRING.optionalFieldOf("config_key", "old_large").forGetter(structure -> structure.configKey)
    ).apply(instance, OldRimmedCraterStructure::new));

    private final int minRadius;
    private final int radiusRange;
    private final double depthScale;
    private final int rimWidth;
    private final int rimHeight;
    private final String floorBlockId;
    private final String rimBlockId;
    private final boolean avoidFreshCraters;
    private final String configGroup;
    private final String configKey;

    public OldRimmedCraterStructure(
            Structure.StructureSettings settings,
            int minRadius,
            int radiusRange,
            double depthScale,
            int rimWidth,
            int rimHeight,
            String floorBlockId,
            String rimBlockId,
            boolean avoidFreshCraters,
            String configGroup,
            String configKey
    ) {
        super(settings);
        this.minRadius = minRadius;
        this.radiusRange = radiusRange;
        this.depthScale = depthScale;
        this.rimWidth = rimWidth;
        this.rimHeight = rimHeight;
        this.floorBlockId = floorBlockId;
        this.rimBlockId = rimBlockId;
        this.avoidFreshCraters = avoidFreshCraters;
        this.configGroup = configGroup;
        this.configKey = configKey;
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // Passes key first, then group; a disabled crater produces no stub at all.
        if (!Config.isCraterEnabled(this.configKey, this.configGroup)) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.chunkPos();
        // Each call places its center in the middle block of the chunk, so this structure yields
        // at most one crater center per chunk.
        int centerX = chunkPos.getMiddleBlockX();
        int centerZ = chunkPos.getMiddleBlockZ();
        // The generator's predicted world surface at the center becomes centerY, which the piece
        // uses for heights only when flattenFloor is on.
        int centerY = context.chunkGenerator().getFirstOccupiedHeight(
                centerX,
                centerZ,
                Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(),
                context.randomState()
        );
        // Math.max keeps nextInt's bound at least 1, so a radius_range of 0 or less gives exactly
        // min_radius; with defaults this is 45 plus 0..23.
        int radius = this.minRadius + context.random().nextInt(Math.max(1, this.radiusRange));
        // Both avoidance checks use radius plus rimWidth, so the whole rim must clear other
        // features, not just the dish.
        if (CraterAvoidance.intersectsProtectedStructure(context.seed(), centerX, centerZ, radius + this.rimWidth)) {
            return Optional.empty();
        }
        if (this.avoidFreshCraters
                && CraterAvoidance.intersectsFreshLargeCrater(context.seed(), chunkPos, centerX, centerZ, radius + this.rimWidth)) {
            return Optional.empty();
        }

        // The public piece constructor is used, so the piece spans the full outer square and has
        // flattenFloor off.
        return Optional.of(new Structure.GenerationStub(
                new BlockPos(centerX, centerY, centerZ),
                builder -> builder.addPiece(new OldRimmedCraterPiece(
                        centerX,
                        centerY,
                        centerZ,
                        radius,
                        this.depthScale,
                        this.rimWidth,
                        this.rimHeight,
                        this.floorBlockId,
                        this.rimBlockId
                ))
        ));
    }

    @Override
    public StructureType<?> type() {
        return ModStructureTypes.OLD_RIMMED_CRATER.get();
    }
}
