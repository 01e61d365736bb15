/*
 * Stand-in for Forge 1.8.9's TickEvent, not the real one.
 */
package net.minecraftforge.fml.common.gameevent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class TickEvent extends Event {

    public enum Phase {
        START, END
    }

    /**
     * Forge's tick events also carry a type and side, which this stub omits.
     */
    public final Phase phase;

    public TickEvent(final Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {

        public ClientTickEvent(final Phase phase) {
            super(phase);
        }
    }

    public static class PlayerTickEvent extends TickEvent {

        public final EntityPlayer player;

        public PlayerTickEvent(final Phase phase, final EntityPlayer player) {
            super(phase);
            this.player = player;
        }
    }
}
