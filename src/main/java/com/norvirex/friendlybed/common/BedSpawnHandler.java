package com.norvirex.friendlybed.common;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Makes a used bed the player's spawn point, also when the game refuses sleep. With the bed's
 * chat messages hidden, a bed used in the daytime would otherwise do nothing at all.
 *
 * <p>The bed is remembered from the Forge bus and the spawn is set from the FML bus, which is why
 * one instance goes on both.</p>
 */
public final class BedSpawnHandler {

    /**
     * Keyed by player. Both buses and the client and server threads reach it, as they reach the
     * cache in BedRotationHooks.
     */
    private final Map<Object, Object> usedBeds = new ConcurrentHashMap<Object, Object>();
    private boolean reportedFailure;

    @SubscribeEvent
    public void onSleepInBed(final PlayerSleepInBedEvent event) {
        // trySleep posts this before it checks anything, so every used bed passes here.
        usedBeds.put(event.entityPlayer, event.pos);
    }

    @SubscribeEvent
    public void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // By the end of the tick, trySleep has answered and the player lies down or not.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        final Object bed = usedBeds.remove(event.player);
        if (bed == null) {
            return;
        }

        try {
            // A player who did lie down gets his spawn from the game when he wakes, as before.
            if (Boolean.TRUE.equals(invoke(event.player, new Class<?>[0], new Object[0],
                    "isPlayerSleeping", "func_70608_bn", "bJ"))) {
                return;
            }
            final Class<?> blockPosClass = Class.forName("net.minecraft.util.BlockPos");
            invoke(event.player, new Class<?>[] {blockPosClass, boolean.class}, new Object[] {bed, Boolean.FALSE},
                    "setSpawnPoint", "func_180473_a");
        } catch (final ReflectiveOperationException | LinkageError exception) {
            // As in BedKeyHandler, a missing member is printed once and the game goes on.
            reportFailure(exception);
        }
    }

    /**
     * Finds the method on the owner's class or any of its superclasses, trying every
     * environment's name at each level.
     */
    private static Object invoke(
            final Object owner,
            final Class<?>[] parameterTypes,
            final Object[] arguments,
            final String... names
    )
            throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (final String name : names) {
                try {
                    final Method method = type.getDeclaredMethod(name, parameterTypes);
                    method.setAccessible(true);
                    return method.invoke(owner, arguments);
                } catch (final NoSuchMethodException ignored) {
                    // The same member has different names in each environment.
                }
            }
        }
        throw new NoSuchMethodException(String.join(" / ", names));
    }

    private void reportFailure(final Throwable throwable) {
        if (reportedFailure) {
            return;
        }

        reportedFailure = true;
        System.err.println("[Friendly Bed] Could not set the bed spawn point");
        throwable.printStackTrace();
    }
}
