package com.garvolin.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.Config;
import com.garvolin.NorthstarStructures;
import com.garvolin.client.screen.MoonCompassScreen;
import com.garvolin.command.FindMoonStructureCommand.SearchResult;
import com.garvolin.menu.MoonCompassMenu;
import com.garvolin.network.MoonCompassClearPayload;
import com.garvolin.network.MoonCompassSelectPayload;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ModHost;
import standin.simulated.Simulated;

/**
 * The moon compass as a player meets it, with the simulated mod absent: use, menu and screen, the
 * select / clear / close packets sent by clicks, the needle and enchanting.
 */
class MoonCompassTest
{
    /**
     * Shared by every test here: the host runs in it and the rendered PNG is written to it.
     */
    @TempDir
    static Path runDir;

    private static ModHost host;
    private static ServerLevel moon;

    /**
     * The client side is started so that using the compass opens a real screen in
     * Minecraft.getInstance(). One host and one moon level serve all tests, so each test joins its
     * own player.
     */
    @BeforeAll
    static void load()
    {
        host = ModHost.start(Dist.CLIENT, runDir);
        moon = host.createMoonLevel(12345L);
        // Off by default; on, so that all three types the compass searches can be found.
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(true);
    }

    /**
     * Config is global, so the flag goes back to its default and later test classes do not see it
     * on.
     */
    @AfterAll
    static void restore()
    {
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(false);
    }

    /**
     * The tests read components back off the returned stack, so they rely on the hand holding this
     * very instance.
     */
    private static ItemStack hold(ServerPlayer player, InteractionHand hand)
    {
        ItemStack compass = new ItemStack(NorthstarStructures.MOON_COMPASS.get());
        player.setItemInHand(hand, compass);
        return compass;
    }

    /**
     * Calls the item's use directly. The screen must already be open when this returns, so the
     * server's reply reaches the client within the call.
     */
    private static MoonCompassScreen use(ServerPlayer player, InteractionHand hand)
    {
        player.getItemInHand(hand).getItem().use(moon, player, hand);
        return assertInstanceOf(MoonCompassScreen.class, Minecraft.getInstance().screen);
    }

    /** The first result row on the 480x270 GUI, where the panel sits at 70, 24. */
    private static void clickFirstRow(MoonCompassScreen screen)
    {
        // True means the screen took the click. The second row is 42 pixels lower, at y 162.
        assertTrue(screen.mouseClicked(250, 120, 0));
    }

    private static Set<String> types(List<SearchResult> results)
    {
        // A set drops order and repeats; the count for each type is checked with resultsFor.
        return results.stream().map(SearchResult::type).collect(Collectors.toSet());
    }

