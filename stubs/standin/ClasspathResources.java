// Stand-in for the game's resource and data pack loading: lists and reads the files under a folder
// of every classpath root (folders and jars), as the game reads every mod's assets/ and data/.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources
{
    private ClasspathResources()
    {
    }

    /** Every resource path under the folder, e.g. "assets" gives "assets/garvolin/lang/en_us.json". */
    public static List<String> list(String folder)
    {
        TreeSet<String> found = new TreeSet<>();
        try
        {
            Enumeration<URL> roots = ClasspathResources.class.getClassLoader().getResources(folder);
            for (URL root : Collections.list(roots))
            {
                if (root.getProtocol().equals("jar"))
                {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries()))
                    {
                        if (!entry.isDirectory() && entry.getName().startsWith(folder + "/"))
                        {
                            found.add(entry.getName());
                        }
                    }
                }
                else
                {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(base))
                    {
                        files.filter(Files::isRegularFile)
                                .forEach(file -> found.add(folder + "/" + base.relativize(file).toString().replace('\\', '/')));
                    }
                }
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
        return List.copyOf(found);
    }

    /** The text of a resource, or null when no classpath root holds it. */
    public static String read(String path)
    {
        try (InputStream input = ClasspathResources.class.getClassLoader().getResourceAsStream(path))
        {
            return input == null ? null : new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException exception)
        {
            throw new UncheckedIOException(exception);
        }
    }
}
