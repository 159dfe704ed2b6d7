/*
 * Declares the world-generation features the mod adds and ties them to the feature registry
 * through one deferred register. Static initialisers queue each entry by name with a supplier.
 * register(eventBus) then hands the register to the event bus, whose registry event runs the
 * suppliers and binds each holder. Two entries build their own feature classes; the rest share one
 * decoration class, told apart by the Kind each passes in. Every entry is built with the empty
 * configuration codec.
 */
package com.garvolin.worldgen.feature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All features register under the garvolin namespace. Suppliers run only once the
 * registry event fires after register().
 */
public final class ModFeatures {
    /**
     * Declared before the holders because static fields initialise in textual order; the holder
     * initialisers below call FEATURES.register and would see null if this line came later.
     */
    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "garvolin");

    /**
     * The holder type pairs the Feature<?> registry type with the concrete
     * Feature<NoneFeatureConfiguration> value type, so callers get a typed feature without
     * casting.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> AITKEN_BASIN_CLEANUP =
            FEATURES.register("aitken_basin_cleanup", () -> new AitkenBasinCleanupFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> LUNAR_SAPPHIRE_GEODE =
            FEATURES.register("lunar_sapphire_geode", () -> new LunarSapphireGeodeFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The decoration entries differ only in the Kind passed, and each maps to its own registry
     * name.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ICE_CLUSTER =
            registerDecoration("ice_cluster", AitkenProtectedDecorationFeature.Kind.ICE_CLUSTER);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> BLUE_ICE_CLUSTER =
            registerDecoration("blue_ice_cluster", AitkenProtectedDecorationFeature.Kind.BLUE_ICE_CLUSTER);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ICE_COLUMN =
            registerDecoration("ice_column", AitkenProtectedDecorationFeature.Kind.ICE_COLUMN);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ICICLES =
            registerDecoration("icicles", AitkenProtectedDecorationFeature.Kind.ICICLES);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MOON_ICE_BLOB =
            registerDecoration("moon_ice_blob", AitkenProtectedDecorationFeature.Kind.MOON_ICE_BLOB);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MOON_BLUE_ICE_BLOB =
            registerDecoration("moon_blue_ice_blob", AitkenProtectedDecorationFeature.Kind.MOON_BLUE_ICE_BLOB);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MOON_OBSIDIAN_BLOB =
            registerDecoration("moon_obsidian_blob", AitkenProtectedDecorationFeature.Kind.MOON_OBSIDIAN_BLOB);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> OBSIDIAN_CLUSTER =
            registerDecoration("obsidian_cluster", AitkenProtectedDecorationFeature.Kind.OBSIDIAN_CLUSTER);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> GLOWSTONE_BRANCH =
            registerDecoration("glowstone_branch", AitkenProtectedDecorationFeature.Kind.GLOWSTONE_BRANCH);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> GLOWSTONE_UPSIDE_DOWN_BRANCH =
            registerDecoration("glowstone_upside_down_branch", AitkenProtectedDecorationFeature.Kind.GLOWSTONE_UPSIDE_DOWN_BRANCH);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> GLOWSTONE_COLUMN =
            registerDecoration("glowstone_column", AitkenProtectedDecorationFeature.Kind.GLOWSTONE_COLUMN);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MOON_ASURINE_BLOB =
            registerDecoration("moon_asurine_blob", AitkenProtectedDecorationFeature.Kind.MOON_ASURINE_BLOB);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MOON_ASURINE_BLOB_LARGE =
            registerDecoration("moon_asurine_blob_large", AitkenProtectedDecorationFeature.Kind.MOON_ASURINE_BLOB_LARGE);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ASURINE_CLUSTER =
            registerDecoration("asurine_cluster", AitkenProtectedDecorationFeature.Kind.ASURINE_CLUSTER);
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> ASURINE_COLUMN =
            registerDecoration("asurine_column", AitkenProtectedDecorationFeature.Kind.ASURINE_COLUMN);

    private ModFeatures() {
    }

    /**
     * Calling this loads the class, which first runs every static initialiser, so all entries are
     * queued before the register joins the bus.
     */
    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }

    /**
     * Each call captures its kind in a new supplier, so every registry entry gets its own
     * AitkenProtectedDecorationFeature instance.
     */
    private static DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> registerDecoration(
            String name,
            AitkenProtectedDecorationFeature.Kind kind
    ) {
        return FEATURES.register(name, () -> new AitkenProtectedDecorationFeature(NoneFeatureConfiguration.CODEC, kind));
    }
}
