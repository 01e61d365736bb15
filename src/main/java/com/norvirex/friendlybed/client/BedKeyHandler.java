/*
 * Keeps a sleeping local player from acting through input. On each key event, mouse event and
 * client-tick start it reflectively fetches the Minecraft instance and player, and does nothing
 * further unless that player reports sleeping. While the player sleeps it zeroes the inventory,
 * drop, hotbar, attack, use and jump bindings, cancels mouse events, and pins yaw and pitch to the
 * values captured on the first sleeping tick. Space or either shift sends a stop-sleeping packet,
 * and slash or period opens chat prefilled with that character when no screen is open. All game
 * access goes through helpers that try several alternative member names in turn, and only the
 * first failure is printed.
 */
package com.norvirex.friendlybed.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Client-side input guard for an already sleeping player.
 *
 * <p>Input events clear key bindings and cancel mouse actions, while the tick
 * handler locks the view and clears the GameSettings bindings every tick.</p>
 */
public final class BedKeyHandler {

    /**
     * Key codes compared against Keyboard.getEventKey(): space and both shift keys wake the
     * player, and slash and period open chat.
     */
    private static final int KEY_SPACE = 0x39;
    private static final int KEY_LEFT_SHIFT = 0x2A;
    private static final int KEY_RIGHT_SHIFT = 0x36;
    private static final int KEY_PERIOD = 0x34;
    private static final int KEY_SLASH = 0x35;

    /**
     * Set by the first reported failure so that later failures in any handler stay silent; it is
     * never reset.
     */
    private boolean reportedFailure;
    /**
     * True while lockedYaw and lockedPitch hold the angles captured for the current sleep. It is
     * cleared on any tick start where the player is missing or awake, so the next sleep captures
     * fresh angles.
     */
    private boolean viewLocked;
    private float lockedYaw;
    private float lockedPitch;

    @SubscribeEvent
    public void onKeyInput(final InputEvent.KeyInputEvent event) {
        try {
            final Class<?> keyboardClass = Class.forName("org.lwjgl.input.Keyboard");
            // The key state and key code describe the keyboard event currently being dispatched,
            // read through Class.forName and reflection.
            final boolean keyDown = (Boolean) keyboardClass.getMethod("getEventKeyState").invoke(null);
            final int keyCode = (Integer) keyboardClass.getMethod("getEventKey").invoke(null);

            final Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            final Object minecraft = invokeStatic(
                    minecraftClass,
                    "getMinecraft",
                    "func_71410_x"
            );
            // thePlayer is null when no world is loaded; isSleeping treats null as awake, so the
            // handler then returns early.
            final Object player = getField(minecraft, "thePlayer", "field_71439_g");

            if (!isSleeping(player)) {
                return;
            }

            final boolean wakeKey = isWakeKey(keyCode);
            // Bindings are cleared on both press and release. Jump is cleared here only for a wake
            // key, so pressing space while asleep leaves no pending jump, while a slash press
            // leaves jump alone.
            clearSleepingKeyboardControls(minecraft, wakeKey);
            // A release only clears bindings; waking and opening chat happen on the press.
            if (!keyDown) {
                return;
            }

            final Object screen = getField(minecraft, "currentScreen", "field_71462_r");
            // With a screen such as chat already open, typed keys go to that screen, so space or
            // slash must not wake the player or reopen chat.
            if (screen != null) {
                return;
            }

            // Example: left shift sends STOP_SLEEPING, slash opens chat with "/" typed, period
            // opens it with ".", and any other key does nothing more.
            if (wakeKey) {
                wakePlayer(player);
            } else if (keyCode == KEY_SLASH || keyCode == KEY_PERIOD) {
                openChat(minecraftClass, minecraft, keyCode == KEY_SLASH ? "/" : ".");
            }
        } catch (final ReflectiveOperationException | LinkageError exception) {
            // Reflective and linkage failures are reported once and swallowed, so the event then
            // proceeds as if the player were awake.
            reportFailure("keyboard input", exception);
        }
    }

    @SubscribeEvent
    public void onMouseInput(final MouseEvent event) {
        try {
            final Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            final Object minecraft = invokeStatic(
                    minecraftClass,
                    "getMinecraft",
                    "func_71410_x"
            );
            final Object player = getField(minecraft, "thePlayer", "field_71439_g");

            if (!isSleeping(player)) {
                return;
            }

            clearMouseControls(minecraft);
            // Cancelling stops the game from acting on this click, scroll or movement, and the
            // cleared attack and use bindings drop any press already counted.
            event.setCanceled(true);
        } catch (final ReflectiveOperationException | LinkageError exception) {
            reportFailure("mouse input", exception);
        }
    }

