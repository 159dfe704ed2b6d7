/*
 * Finds moon craters near a position by replaying crater placement from the world seed and
 * reporting the nearest ones. An operator command and a compass-facing method both search a
 * growing square of placement cells around the origin, from 1 to 16 cells out, until enough
 * craters are found, then sort them by horizontal distance. Random-spread types get one candidate
 * chunk per region and a weighted pick among the types that share that layout; chunked types get
 * one seeded crater per cell. A candidate is kept only if its type is enabled in Config, it passes
 * the CraterAvoidance checks, its surface biome is a listed moon biome, and, for most
 * random-spread types, it clears every other generated crater.
 */
package com.garvolin.command;

import com.mojang.brigadier.CommandDispatcher;
import com.garvolin.Config;
import com.garvolin.worldgen.structure.CraterAvoidance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.phys.Vec3;

public final class FindMoonStructureCommand {
    /**
     * The order of this table matters: the weighted pick walks the list in order, and the overlap
     * test uses the first type of a group as its layout. For example, the small_medium weights 4,
     * 3, 1 and 1 total 9, so a pick of 0–3 gives small, 4–6 old_small, 7 medium and 8 old_medium.
     * south_pole_aitken has radiusRange 1, so its radius is always 2400.
     */
    private static final List<CraterType> CRATER_TYPES = List.of(
            CraterType.randomSpread("small", "small_medium", 8, 3, 12971193, 4, 10, 6, 0.45D, 0, false, 0),
            CraterType.randomSpread("old_small", "small_medium", 8, 3, 12971193, 3, 10, 6, 0.45D, 0, true, 0),
            CraterType.randomSpread("medium", "small_medium", 8, 3, 12971193, 1, 25, 14, 0.45D, 0, false, 0),
            CraterType.randomSpread("old_medium", "small_medium", 8, 3, 12971193, 1, 25, 14, 0.50D, 0, true, 0),
            CraterType.randomSpread("large", "large", 24, 8, 20491873, 1, 45, 24, 0.45D, 0, false, 0),
            CraterType.randomSpread("old_large", "large", 24, 8, 20491873, 3, 45, 24, 0.18D, 0, true, 14),
            CraterType.chunked("huge", "huge", 64, 150, 101, 70934152, 0.45D, 0, 0),
            CraterType.chunked("old_huge", "huge", 64, 150, 101, 97351421, 0.09D, 0, 96),
            CraterType.chunked("south_pole_aitken", "huge", 5000, 2400, 1, 48291573, 0.0D, 255, 520));

    /**
     * A crater counts only if the noise biome at the surface of its center has one of these
     * locations.
     */
    private static final Set<ResourceLocation> CRATER_MOON_BIOMES = Set.of(
            ResourceLocation.parse("northstar:lunar_asurine_caves"),
            ResourceLocation.parse("northstar:lunar_cooled_lava_cave"),
            ResourceLocation.parse("northstar:lunar_crater_fields"),
            ResourceLocation.parse("northstar:lunar_hills"),
            ResourceLocation.parse("northstar:lunar_plains"));

    private FindMoonStructureCommand() {
    }

    /**
     * Returns an empty list if the name is unknown or the type is disabled. Otherwise it runs the
     * same widening search as the command, but stops at the caller's limit. A limit of 0 stops
     * after the first ring and returns nothing, and a negative limit makes Stream.limit throw.
     */
    public static List<SearchResult> findNearestForCompass(
            ServerLevel level,
            Vec3 position,
            String structureId,
            int limit) {
        // Both the public name south_pole_aitken_basin and the internal name south_pole_aitken
        // resolve to the same type.
        CraterType requestedType = getCraterType(normalizeCraterName(structureId));
        if (requestedType == null
                || !Config.isCraterEnabled(requestedType.name(), requestedType.configGroup())) {
            return List.of();
        }

        long seed = level.getSeed();
        List<CraterResult> results = new ArrayList<>();
        // Range r covers (2r+1)² cells, so range 16 covers 33×33 = 1089 cells. The list is cleared
        // on each pass because every larger square contains the smaller one, and keeping old
        // results would add duplicates.
        for (int searchRange = 1; searchRange <= 16; searchRange++) {
            results.clear();
            if (requestedType.chunked()) {
                collectChunkedResults(level, requestedType, seed, position, searchRange, results);
            } else {
                collectRandomSpreadResults(level, requestedType, seed, position, searchRange, results);
            }
            // Sorting on every pass means the list is already ordered when the loop breaks. It
            // holds the nearest craters within the searched square, which are not always the
            // nearest overall.
            results.sort(Comparator.comparingDouble(CraterResult::distance));
            if (results.size() >= limit) {
                break;
            }
        }

        // The reported diameter is twice the radius, and the distance is cut to whole blocks.
        return results.stream()
                .limit(limit)
                .map(result -> new SearchResult(
                        result.type(),
                        result.blockX(),
                        result.blockZ(),
                        result.radius() * 2,
                        result.depth(),
                        (int) result.distance()))
                .toList();
    }

