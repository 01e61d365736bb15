/*
 * Stand-in for Forge 1.8.9's MinecraftForge, not the real one: holds the second bus, which
 * carries MouseEvent and PlayerSleepInBedEvent.
 */
package net.minecraftforge.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;

public class MinecraftForge {

    public static final EventBus EVENT_BUS = new EventBus();
}
