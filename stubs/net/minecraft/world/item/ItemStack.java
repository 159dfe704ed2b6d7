// Stand-in for Minecraft's ItemStack: a count of an item with its own data components (copied from
// the item's defaults), damage and enchantments.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack
{
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item)
    {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count)
    {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.components());
    }

    public boolean isEmpty()
    {
        return item == null || count <= 0;
    }

    public Item getItem()
    {
        return item;
    }

    public int getCount()
    {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int amount)
    {
        count -= amount;
    }

    public boolean is(Item other)
    {
        return !isEmpty() && item == other;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type)
    {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value)
    {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type)
    {
        return (T) components.remove(type);
    }

    public boolean has(DataComponentType<?> type)
    {
        return components.containsKey(type);
    }

    /**
     * Overwrites any level already there and keeps enchantments apart from the components, while
     * Minecraft stores them as a component and keeps the higher level.
     */
    public void enchant(Holder<Enchantment> enchantment, int level)
    {
        enchantments.put(enchantment, level);
    }

    public boolean isEnchanted()
    {
        return !enchantments.isEmpty();
    }

    public boolean isDamageableItem()
    {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue()
    {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public int getMaxDamage()
    {
        Integer maxDamage = get(DataComponents.MAX_DAMAGE);
        return maxDamage == null ? 0 : maxDamage;
    }

    /** Adds damage; at the maximum the item breaks and the stack empties. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot)
    {
        if (isEmpty() || !isDamageableItem())
        {
            return;
        }
        // Stores the sum unclamped and ignores Unbreaking and creative mode, while Minecraft
        // clamps damage between zero and the maximum and lets enchantments reduce it.
        int damage = getDamageValue() + amount;
        set(DataComponents.DAMAGE, damage);
        if (damage >= getMaxDamage())
        {
            shrink(1);
        }
    }

    @Override
    public String toString()
    {
        return isEmpty() ? "ItemStack.EMPTY" : count + " " + item + " " + components;
    }
}
