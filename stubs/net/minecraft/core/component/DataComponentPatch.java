// Stand-in for Minecraft's DataComponentPatch: component values to set on top of a default set.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub can only set values; Minecraft's patch can also mark components removed.
 */
public final class DataComponentPatch
{
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentPatch(Map<DataComponentType<?>, Object> values)
    {
        this.values = Map.copyOf(values);
    }

    public Map<DataComponentType<?>, Object> values()
    {
        return values;
    }

    public static final class Builder
    {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value)
        {
            values.put(type, value);
            return this;
        }

        public DataComponentPatch build()
        {
            return new DataComponentPatch(values);
        }
    }
}
