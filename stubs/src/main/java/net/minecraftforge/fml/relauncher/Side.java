/*
 * Stand-in for Forge 1.8.9's Side, not the real one.
 */
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
