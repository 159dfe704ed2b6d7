// Stand-in for Minecraft's Language: the English translations from every assets/*/lang/en_us.json
// on the classpath.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import standin.ClasspathResources;

public final class Language
{
    private static Language instance;

    private final Map<String, String> translations = new HashMap<>();

    private Language()
    {
        for (String path : ClasspathResources.list("assets"))
        {
            if (path.endsWith("/lang/en_us.json"))
            {
                JsonParser.parseString(ClasspathResources.read(path)).getAsJsonObject()
                        .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
            }
        }
    }

    public static synchronized Language getInstance()
    {
        if (instance == null)
        {
            instance = new Language();
        }
        return instance;
    }

    /** A missing key reads as the key itself. */
    public String getOrDefault(String key)
    {
        return translations.getOrDefault(key, key);
    }
}
