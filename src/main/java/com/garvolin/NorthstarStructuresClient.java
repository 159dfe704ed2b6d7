/*
 * Client-only setup: the moon compass's needle gets the vanilla compass "angle" property, and the
 * compass menu type is bound to its screen. The needle points at the lodestone target stored on
 * the stack, or at world spawn when the stack has no tracker.
 */
package com.garvolin;

import com.garvolin.client.screen.MoonCompassScreen;
import com.garvolin.menu.MoonCompassMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CompassItem;
import net.minecraft.world.item.component.LodestoneTracker;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = NorthstarStructures.MODID, value = Dist.CLIENT)
public class NorthstarStructuresClient
{
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event)
    {
        NorthstarStructures.LOGGER.info("HELLO FROM CLIENT SETUP");
        NorthstarStructures.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
        // enqueueWork defers the property registration to the main thread after parallel setup,
        // because ItemProperties is shared.
        event.enqueueWork(() ->
                ItemProperties.register(
                        NorthstarStructures.MOON_COMPASS.get(),
                        ResourceLocation.withDefaultNamespace("angle"),
                        new CompassItemPropertyFunction((level, stack, entity) ->
                        {
                            // A stack with a tracker but no target yields null, which
                            // CompassItemPropertyFunction treats as no target. A stack without a
                            // tracker falls back to the level's spawn position.
                            LodestoneTracker lodestoneTracker = stack.get(DataComponents.LODESTONE_TRACKER);
                            return lodestoneTracker != null ? lodestoneTracker.target().orElse(null) : CompassItem.getSpawnPosition(level);
                        })));
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event)
    {
        // Makes the client open MoonCompassScreen whenever the server opens a MoonCompassMenu.
        event.register(MoonCompassMenu.TYPE.get(), (menu, inventory, title) -> new MoonCompassScreen(menu, inventory, title));
    }
}
