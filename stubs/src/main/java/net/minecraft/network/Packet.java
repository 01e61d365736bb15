/*
 * Stand-in for Minecraft 1.8.9's Packet, not the real one.
 */
package net.minecraft.network;

public interface Packet {
}
