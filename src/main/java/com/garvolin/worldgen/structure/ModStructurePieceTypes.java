/*
 * Holds the deferred register for structure piece types. Each supplier yields a constructor
 * reference that fits StructurePieceType's load function, so CraterPiece::new resolves to the
 * (context, tag) constructor that rebuilds pieces from saved tags.
 */
package com.garvolin.worldgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the piece types under the "garvolin" namespace; the registry names are
 * stored in saved structure data.
 */
public class ModStructurePieceTypes {
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "garvolin");

    /**
     * CraterPiece's constructors call CRATER.get(), so pieces can be built only after this
     * register is attached and the registry is filled.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> CRATER =
            STRUCTURE_PIECES.register(
                    "crater_piece",
                    () -> CraterPiece::new
            );

    public static final DeferredHolder<StructurePieceType, StructurePieceType> OLD_RIMMED_CRATER =
            STRUCTURE_PIECES.register(
                    "old_rimmed_crater_piece",
                    () -> OldRimmedCraterPiece::new
            );

    public static final DeferredHolder<StructurePieceType, StructurePieceType> AITKEN_BASIN =
            STRUCTURE_PIECES.register(
                    "aitken_basin_piece",
                    () -> AitkenBasinPiece::new
            );

    /**
     * Must be called with the mod event bus before any holder here can resolve.
     */
    public static void register(IEventBus eventBus) {
        STRUCTURE_PIECES.register(eventBus);
    }
}
