/*
 * Stand-in for LaunchWrapper's Launch with FML's coremod loading, not the real ones. main takes
 * the mod jars (or class folders), reads each manifest as FML does, registers the coremods'
 * transformers and starts the game stand-in through one LaunchClassLoader.
 */
package net.minecraft.launchwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class Launch {

    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    public static void main(final String[] args) throws Exception {
        // The game's classes come from the same jar as this launcher, and the mods from the args.
        final URL[] sources = new URL[args.length + 1];
        sources[0] = Launch.class.getProtectionDomain().getCodeSource().getLocation();
        for (int i = 0; i < args.length; i++) {
            sources[i + 1] = new File(args[i]).toURI().toURL();
        }
        final LaunchClassLoader classLoader = new LaunchClassLoader(sources);
        Thread.currentThread().setContextClassLoader(classLoader);

        final List<String> mods = new ArrayList<String>();
        for (final String arg : args) {
            final File location = new File(arg);
            final Manifest manifest = readManifest(location);
            final String corePlugin = manifest == null ? null : manifest.getMainAttributes().getValue("FMLCorePlugin");
            if (corePlugin != null) {
                // Unlike FML, which also calls the plugin's injectData, setup class and access
                // transformer, this stub uses only its transformers and exclusions.
                final IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) classLoader.loadClass(corePlugin).newInstance();
                final IFMLLoadingPlugin.TransformerExclusions exclusions =
                        plugin.getClass().getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class);
                if (exclusions != null) {
                    for (final String exclusion : exclusions.value()) {
                        classLoader.addTransformerExclusion(exclusion);
                    }
                }
                // FML skips a null array here; this stub does not check for one.
                final String[] transformers = plugin.getASMTransformerClass();
                for (final String transformer : transformers) {
                    classLoader.registerTransformer(transformer);
                }
                System.out.println("coremod " + corePlugin + ": " + transformers.length + " transformers");
            }
            // A coremod jar holds mods only where its manifest says so; a plain mod jar always does.
            if (corePlugin == null
                    || Boolean.parseBoolean(manifest.getMainAttributes().getValue("FMLCorePluginContainsFMLMod"))) {
                findMods(location, mods);
            }
        }

        Class.forName("net.minecraft.client.Minecraft", true, classLoader)
                .getMethod("main", String[].class)
                .invoke(null, (Object) mods.toArray(new String[mods.size()]));
    }

    private static Manifest readManifest(final File location) throws IOException {
        if (location.isDirectory()) {
            final File file = new File(location, "META-INF/MANIFEST.MF");
            if (!file.isFile()) {
                return null;
            }
            final InputStream input = new FileInputStream(file);
            try {
                return new Manifest(input);
            } finally {
                input.close();
            }
        }
        final JarFile jar = new JarFile(location);
        try {
            return jar.getManifest();
        } finally {
            jar.close();
        }
    }

    /** Adds the names of the @Mod classes at the location, read with ASM as FML does. */
    private static void findMods(final File location, final List<String> mods) throws IOException {
        if (location.isDirectory()) {
            for (final File file : location.listFiles()) {
                if (file.isDirectory()) {
                    findMods(file, mods);
                } else if (file.getName().endsWith(".class")) {
                    addIfMod(new FileInputStream(file), mods);
                }
            }
            return;
        }
        final JarFile jar = new JarFile(location);
        try {
            for (final Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                final JarEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".class")) {
                    addIfMod(jar.getInputStream(entry), mods);
                }
            }
        } finally {
            jar.close();
        }
    }

    private static void addIfMod(final InputStream input, final List<String> mods) throws IOException {
        final ClassNode classNode = new ClassNode();
        try {
            new ClassReader(input).accept(classNode, ClassReader.SKIP_CODE);
        } finally {
            input.close();
        }
        if (classNode.visibleAnnotations == null) {
            return;
        }
        for (final AnnotationNode annotation : classNode.visibleAnnotations) {
            if (MOD_ANNOTATION.equals(annotation.desc)) {
                mods.add(classNode.name.replace('/', '.'));
            }
        }
    }
}