    @Test
    void usingTheCompassOpensTheScreenFromTheServersBytes() throws Exception
    {
        ServerPlayer player = host.joinPlayer(moon, "Dev", 100, 80, -50);
        ItemStack compass = hold(player, InteractionHand.MAIN_HAND);

        // A disabled type is not searched.
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(false);
        // The flag is read at each use, so turning it off just before is enough.
        assertEquals(Set.of("huge", "old_huge"), types(use(player, InteractionHand.MAIN_HAND).getMenu().results()));
        Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.set(true);

        MoonCompassScreen screen = use(player, InteractionHand.MAIN_HAND);
        MoonCompassMenu serverMenu = assertInstanceOf(MoonCompassMenu.class, player.containerMenu);
        MoonCompassMenu clientMenu = screen.getMenu();
        assertEquals(Set.of("huge", "old_huge", "south_pole_aitken"), types(serverMenu.results()));
        for (String type : List.of("huge", "old_huge", "south_pole_aitken"))
        {
            assertEquals(10, serverMenu.resultsFor(type).size(), type);
        }
        // The client's menu is its own, read back from the bytes the server wrote.
        assertNotSame(serverMenu, clientMenu);
        assertEquals(serverMenu.results(), clientMenu.results());
        // Integer.MIN_VALUE in both is how an unbound compass reports that nothing is selected.
        assertEquals(Integer.MIN_VALUE, clientMenu.selectedX());
        assertEquals(Integer.MIN_VALUE, clientMenu.selectedZ());

        // Two seconds between uses.
        assertTrue(player.getCooldowns().isOnCooldown(compass.getItem()));
        // Still cooling before each of the 40 ticks and free after the last: 40 ticks at 20 a
        // second make the two seconds.
        for (int tick = 0; tick < 40; tick++)
        {
            assertTrue(player.getCooldowns().isOnCooldown(compass.getItem()), "tick " + tick);
            player.tick();
        }
        assertFalse(player.getCooldowns().isOnCooldown(compass.getItem()));

        // A bound compass sends its lodestone X/Z with the results.
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(moon.dimension(), new BlockPos(-7, 64, 9))), false));
        screen = use(player, InteractionHand.MAIN_HAND);
        // Only X and Z come across; the lodestone's y of 64 is dropped.
        assertEquals(-7, screen.getMenu().selectedX());
        assertEquals(9, screen.getMenu().selectedZ());

        GuiGraphics graphics = new GuiGraphics(480, 270);
        // The pointer at 0, 0 lies outside the panel at 70, 24, so it is over none of the pixels
        // checked.
        screen.render(graphics, 0, 0, 0.0F);
        File png = runDir.resolve("moon_compass.png").toFile();
        // Written and read back, so the checks see what PNG keeps, alpha included.
        assertTrue(ImageIO.write(graphics.image(), "png", png));
        BufferedImage image = ImageIO.read(png);
        // The panel is opaque over the darkened world around it.
        assertEquals(0xC0, image.getRGB(10, 10) >>> 24);
        // getRGB keeps alpha in the top byte: 0xC0 is 192 of 255, a see-through shade, against
        // 0xFF on the panel.
        assertEquals(0xFF, image.getRGB(75, 30) >>> 24);
        // The selected crater tab is underlined in blue, the dungeon tab in grey.
        assertEquals(0xFF6EA8FF, image.getRGB(120, 72));
        assertEquals(0xFF2B303A, image.getRGB(190, 72));
        // The first type row is selected, and the other two have their labels.
        assertEquals(0xFF4EA6FF, image.getRGB(78, 114));
        assertTrue(hasColour(image, 0xFF8A92A2, 80, 134, 188, 154));
        assertTrue(hasColour(image, 0xFF8A92A2, 80, 164, 188, 184));
        // Two whole result rows show their green coordinates, and the scrollbar is there for the rest.
        assertTrue(hasColour(image, 0xFF66FF66, 202, 110, 394, 124));
        assertTrue(hasColour(image, 0xFF66FF66, 202, 152, 394, 166));
        // Just right of the result rows, which end at x 394.
        assertEquals(0xFF4EA6FF, image.getRGB(397, 110));
    }

    /**
     * Upper bounds are exclusive, and an empty range gives false. One pixel of exactly that ARGB
     * is enough.
     */
    static boolean hasColour(BufferedImage image, int argb, int x1, int y1, int x2, int y2)
    {
        for (int x = x1; x < x2; x++)
        {
            for (int y = y1; y < y2; y++)
            {
                if (image.getRGB(x, y) == argb)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void clicksBindAndClearTheCompassAndClosingAfterAPickCostsDurability()
    {
        ServerPlayer player = host.joinPlayer(moon, "Dev", 100, 80, -50);
        ItemStack compass = hold(player, InteractionHand.MAIN_HAND);
        MoonCompassScreen screen = use(player, InteractionHand.MAIN_HAND);
        SearchResult nearest = screen.getMenu().resultsFor("huge").getFirst();

        // The binding happens on the click, before the screen closes.
        clickFirstRow(screen);
        // No height comes with the pick, so the player's own y is used; tracked false keeps it valid without a lodestone.
        GlobalPos target = GlobalPos.of(moon.dimension(), new BlockPos(nearest.blockX(), 80, nearest.blockZ()));
        // 80 is the y the player joined at.
        assertEquals(new LodestoneTracker(Optional.of(target), false), compass.get(DataComponents.LODESTONE_TRACKER));
        assertEquals(new CustomModelData(1), compass.get(DataComponents.CUSTOM_MODEL_DATA));
        assertEquals("Moon Compass (Huge Crater)", compass.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals("Moon compass bound to " + nearest.blockX() + ", " + nearest.blockZ(), player.messages().getLast().getString());
        // A pick alone costs nothing; the point is taken when the screen closes.
        assertEquals(0, compass.getDamageValue());
        screen.onClose();
        assertNull(Minecraft.getInstance().screen);
        assertEquals(1, compass.getDamageValue());

        // Clearing unbinds, and a pick that is then cleared costs nothing on close.
        screen = use(player, InteractionHand.MAIN_HAND);
        assertTrue(screen.mouseClicked(250, 162, 0));
        assertTrue(compass.has(DataComponents.LODESTONE_TRACKER));
        assertTrue(screen.mouseClicked(311, 235, 0));
        assertFalse(compass.has(DataComponents.LODESTONE_TRACKER));
        assertFalse(compass.has(DataComponents.CUSTOM_MODEL_DATA));
        assertFalse(compass.has(DataComponents.CUSTOM_NAME));
        screen.onClose();
        // Still the one point from the first close.
        assertEquals(1, compass.getDamageValue());

        // With no compass in the main hand the off-hand one is used, and one at its last point breaks.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ItemStack offHand = hold(player, InteractionHand.OFF_HAND);
        // One point left, so the single point taken on close breaks it and empties the stack.
        offHand.set(DataComponents.DAMAGE, offHand.getMaxDamage() - 1);
        screen = use(player, InteractionHand.OFF_HAND);
        clickFirstRow(screen);
        // The player has not moved, so the first row gives the same target as before.
        assertEquals(target, offHand.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow());
        screen.onClose();
        assertTrue(offHand.isEmpty());
        // The pick went to the off-hand stack only.
        assertFalse(compass.has(DataComponents.LODESTONE_TRACKER));
    }

    @Test
    void theNeedlePointsAtTheTargetOrElseAtSpawn()
    {
        // Facing south (+Z) and standing south of the spawn at 0, 0, which is then straight behind.
        ServerPlayer player = host.joinPlayer(moon, "Dev", 0.5, 80, 100.5);
        ItemStack compass = hold(player, InteractionHand.MAIN_HAND);
        // Read through the vanilla compass property, so the value is a fraction of a full turn.
        var angle = ItemProperties.getProperty(compass, ResourceLocation.withDefaultNamespace("angle"));
        assertEquals(0.5F, angle.call(compass, moon, player, 0), 1.0E-4F);

        // Due east is on the left when facing south: three quarters of a turn.
        PacketDistributor.sendToServer(new MoonCompassSelectPayload(1000, 100, "huge"));
        // From 0.5, 100.5 the target lies 999.5 east and 0.5 north. The 0.5 / 999.5 rad off due
        // east is about 0.00008 of a turn, inside the 1.0E-4 tolerance. The payload takes effect
        // before sendToServer returns, since the result is read at once.
        assertEquals(0.75F, angle.call(compass, moon, player, 0), 1.0E-4F);

        PacketDistributor.sendToServer(new MoonCompassClearPayload());
        assertEquals(0.5F, angle.call(compass, moon, player, 0), 1.0E-4F);

        // A type the screen never offers is refused: no target, and no name made from it.
        PacketDistributor.sendToServer(new MoonCompassSelectPayload(1000, 100, "my own name"));
        assertEquals(0.5F, angle.call(compass, moon, player, 0), 1.0E-4F);
        assertFalse(compass.has(DataComponents.CUSTOM_NAME));
    }

    @Test
    void onlyUnbreakingGoesOnAndTheFoilShowsOnceEnchanted()
    {
        var enchantments = host.registryAccess().<Enchantment>registryOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> unbreaking = enchantments.getHolderOrThrow(Enchantments.UNBREAKING);
        Holder<Enchantment> mending = enchantments.getHolderOrThrow(Enchantments.MENDING);
        ItemStack compass = new ItemStack(NorthstarStructures.MOON_COMPASS.get());
        var item = compass.getItem();

        assertTrue(item.supportsEnchantment(compass, unbreaking));
        assertTrue(item.isPrimaryItemFor(compass, unbreaking));
        assertFalse(item.supportsEnchantment(compass, mending));
        assertFalse(item.isPrimaryItemFor(compass, mending));
        // A plain compass has no glint; enchanting alone turns it on.
        assertFalse(item.isFoil(compass));
        compass.enchant(unbreaking, 1);
        assertTrue(item.isFoil(compass));
    }

    @Test
    void withoutTheSimulatedModNoneOfItsComponentsAppear()
    {
        // With the mod absent, the component id is not registered at all.
        assertNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("simulated", "target")));
        ServerPlayer player = host.joinPlayer(moon, "Dev", 100, 80, -50);
        ItemStack compass = hold(player, InteractionHand.MAIN_HAND);
        assertFalse(compass.has(Simulated.TARGET));

        // Binding, ticking and clearing all go on as usual.
        PacketDistributor.sendToServer(new MoonCompassSelectPayload(300, 400, "old_huge"));
        // With the mod present, a tick in hand is where an old binding gets its tracker; here it
        // must add nothing.
        player.tick();
        assertEquals("Moon Compass (Old Huge Crater)", compass.get(DataComponents.CUSTOM_NAME).getString());
        assertFalse(compass.has(Simulated.TARGET));
        assertFalse(compass.has(Simulated.LODESTONE_COMPASS_TRACKER));
        PacketDistributor.sendToServer(new MoonCompassClearPayload());
        assertFalse(compass.has(DataComponents.LODESTONE_TRACKER));
    }
}
