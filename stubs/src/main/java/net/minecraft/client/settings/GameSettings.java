/*
 * Stand-in for Minecraft 1.8.9's GameSettings, not the real one: the default key bindings.
 */
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameSettings {

    public KeyBinding keyBindAttack = new KeyBinding("attack", -100);
    public KeyBinding keyBindUseItem = new KeyBinding("use", -99);
    public KeyBinding keyBindJump = new KeyBinding("jump", 57);
    public KeyBinding keyBindInventory = new KeyBinding("inventory", 18);
    public KeyBinding keyBindDrop = new KeyBinding("drop", 16);
    public KeyBinding[] keyBindsHotbar = new KeyBinding[9];
    public final List<KeyBinding> keyBindings = new ArrayList<KeyBinding>(Arrays.asList(
            keyBindAttack, keyBindUseItem, keyBindJump, keyBindInventory, keyBindDrop));

    public GameSettings() {
        for (int i = 0; i < keyBindsHotbar.length; i++) {
            // Keys 1 to 9 have the LWJGL codes 2 to 10.
            keyBindsHotbar[i] = new KeyBinding("hotbar " + (i + 1), i + 2);
            keyBindings.add(keyBindsHotbar[i]);
        }
    }
}
