// Stand-in for Minecraft's Structure: finds where it starts in a chunk, and keeps that start only
// where the biome at the start position is one of the structure's biomes.
package net.minecraft.world.level.levelgen.structure;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

import standin.ClasspathResources;

public abstract class Structure
{
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings)
    {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance)
    {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public StructureSettings settings()
    {
        return settings;
    }

    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context)
    {
        return findGenerationPoint(context).filter(stub -> isValidBiome(stub, context));
    }

    private boolean isValidBiome(GenerationStub stub, GenerationContext context)
    {
        BlockPos pos = stub.position();
        Holder<Biome> biome = context.chunkGenerator().getBiomeSource().getNoiseBiome(
                QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()),
                context.randomState().sampler());
        return biome.unwrapKey().map(key -> settings.biomes().contains(key.location())).orElse(false);
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The usual settings of a structure file: its biomes, its generation step and terrain adaptation. */
    public record StructureSettings(Set<ResourceLocation> biomes, String step, String terrainAdaptation)
    {
        public static final MapCodec<StructureSettings> CODEC = new MapCodec<>()
        {
            @Override
            public StructureSettings decode(JsonObject json)
            {
                // The file's spawn_overrides are not read here, and step and terrain_adaptation
                // stay plain strings that are never checked against known names, unlike
                // Minecraft's codec, which reads and checks all three.
                return new StructureSettings(
                        biomeSet(json.get("biomes")),
                        json.get("step").getAsString(),
                        json.has("terrain_adaptation") ? json.get("terrain_adaptation").getAsString() : "none");
            }
        };

        /** A biome id, a list of them, or "#namespace:path" for the biome tag file in data/. */
        private static Set<ResourceLocation> biomeSet(JsonElement json)
        {
            Set<ResourceLocation> biomes = new LinkedHashSet<>();
            if (json.isJsonArray())
            {
                json.getAsJsonArray().forEach(entry -> biomes.addAll(biomeSet(entry)));
                return biomes;
            }
            String id = json.isJsonObject() ? json.getAsJsonObject().get("id").getAsString() : json.getAsString();
            if (!id.startsWith("#"))
            {
                biomes.add(ResourceLocation.parse(id));
                return biomes;
            }
            ResourceLocation tag = ResourceLocation.parse(id.substring(1));
            // Here a tag comes only from a classpath file, and a missing file adds no biomes and
            // raises no error; Minecraft resolves tags from its loaded data packs.
            String text = ClasspathResources.read("data/" + tag.getNamespace() + "/tags/worldgen/biome/" + tag.getPath() + ".json");
            if (text != null)
            {
                biomes.addAll(biomeSet(JsonParser.parseString(text).getAsJsonObject().get("values")));
            }
            return biomes;
        }
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, WorldgenRandom random,
                                    long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor)
    {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator)
    {
        public StructurePiecesBuilder getPiecesBuilder()
        {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
