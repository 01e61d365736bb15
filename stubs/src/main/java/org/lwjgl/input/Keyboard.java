/*
 * Stand-in for LWJGL 2's Keyboard, not the real one: no device or natives, only the key event
 * that the game stand-in is delivering.
 */
package org.lwjgl.input;

public class Keyboard {

    private static int eventKey;
    private static boolean eventKeyState;

    public static int getEventKey() {
        return eventKey;
    }

    public static boolean getEventKeyState() {
        return eventKeyState;
    }

    /** Set by the game stand-in as it delivers a key event: the key and whether it is a press. */
    public static void setEvent(final int key, final boolean state) {
        eventKey = key;
        eventKeyState = state;
    }
}
