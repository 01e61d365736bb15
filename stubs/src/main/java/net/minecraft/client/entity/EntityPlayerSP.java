/*
 * Stand-in for Minecraft 1.8.9's EntityPlayerSP, not the real one: the local player.
 */
package net.minecraft.client.entity;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class EntityPlayerSP extends EntityPlayer {

    public NetHandlerPlayClient sendQueue;

    public EntityPlayerSP(final World worldIn, final NetHandlerPlayClient netHandler) {
        super(worldIn);
        sendQueue = netHandler;
    }

    public void onUpdate() {
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // At head height.
        pushOutOfBlocks(posX, posY + 1.0D, posZ);
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Moves the player up until the given point is out of the solid block that holds it. */
    protected boolean pushOutOfBlocks(final double x, final double y, final double z) {
        final BlockPos pos = new BlockPos(x, y, z);
        if (!worldObj.isSolid(pos)) {
            return false;
        }
        posY += pos.getY() + 1 - y;
        return true;
    }
}