    /**
     * Nine literal subcommands are registered, all behind permission level 2. The basin's public
     * name is mapped to its internal name later, in execute.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("findmoonstructure")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("small")
                        .executes(context -> execute(context.getSource(), "small")))
                .then(Commands.literal("old_small")
                        .executes(context -> execute(context.getSource(), "old_small")))
                .then(Commands.literal("medium")
                        .executes(context -> execute(context.getSource(), "medium")))
                .then(Commands.literal("old_medium")
                        .executes(context -> execute(context.getSource(), "old_medium")))
                .then(Commands.literal("large")
                        .executes(context -> execute(context.getSource(), "large")))
                .then(Commands.literal("old_large")
                        .executes(context -> execute(context.getSource(), "old_large")))
                .then(Commands.literal("huge")
                        .executes(context -> execute(context.getSource(), "huge")))
                .then(Commands.literal("old_huge")
                        .executes(context -> execute(context.getSource(), "old_huge")))
                .then(Commands.literal("south_pole_aitken_basin")
                        .executes(context -> execute(context.getSource(), "south_pole_aitken_basin"))));
    }

    /**
     * Returns the number of result lines shown, or 0 when it fails. The unknown-name check catches
     * names that are not in CRATER_TYPES.
     */
    private static int execute(CommandSourceStack source, String requestedName) {
        CraterType requestedType = getCraterType(normalizeCraterName(requestedName));
        if (requestedType == null) {
            source.sendFailure(Component.translatable("command.garvolin.findmoonstructure.unknown", requestedName));
            return 0;
        }
        if (!Config.isCraterEnabled(requestedType.name(), requestedType.configGroup())) {
            source.sendFailure(Component.translatable(
                    "command.garvolin.findmoonstructure.disabled",
                    Component.translatable(requestedType.translationKey())));
            return 0;
        }

        Vec3 origin = source.getPosition();
        long seed = source.getLevel().getSeed();
        List<CraterResult> craters = new ArrayList<>();
        // Holds the last range tried, so the header can report how far the search went.
        int searchRange = 0;

        for (int range = 1; range <= 16; range++) {
            searchRange = range;
            craters.clear();

            if (requestedType.chunked()) {
                collectChunkedResults(source.getLevel(), requestedType, seed, origin, range, craters);
            } else {
                collectRandomSpreadResults(source.getLevel(), requestedType, seed, origin, range, craters);
            }

            craters.sort(Comparator.comparingDouble(CraterResult::distance));
            // Five is the fixed result count for the chat command, while the compass caller
            // supplies its own limit.
            if (craters.size() >= 5) {
                break;
            }
        }

        int count = Math.min(5, craters.size());
        if (count == 0) {
            source.sendFailure(Component.translatable(
                    "command.garvolin.findmoonstructure.not_found",
                    Component.translatable(requestedType.translationKey())));
            return 0;
        }

        // A lambda may only capture effectively final locals, and searchRange is reassigned in the
        // loop, so it is copied here.
        int resultSearchRange = searchRange;
        source.sendSuccess(() -> Component.translatable(
                "command.garvolin.findmoonstructure.header",
                Component.translatable(requestedType.translationKey()),
                resultSearchRange), false);
        for (int index = 0; index < count; index++) {
            CraterResult result = craters.get(index);
            // Each supplier captures its own result, so every line shows a different crater.
            source.sendSuccess(() -> makeTeleportResult(result), false);
        }
        return count;
    }

