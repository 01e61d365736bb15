/*
 * Stand-in for Minecraft 1.8.9's EntityPlayer, not the real one. trySleep keeps the checks that
 * Friendly Bed's transformer expects: three double distance limits and one List#isEmpty.
 */
package net.minecraft.entity.player;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.util.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

public abstract class EntityPlayer extends Entity {

    public boolean sleeping;
    /** The bed the player lies in. */
    public BlockPos playerLocation;
    public BlockPos spawnPoint;

    public EntityPlayer(final World worldIn) {
        super(worldIn);
    }

    public boolean isPlayerSleeping() {
        return sleeping;
    }

    public EnumStatus trySleep(final BlockPos bedLocation) {
        final PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(this, bedLocation);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.result != null) {
            return event.result;
        }
        // Unlike the game, this stub makes no check before daytime: none for a player already
        // asleep or dead, and none for a dimension without beds.
        if (worldObj.isDaytime()) {
            return EnumStatus.NOT_POSSIBLE_NOW;
        }
        if (Math.abs(posX - bedLocation.getX()) > 3.0D
                || Math.abs(posY - bedLocation.getY()) > 2.0D
                || Math.abs(posZ - bedLocation.getZ()) > 3.0D) {
            return EnumStatus.TOO_FAR_AWAY;
        }
        final List<BlockPos> monsters = worldObj.getMonstersNear(bedLocation, 8, 5);
        if (!monsters.isEmpty()) {
            return EnumStatus.NOT_SAFE;
        }

        setPosition(bedLocation.getX() + 0.5D, bedLocation.getY() + 0.5D, bedLocation.getZ() + 0.5D);
        sleeping = true;
        playerLocation = bedLocation;
        return EnumStatus.OK;
    }

    /** Stands up beside the bed, and makes it the spawn point when setSpawn is true. */
    public void wakeUpPlayer(final boolean immediately, final boolean updateWorldFlag, final boolean setSpawn) {
        // The game looks for a free spot by the bed; this stub uses a fixed offset and ignores the
        // first two flags.
        setPosition(playerLocation.getX() + 1.5D, playerLocation.getY(), playerLocation.getZ() + 0.5D);
        sleeping = false;
        if (setSpawn) {
            setSpawnPoint(playerLocation, false);
        }
    }

    public void setSpawnPoint(final BlockPos pos, final boolean forced) {
        spawnPoint = pos;
    }

    public void addChatComponentMessage(final String message) {
        System.out.println("chat " + message);
    }

    public enum EnumStatus {
        OK, NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OTHER_PROBLEM, NOT_SAFE
    }
}
