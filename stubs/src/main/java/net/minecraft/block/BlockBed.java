/*
 * Stand-in for Minecraft 1.8.9's BlockBed, not the real one. As in the game, the status is
 * compared with ==, so an IF_ACMPNE stands before each chat message.
 */
package net.minecraft.block;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.BlockPos;

public class BlockBed {

    /** A right-click on the bed. */
    public boolean onBlockActivated(final BlockPos pos, final EntityPlayer playerIn) {
        final EntityPlayer.EnumStatus status = playerIn.trySleep(pos);
        if (status == EntityPlayer.EnumStatus.NOT_POSSIBLE_NOW) {
            playerIn.addChatComponentMessage("tile.bed.noSleep");
        } else if (status == EntityPlayer.EnumStatus.NOT_SAFE) {
            playerIn.addChatComponentMessage("tile.bed.notSafe");
        }
        return true;
    }
}
