// Stand-in for FML's ModConfig: a config spec of a mod, stored in <mod id>-<type>.toml.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type getType, ModConfigSpec getSpec, ModContainer getModContainer)
{
    public String getFileName()
    {
        return getModContainer.getModId() + "-" + getType.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public enum Type
    {
        COMMON,
        CLIENT,
        SERVER
    }
}
