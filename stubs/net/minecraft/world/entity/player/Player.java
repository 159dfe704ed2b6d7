// Stand-in for Minecraft's Player: a named living entity with an inventory and item cooldowns, whose
// tick ticks its cooldowns and the items in its hands.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity
{
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    public Player(Level level, String name)
    {
        super(level);
        this.name = name;
    }

    public String getScoreboardName()
    {
        return name;
    }

    public Inventory getInventory()
    {
        return inventory;
    }

    public ItemCooldowns getCooldowns()
    {
        return cooldowns;
    }

    public void displayClientMessage(Component message, boolean actionBar)
    {
    }

    @Override
    public void tick()
    {
        cooldowns.tick();
        for (InteractionHand hand : InteractionHand.values())
        {
            ItemStack stack = getItemInHand(hand);
            if (!stack.isEmpty())
            {
                // Only the two hand stacks tick here, with slot id 0 or 1, while Minecraft ticks
                // every inventory slot with its own index.
                stack.getItem().inventoryTick(stack, level(), this, hand.ordinal(), hand == InteractionHand.MAIN_HAND);
            }
        }
    }
}
