package com.garvolin.worldgen.feature;

import com.mojang.serialization.Codec;
import com.garvolin.worldgen.ProtectedCraterAreas;
import com.garvolin.worldgen.structure.AitkenBasinPiece;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Runs after the other features of a chunk inside a protected crater area and turns to air the
 * foreign feature blocks they placed after the basin was carved, by the basin piece's own rule.
 */
public class AitkenBasinCleanupFeature extends Feature<NoneFeatureConfiguration> {
    public AitkenBasinCleanupFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        ChunkPos chunkPos = new ChunkPos(context.origin());
        // Outside protected areas the decorations are wanted, so nothing is touched.
        if (!ProtectedCraterAreas.isInsideProtectedCrater(level.getSeed(), chunkPos)) {
            return false;
        }

        boolean removed = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Every block of the chunk is checked: 16 × 16 columns over the full build height, e.g.
        // 256 × 384 = 98,304 reads for a height of 384.
        for (int x = chunkPos.getMinBlockX(); x <= chunkPos.getMaxBlockX(); x++) {
            for (int z = chunkPos.getMinBlockZ(); z <= chunkPos.getMaxBlockZ(); z++) {
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    cursor.set(x, y, z);
                    if (AitkenBasinPiece.shouldClearForeignFeatureBlock(level.getBlockState(cursor))) {
                        // Flag 2 sends the change to clients without neighbour updates, so
                        // clearing does not set off block updates during generation.
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 2);
                        removed = true;
                    }
                }
            }
        }
        // True only when at least one block was cleared.
        return removed;
    }
}
