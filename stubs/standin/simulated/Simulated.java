// Stand-in for the optional simulated mod: when switched on it registers the data component types
// simulated:target and simulated:lodestone_compass_tracker, and the registry
// simulated:navigation_target holding simulated:compass. It is off unless a caller switches it on.
package standin.simulated;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Simulated
{
    public static final DataComponentType<NavigationTarget> TARGET = new DataComponentType<>("simulated:target");
    public static final DataComponentType<Object> LODESTONE_COMPASS_TRACKER = new DataComponentType<>("simulated:lodestone_compass_tracker");
    public static final NavigationTarget COMPASS = new NavigationTarget(id("compass"));

    private Simulated()
    {
    }

    private static ResourceLocation id(String path)
    {
        return ResourceLocation.fromNamespaceAndPath("simulated", path);
    }

    /** Loads the mod: its components and its navigation target registry appear. */
    public static void enable()
    {
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("target"), TARGET);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("lodestone_compass_tracker"), LODESTONE_COMPASS_TRACKER);
        Registry<NavigationTarget> targets = new Registry<>(ResourceKey.createRegistryKey(id("navigation_target")));
        targets.register(id("compass"), COMPASS);
        BuiltInRegistries.REGISTRY.register(id("navigation_target"), targets);
    }

    /** What a navigation table can point at. */
    public record NavigationTarget(ResourceLocation id)
    {
    }
}
