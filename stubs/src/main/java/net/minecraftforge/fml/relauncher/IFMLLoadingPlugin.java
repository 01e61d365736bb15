/*
 * Stand-in for Forge 1.8.9's IFMLLoadingPlugin, not the real one: the coremod that a jar's
 * manifest names under FMLCorePlugin.
 */
package net.minecraftforge.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface IFMLLoadingPlugin {

    String[] getASMTransformerClass();

    String getModContainerClass();

    String getSetupClass();

    void injectData(Map<String, Object> data);

    String getAccessTransformerClass();

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Name {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface MCVersion {
        String value();
    }

    /** Class name prefixes that the LaunchClassLoader loads untransformed. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface TransformerExclusions {
        String[] value();
    }
}
