/*
 * Stand-in for LaunchWrapper's IClassTransformer, not the real one: a transformer that the
 * LaunchClassLoader passes each class's bytes through.
 */
package net.minecraft.launchwrapper;

public interface IClassTransformer {

    byte[] transform(String name, String transformedName, byte[] basicClass);
}
