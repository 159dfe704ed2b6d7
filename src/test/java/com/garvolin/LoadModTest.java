/*
 * Starts the mod once on the client side in a temporary run directory, then checks what loading
 * left behind. It looks at the registry entries in the garvolin namespace, the server-bound
 * payload ids, the common config file written with its defaults, and whether each declared mixin
 * class can be loaded. Every test reads the state left by that one startup, so their order does
 * not matter.
 */
package com.garvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.item.MoonCompassItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClasspathResources;
import standin.host.ModHost;

/**
 * Loading the mod: the host constructs it as NeoForge does, and the registries, payloads and config
 * hold what the mod registers.
 */
class LoadModTest
{
    @TempDir
    static Path runDir;

    @BeforeAll
    static void load()
    {
        // The returned host is not kept, because the tests read global registries, config values
        // and files rather than the host.
        ModHost.start(Dist.CLIENT, runDir);
    }

    private static ResourceLocation id(String path)
    {
        return ResourceLocation.fromNamespaceAndPath("garvolin", path);
    }

    @Test
    void registriesHoldTheModsEntries()
    {
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("example_block")));
        BlockItem blockItem = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id("example_block")));
        assertEquals(BuiltInRegistries.BLOCK.get(id("example_block")), blockItem.getBlock());

        FoodProperties food = new ItemStack(BuiltInRegistries.ITEM.get(id("example_item"))).get(DataComponents.FOOD);
        assertEquals(new FoodProperties(1, 2.0F, true), food);

        ItemStack compass = new ItemStack(assertInstanceOf(MoonCompassItem.class, BuiltInRegistries.ITEM.get(id("moon_compass"))));
        assertEquals(8, compass.getMaxDamage());

        assertTrue(BuiltInRegistries.MENU.containsKey(id("moon_compass")));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("example_tab"));
        assertEquals("Garvolin", tab.getDisplayName().getString());
        assertEquals(List.of(CreativeModeTabs.SPAWN_EGGS), tab.tabsBefore());
        assertTrue(tab.getIconItem().is(NorthstarStructures.MOON_COMPASS.get()));
        assertFalse(tab.showTitle());
        // The tab's display items are filled by buildContents, so it must run before
        // getDisplayItems is read below.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(NorthstarStructures.MOON_COMPASS.get())));

        // Only garvolin keys are counted, so vanilla or other entries in the same registry cannot
        // change these totals.
        assertEquals(6, count(BuiltInRegistries.STRUCTURE_TYPE.keySet()));
        assertEquals(3, count(BuiltInRegistries.STRUCTURE_PIECE.keySet()));
        assertEquals(17, count(BuiltInRegistries.FEATURE.keySet()));
        assertTrue(BuiltInRegistries.FEATURE.containsKey(id("aitken_basin_cleanup")));

        // List.copyOf keeps the key set's iteration order, so the order of the three ids is
        // checked as well as the ids themselves.
        assertEquals(List.of(id("moon_compass_select"), id("moon_compass_clear"), id("moon_compass_close")),
                List.copyOf(NetworkRegistry.toServer().keySet()));
    }

    /**
     * For example, keys garvolin:a, garvolin:b and minecraft:c give 2.
     */
    private static long count(java.util.Set<ResourceLocation> ids)
    {
        return ids.stream().filter(key -> key.getNamespace().equals("garvolin")).count();
    }

    @Test
    void commonConfigIsWrittenWithItsDefaultsAndRead() throws Exception
    {
        // The file exists only because loading wrote it under runDir at startup, with its defaults
        // and section comments.
        String file = Files.readString(runDir.resolve("config/garvolin-common.toml"));
        assertTrue(file.contains("[moon]"), file);
        assertTrue(file.contains("# Enable South Pole-Aitken basin generation"), file);
        assertTrue(file.contains("enableSouthPoleAitkenBasin = false"), file);
        // By default the master crater switch is on and the basin switch is off.
        assertTrue(Config.ENABLE_CRATERS.getAsBoolean());
        assertFalse(Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.getAsBoolean());
    }

    @Test
    void mixinsAreDeclaredForTheirSides() throws Exception
    {
        JsonObject mixins = JsonParser.parseString(ClasspathResources.read("garvolin.mixins.json")).getAsJsonObject();
        String mixinPackage = mixins.get("package").getAsString();
        for (String side : List.of("mixins", "client"))
        {
            // Passing false to Class.forName loads each class without running its static
            // initializers; a missing class throws ClassNotFoundException, which fails the test.
            for (var name : mixins.getAsJsonArray(side))
            {
                // The classes compile against the stand-ins; Mixin's launcher, which would apply them, is not served.
                Class.forName(mixinPackage + "." + name.getAsString(), false, getClass().getClassLoader());
            }
        }
        // The client array's first entry must be the creative inventory screen mixin.
        assertEquals("CreativeModeInventoryScreenMixin", mixins.getAsJsonArray("client").get(0).getAsString());
    }
}
