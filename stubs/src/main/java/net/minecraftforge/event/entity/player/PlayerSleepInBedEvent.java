/*
 * Stand-in for Forge 1.8.9's PlayerSleepInBedEvent, not the real one: posted first by
 * EntityPlayer#trySleep, which returns the result where a handler set one.
 */
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.BlockPos;
import net.minecraftforge.fml.common.eventhandler.Event;

public class PlayerSleepInBedEvent extends Event {

    public final EntityPlayer entityPlayer;
    public final BlockPos pos;
    public EntityPlayer.EnumStatus result;

    public PlayerSleepInBedEvent(final EntityPlayer player, final BlockPos pos) {
        this.entityPlayer = player;
        this.pos = pos;
    }
}