    @SubscribeEvent
    public void onClientTick(final TickEvent.ClientTickEvent event) {
        // Only the START phase runs, so bindings are cleared and the view pinned once per tick,
        // before the game processes that tick.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }

        try {
            final Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            final Object minecraft = invokeStatic(
                    minecraftClass,
                    "getMinecraft",
                    "func_71410_x"
            );
            final Object player = getField(minecraft, "thePlayer", "field_71439_g");

            if (!isSleeping(player)) {
                // Unlocking here makes lockView capture new angles the next time the player
                // sleeps.
                viewLocked = false;
                return;
            }

            lockView(player);
            // Unlike key events, the tick always includes jump, so a jump press recorded in any
            // other way is also cleared each tick.
            clearSleepingKeyboardControls(minecraft, true);
            clearMouseControls(minecraft);
        } catch (final ReflectiveOperationException | LinkageError exception) {
            reportFailure("sleeping controls", exception);
        }
    }

    /**
     * Returns true for space and either shift key. These keys trigger wakePlayer on press and also
     * cause the jump binding to be cleared on key events.
     */
    static boolean isWakeKey(final int keyCode) {
        return keyCode == KEY_SPACE
                || keyCode == KEY_LEFT_SHIFT
                || keyCode == KEY_RIGHT_SHIFT;
    }

    private void lockView(final Object player)
            throws ReflectiveOperationException {
        // Angles are captured only on the first sleeping tick and written back on every tick,
        // including the prev fields, so the player sees no turning between frames. Example: asleep
        // at yaw 90 and pitch 10, each tick restores 90 and 10 even after the mouse moved.
        if (!viewLocked) {
            lockedYaw = ((Number) getField(player, "rotationYaw", "field_70177_z", "y")).floatValue();
            lockedPitch = ((Number) getField(player, "rotationPitch", "field_70125_A", "z")).floatValue();
            viewLocked = true;
        }

        setField(player, lockedYaw, "rotationYaw", "field_70177_z", "y");
        setField(player, lockedYaw, "prevRotationYaw", "field_70126_B", "A");
        setField(player, lockedPitch, "rotationPitch", "field_70125_A", "z");
        setField(player, lockedPitch, "prevRotationPitch", "field_70127_C", "B");
    }

    private static boolean isSleeping(final Object player)
            throws ReflectiveOperationException {
        // A null player counts as awake; otherwise isPlayerSleeping is called under whichever
        // alternative name exists and its Boolean result is unboxed.
        return player != null
                && ((Boolean) invoke(
                player,
                "isPlayerSleeping",
                "func_70608_bn",
                "bJ"
        ));
    }

    private static void clearSleepingKeyboardControls(
            final Object minecraft,
            final boolean includeJump
    )
            throws ReflectiveOperationException {
        final Object settings = getField(minecraft, "gameSettings", "field_71474_y", "t");
        clearBinding(getField(settings, "keyBindInventory", "field_151445_Q", "af"));
        clearBinding(getField(settings, "keyBindDrop", "field_74316_C", "ah"));
        // Every binding in the hotbar array is cleared.
        for (final Object hotbarBinding : (Object[]) getField(settings, "keyBindsHotbar", "field_151456_ac", "aw")) {
            clearBinding(hotbarBinding);
        }

        if (includeJump) {
            clearBinding(getField(settings, "keyBindJump", "field_74314_A", "ac"));
        }
    }

    private static void clearMouseControls(final Object minecraft)
            throws ReflectiveOperationException {
        final Object settings = getField(minecraft, "gameSettings", "field_71474_y", "t");
        clearBinding(getField(settings, "keyBindAttack", "field_74312_F", "ai"));
        clearBinding(getField(settings, "keyBindUseItem", "field_74313_G", "ag"));
    }

    /**
     * Setting pressed to false and pressTime to 0 drops both the held state and any press count
     * not yet consumed.
     */
    private static void clearBinding(final Object binding)
            throws ReflectiveOperationException {
        setField(binding, Boolean.FALSE, "pressed", "field_74513_e", "h");
        setField(binding, Integer.valueOf(0), "pressTime", "field_151474_i", "i");
    }

