// Stand-in for Minecraft's compass needle: the angle, from 0 to 1, at which the needle points at
// the target, seen from the way the holder faces (0 is straight ahead).
package net.minecraft.client.renderer.item;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CompassItemPropertyFunction implements ItemPropertyFunction
{
    private final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget)
    {
        this.compassTarget = compassTarget;
    }

    /** With no holder, no level or no target in this level, the needle rests at 0. */
    @Override
    public float call(ItemStack stack, Level level, LivingEntity entity, int seed)
    {
        if (entity == null || level == null)
        {
            return 0.0F;
        }
        GlobalPos target = compassTarget.getPos(level, stack, entity);
        // The game spins the needle at random here instead of resting at 0.
        if (target == null || target.dimension() != level.dimension())
        {
            return 0.0F;
        }
        Vec3 position = entity.position();
        // Bearing of the target as a turn from +X towards +Z; a facing of 0 degrees looks along +Z.
        double bearing = Math.atan2(target.pos().getZ() + 0.5D - position.z, target.pos().getX() + 0.5D - position.x) / (Math.PI * 2.0D);
        double angle = bearing - entity.getYRot() / 360.0D - 0.25D;
        return (float) (angle - Math.floor(angle));
    }

    public interface CompassTarget
    {
        GlobalPos getPos(Level level, ItemStack stack, Entity entity);
    }
}
