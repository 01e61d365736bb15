/*
 * Stand-in for Minecraft 1.8.9's BlockPos, not the real one.
 */
package net.minecraft.util;

public class BlockPos {

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block that holds the given point. */
    public BlockPos(final double x, final double y, final double z) {
        this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof BlockPos
                && ((BlockPos) other).x == x && ((BlockPos) other).y == y && ((BlockPos) other).z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        // The game's BlockPos prints with field names; this stub prints x,y,z.
        return x + "," + y + "," + z;
    }
}
