/*
 * Stand-in for Forge 1.8.9's InputEvent, not the real one. The key of a KeyInputEvent is read
 * from org.lwjgl.input.Keyboard.
 */
package net.minecraftforge.fml.common.gameevent;

import net.minecraftforge.fml.common.eventhandler.Event;

public class InputEvent extends Event {

    public static class KeyInputEvent extends InputEvent {
    }
}
