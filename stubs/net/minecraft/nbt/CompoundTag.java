// Stand-in for Minecraft's CompoundTag: named values saved with a structure piece.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag
{
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key)
    {
        return values.containsKey(key);
    }

    public void putInt(String key, int value)
    {
        values.put(key, value);
    }

    public void putDouble(String key, double value)
    {
        values.put(key, value);
    }

    public void putString(String key, String value)
    {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value)
    {
        values.put(key, value);
    }

    public void putIntArray(String key, int[] value)
    {
        values.put(key, value.clone());
    }

    /** A missing key reads as 0, "" or false, as the game's tags do. */
    public int getInt(String key)
    {
        // Only a stored int reads back in this stub, so a double put under the key reads as 0;
        // Minecraft's getInt converts any numeric tag.
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public double getDouble(String key)
    {
        return values.get(key) instanceof Double value ? value : 0.0D;
    }

    public String getString(String key)
    {
        return values.get(key) instanceof String value ? value : "";
    }

    public boolean getBoolean(String key)
    {
        return values.get(key) instanceof Boolean value && value;
    }

    public int[] getIntArray(String key)
    {
        return values.get(key) instanceof int[] value ? value.clone() : new int[0];
    }
}
