/*
 * Forwards yaw and pitch rotation to a method named friendlyBed$setAnglesOriginal on the player,
 * unless the player is null or reports sleeping, in which case the rotation is dropped. The target
 * method is resolved once per runtime class and cached. The sleep check probes several alternative
 * method names and treats any lookup failure as awake, so rotation then goes through.
 */
package com.norvirex.friendlybed.client;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BedRotationHooks {

    /**
     * Keyed by runtime player class. Two callers racing on a miss both look up the method and
     * store an equal entry.
     */
    private static final Map<Class<?>, Method> ORIGINAL_METHODS =
            new ConcurrentHashMap<Class<?>, Method>();

    private BedRotationHooks() {}

    public static void applyRotation(
            final Object player,
            final float yaw,
            final float pitch
    ) {
        // Sleeping players ignore mouse-look entirely.
        if (player == null || isSleeping(player)) {
            return;
        }

        try {
            Method original = ORIGINAL_METHODS.get(player.getClass());
            if (original == null) {
                // getMethod finds only public methods, declared on the class or inherited.
                original = player.getClass().getMethod(
                        "friendlyBed$setAnglesOriginal",
                        float.class,
                        float.class
                );
                original.setAccessible(true);
                ORIGINAL_METHODS.put(player.getClass(), original);
            }
            original.invoke(player, yaw, pitch);
        } catch (final ReflectiveOperationException | LinkageError exception) {
            // Unlike the sleep check, a missing or failing target method is not swallowed and
            // surfaces as an unchecked exception to the caller.
            throw new IllegalStateException(
                    "Friendly Bed could not apply normal camera rotation",
                    exception
            );
        }
    }

    private static boolean isSleeping(final Object player) {
        try {
            for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
                for (final String name : new String[]{
                        "isPlayerSleeping",
                        "func_70608_bn",
                        "bJ"
                }) {
                    try {
                        final Method method = type.getDeclaredMethod(name);
                        method.setAccessible(true);
                        // A method that returns anything other than TRUE counts as awake.
                        return Boolean.TRUE.equals(method.invoke(player));
                    } catch (final NoSuchMethodException ignored) {
                        // Try every environment's method name.
                    }
                }
            }
        } catch (final ReflectiveOperationException | LinkageError exception) {
            return false;
        }

        return false;
    }
}
