/*
 * Stand-in for LaunchWrapper's LaunchClassLoader, not the real one. It loads the game's and the
 * mods' classes child-first and passes each class's bytes through every registered transformer.
 */
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {

    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    /** These come from the parent, so the launcher and the loaded classes share them. */
    private final List<String> classLoaderExceptions = new ArrayList<String>(Arrays.asList(
            "java.", "net.minecraft.launchwrapper.", "org.objectweb.asm.", "net.minecraftforge.fml.relauncher."));
    /**
     * The game's loader starts this list with some prefixes, such as the ASM package; this stub
     * starts it empty.
     */
    private final List<String> transformerExceptions = new ArrayList<String>();

    public LaunchClassLoader(final URL[] sources) {
        super(sources, LaunchClassLoader.class.getClassLoader());
    }

    public void registerTransformer(final String transformerClassName) throws Exception {
        transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
    }

    public void addTransformerExclusion(final String toExclude) {
        transformerExceptions.add(toExclude);
    }

    @Override
    protected synchronized Class<?> loadClass(final String name, final boolean resolve)
            throws ClassNotFoundException {
        final Class<?> loaded = findLoadedClass(name);
        if (loaded != null) {
            return loaded;
        }
        final URL resource = startsWithAny(name, classLoaderExceptions)
                ? null
                : findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            return super.loadClass(name, resolve);
        }

        byte[] bytes = read(resource);
        if (!startsWithAny(name, transformerExceptions)) {
            for (final IClassTransformer transformer : transformers) {
                bytes = transformer.transform(name, name, bytes);
            }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static boolean startsWithAny(final String name, final List<String> prefixes) {
        for (final String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] read(final URL resource) throws ClassNotFoundException {
        try {
            final InputStream input = resource.openStream();
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int count; (count = input.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toByteArray();
            } finally {
                input.close();
            }
        } catch (final IOException exception) {
            throw new ClassNotFoundException(resource.toString(), exception);
        }
    }
}
