/*
 * Stand-in for Minecraft 1.8.9's KeyBinding, not the real one.
 */
package net.minecraft.client.settings;

public class KeyBinding {

    public final String keyDescription;
    /** An LWJGL key code, or -100 plus the button for a mouse button. */
    public final int keyCode;
    public boolean pressed;
    /** Presses since the game last acted on the binding. */
    public int pressTime;

    public KeyBinding(final String description, final int keyCode) {
        this.keyDescription = description;
        this.keyCode = keyCode;
    }
}
