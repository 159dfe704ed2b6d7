/*
 * Builds one chunk's share of a large circular basin with a raised rim, storing the whole basin's
 * parameters in a structure piece that is saved and reloaded through NBT. postProcess runs in
 * three passes over the chunk box it is given. It first strips non-terrain blocks above the
 * terrain surface. It then carves a bowl that deepens along an eased curve inside the radius and
 * shapes a berm or slope in the ring outside it. Finally it removes ice, snow, glowstone and
 * similar blocks out to 128 blocks past the rim. Shared hash and value-noise helpers roughen the
 * heights and scatter surface blocks, so neighbouring chunks join without seams.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class AitkenBasinPiece extends StructurePiece {
    /**
     * Basin geometry in world block coordinates: the bowl spans radius blocks from the centre, and
     * the rim ring adds rimWidth blocks beyond that. floorY and edgeY are the bowl's bottom and
     * lip heights, and flatRadius is the flat central disc.
     */
    private final int centerX;
    private final int centerZ;
    private final int radius;
    private final int floorY;
    private final int edgeY;
    private final int flatRadius;
    private final int rimWidth;
    private final int rimHeight;
    /**
     * Registry ids such as "namespace:path", turned into block states each time postProcess runs.
     */
    private final String floorBlockId;
    private final String rimBlockId;
    private final String fillBlockId;

    /**
     * Every chunk the basin touches gets its own piece carrying the full basin parameters, so each
     * piece can compute its columns without the others. Its bounds cover one chunk horizontally
     * and Y from -2048 to 2048, so height checks against these bounds never reject a position
     * inside the world.
     */
    public static AitkenBasinPiece forChunk(ChunkPos pos, int centerX, int centerZ, int radius, int floorY, int edgeY, int flatRadius, int rimWidth, int rimHeight, String floorBlockId, String rimBlockId, String fillBlockId) {
        return new AitkenBasinPiece(centerX, centerZ, radius, floorY, edgeY, flatRadius, rimWidth, rimHeight, floorBlockId, rimBlockId, fillBlockId, makeChunkBoundingBox(pos));
    }

    private AitkenBasinPiece(int centerX, int centerZ, int radius, int floorY, int edgeY, int flatRadius, int rimWidth, int rimHeight, String floorBlockId, String rimBlockId, String fillBlockId, BoundingBox bounds) {
        // The generation depth passed to the parent is 0.
        super(ModStructurePieceTypes.AITKEN_BASIN.get(), 0, bounds);
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        this.floorY = floorY;
        this.edgeY = edgeY;
        this.flatRadius = flatRadius;
        this.rimWidth = rimWidth;
        this.rimHeight = rimHeight;
        this.floorBlockId = floorBlockId;
        this.rimBlockId = rimBlockId;
        this.fillBlockId = fillBlockId;
    }

    /**
     * Reads back the same keys that addAdditionalSaveData writes. Missing int keys read as 0 and
     * missing string keys as empty, except fillBlockId, which gets its own default below.
     */
    public AitkenBasinPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructurePieceTypes.AITKEN_BASIN.get(), tag);
        this.centerX = tag.getInt("centerX");
        this.centerZ = tag.getInt("centerZ");
        this.radius = tag.getInt("radius");
        this.floorY = tag.getInt("floorY");
        this.edgeY = tag.getInt("edgeY");
        this.flatRadius = tag.getInt("flatRadius");
        this.rimWidth = tag.getInt("rimWidth");
        this.rimHeight = tag.getInt("rimHeight");
        this.floorBlockId = tag.getString("floorBlockId");
        this.rimBlockId = tag.getString("rimBlockId");
        // A tag without fillBlockId falls back to the moon stone id, so such tags still load with
        // a valid fill block.
        this.fillBlockId = tag.contains("fillBlockId") ? tag.getString("fillBlockId") : "northstar:moon_stone";
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("centerX", this.centerX);
        tag.putInt("centerZ", this.centerZ);
        tag.putInt("radius", this.radius);
        tag.putInt("floorY", this.floorY);
        tag.putInt("edgeY", this.edgeY);
        tag.putInt("flatRadius", this.flatRadius);
        tag.putInt("rimWidth", this.rimWidth);
        tag.putInt("rimHeight", this.rimHeight);
        tag.putString("floorBlockId", this.floorBlockId);
        tag.putString("rimBlockId", this.rimBlockId);
        tag.putString("fillBlockId", this.fillBlockId);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox chunkBoundingBox, ChunkPos chunkPos, BlockPos pos) {
        // Squared radii let the column loop compare squared distances without taking a root for
        // columns it will skip.
        int rimRadius = this.radius + this.rimWidth;
        int rimRadiusSq = rimRadius * rimRadius;
        int radiusSq = this.radius * this.radius;

        BlockState floorBlock = resolveBlock(this.floorBlockId);
        BlockState rimBlock = resolveBlock(this.rimBlockId);
        // Each resolveBlockOrFallback below swaps in the given fallback when its id resolves to
        // air, which is what the block registry returns for an unknown id. Fallbacks chain: stone
        // falls back to fill, sand to floor, and deep stone and basalt to stone.
        BlockState fillBlock = resolveBlock(fillBlockId);
        BlockState stoneFloorBlock = resolveBlockOrFallback("northstar:moon_stone", fillBlock);
        BlockState sandRimBlock = resolveBlockOrFallback("northstar:moon_sand", floorBlock);
        BlockState basaltTrimBlock = resolveBlockOrFallback("northstar:moon_basalt", stoneFloorBlock);
        BlockState blackstoneTrimBlock = Blocks.BLACKSTONE.defaultBlockState();
        BlockState midTerrainBlock = resolveBlockOrFallback("northstar:moon_deep_stone", stoneFloorBlock);
        BlockState basaltBlock = Blocks.SMOOTH_BASALT.defaultBlockState();
        BlockState andesiteBlock = resolveBlockOrFallback("northstar:moon_andesite", sandRimBlock);

        // Ore blend from existing moon ore blocks.
        BlockState[] oreFloorBlocks = new BlockState[] {
                resolveBlockOrFallback("northstar:moon_ore_iron", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_copper", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_titanium", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_zinc", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_gold", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_redstone", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_lapis", stoneFloorBlock),
                resolveBlockOrFallback("northstar:moon_ore_diamond", stoneFloorBlock)
        };

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        ProtectedCraterAreas.replaceParticleBiomesInChunk(level, chunkPos);

        // Phase 1: clear everything above the terrain surface in this chunk.
        this.clearAboveTerrain(level, cursor, chunkBoundingBox);

        // Phase 2: carve and build.
        for (int x = chunkBoundingBox.minX(); x <= chunkBoundingBox.maxX(); x++) {
            for (int z = chunkBoundingBox.minZ(); z <= chunkBoundingBox.maxZ(); z++) {
                int dx = x - this.centerX;
                int dz = z - this.centerZ;
                int distSq = dx * dx + dz * dz;
                // Columns beyond the rim circle are left alone here, although the first pass and
                // the final clearing still apply to them.
                if (distSq > rimRadiusSq) {
                    continue;
                }

                int surfaceY = this.findSurface(level, cursor, x, z);
                // A column with no recognised terrain block is treated as if its surface sat at
                // the basin lip.
                if (surfaceY == Integer.MIN_VALUE) {
                    surfaceY = this.edgeY;
                }
                // Caps how high the rim may blend toward nearby terrain. For example, with edgeY
                // 60 and rimHeight 10, any surface above 118 is treated as 118, so the outer slope
                // never climbs to tall peaks. A negative rimHeight adds nothing.
                int capSurfaceY = Math.min(surfaceY, this.edgeY + Math.max(0, this.rimHeight) + 48);

                double dist = Math.sqrt(distSq);

                // Inside the radius the column is carved into the bowl; otherwise it lies in the
                // rim ring between radius and radius plus rimWidth.
                if (distSq <= radiusSq) {
                    carveBasin(level, cursor, chunkBoundingBox, x, z, dist, floorBlock, midTerrainBlock, stoneFloorBlock, sandRimBlock, blackstoneTrimBlock, basaltBlock, andesiteBlock, oreFloorBlocks, fillBlock);
                } else {
                    buildRim(level, cursor, chunkBoundingBox, x, z, capSurfaceY, dist, rimBlock, sandRimBlock, fillBlock);
                }
            }
        }

        // This clearing reaches 128 blocks past the rim, but only within this chunk's box. It runs
        // last so it also catches blocks the rim pass has exposed.
        this.clearForeignFeatureBlocks(level, cursor, chunkBoundingBox, rimRadius + 128);
    }

    private void clearForeignFeatureBlocks(WorldGenLevel level, BlockPos.MutableBlockPos cursor, BoundingBox chunkBoundingBox, int clearRadius) {
        // Long arithmetic keeps the squared distances from overflowing int for large coordinates
        // or radii.
        long clearRadiusSq = (long) clearRadius * clearRadius;
        for (int x = chunkBoundingBox.minX(); x <= chunkBoundingBox.maxX(); x++) {
            for (int z = chunkBoundingBox.minZ(); z <= chunkBoundingBox.maxZ(); z++) {
                long dx = x - (long) this.centerX;
                long dz = z - (long) this.centerZ;
                if (dx * dx + dz * dz > clearRadiusSq) {
                    continue;
                }

                // The whole build height of each column is scanned, not just the part above the
                // surface. Flag 2 sends the change to clients without triggering neighbour block
                // updates.
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    BlockPos clearPos = cursor.set(x, y, z);
                    if (chunkBoundingBox.isInside(clearPos)
                            && shouldClearForeignFeatureBlock(level.getBlockState(clearPos))) {
                        level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /**
     * Also used by AitkenBasinCleanupFeature, which clears the same blocks once other features have
     * run.
     */
    public static boolean shouldClearForeignFeatureBlock(BlockState state) {
        // Matching uses substrings of the registry path, so any block whose path contains one of
        // these words counts. Blocks from namespaces other than the two tested here are never
        // cleared.
        if (state.isAir()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();

        if (!namespace.equals("northstar")) {
            return namespace.equals("minecraft")
                    && (path.contains("ice")
                    || path.contains("snow")
                    || path.contains("obsidian")
                    || path.contains("glowstone")
                    || path.equals("calcite"));
        }

        return path.contains("ice")
                || path.contains("frost")
                || path.contains("sapphire")
                || path.contains("asurine")
                || path.contains("glowstone");
    }

    /**
     * Runs for every column of the chunk box, whatever its distance from the centre. Because
     * findSurface skips non-terrain blocks, anything resting on the terrain, such as stray feature
     * blocks, is removed down to the top terrain block.
     */
    private void clearAboveTerrain(WorldGenLevel level, BlockPos.MutableBlockPos cursor, BoundingBox chunkBoundingBox) {
        for (int x = chunkBoundingBox.minX(); x <= chunkBoundingBox.maxX(); x++) {
            for (int z = chunkBoundingBox.minZ(); z <= chunkBoundingBox.maxZ(); z++) {
                int surfaceY = this.findSurface(level, cursor, x, z);
                if (surfaceY == Integer.MIN_VALUE) {
                    surfaceY = this.edgeY;
                }

                for (int y = surfaceY + 1; y < level.getMaxBuildHeight(); y++) {
                    cursor.set(x, y, z);
                    if (!chunkBoundingBox.isInside(cursor)) {
                        continue;
                    }
                    if (!level.isEmptyBlock(cursor)) {
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /**
     * Callers pass deep stone as centralBlock and plain stone as middleBlock, so the bowl's centre
     * shows the deeper rock.
     */
    private void carveBasin(WorldGenLevel level, BlockPos.MutableBlockPos cursor, BoundingBox chunkBoundingBox, int x, int z, double dist, BlockState floorBlock, BlockState centralBlock, BlockState middleBlock, BlockState sandBlock, BlockState blackstoneBlock, BlockState smoothBasaltBlock, BlockState andesiteBlock, BlockState[] oreFloorBlocks, BlockState fillBlock) {
        // t measures how far along the slope the column sits, from the flat disc's edge (0) to the
        // radius (1). Inside the flat disc t is clamped to 0. If flatRadius is not below radius,
        // the denominator becomes 1 and t stays at or below 0 for every column inside the bowl.
        double t = (dist - this.flatRadius) / Math.max(1.0, this.radius - this.flatRadius);
        if (t < 0.0) {
            t = 0.0;
        }
        // Squaring t gives a bowl that is flat near the bottom and steepens toward the lip. For
        // example, with radius 100, flatRadius 40, floorY 20 and edgeY 60, a column at distance 70
        // has t = 0.5 and eased = 0.25, so targetY = 20 + 40 * 0.25 = 30.
        double eased = t * t;

        int targetY = lerp(this.floorY, this.edgeY, eased);

        if (dist > this.flatRadius) {
            // Blend broad and fine noise to roughen the slope.
            double broadNoise = this.coherentNoise(x * 0.012, z * 0.012) * 0.72;
            double fineNoise = this.coherentNoise((x * 0.033) + 131.0, (z * 0.033) - 67.0) * 0.28;
            double noise = broadNoise + fineNoise;
            // Both noise layers range from -1 to 1 and their weights add up to 1, so the slope
            // moves by at most 6 blocks up or down. The flat disc gets no noise.
            targetY += (int) Math.round(noise * 6.0);
        }

        // Everything above the new floor is cleared, including terrain that was higher than the
        // bowl.
        for (int y = targetY + 1; y < level.getMaxBuildHeight(); y++) {
            cursor.set(x, y, z);
            if (!chunkBoundingBox.isInside(cursor)) {
                continue;
            }
            if (!level.isEmptyBlock(cursor)) {
                level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 2);
            }
        }

        cursor.set(x, targetY, z);
        if (chunkBoundingBox.isInside(cursor)) {
            BlockState surfaceState = this.chooseBasinSurface(dist, x, z, floorBlock, centralBlock, middleBlock, sandBlock, blackstoneBlock, smoothBasaltBlock, andesiteBlock, oreFloorBlocks);
            level.setBlock(cursor, surfaceState, 2);
            // Filling starts just under the new surface block, so caves and gaps beneath the bowl
            // floor are sealed with the fill block.
            this.fillDownToSolid(level, cursor, chunkBoundingBox, x, z, targetY - 1, fillBlock);
        }
    }

    private void buildRim(WorldGenLevel level, BlockPos.MutableBlockPos cursor, BoundingBox chunkBoundingBox, int x, int z, int surfaceY, double dist, BlockState rimBlock, BlockState sandRimBlock, BlockState fillBlock) {
        // t runs from 0 at the bowl edge to 1 at the outer edge of the rim ring. rimWidth is
        // guarded to at least 1, so a zero width does not divide by zero.
        double t = (dist - this.radius) / Math.max(1.0, this.rimWidth);

        // rimHeight <= 0: plain slope from the basin edge out to the terrain.
        if (this.rimHeight <= 0) {
            // With no rim height, the column eases from the lip height up or down to the capped
            // local surface across the ring. smoothStep clamps t, so the ends match exactly.
            int rimY = lerp(this.edgeY, surfaceY, this.smoothStep(t));
            double detail = this.coherentNoise((x * 0.014) + 91.0, (z * 0.014) - 37.0) * 1.5;
            rimY += (int) Math.round(detail);
            this.shapeColumn(level, cursor, chunkBoundingBox, x, z, surfaceY, rimY, sandRimBlock, fillBlock);
            return;
        }

        // Local uplift mode: asymmetric curved berm that starts above edge and quickly returns to terrain.
        double clampedT = Math.max(0.0, Math.min(1.0, t));
        // The crest sits 38% of the way across the ring, which makes the inner side short and
        // steep and the outer side long. For example, with rimHeight 10 and t = 0.19, q = 0.5 and
        // mound = 1 - 0.5^3 = 0.875, so rimY = edgeY + 9.
        double crestPos = 0.38;
        double mound;
        if (clampedT <= crestPos) {
            double q = clampedT / crestPos;
            // Ease-out climb for a convex, close-in lip.
            mound = 1.0 - Math.pow(1.0 - q, 3.0);
        } else {
            double q = (clampedT - crestPos) / (1.0 - crestPos);
            // Smooth drop back down on the outer side.
            mound = 1.0 - this.smoothStep(q);
        }

        int rimY = this.edgeY + (int) Math.round(mound * this.rimHeight);

        // Blend the outer apron back toward local surface so the rim never looks detached.
        double outerBlend = this.smoothStep((t - 0.82) / 0.18);
        rimY = lerp(rimY, surfaceY, outerBlend);

        // The same noise field and offsets are used in both rim modes, adding up to 1.5 blocks up
        // or down.
        double detail = this.coherentNoise((x * 0.014) + 91.0, (z * 0.014) - 37.0) * 1.5;
        rimY += (int) Math.round(detail);
        this.shapeColumn(level, cursor, chunkBoundingBox, x, z, surfaceY, rimY, rimBlock, fillBlock);
    }

    private BlockState chooseBasinSurface(double dist, int x, int z, BlockState floorTop, BlockState centralBase, BlockState middleBase, BlockState sandTop, BlockState blackstoneTop, BlockState basaltTop, BlockState andesiteUpper, BlockState[] oreFloorBlocks) {
        // Warp radial bands gently so symmetrical rings do not dominate.
        double broadWarp = this.coherentNoise(x * 0.0045, (z * 0.0045));
        double fineWarp = this.coherentNoise((x * 0.011) + 47.0, (z * 0.011) - 19.0) * 0.35;
        // warpedDist is the distance as a fraction of the radius, nudged by at most about ±0.074,
        // because broadWarp ranges over ±1 and fineWarp over ±0.35, and their sum is scaled by
        // 0.055.
        double warpedDist = (dist / Math.max(1, this.radius)) + ((broadWarp + fineWarp) * 0.055);

        // Ore patches in the middle part of the basin.
        double oreNoise = this.coherentNoise((x * 0.026) + 173.0, (z * 0.026) - 211.0)
                + (this.coherentNoise((x * 0.063) - 39.0, (z * 0.063) + 88.0) * 0.32);
        // Ore replaces every other choice within the middle ring. The two layers together range
        // over about ±1.32, so only the upper tail of the noise, above 0.74, produces ore.
        if (warpedDist > 0.18 && warpedDist < 0.84 && oreNoise > 0.74) {
            return this.chooseOreSurface(x, z, oreFloorBlocks);
        }

        // Three octaves of noise that shift the band edges.
        double bandWarp = this.coherentNoise((x * 0.008) + 317.0, (z * 0.008) - 211.0) * 0.55
                        + this.coherentNoise((x * 0.021) - 73.0, (z * 0.021) + 149.0) * 0.3
                        + this.coherentNoise((x * 0.051) + 91.0, (z * 0.051) - 37.0) * 0.15;
        double blendRange = 0.10;

        // Transition bands around 0.36, 0.68 and 1.00 of the radius, shifted by the noise.
        double b1In = 0.36 - blendRange + (bandWarp * 0.10);
        double b1Out = 0.36 + blendRange + (bandWarp * 0.10);
        double b2In = 0.68 - blendRange + (bandWarp * 0.10);
        double b2Out = 0.68 + blendRange + (bandWarp * 0.10);
        double b3In = 1.00 - blendRange + (bandWarp * 0.10);
        double b3Out = 1.00 + blendRange + (bandWarp * 0.10);

        double edgeBlend = 0.05;

        // Deterministic dithering hash in the range 0.0 to 1.0.
        double dither = this.hashNoise01(x, z);

        // The bands are checked in order, so a position that falls in an overlap is handled by the
        // inner band. Each band also has a 0.05 fringe on both sides, where the chance of a trim
        // block falls from 30% at the band edge to 0 at the fringe's outer edge.
        if (warpedDist >= b1In - edgeBlend && warpedDist <= b1Out + edgeBlend) {
            if (warpedDist < b1In) {
                double d = 1.0 - ((b1In - warpedDist) / edgeBlend);
                return dither < (d * 0.30) ? basaltTop : this.getCentralBlock(x, z, centralBase, blackstoneTop);
            } else if (warpedDist < b1Out) {
                // d rises from 0 to 1 across the band, so the chance of the middle block rises to
                // 60%. For example, halfway through, d = 0.5, so a dither below 0.30 gives the
                // middle block. Otherwise a second hash gives basalt 35% of the time, and the
                // central mix the rest.
                double d = (warpedDist - b1In) / (b1Out - b1In);
                double subDither = this.hashNoise01((x * 3) + 7, (z * 3) - 5);
                if (dither < (d * 0.60)) {
                    return middleBase;
                } else if (subDither < 0.35) {
                    return basaltTop;
                } else {
                    return this.getCentralBlock(x, z, centralBase, blackstoneTop);
                }
            } else {
                double d = 1.0 - ((warpedDist - b1Out) / edgeBlend);
                return dither < (d * 0.30) ? basaltTop : this.getMiddleBlock(x, z, middleBase, basaltTop);
            }
        } else if (warpedDist >= b2In - edgeBlend && warpedDist <= b2Out + edgeBlend) {
            if (warpedDist < b2In) {
                double d = 1.0 - ((b2In - warpedDist) / edgeBlend);
                return dither < (d * 0.30) ? andesiteUpper : this.getMiddleBlock(x, z, middleBase, basaltTop);
            } else if (warpedDist < b2Out) {
                // Across the second band, sand becomes more likely as d grows (up to 40%), the
                // next 30% of dither values give andesite, and the rest keep the middle mix.
                double d = (warpedDist - b2In) / (b2Out - b2In);
                if (dither < (d * 0.40)) {
                    return sandTop;
                } else if (dither < (d * 0.40) + 0.30) {
                    return andesiteUpper;
                } else {
                    return this.getMiddleBlock(x, z, middleBase, basaltTop);
                }
            } else {
                double d = 1.0 - ((warpedDist - b2Out) / edgeBlend);
                return dither < (d * 0.30) ? andesiteUpper : this.getOuterBlock(x, z, sandTop, andesiteUpper);
            }
        } else if (warpedDist >= b3In - edgeBlend && warpedDist <= b3Out + edgeBlend) {
            if (warpedDist < b3In) {
                double d = 1.0 - ((b3In - warpedDist) / edgeBlend);
                return dither < (d * 0.30) ? andesiteUpper : this.getOuterBlock(x, z, sandTop, andesiteUpper);
            } else if (warpedDist < b3Out) {
                // The third band sits on the bowl's edge and trades the outer mix for the floor
                // block, with the same 40% and 30% split as the second band.
                double d = (warpedDist - b3In) / (b3Out - b3In);
                if (dither < (d * 0.40)) {
                    return floorTop;
                } else if (dither < (d * 0.40) + 0.30) {
                    return andesiteUpper;
                } else {
                    return this.getOuterBlock(x, z, sandTop, andesiteUpper);
                }
            } else {
                double d = 1.0 - ((warpedDist - b3Out) / edgeBlend);
                return dither < (d * 0.30) ? andesiteUpper : floorTop;
            }
        }

        // Fallback to pure non-blended block bases.
        if (warpedDist < 0.36) {
            return this.getCentralBlock(x, z, centralBase, blackstoneTop);
        } else if (warpedDist < 0.68) {
            return this.getMiddleBlock(x, z, middleBase, basaltTop);
        } else if (warpedDist < 1.00) {
            return this.getOuterBlock(x, z, sandTop, andesiteUpper);
        } else {
            return floorTop;
        }
    }

    /**
     * Each of the three ring helpers adds two noise layers at different scales and picks the
     * alternate block where the sum passes a threshold, giving large patches with rough edges.
     */
    private BlockState getCentralBlock(int x, int z, BlockState centralBase, BlockState blackstoneTop) {
        double swirl = this.coherentNoise((x * 0.016) - 251.0, (z * 0.016) + 43.0)
                + (this.coherentNoise((x * 0.041) + 19.0, (z * 0.041) + 137.0) * 0.35);
        return swirl > 0.46 ? blackstoneTop : centralBase;
    }

    private BlockState getMiddleBlock(int x, int z, BlockState middleBase, BlockState basaltTop) {
        double patch = this.coherentNoise((x * 0.014) + 307.0, (z * 0.014) - 193.0)
                + (this.coherentNoise((x * 0.036) - 73.0, (z * 0.036) + 281.0) * 0.30);
        return patch > 0.50 ? basaltTop : middleBase;
    }

    private BlockState getOuterBlock(int x, int z, BlockState sandBase, BlockState andesiteUpper) {
        double patch = this.coherentNoise((x * 0.017) - 157.0, (z * 0.017) + 229.0)
                + (this.coherentNoise((x * 0.045) + 97.0, (z * 0.045) - 31.0) * 0.28);
        return patch > 0.52 ? andesiteUpper : sandBase;
    }

    private double hashNoise01(int x, int z) {
        // Unlike hashNoise, this hash includes the basin centre, so two basins give different
        // dithering at the same coordinates. floorMod keeps the result between 0.000 and 0.999 in
        // steps of 0.001, even when the hash is negative.
        long hash = (x * 341873128712L) ^ (z * 132897987541L) ^ (this.centerX * 42317861L) ^ (this.centerZ * 374761393L);
        hash ^= (hash >>> 13);
        hash *= 1274126177L;
        hash ^= (hash >>> 16);
        return (Math.floorMod(hash, 1000L)) / 1000.0;
    }

    private BlockState chooseOreSurface(int x, int z, BlockState[] oreFloorBlocks) {
        // hashBits can be negative, so floorMod is used to keep the index within the array of
        // eight ores.
        int oreIndex = Math.floorMod(this.hashBits(x, z), oreFloorBlocks.length);
        return oreFloorBlocks[oreIndex];
    }

    /**
     * Clears the column above finalY, raises it with fill where finalY is above the surface, and
     * places the surface block. For example, with surfaceY 60 and finalY 68, blocks 61 to 67 get
     * fill and 68 the surface block. With finalY 55, the fill loop does nothing and the clear
     * removes terrain from 56 upward.
     */
    private void shapeColumn(WorldGenLevel level, BlockPos.MutableBlockPos cursor, BoundingBox chunkBoundingBox, int x, int z, int surfaceY, int finalY, BlockState surfaceBlock, BlockState fillBlock) {
        for (int y = finalY + 1; y < level.getMaxBuildHeight(); y++) {
            cursor.set(x, y, z);
            if (!chunkBoundingBox.isInside(cursor)) {
                continue;
            }
            if (!level.isEmptyBlock(cursor)) {
                level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 2);
            }
        }

        int lowestFillY = Math.min(surfaceY + 1, finalY);
        for (int y = lowestFillY; y < finalY; y++) {
            cursor.set(x, y, z);
            if (chunkBoundingBox.isInside(cursor)) {
                level.setBlock(cursor, fillBlock, 2);
            }
        }

        cursor.set(x, finalY, z);
        if (chunkBoundingBox.isInside(cursor)) {
            level.setBlock(cursor, surfaceBlock, 2);
        }

        this.fillDownToSolid(level, cursor, chunkBoundingBox, x, z, finalY - 1, fillBlock);
    }

    private void fillDownToSolid(WorldGenLevel level, BlockPos.MutableBlockPos cursor, BoundingBox chunkBoundingBox, int x, int z, int startY, BlockState fillBlock) {
        // Fills every empty block of the column below startY.
        for (int y = startY; y >= level.getMinBuildHeight(); y--) {
            cursor.set(x, y, z);
            if (chunkBoundingBox.isInside(cursor) && level.isEmptyBlock(cursor)) {
                level.setBlock(cursor, fillBlock, 2);
            }
        }
    }

    /**
     * Scans down from the top of the world and returns the highest terrain block, or
     * Integer.MIN_VALUE if there is none. Callers substitute edgeY for that value. Each call can
     * read the full world height.
     */
    private int findSurface(WorldGenLevel level, BlockPos.MutableBlockPos cursor, int x, int z) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            cursor.set(x, y, z);
            BlockState state = level.getBlockState(cursor);
            if (this.isTerrainBlock(state)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private boolean isTerrainBlock(BlockState state) {
        // Blocks holding any fluid are never terrain, including waterlogged ones.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();
        if (namespace.equals("northstar")) {
            // For the moon namespace, any path containing one of these words counts as terrain.
            // From every other namespace, only stone, deepslate and bedrock count.
            return path.contains("moon") || path.contains("lunar") || path.contains("regolith") || path.contains("basalt") || path.contains("rock");
        }

        return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.BEDROCK);
    }

    private double smoothStep(double t) {
        if (t <= 0.0) {
            return 0.0;
        }
        if (t >= 1.0) {
            return 1.0;
        }
        // This is the standard 3t² - 2t³ curve clamped to 0 to 1. For example, 0.25 maps to
        // 0.15625 and 0.5 maps to 0.5.
        return t * t * (3.0 - (2.0 * t));
    }

    private int lerp(int a, int b, double t) {
        // Math.round rounds halves upward. A t outside 0 to 1 extrapolates beyond a and b.
        return (int) Math.round(a + ((b - a) * t));
    }

    /**
     * Value noise on the integer lattice: the four corner hashes are blended with smoothStep
     * weights, so the result is continuous and stays within ±1. Callers' scale factors set the
     * patch size; for example, 0.012 places lattice points about 83 blocks apart. The added
     * offsets keep the layers from lining up.
     */
    private double coherentNoise(double x, double z) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double tx = x - x0;
        double tz = z - z0;
        double sx = this.smoothStep(tx);
        double sz = this.smoothStep(tz);

        double n00 = this.hashNoise(x0, z0);
        double n10 = this.hashNoise(x0 + 1, z0);
        double n01 = this.hashNoise(x0, z0 + 1);
        double n11 = this.hashNoise(x0 + 1, z0 + 1);

        double xA = n00 + ((n10 - n00) * sx);
        double xB = n01 + ((n11 - n01) * sx);
        return xA + ((xB - xA) * sz);
    }

    /**
     * Depends only on the lattice point, not on the basin. The low 16 bits (0 to 65535) are mapped
     * linearly onto -1 to 1.
     */
    private double hashNoise(int x, int z) {
        long h = 1469598103934665603L;
        h ^= x * 341873128712L;
        h *= 1099511628211L;
        h ^= z * 132897987541L;
        h *= 1099511628211L;
        h ^= (h >>> 32);
        return ((h & 0xFFFFL) / 32767.5) - 1.0;
    }

    /**
     * Mixes like hashNoise but shifts by 29 and keeps the low 32 bits, so the result can be
     * negative.
     */
    private int hashBits(int x, int z) {
        long h = 1469598103934665603L;
        h ^= x * 341873128712L;
        h *= 1099511628211L;
        h ^= z * 132897987541L;
        h *= 1099511628211L;
        h ^= (h >>> 29);
        return (int) h;
    }

    private static BlockState resolveBlock(String blockId) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId)).defaultBlockState();
    }

    /**
     * Block ids that are unknown, or that name air, both resolve to air and are replaced by the
     * fallback.
     */
    private static BlockState resolveBlockOrFallback(String blockId, BlockState fallback) {
        BlockState state = resolveBlock(blockId);
        return state.isAir() ? fallback : state;
    }

    private static BoundingBox makeChunkBoundingBox(ChunkPos pos) {
        return new BoundingBox(
                pos.getMinBlockX(),
                -2048,
                pos.getMinBlockZ(),
                pos.getMaxBlockX(),
                2048,
                pos.getMaxBlockZ()
        );
    }
}
