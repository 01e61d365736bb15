/*
 * Stand-in for Forge 1.8.9's Event, not the real one.
 */
package net.minecraftforge.fml.common.eventhandler;

public class Event {

    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(final boolean cancel) {
        canceled = cancel;
    }
}