    private static void wakePlayer(final Object player)
            throws ReflectiveOperationException {
        // Builds an entity-action packet with STOP_SLEEPING for this player and queues it on the
        // player's network handler, asking the server to end the sleep.
        final Object networkHandler = getField(player, "sendQueue", "field_71174_a");
        final Class<?> entityClass = Class.forName("net.minecraft.entity.Entity");
        final Class<?> packetClass = Class.forName("net.minecraft.network.Packet");
        final Class<?> actionClass = Class.forName("net.minecraft.network.play.client.C0BPacketEntityAction$Action");
        final Class<?> actionPacketClass = Class.forName("net.minecraft.network.play.client.C0BPacketEntityAction");

        @SuppressWarnings({"unchecked", "rawtypes"})
        final Object stopSleeping = Enum.valueOf((Class) actionClass, "STOP_SLEEPING");
        final Constructor<?> constructor = actionPacketClass.getConstructor(entityClass, actionClass);
        final Object packet = constructor.newInstance(player, stopSleeping);

        invokeWithParameter(
                networkHandler,
                packetClass,
                packet,
                "addToSendQueue",
                "func_147297_a"
        );
    }

    private static void openChat(
            final Class<?> minecraftClass,
            final Object minecraft,
            final String prefix
    )
            throws ReflectiveOperationException {
        final Class<?> screenClass = Class.forName("net.minecraft.client.gui.GuiScreen");
        final Class<?> chatClass = Class.forName("net.minecraft.client.gui.GuiChat");
        // GuiChat's String constructor prefills the input, so chat opens with "/" or "." already
        // typed.
        final Object chatScreen = chatClass.getConstructor(String.class).newInstance(prefix);
        invokeWithParameter(minecraft, screenClass, chatScreen, "displayGuiScreen", "func_147108_a");
    }

    /**
     * Walks from the runtime class up through every superclass, trying all names at each level
     * before moving up, so a field declared on a parent class is found from a player object. If no
     * name matches, it throws NoSuchFieldException listing the names joined with " / ".
     */
    private static Object getField(final Object owner, final String... names)
            throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (final String name : names) {
                try {
                    final Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (final NoSuchFieldException ignored) {
                    // The same member has different names in development,
                    // SRG and obfuscated environments.
                }
            }
        }
        throw new NoSuchFieldException(String.join(" / ", names));
    }

    /**
     * Uses the same lookup order as getField; field.set unboxes the Float, Boolean or Integer
     * value into a primitive field.
     */
    private static void setField(
            final Object owner,
            final Object value,
            final String... names
    )
            throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (final String name : names) {
                try {
                    final Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(owner, value);
                    return;
                } catch (final NoSuchFieldException ignored) {
                    // The same member has different names in development,
                    // SRG and obfuscated environments.
                }
            }
        }
        throw new NoSuchFieldException(String.join(" / ", names));
    }

    private void reportFailure(
            final String action,
            final Throwable throwable
    ) {
        if (reportedFailure) {
            return;
        }

        reportedFailure = true;
        System.err.println("[Friendly Bed] Could not block " + action);
        throwable.printStackTrace();
    }

    private static Object invokeStatic(
            final Class<?> type,
            final String... names
    )
            throws ReflectiveOperationException {
        // Only methods declared directly on the given class are searched, with no superclass walk;
        // the match is called statically with no arguments.
        for (final String name : names) {
            try {
                final Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(null);
            } catch (final NoSuchMethodException ignored) {
                // Try every environment's static method name.
            }
        }
        throw new NoSuchMethodException(String.join(" / ", names));
    }

    private static Object invoke(
            final Object owner,
            final String... names
    )
            throws ReflectiveOperationException {
        // Searches only no-argument methods, walking superclasses, and calls the first match on
        // the owner.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (final String name : names) {
                try {
                    final Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(owner);
                } catch (final NoSuchMethodException ignored) {
                    // Try every environment's method name.
                }
            }
        }
        throw new NoSuchMethodException(String.join(" / ", names));
    }

    private static void invokeWithParameter(
            final Object owner,
            final Class<?> parameterType,
            final Object argument,
            final String... names
    )
            throws ReflectiveOperationException {
        // The parameter type must match the declared type exactly, so callers pass Packet or
        // GuiScreen rather than the argument's own class.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (final String name : names) {
                try {
                    final Method method = type.getDeclaredMethod(name, parameterType);
                    method.setAccessible(true);
                    method.invoke(owner, argument);
                    return;
                } catch (final NoSuchMethodException ignored) {
                    // Try every environment's method name.
                }
            }
        }
        throw new NoSuchMethodException(String.join(" / ", names));
    }
}
