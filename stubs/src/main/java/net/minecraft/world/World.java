/*
 * Stand-in for Minecraft 1.8.9's World, not the real one: day or night, the monsters and the solid
 * blocks that typed commands place. One world serves both the client and the server side.
 */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.BlockPos;

public class World {

    public boolean daytime = true;
    public final List<BlockPos> monsters = new ArrayList<BlockPos>();
    public final Set<BlockPos> solidBlocks = new HashSet<BlockPos>();

    public boolean isDaytime() {
        return daytime;
    }

    /** The monsters at most the given blocks away from the position across and up or down. */
    public List<BlockPos> getMonstersNear(final BlockPos pos, final int across, final int upOrDown) {
        final List<BlockPos> near = new ArrayList<BlockPos>();
        for (final BlockPos monster : monsters) {
            if (Math.abs(monster.getX() - pos.getX()) <= across
                    && Math.abs(monster.getY() - pos.getY()) <= upOrDown
                    && Math.abs(monster.getZ() - pos.getZ()) <= across) {
                near.add(monster);
            }
        }
        return near;
    }

    public boolean isSolid(final BlockPos pos) {
        return solidBlocks.contains(pos);
    }
}
