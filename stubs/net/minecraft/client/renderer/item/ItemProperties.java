// Stand-in for Minecraft's ItemProperties: the model properties registered for each item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties
{
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties()
    {
    }

    public static void register(Item item, ResourceLocation name, ItemPropertyFunction property)
    {
        PROPERTIES.computeIfAbsent(item, ignored -> new HashMap<>()).put(name, property);
    }

    /** Null when the stack's item has no such property. */
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name)
    {
        // Per-item properties only; the game also returns its shared ones, such as damage.
        return PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name);
    }
}
