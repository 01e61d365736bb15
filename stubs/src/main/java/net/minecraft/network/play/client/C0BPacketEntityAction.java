/*
 * Stand-in for Minecraft 1.8.9's C0BPacketEntityAction, not the real one.
 */
package net.minecraft.network.play.client;

import net.minecraft.entity.Entity;
import net.minecraft.network.Packet;

public class C0BPacketEntityAction implements Packet {

    public final Entity entity;
    public final Action action;

    public C0BPacketEntityAction(final Entity entity, final Action action) {
        this.entity = entity;
        this.action = action;
    }

    @Override
    public String toString() {
        return "C0BPacketEntityAction " + action;
    }

    public enum Action {
        /**
         * Holds only one of the game's actions.
         */
        STOP_SLEEPING
    }
}
