// Stand-in for Minecraft's BuiltInRegistries: the static registries, with the vanilla blocks and
// data component types already in them.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class BuiltInRegistries
{
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air")));
    /**
     * This stub gives the item registry no default, so an unknown id reads as null and an
     * unregistered item's key is null; Minecraft's item registry defaults to air.
     */
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new Registry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = add(new Registry<>(Registries.STRUCTURE_TYPE));
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = add(new Registry<>(Registries.STRUCTURE_PIECE));
    public static final Registry<Feature<?>> FEATURE = add(new Registry<>(Registries.FEATURE));

    /**
     * Nothing freezes these registries in this stub, so later registration still succeeds;
     * Minecraft freezes its built-in registries after bootstrap.
     */
    static
    {
        // The vanilla entries exist before any mod loads.
        Blocks.bootstrap();
        DataComponents.bootstrap();
    }

    private BuiltInRegistries()
    {
    }

    private static <T> Registry<T> add(Registry<T> registry)
    {
        REGISTRY.register(registry.key().location(), registry);
        return registry;
    }
}