    /**
     * Each cell spans type.spacing() chunks and yields at most one crater. Chunked types skip the
     * clearance test against other craters, and only the biome filter is applied here. For
     * example, with south_pole_aitken a cell is 5000 chunks wide, and range 1 around cell 0 covers
     * cells -1 to 1.
     */
    private static void collectChunkedResults(
            ServerLevel level,
            CraterType type,
            long seed,
            Vec3 origin,
            int searchRange,
            List<CraterResult> results) {
        // Flooring before the shift puts negative positions in the right chunk, so x = -0.5 gives
        // block -1 and chunk -1. floorDiv then puts chunk -1 in cell -1 for spacing 64, where
        // plain division would give cell 0.
        int originChunkX = SectionPos.blockToSectionCoord(Mth.floor(origin.x));
        int originChunkZ = SectionPos.blockToSectionCoord(Mth.floor(origin.z));
        int originCellX = Math.floorDiv(originChunkX, type.spacing());
        int originCellZ = Math.floorDiv(originChunkZ, type.spacing());

        for (int cellX = originCellX - searchRange; cellX <= originCellX + searchRange; cellX++) {
            for (int cellZ = originCellZ - searchRange; cellZ <= originCellZ + searchRange; cellZ++) {
                Optional<GeneratedCrater> generatedCrater = createChunkedCrater(type, seed, cellX, cellZ);
                if (generatedCrater.isPresent()) {
                    ChunkPos chunkPos = generatedCrater.get().chunkPos();
                    CraterResult result = createResult(type, chunkPos.x, chunkPos.z, generatedCrater.get().radius(), origin);
                    if (isValidCraterBiome(level, result)) {
                        results.add(result);
                    }
                }
            }
        }
    }

    /**
     * Each region has exactly one candidate chunk. The weighted pick decides which type of the
     * layout group sits there, so the requested type is found only where it wins the pick, passes
     * canGenerate, lies in a moon biome and clears other craters.
     */
    private static void collectRandomSpreadResults(
            ServerLevel level,
            CraterType type,
            long seed,
            Vec3 origin,
            int searchRange,
            List<CraterResult> results) {
        int originChunkX = SectionPos.blockToSectionCoord(Mth.floor(origin.x));
        int originChunkZ = SectionPos.blockToSectionCoord(Mth.floor(origin.z));
        int originRegionX = Math.floorDiv(originChunkX, type.spacing());
        int originRegionZ = Math.floorDiv(originChunkZ, type.spacing());

        for (int regionX = originRegionX - searchRange; regionX <= originRegionX + searchRange; regionX++) {
            for (int regionZ = originRegionZ - searchRange; regionZ <= originRegionZ + searchRange; regionZ++) {
                ChunkPos chunkPos = getRandomSpreadChunk(seed, regionX, regionZ, type.spacing(), type.separation(), type.salt());
                Optional<GeneratedCrater> generatedCrater = pickGeneratedRandomSpreadCrater(type, seed, chunkPos);
                // When a sibling type wins the pick, or the winner fails canGenerate, the region
                // has no crater of the requested type.
                if (generatedCrater.isEmpty() || !generatedCrater.get().type().name().equals(type.name())) {
                    continue;
                }

                CraterResult result = createResult(type, chunkPos.x, chunkPos.z, generatedCrater.get().radius(), origin);
                if (!isValidCraterBiome(level, result)) {
                    continue;
                }

                // old_large skips the clearance test, and its own branch in canGenerate checks
                // only protected structures and fresh large craters.
                if (type.name().equals("old_large") || isClearOfOtherCraters(type, seed, result, chunkPos)) {
                    results.add(result);
                }
            }
        }
    }

