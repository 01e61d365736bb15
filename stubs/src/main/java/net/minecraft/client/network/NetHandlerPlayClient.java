/*
 * Stand-in for Minecraft 1.8.9's NetHandlerPlayClient, not the real one. It prints each packet
 * and, standing in for the server, acts on it at once.
 */
package net.minecraft.client.network;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.network.Packet;
import net.minecraft.network.play.client.C0BPacketEntityAction;

public class NetHandlerPlayClient {

    public void addToSendQueue(final Packet packet) {
        System.out.println("packet " + packet);
        if (packet instanceof C0BPacketEntityAction
                && ((C0BPacketEntityAction) packet).action == C0BPacketEntityAction.Action.STOP_SLEEPING) {
            ((EntityPlayer) ((C0BPacketEntityAction) packet).entity).wakeUpPlayer(false, true, true);
        }
    }
}
