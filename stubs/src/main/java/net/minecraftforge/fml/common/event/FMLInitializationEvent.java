/*
 * Stand-in for Forge 1.8.9's FMLInitializationEvent, not the real one.
 */
package net.minecraftforge.fml.common.event;

import net.minecraftforge.fml.relauncher.Side;

public class FMLInitializationEvent {

    private final Side side;

    public FMLInitializationEvent(final Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }
}
