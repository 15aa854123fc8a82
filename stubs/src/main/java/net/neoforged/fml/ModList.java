// Host stand-in: a plain replacement for the game server and its NeoForge loader, written from the mod's calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** The loaded mods. The loader part finds them as the real one does: by neoforge.mods.toml and @Mod. */
public final class ModList {
    private static ModList instance;
    private final List<ModContainer> mods = new ArrayList<>();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() { return instance; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public List<ModContainer> getMods() { return mods; }

    /**
     * Constructs every mod on the class path once per JVM, each with its own mod bus. The extra ids count
     * as loaded without code of their own.
     */
    public static synchronized ModList load(Collection<String> extraIds) throws IOException, ReflectiveOperationException {
        if (instance != null) return instance;
        ModList list = new ModList();
        list.loaded.addAll(extraIds);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : java.util.Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Config toml;
            try (InputStream in = url.openStream()) { toml = TomlFormat.instance().createParser().parse(in); }
            List<Config> entries = toml.get("mods");
            Path root = root(url);
            for (Config entry : entries) {
                String modId = entry.get("modId");
                Class<?> entryClass = findEntryClass(root, modId, loader);
                ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
                list.loaded.add(modId);
                list.mods.add(container);
                construct(entryClass, container);
            }
        }
        instance = list;
        return list;
    }

    private static Path root(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar"))
                return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static Class<?> findEntryClass(Path root, String modId, ClassLoader loader) throws IOException, ClassNotFoundException {
        try (var fs = Files.isDirectory(root) ? null : java.nio.file.FileSystems.newFileSystem(root)) {
            Path top = fs == null ? root : fs.getPath("/");
            List<String> names;
            try (Stream<Path> files = Files.walk(top)) {
                names = files.map(p -> top.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("-"))
                        .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).toList();
            }
            for (String name : names) {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) return type;
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class in " + root);
    }

    private static void construct(Class<?> entryClass, ModContainer container) throws ReflectiveOperationException {
        // Uses the first public constructor and passes null for any parameter that is not an
        // IEventBus or a ModContainer. NeoForge's loader instead demands exactly one public
        // constructor and refuses a parameter type it cannot supply.
        Constructor<?> constructor = entryClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++)
            args[i] = types[i] == IEventBus.class ? container.getEventBus() : types[i] == ModContainer.class ? container : null;
        constructor.newInstance(args);
    }
}
