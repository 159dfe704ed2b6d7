// Stand-in for FML's mod discovery: reads the mod id from META-INF/neoforge.mods.toml and finds the
// @Mod and @EventBusSubscriber classes among the classes beside it.
package standin.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;

import standin.ClasspathResources;

final class ModClasses
{
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ModClasses()
    {
    }

    static String modId()
    {
        Config toml = new TomlParser().parse(ClasspathResources.read(MODS_TOML));
        List<Config> mods = toml.get("mods");
        // Only the first [[mods]] entry is read, whereas FML loads every mod that a mods.toml
        // lists.
        return mods.getFirst().get("modId");
    }

    static Class<?> modClass(List<Class<?>> classes, String modId)
    {
        return classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
    }

    static List<Class<?>> subscribers(List<Class<?>> classes, String modId)
    {
        return classes.stream()
                .filter(type -> type.isAnnotationPresent(EventBusSubscriber.class)
                        && type.getAnnotation(EventBusSubscriber.class).modid().equals(modId))
                .toList();
    }

    /** Every class in the classpath folder that holds the mods.toml, loaded without running it. */
    static List<Class<?>> classes()
    {
        URL toml = ModClasses.class.getClassLoader().getResource(MODS_TOML);
        try
        {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root))
            {
                return files.map(root::relativize)
                        .map(Path::toString)
                        .filter(name -> name.endsWith(".class") && !name.contains("module-info"))
                        .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.').replace('\\', '.'))
                        .<Class<?>>map(ModClasses::load)
                        .toList();
            }
        }
        catch (IOException exception)
        {
            throw new UncheckedIOException(exception);
        }
        catch (URISyntaxException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    private static Class<?> load(String name)
    {
        try
        {
            // Each class is loaded but not initialized; FML instead scans the class bytes without
            // loading the classes.
            return Class.forName(name, false, ModClasses.class.getClassLoader());
        }
        catch (ClassNotFoundException exception)
        {
            throw new IllegalStateException(exception);
        }
    }
}
