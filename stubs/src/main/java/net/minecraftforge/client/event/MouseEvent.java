/*
 * Stand-in for Forge 1.8.9's MouseEvent, not the real one: a mouse click, which the game acts on
 * unless a handler cancels it.
 */
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class MouseEvent extends Event {
}
