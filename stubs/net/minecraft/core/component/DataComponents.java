// Stand-in for Minecraft's DataComponents: the vanilla component types the mod and its items use.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.LodestoneTracker;

/**
 * This stub holds only six of the game's many component types.
 */
public final class DataComponents
{
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data");
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = register("lodestone_tracker");

    private DataComponents()
    {
    }

    /** Makes sure the constants above are registered. */
    public static void bootstrap()
    {
    }

    private static <T> DataComponentType<T> register(String path)
    {
        DataComponentType<T> type = new DataComponentType<>("minecraft:" + path);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(path), type);
        return type;
    }
}
