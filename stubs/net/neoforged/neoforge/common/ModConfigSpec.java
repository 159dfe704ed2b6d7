// Stand-in for NeoForge's ModConfigSpec: the values a config file holds, each under its section
// path, with its comment and default; the loader fills them from the file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public final class ModConfigSpec
{
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values)
    {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues()
    {
        return values;
    }

    public static class Builder
    {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String section)
        {
            currentPath.add(section);
            return this;
        }

        public Builder pop()
        {
            currentPath.removeLast();
            return this;
        }

        public Builder comment(String comment)
        {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue)
        {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            BooleanValue value = new BooleanValue(path, comment, defaultValue);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build()
        {
            if (!currentPath.isEmpty())
            {
                throw new IllegalStateException("Section " + currentPath + " is still open");
            }
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T>
    {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue)
        {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public List<String> getPath()
        {
            return path;
        }

        public String getComment()
        {
            return comment;
        }

        public T getDefault()
        {
            return defaultValue;
        }

        @Override
        public T get()
        {
            // This stub gives the default until set is called; NeoForge's value throws when it is
            // read before its config is loaded.
            return value;
        }

        public void set(T value)
        {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier
    {
        BooleanValue(List<String> path, String comment, boolean defaultValue)
        {
            super(path, comment, defaultValue);
        }

        @Override
        public boolean getAsBoolean()
        {
            return get();
        }
    }
}
