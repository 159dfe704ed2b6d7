// Stand-in for Minecraft's Item: an item type with default data components and the hooks the mod
// overrides (use, inventory tick, foil and enchanting).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike
{
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties)
    {
        this.components = new LinkedHashMap<>(properties.components);
    }

    @Override
    public Item asItem()
    {
        return this;
    }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components()
    {
        return components;
    }

    public void modifyDefaultComponentsFrom(DataComponentPatch patch)
    {
        components.putAll(patch.values());
    }

    public ItemStack getDefaultInstance()
    {
        return new ItemStack(this);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand)
    {
        // Passes even for food, while Minecraft starts eating a food item the player can eat.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected)
    {
    }

    public boolean isFoil(ItemStack stack)
    {
        return stack.isEnchanted();
    }

    public int getEnchantmentValue(ItemStack stack)
    {
        return 0;
    }

    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment)
    {
        return false;
    }

    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment)
    {
        return false;
    }

    @Override
    public String toString()
    {
        return "Item{" + BuiltInRegistries.ITEM.getKey(this) + "}";
    }

    public static class Properties
    {
        /**
         * Starts empty, without Minecraft's common components such as stack size and rarity.
         */
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties durability(int maxDamage)
        {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            // Unlike Minecraft, this sets no maximum stack size of one along with the durability.
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }

        public Properties food(FoodProperties food)
        {
            components.put(DataComponents.FOOD, food);
            return this;
        }
    }
}
