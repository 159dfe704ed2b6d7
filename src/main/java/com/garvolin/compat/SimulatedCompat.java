/*
 * Links the compass items to the optional Simulated mod, reaching its data component types and
 * registries only by name at call time. A null from any lookup makes the call do nothing, so these
 * methods run whether or not Simulated's registrations exist. syncFromVanillaLodestone turns a
 * vanilla lodestone binding into Simulated's tracker by calling setLodestoneTracker. That method
 * sets the navigation target first and then reaches Simulated's per-level tracking map by
 * reflection.
 */
package com.garvolin.compat;

import com.garvolin.NorthstarStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

public final class SimulatedCompat {
    private static final ResourceLocation TARGET_COMPONENT = ResourceLocation.fromNamespaceAndPath("simulated", "target");
    private static final ResourceLocation LODESTONE_TRACKER_COMPONENT =
            ResourceLocation.fromNamespaceAndPath("simulated", "lodestone_compass_tracker");
    private static final ResourceLocation NAVIGATION_TARGET_REGISTRY =
            ResourceLocation.fromNamespaceAndPath("simulated", "navigation_target");
    private static final ResourceLocation COMPASS_TARGET =
            ResourceLocation.fromNamespaceAndPath("simulated", "compass");

    private SimulatedCompat() {
    }

    /**
     * Makes the navigation target a default component of the item, so its stacks carry it without
     * a per-stack write.
     */
    public static void applyNavigationTableTarget(ModifyDefaultComponentsEvent event, ItemLike item) {
        // The cast to DataComponentType<Object> lets the untyped registry entry be passed to set.
        DataComponentType<Object> targetComponent =
                (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(TARGET_COMPONENT);
        Object target = compassTarget();
        if (targetComponent == null || target == null) {
            return;
        }
        event.modify(item, builder -> builder.set(targetComponent, target));
    }

    public static void setNavigationTableTarget(ItemStack stack) {
        DataComponentType<Object> targetComponent =
                (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(TARGET_COMPONENT);
        Object target = compassTarget();
        if (targetComponent == null || target == null) {
            return;
        }
        stack.set(targetComponent, target);
    }

    /**
     * A compass with no target, a target in another dimension, or a client-side call leaves the
     * stack untouched.
     */
    public static void syncFromVanillaLodestone(ItemStack stack, Level level) {
        if (level.isClientSide()) {
            return;
        }

        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        if (tracker == null || tracker.target().isEmpty()) {
            return;
        }

        GlobalPos globalPos = tracker.target().get();
        if (globalPos.dimension() == level.dimension()) {
            setLodestoneTracker(stack, level, globalPos.pos());
        }
    }

    public static void setLodestoneTracker(ItemStack stack, Level level, BlockPos target) {
        setNavigationTableTarget(stack);
        DataComponentType<Object> trackerComponent =
                (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(LODESTONE_TRACKER_COMPONENT);
        if (trackerComponent == null) {
            return;
        }
        // An attached tracker is left as is, so a later call for another lodestone leaves the
        // tracker unchanged; only clearLodestoneTracker removes it here.
        if (stack.has(trackerComponent)) {
            return;
        }

        // Simulated is an optional dependency, so its tracking map is reached by reflection
        try {
            Class<?> trackingMapClass =
                    Class.forName("dev.simulated_team.simulated.content.navigation_targets.lodestone_compass_compatability.LodestoneTrackingMap");
            // getOrLoad is static, hence the null receiver; addOrGetLodestoneTrackingPoint is then
            // called on the map it returns, and a non-null result becomes the stack's tracker.
            Object trackingMap = trackingMapClass.getMethod("getOrLoad", Level.class).invoke(null, level);
            if (trackingMap == null) {
                return;
            }

            Object tracker = trackingMapClass.getMethod("addOrGetLodestoneTrackingPoint", BlockPos.class)
                    .invoke(trackingMap, target);
            if (tracker != null) {
                stack.set(trackerComponent, tracker);
            }
        } catch (ReflectiveOperationException exception) {
            // Missing classes or methods and exceptions thrown inside the invoked methods all end
            // here; the tracker is not attached and the failure is only logged at debug level.
            NorthstarStructures.LOGGER.debug("Could not attach Simulated navigation target to moon compass", exception);
        }
    }

    public static void clearLodestoneTracker(ItemStack stack) {
        DataComponentType<?> trackerComponent =
                BuiltInRegistries.DATA_COMPONENT_TYPE.get(LODESTONE_TRACKER_COMPONENT);
        if (trackerComponent != null) {
            stack.remove(trackerComponent);
        }
    }

    /**
     * Two-step lookup: the registry from the registry of registries, then the compass entry inside
     * it; null when the registry is missing.
     */
    private static Object compassTarget() {
        Registry<?> registry = BuiltInRegistries.REGISTRY.get(NAVIGATION_TARGET_REGISTRY);
        return registry == null ? null : registry.get(COMPASS_TARGET);
    }
}
