// Stand-in for Minecraft's RegistryAccess: the data-driven registries of a running server.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess
{
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry)
    {
        registries.put(registry.key(), registry);
        return registry;
    }

    /**
     * This stub throws NoSuchElementException for a missing registry, where Minecraft's
     * registryOrThrow throws IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key)
    {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null)
        {
            throw new NoSuchElementException("Missing registry " + key.location());
        }
        return registry;
    }
}