    /**
     * Samples the world-gen surface height at the crater center, then asks the biome source for
     * the noise biome at that point in quart coordinates, which are 4 blocks each. For example,
     * block 8 becomes quart 2. A biome holder without a key counts as invalid.
     */
    private static boolean isValidCraterBiome(ServerLevel level, CraterResult result) {
        int y = level.getChunkSource().getGenerator().getFirstOccupiedHeight(
                result.blockX(),
                result.blockZ(),
                Heightmap.Types.WORLD_SURFACE_WG,
                level,
                level.getChunkSource().randomState());
        Optional<ResourceKey<Biome>> biomeKey = level.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
                        QuartPos.fromBlock(result.blockX()),
                        QuartPos.fromBlock(y),
                        QuartPos.fromBlock(result.blockZ()),
                        level.getChunkSource().randomState().sampler())
                .unwrapKey();
        return biomeKey.map(key -> CRATER_MOON_BIOMES.contains(key.location())).orElse(false);
    }

    /**
     * Checks run in order, and the first decisive one returns. A disabled type always fails.
     * old_large tests only protected structures and fresh large craters. south_pole_aitken skips
     * the structure and basin tests and reaches the final true. old_huge passes once it clears
     * structures and the basin. old_small and old_medium end with the fresh-crater test.
     */
    private static boolean canGenerate(CraterType type, long seed, CraterResult result, ChunkPos sourceChunk) {
        if (!Config.isCraterEnabled(type.name(), type.configGroup())) {
            return false;
        }

        // The rim widens the area that must stay clear. For example, old_large has a radius of
        // 45–68 and a rim of 14, so its protection radius is 59–82.
        int protectionRadius = result.radius() + type.rimWidth();
        if (type.name().equals("old_large")) {
            if (CraterAvoidance.intersectsProtectedStructure(seed, result.blockX(), result.blockZ(), protectionRadius)) {
                return false;
            }
            return !CraterAvoidance.intersectsFreshLargeCrater(
                    seed,
                    sourceChunk,
                    result.blockX(),
                    result.blockZ(),
                    protectionRadius);
        }
        if (!type.name().equals("south_pole_aitken")
                && CraterAvoidance.intersectsProtectedStructure(
                        seed,
                        result.blockX(),
                        result.blockZ(),
                        protectionRadius)) {
            return false;
        }
        if (!type.name().equals("south_pole_aitken")) {
            if (CraterAvoidance.intersectsAitkenBasin(
                    seed,
                    result.blockX(),
                    result.blockZ(),
                    protectionRadius)) {
                return false;
            }
        }
        // huge and the random-spread craters without avoidFreshCrater yield to old_huge craters, as
        // their structures do, and do not reach the fresh-crater check below.
        if (type.name().equals("huge") || !type.chunked() && !type.avoidFreshCrater()) {
            return !CraterAvoidance.intersectsOldHugeCrater(
                    seed,
                    result.blockX(),
                    result.blockZ(),
                    protectionRadius);
        }
        if (type.avoidFreshCrater()) {
            if (type.configGroup().equals("large")) {
                return !CraterAvoidance.intersectsFreshLargeCrater(
                        seed,
                        sourceChunk,
                        result.blockX(),
                        result.blockZ(),
                        protectionRadius);
            }
            return !CraterAvoidance.intersectsFreshCrater(
                    seed,
                    sourceChunk,
                    result.blockX(),
                    result.blockZ(),
                    protectionRadius);
        }
        return true;
    }

    /**
     * Chunked types always pass. A random-spread crater must stay clear of craters from both
     * random-spread groups and of every chunked type. Each neighbour is itself replayed through
     * canGenerate, so a neighbour that would not generate does not block.
     */
    private static boolean isClearOfOtherCraters(
            CraterType type,
            long seed,
            CraterResult result,
            ChunkPos sourceChunk) {
        if (type.chunked()) {
            return true;
        }

        int protectionRadius = result.radius() + type.rimWidth();
        return !intersectsGeneratedRandomSpreadCrater(
                        seed,
                        type,
                        sourceChunk,
                        result.blockX(),
                        result.blockZ(),
                        protectionRadius,
                        "small_medium")
                && !intersectsGeneratedRandomSpreadCrater(
                        seed,
                        type,
                        sourceChunk,
                        result.blockX(),
                        result.blockZ(),
                        protectionRadius,
                        "large")
                && !intersectsGeneratedChunkedCrater(
                        seed,
                        type,
                        result.blockX(),
                        result.blockZ(),
                        protectionRadius);
    }

    /**
     * Scans the regions of one layout group whose candidate chunks could lie within reach, and
     * replays the pick in each to see whether its crater comes too close. The search box adds the
     * largest possible radius and rim in the group plus a 4-block margin. For example, a small
     * crater of radius 12 at (8, 8), tested against small_medium (largest 25+13+0 = 38), gets a
     * search radius of 54. That spans chunks -3 to 3, which is regions -1 to 0.
     */
    private static boolean intersectsGeneratedRandomSpreadCrater(
            long seed,
            CraterType sourceType,
            ChunkPos sourceChunk,
            int centerX,
            int centerZ,
            int protectionRadius,
            String configGroup) {
        List<CraterType> groupTypes = CRATER_TYPES.stream()
                .filter(other -> !other.chunked())
                .filter(other -> other.configGroup().equals(configGroup))
                .toList();
        if (groupTypes.isEmpty()) {
            return false;
        }

        // The first type serves as the layout. pickGeneratedRandomSpreadCrater regroups by
        // spacing, separation and salt, which in the table split the types the same way as
        // configGroup.
        CraterType layoutType = groupTypes.get(0);
        int maxOtherRadius = groupTypes.stream()
                .mapToInt(other -> other.minRadius() + Math.max(0, other.radiusRange() - 1) + other.rimWidth())
                .max()
                .orElse(0);
        int searchRadius = protectionRadius + maxOtherRadius + 4;
        int minChunkX = Math.floorDiv(centerX - searchRadius, 16);
        int maxChunkX = Math.floorDiv(centerX + searchRadius, 16);
        int minChunkZ = Math.floorDiv(centerZ - searchRadius, 16);
        int maxChunkZ = Math.floorDiv(centerZ + searchRadius, 16);
        int minRegionX = Math.floorDiv(minChunkX, layoutType.spacing());
        int maxRegionX = Math.floorDiv(maxChunkX, layoutType.spacing());
        int minRegionZ = Math.floorDiv(minChunkZ, layoutType.spacing());
        int maxRegionZ = Math.floorDiv(maxChunkZ, layoutType.spacing());

        for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++) {
                ChunkPos candidateChunk = getRandomSpreadChunk(
                        seed,
                        regionX,
                        regionZ,
                        layoutType.spacing(),
                        layoutType.separation(),
                        layoutType.salt());
                Optional<GeneratedCrater> generatedCrater = pickGeneratedRandomSpreadCrater(layoutType, seed, candidateChunk);
                if (generatedCrater.isEmpty()) {
                    continue;
                }
                CraterType otherType = generatedCrater.get().type();
                // Skips the crater itself, so it never collides with itself; another group's crater
                // in the same chunk still counts.
                if (otherType.name().equals(sourceType.name()) && candidateChunk.equals(sourceChunk)) {
                    continue;
                }
                // The neighbour's own rim counts too, and the same 4-block margin keeps a gap
                // between the two rims.
                int otherRadius = generatedCrater.get().radius() + otherType.rimWidth();
                int requiredDistance = protectionRadius + otherRadius + 4;
                // Distances are measured from chunk middle to chunk middle. They are widened to
                // long before squaring, so large coordinates cannot overflow int.
                long dx = candidateChunk.getMiddleBlockX() - (long) centerX;
                long dz = candidateChunk.getMiddleBlockZ() - (long) centerZ;
                long requiredDistanceSquared = (long) requiredDistance * requiredDistance;
                // The test is inclusive. For example, a protection radius of 12 and a neighbour of
                // 20 give 36, whose square is 1296. An offset of (30, 20) gives 1300, so it does
                // not intersect, while (30, 19) gives 1261, so it does.
                if (dx * dx + dz * dz <= requiredDistanceSquared) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks each chunked type separately, because each has its own cell size and largest reach.
     * For example, south_pole_aitken can reach 2400 + 0 + 520 = 2920 blocks, and old_huge can
     * reach 150 + 100 + 96 = 346. Each candidate is replayed through createChunkedCrater, so one
     * that fails its own canGenerate is ignored.
     */
    private static boolean intersectsGeneratedChunkedCrater(
            long seed,
            CraterType sourceType,
            int centerX,
            int centerZ,
            int protectionRadius) {
        for (CraterType otherType : CRATER_TYPES) {
            if (!otherType.chunked() || otherType.name().equals(sourceType.name())) {
                continue;
            }

            int maxOtherRadius = otherType.minRadius() + Math.max(0, otherType.radiusRange() - 1) + otherType.rimWidth();
            int searchRadius = protectionRadius + maxOtherRadius + 4;
            int minChunkX = Math.floorDiv(centerX - searchRadius, 16);
            int maxChunkX = Math.floorDiv(centerX + searchRadius, 16);
            int minChunkZ = Math.floorDiv(centerZ - searchRadius, 16);
            int maxChunkZ = Math.floorDiv(centerZ + searchRadius, 16);
            int minCellX = Math.floorDiv(minChunkX, otherType.spacing());
            int maxCellX = Math.floorDiv(maxChunkX, otherType.spacing());
            int minCellZ = Math.floorDiv(minChunkZ, otherType.spacing());
            int maxCellZ = Math.floorDiv(maxChunkZ, otherType.spacing());

            for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
                for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                    Optional<GeneratedCrater> generatedCrater = createChunkedCrater(otherType, seed, cellX, cellZ);
                    if (generatedCrater.isEmpty()) {
                        continue;
                    }
                    ChunkPos candidateChunk = generatedCrater.get().chunkPos();
                    int otherRadius = generatedCrater.get().radius() + otherType.rimWidth();
                    int requiredDistance = protectionRadius + otherRadius + 4;
                    long dx = candidateChunk.getMiddleBlockX() - (long) centerX;
                    long dz = candidateChunk.getMiddleBlockZ() - (long) centerZ;
                    long requiredDistanceSquared = (long) requiredDistance * requiredDistance;
                    if (dx * dx + dz * dz <= requiredDistanceSquared) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the middle block of the chunk as the center, which is chunk × 16 + 8, and measures
     * distance in X and Z only. For example, chunk (2, -1) gives block (40, -8), and from origin
     * (0, 0) that is sqrt(1600 + 64) ≈ 40.8. Placement callers pass a zero origin because they
     * need only the coordinates.
     */
    private static CraterResult createResult(CraterType type, int chunkX, int chunkZ, int radius, Vec3 origin) {
        int blockX = new ChunkPos(chunkX, chunkZ).getMiddleBlockX();
        int blockZ = new ChunkPos(chunkX, chunkZ).getMiddleBlockZ();
        double dx = blockX - origin.x;
        double dz = blockZ - origin.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        return new CraterResult(type.name(), blockX, blockZ, radius, distance);
    }

    /**
     * Replays the pick for a chunk. Types with the same spacing, separation and salt share the
     * chunk's weighted draw, and the radius comes from the next draw of the same random. The
     * winner must pass canGenerate, and a failure leaves the chunk empty rather than falling back
     * to another type.
     */
    private static Optional<GeneratedCrater> pickGeneratedRandomSpreadCrater(
            CraterType requestedType,
            long seed,
            ChunkPos chunkPos) {
        List<CraterType> groupTypes = CRATER_TYPES.stream()
                .filter(type -> !type.chunked())
                .filter(type -> type.spacing() == requestedType.spacing())
                .filter(type -> type.separation() == requestedType.separation())
                .filter(type -> type.salt() == requestedType.salt())
                .toList();
        // The zero seed is replaced at once by the chunk-specific large-feature seed, so each
        // chunk always gives the same draws.
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(seed, chunkPos.x, chunkPos.z);
        int totalWeight = groupTypes.stream().mapToInt(CraterType::weight).sum();
        if (groupTypes.isEmpty() || totalWeight <= 0) {
            return Optional.empty();
        }

        // The draw order matters: the weight pick comes first and the radius second. Swapping them
        // would change which crater every chunk produces.
        int pick = random.nextInt(totalWeight);
        for (CraterType type : groupTypes) {
            pick -= type.weight();
            if (pick < 0) {
                // For example, medium gives a radius of 25 plus 0–13, which is 25–38. Math.max
                // keeps the bound at least 1, because nextInt(0) throws.
                int radius = type.minRadius() + random.nextInt(Math.max(1, type.radiusRange()));
                CraterResult result = createResult(type, chunkPos.x, chunkPos.z, radius, new Vec3(0.0D, 0.0D, 0.0D));
                if (!canGenerate(type, seed, result, chunkPos)) {
                    return Optional.empty();
                }
                return Optional.of(new GeneratedCrater(type, chunkPos, radius));
            }
        }
        return Optional.empty();
    }

    private static int pickRadius(CraterType type, long seed, ChunkPos chunkPos) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(seed, chunkPos.x, chunkPos.z);
        return type.minRadius() + random.nextInt(Math.max(1, type.radiusRange()));
    }

    /**
     * Each cell's random is seeded from mixSeed, then draws the chunk X offset, the chunk Z offset
     * and the radius, in that order. south_pole_aitken uses RandomSource.create rather than the
     * legacy worldgen random, so the same mixed seed gives it a different sequence. For example,
     * huge cell 1 places its crater in chunks 64–127, with a radius of 150–250.
     */
    private static Optional<GeneratedCrater> createChunkedCrater(CraterType type, long seed, int cellX, int cellZ) {
        RandomSource random = !type.name().equals("south_pole_aitken")
                ? new WorldgenRandom(new LegacyRandomSource(mixSeed(seed, type.salt(), cellX, cellZ)))
                : RandomSource.create(mixSeed(seed, type.salt(), cellX, cellZ));
        // Chunked cells have no separation, so the offset spans the whole cell, and craters in
        // neighbouring cells can end up in adjacent chunks.
        int chunkX = cellX * type.spacing() + random.nextInt(type.spacing());
        int chunkZ = cellZ * type.spacing() + random.nextInt(type.spacing());
        int radius = type.minRadius() + random.nextInt(Math.max(1, type.radiusRange()));
        ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
        CraterResult result = createResult(type, chunkX, chunkZ, radius, new Vec3(0.0D, 0.0D, 0.0D));
        if (!canGenerate(type, seed, result, chunkPos)) {
            return Optional.empty();
        }
        return Optional.of(new GeneratedCrater(type, chunkPos, radius));
    }

    /**
     * Picks the one candidate chunk of a region. The offset in each axis lies in [0, spacing −
     * separation). For example, small has spacing 8 and separation 3, so offsets run 0–4, and
     * region -1 covers chunks -8 to -4. spacing must exceed separation, or nextInt throws.
     */
    private static ChunkPos getRandomSpreadChunk(
            long seed,
            int regionX,
            int regionZ,
            int spacing,
            int separation,
            int salt) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, regionX, regionZ, salt);
        int range = spacing - separation;
        int offsetX = random.nextInt(range);
        int offsetZ = random.nextInt(range);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + offsetZ);
    }

    /**
     * A linear scan by internal name that returns null when nothing matches, so every caller
     * checks for null.
     */
    private static CraterType getCraterType(String requestedName) {
        for (CraterType type : CRATER_TYPES) {
            if (type.name().equals(requestedName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The basin is the only alias; every other name passes through unchanged.
     */
    private static String normalizeCraterName(String requestedName) {
        if (requestedName.equals("south_pole_aitken_basin")) {
            return "south_pole_aitken";
        }
        return requestedName;
    }

    /**
     * Clicking the line runs a teleport to the crater center, and the ~ keeps the player's current
     * height. The fixed widths line up the columns across the five result lines.
     */
    private static Component makeTeleportResult(CraterResult result) {
        String command = String.format("/tp @s %d ~ %d", result.blockX(), result.blockZ());
        String coordinates = String.format("%8d ~ %8d", result.blockX(), result.blockZ());
        return Component.literal("  ")
                .append(Component.literal(coordinates).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("  "))
                .append(Component.translatable(
                        "command.garvolin.findmoonstructure.diameter",
                        String.format("%4d", result.radius() * 2)))
                .append(Component.literal("  "))
                .append(Component.translatable(
                        "command.garvolin.findmoonstructure.depth",
                        String.format("%3d", result.depth())))
                .append(Component.literal("  "))
                .append(Component.translatable(
                        "command.garvolin.findmoonstructure.distance",
                        String.format("%5d", (int) result.distance())))
                .withStyle(style -> style
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("command.garvolin.findmoonstructure.hover"))));
    }

    /**
     * Each cell coordinate is promoted to long before the multiply, then all parts are XORed
     * together. Long overflow wraps without error, and cell (0, 0) reduces to baseSeed ^ salt.
     */
    private static long mixSeed(long baseSeed, int salt, int cellX, int cellZ) {
        long mixed = baseSeed ^ salt;
        mixed ^= cellX * 341873128712L;
        mixed ^= cellZ * 132897987541L;
        return mixed;
    }

    /**
     * Describes one crater kind. Chunked types always have separation 0, weight 1 and
     * avoidFreshCrater false. For random-spread types, spacing, separation and salt together
     * define the layout group that shares one weighted pick.
     */
    private record CraterType(
            String name,
            String configGroup,
            boolean chunked,
            int spacing,
            int separation,
            int salt,
            int weight,
            int minRadius,
            int radiusRange,
            double depthScale,
            int fixedDepth,
            boolean avoidFreshCrater,
            int rimWidth) {
        /**
         * Used for the crater's display name in command messages.
         */
        private String translationKey() {
            return "crater.garvolin." + name;
        }

        /**
         * Its arguments match the record's field order, with chunked set to false.
         */
        private static CraterType randomSpread(
                String name,
                String configGroup,
                int spacing,
                int separation,
                int salt,
                int weight,
                int minRadius,
                int radiusRange,
                double depthScale,
                int fixedDepth,
                boolean avoidFreshCrater,
                int rimWidth) {
            return new CraterType(
                    name,
                    configGroup,
                    false,
                    spacing,
                    separation,
                    salt,
                    weight,
                    minRadius,
                    radiusRange,
                    depthScale,
                    fixedDepth,
                    avoidFreshCrater,
                    rimWidth);
        }

        /**
         * Its argument order differs from the record's: minRadius and radiusRange come before
         * salt, and the fields a chunked type does not use are fixed.
         */
        private static CraterType chunked(
                String name,
                String configGroup,
                int spacing,
                int minRadius,
                int radiusRange,
                int salt,
                double depthScale,
                int fixedDepth,
                int rimWidth) {
            return new CraterType(
                    name,
                    configGroup,
                    true,
                    spacing,
                    0,
                    salt,
                    1,
                    minRadius,
                    radiusRange,
                    depthScale,
                    fixedDepth,
                    false,
                    rimWidth);
        }
    }

    /**
     * type holds the internal crater name. radius is in blocks, without the rim, and distance is
     * measured in X and Z from the search origin.
     */
    private record CraterResult(String type, int blockX, int blockZ, int radius, double distance) {
        /**
         * A positive fixedDepth wins. Otherwise depth is radius × depthScale, truncated but at
         * least 1. For example, medium with radius 30 gets 30 × 0.45 = 13.5, so 13. old_huge with
         * radius 200 gets 18. south_pole_aitken is always 255.
         */
        private int depth() {
            CraterType craterType = getCraterType(type);
            if (craterType == null) {
                return 0;
            }
            if (craterType.fixedDepth() > 0) {
                return craterType.fixedDepth();
            }
            return Math.max(1, (int) (radius * craterType.depthScale()));
        }
    }

    /**
     * Holds the outcome of a replayed placement: the winning type, its chunk and its drawn radius,
     * without the rim.
     */
    private record GeneratedCrater(CraterType type, ChunkPos chunkPos, int radius) {
    }

    /**
     * Returned to callers outside this class. diameter is twice the radius, and distance is cut to
     * whole blocks.
     */
    public record SearchResult(
            String type,
            int blockX,
            int blockZ,
            int diameter,
            int depth,
            int distance) {
    }
}
