// Stand-in for NeoForge's DeferredHolder: a registry entry known by key before it is registered;
// get() reads it from the registry and fails until the registry event has filled it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike NeoForge's, this holder is no Holder<R>, only a Supplier.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T>
{
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key)
    {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id)
    {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get()
    {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        if (registry == null || !registry.containsKey(key.location()))
        {
            throw new NullPointerException("Trying to access unbound value: " + key.location());
        }
        return (T) registry.get(key.location());
    }
}
