/*
 * Registers the structure types under the garvolin namespace, so each data-driven structure
 * definition can name one of them and be decoded with the matching codec.
 */
package com.garvolin.worldgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModStructureTypes {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "garvolin");

    /**
     * The outer lambda is the supplier that the deferred register calls at registration time. The
     * inner lambda implements StructureType, whose single method returns the codec, here
     * CraterStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<CraterStructure>> CRATER =
            STRUCTURE_TYPES.register(
                    "crater",
                    () -> () -> CraterStructure.CODEC
            );

    /**
     * The remaining entries follow the same pattern, each with its own structure class's codec;
     * the registered name is the type id that structure definitions refer to.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<ChunkedCraterStructure>> CHUNKED_CRATER =
            STRUCTURE_TYPES.register(
                    "chunked_crater",
                    () -> () -> ChunkedCraterStructure.CODEC
            );

    public static final DeferredHolder<StructureType<?>, StructureType<OldRimmedCraterStructure>> OLD_RIMMED_CRATER =
            STRUCTURE_TYPES.register(
                    "old_rimmed_crater",
                    () -> () -> OldRimmedCraterStructure.CODEC
            );

    public static final DeferredHolder<StructureType<?>, StructureType<ChunkedOldRimmedCraterStructure>> CHUNKED_OLD_RIMMED_CRATER =
            STRUCTURE_TYPES.register(
                    "chunked_old_rimmed_crater",
                    () -> () -> ChunkedOldRimmedCraterStructure.CODEC
            );

    public static final DeferredHolder<StructureType<?>, StructureType<ChunkedMixedHugeCraterStructure>> CHUNKED_MIXED_HUGE_CRATER =
            STRUCTURE_TYPES.register(
                    "chunked_mixed_huge_crater",
                    () -> () -> ChunkedMixedHugeCraterStructure.CODEC
            );

    public static final DeferredHolder<StructureType<?>, StructureType<ChunkedAitkenBasinStructure>> CHUNKED_AITKEN_BASIN =
            STRUCTURE_TYPES.register(
                    "chunked_aitken_basin",
                    () -> () -> ChunkedAitkenBasinStructure.CODEC
            );

    /**
     * Must be called with the mod event bus before any holder is read, such as by
     * CraterStructure.type().
     */
    public static void register(IEventBus eventBus) {
        STRUCTURE_TYPES.register(eventBus);
    }
}
