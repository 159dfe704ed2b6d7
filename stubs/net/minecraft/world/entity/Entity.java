// Stand-in for Minecraft's Entity: something in a level with a position and a facing.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity
{
    protected final Level level;
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private boolean removed;

    public Entity(Level level)
    {
        this.level = level;
    }

    public Level level()
    {
        return level;
    }

    public void setPos(double x, double y, double z)
    {
        position = new Vec3(x, y, z);
    }

    public Vec3 position()
    {
        return position;
    }

    public BlockPos blockPosition()
    {
        return new BlockPos(Mth.floor(position.x), Mth.floor(position.y), Mth.floor(position.z));
    }

    /** The facing in degrees: 0 looks south (+Z), 90 west (-X). */
    public float getYRot()
    {
        return yRot;
    }

    public void setYRot(float yRot)
    {
        this.yRot = yRot;
    }

    public void discard()
    {
        removed = true;
    }

    public boolean isRemoved()
    {
        return removed;
    }

    /**
     * Does nothing in this stub; Minecraft's Entity tick runs the base entity tick.
     */
    public void tick()
    {
    }
}
