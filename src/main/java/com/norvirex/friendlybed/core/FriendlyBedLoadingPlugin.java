/*
 * Registers the coremod for 1.8.9 and lists the class transformers that patch the game classes,
 * excluding its own package from transformation. No mod container, setup class or access
 * transformer is supplied, and injected data is ignored.
 */
package com.norvirex.friendlybed.core;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

@IFMLLoadingPlugin.Name("Friendly Bed Core")
@IFMLLoadingPlugin.MCVersion("1.8.9")
@IFMLLoadingPlugin.TransformerExclusions("com.norvirex.friendlybed.core")
public final class FriendlyBedLoadingPlugin implements IFMLLoadingPlugin {

    @Override
    public String[] getASMTransformerClass() {
        // Each listed transformer returns the bytes of classes it does not target unchanged.
        return new String[] {
                PlayerSleepRestrictionTransformer.class.getName(),
                SleepingPushOutTransformer.class.getName(),
                MinecraftSleepScreenTransformer.class.getName(),
                EntityRotationTransformer.class.getName(),
                SleepGuiButtonTransformer.class.getName(),
                BedMessageTransformer.class.getName()
        };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
