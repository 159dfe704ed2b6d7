// Stand-in for Minecraft's registries: a map from ids to values and back, with an optional
// default value that an unknown id reads as (AIR for blocks).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T>
{
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key)
    {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId)
    {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key()
    {
        return key;
    }

    /**
     * This stub never freezes, so registration always succeeds unless the id repeats; Minecraft
     * refuses any registration once a registry is frozen.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value)
    {
        if (byId.containsKey(id))
        {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Null for an unknown id, unless the registry has a default value. */
    public T get(ResourceLocation id)
    {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null)
        {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.value();
    }

    public T get(ResourceKey<T> key)
    {
        return get(key.location());
    }

    public ResourceLocation getKey(T value)
    {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? defaultId : holder.key().location();
    }

    public boolean containsKey(ResourceLocation id)
    {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet()
    {
        return byId.keySet();
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key)
    {
        Holder.Reference<T> holder = byId.get(key.location());
        if (holder == null)
        {
            throw new NoSuchElementException("Missing " + key.location() + " in " + this.key.location());
        }
        return holder;
    }
}
