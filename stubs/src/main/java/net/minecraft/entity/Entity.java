/*
 * Stand-in for Minecraft 1.8.9's Entity, not the real one.
 */
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class Entity {

    public World worldObj;
    public double posX;
    public double posY;
    public double posZ;
    public float rotationYaw;
    public float rotationPitch;
    public float prevRotationYaw;
    public float prevRotationPitch;
    public float fallDistance;

    public Entity(final World worldIn) {
        worldObj = worldIn;
    }

    public void setPosition(final double x, final double y, final double z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    /** Mouse look: turns the entity by the given angles. */
    public void setAngles(final float yaw, final float pitch) {
        prevRotationYaw = rotationYaw;
        prevRotationPitch = rotationPitch;
        rotationYaw += yaw;
        rotationPitch += pitch;
    }
}
