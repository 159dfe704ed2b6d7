package com.garvolin.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolin.NorthstarStructures;
import com.garvolin.client.screen.MoonCompassScreen;
import com.garvolin.command.FindMoonStructureCommand.SearchResult;
import com.garvolin.menu.MoonCompassMenu;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ModHost;

/**
 * The screen's rules, on a menu with known results: what is picked is read back from the compass
 * that the select packet binds, so every check goes through the clicks and packets a player makes.
 */
class MoonCompassScreenRulesTest
{
    // Five huge results (one diameter tie, so the tie-break shows), two old huge ones and the basin.
    private static final List<SearchResult> RESULTS = List.of(
            new SearchResult("huge", 100, 0, 300, 90, 500),
            new SearchResult("huge", 200, 0, 400, 60, 300),
            new SearchResult("huge", 300, 0, 300, 70, 800),
            new SearchResult("huge", 400, 0, 500, 80, 100),
            new SearchResult("huge", 500, 0, 200, 95, 900),
            new SearchResult("old_huge", 600, 0, 350, 15, 700),
            new SearchResult("old_huge", 700, 0, 360, 16, 600),
            new SearchResult("south_pole_aitken", 123456, 0, 4800, 255, 123456));

    @TempDir
    static Path runDir;

    private static ModHost host;
    private static ServerLevel moon;
    private ServerPlayer player;
    private ItemStack compass;

    @BeforeAll
    static void load()
    {
        host = ModHost.start(Dist.CLIENT, runDir);
        moon = host.createMoonLevel(1L);
    }

    @BeforeEach
    void join()
    {
        player = host.joinPlayer(moon, "Dev", 0, 80, 0);
        compass = new ItemStack(NorthstarStructures.MOON_COMPASS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, compass);
    }

    private MoonCompassScreen open(int selectedX, int selectedZ)
    {
        // selectedX and selectedZ are where the compass was bound when opened. Integer.MIN_VALUE
        // matches no result, so every pick differs from it.
        MoonCompassMenu menu = new MoonCompassMenu(1, player.getInventory(), RESULTS, selectedX, selectedZ);
        MoonCompassScreen screen = new MoonCompassScreen(menu, player.getInventory(), Component.literal("Moon Compass"));
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    /** Clicks the visible result row (0 is the top one) and says where the compass now points. */
    private int pick(MoonCompassScreen screen, int row)
    {
        // Result rows are 42 px apart with the top one clicked at y 120, so row 2 is at 204.
        screen.mouseClicked(250, 120 + 42 * row, 0);
        // orElseThrow fails the test if the click bound no target.
        return compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow().pos().getX();
    }

    private static void wheel(MoonCompassScreen screen, double scrollY)
    {
        // x 250 lies over the result list. A negative scrollY moves towards the end of the list.
        screen.mouseScrolled(250, 150, 0, scrollY);
    }

    /** Every row in the order shown: the top row at each scroll step, then the second at the last step. */
    private List<Integer> shown(MoonCompassScreen screen)
    {
        List<Integer> order = new ArrayList<>();
        // Three steps reach the last scroll position: 5 results minus 2 visible rows.
        for (int step = 0; step < 3; step++)
        {
            order.add(pick(screen, 0));
            wheel(screen, -1);
        }
        order.add(pick(screen, 0));
        order.add(pick(screen, 1));
        return order;
    }

    @Test
    void sortingByDistanceDiameterOrDepthUpOrDown()
    {
        MoonCompassScreen screen = open(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // By distance, upward: 100, 300, 500, 800 and 900 away.
        assertEquals(List.of(400, 200, 100, 300, 500), shown(screen));
        // Down reverses distance; each sort control also goes back to the top of the list.
        screen.mouseClicked(386, 86, 0);
        assertEquals(List.of(500, 300, 100, 200, 400), shown(screen));
        // The mode cycles on to diameter and keeps the direction; ties stay nearest first.
        screen.mouseClicked(342, 86, 0);
        assertEquals(List.of(400, 200, 100, 300, 500), shown(screen));
        // x 372 is the up arrow, 386 down and 342 the mode. Diameters run 200, 300, 300, 400, 500,
        // with 100 (500 away) before 300 (800 away) on the tie.
        screen.mouseClicked(372, 86, 0);
        assertEquals(List.of(500, 100, 300, 200, 400), shown(screen));
        // Depths 60, 70, 80, 90, 95 upward.
        screen.mouseClicked(342, 86, 0);
        assertEquals(List.of(200, 300, 400, 100, 500), shown(screen));
        // A third press of the mode wraps back to distance.
        screen.mouseClicked(342, 86, 0);
        assertEquals(List.of(400, 200, 100, 300, 500), shown(screen));
    }

    @Test
    void scrollingStopsAtBothEndsByWheelAndScrollbar()
    {
        MoonCompassScreen screen = open(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Scrolling up at the top changes nothing.
        wheel(screen, 1);
        assertEquals(400, pick(screen, 0));
        // Two rows fit, so five results scroll by three at most.
        for (int notch = 0; notch < 10; notch++)
        {
            wheel(screen, -1);
        }
        assertEquals(300, pick(screen, 0));
        assertEquals(500, pick(screen, 1));
        // The wheel only scrolls over the result list.
        screen.mouseScrolled(100, 150, 0, 1);
        assertEquals(300, pick(screen, 0));

        // Pressing the scrollbar jumps there and picks nothing; dragging follows until released.
        int messages = player.messages().size();
        // The track runs from y 108 to 222; pressing its top scrolls to the top.
        assertTrue(screen.mouseClicked(397, 108, 0));
        assertEquals(messages, player.messages().size());
        assertEquals(400, pick(screen, 0));
        screen.mouseClicked(397, 108, 0);
        // Dragging to the bottom of the track scrolls to the end. After release, a drag is ignored
        // and returns false.
        assertTrue(screen.mouseDragged(397, 222, 0, 0, 114));
        assertTrue(screen.mouseReleased(397, 222, 0));
        assertFalse(screen.mouseDragged(397, 108, 0, 0, -114));
        assertEquals(300, pick(screen, 0));
        // The 45px thumb sits at the bottom of the 114px track.
        GuiGraphics graphics = new GuiGraphics(480, 270);
        screen.render(graphics, 0, 0, 0.0F);
        // 45 is 114 × 2 / 5 rows, rounded down. At the bottom it spans y 177 to 221, so y 175
        // shows the track colour.
        assertEquals(0xFF4EA6FF, graphics.image().getRGB(397, 221));
        assertEquals(0xFF4EA6FF, graphics.image().getRGB(397, 177));
        assertEquals(0xFF11141A, graphics.image().getRGB(397, 175));

        // Another type starts at the top again.
        screen.mouseClicked(100, 144, 0);
        screen.mouseClicked(100, 114, 0);
        assertEquals(400, pick(screen, 0));
    }

    @Test
    void clicksLandOnlyInsideTabsTypeRowsResultRowsAndScrollbar()
    {
        MoonCompassScreen screen = open(Integer.MIN_VALUE, Integer.MIN_VALUE);
        int messages = player.messages().size();
        // Beside the rows and between two rows: nothing is picked.
        assertFalse(screen.mouseClicked(199, 120, 0));
        assertFalse(screen.mouseClicked(250, 147, 0));
        assertEquals(messages, player.messages().size());
        // A pick that changes the target sends the player one message, so these two picks add two.
        assertEquals(200, pick(screen, 1));
        // x 200 is the row's left edge; 199 is outside.
        screen.mouseClicked(200, 120, 0);
        assertEquals(messages + 2, player.messages().size());

        // The gap between the tabs and between type rows changes nothing.
        assertFalse(screen.mouseClicked(154, 64, 0));
        assertFalse(screen.mouseClicked(100, 129, 0));
        assertEquals(200, pick(screen, 1));

        // On the dungeon tab there are no type rows, results or sort controls to click.
        assertTrue(screen.mouseClicked(190, 64, 0));
        assertFalse(screen.mouseClicked(100, 144, 0));
        assertFalse(screen.mouseClicked(342, 86, 0));
        assertFalse(screen.mouseClicked(250, 120, 0));
        assertTrue(screen.mouseClicked(120, 64, 0));
        // Coming back shows huge from the top.
        assertEquals(400, pick(screen, 0));

        // The scrollbar strip overlaps the rows' right end: it takes the click while there is a
        // scrollbar, and the row does when the type has too few results for one.
        int before = player.messages().size();
        // Row 1 at y 162 lies under the scrollbar, which takes the click, so nothing is picked.
        screen.mouseClicked(396, 162, 0);
        screen.mouseReleased(396, 162, 0);
        assertEquals(before, player.messages().size());
        screen.mouseClicked(100, 144, 0);
        // Old huge has two results, which fit without a scrollbar, so the row takes the click. x
        // 600 (700 away) is second after x 700 (600 away).
        screen.mouseClicked(396, 162, 0);
        assertEquals(600, compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow().pos().getX());
    }

    @Test
    void aRowsStatsLineFitsTheRowEvenWithASixDigitDistance()
    {
        MoonCompassScreen screen = open(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The nearest huge result, x 400.
        assertStatsShownInFull(screen, 500, 80, 100);
        // y 174 selects the basin type, whose distance has six digits.
        screen.mouseClicked(100, 174, 0);
        assertStatsShownInFull(screen, 4800, 255, 123456);
    }

    /** Every pixel of the top row's stats line, drawn alone with no clip, is on the rendered screen too. */
    private static void assertStatsShownInFull(MoonCompassScreen screen, int diameter, int depth, int distance)
    {
        GuiGraphics graphics = new GuiGraphics(480, 270);
        screen.render(graphics, 0, 0, 0.0F);
        GuiGraphics alone = new GuiGraphics(480, 270);
        alone.drawString(Minecraft.getInstance().font, Component.translatable("moon_compass.garvolin.result_stats", diameter, depth, distance),
                202, 128, 0xD7D7D7, false);
        int pixels = 0;
        for (int x = 202; x < 480; x++)
        {
            for (int y = 128; y < 140; y++)
            {
                if (alone.image().getRGB(x, y) == 0xFFD7D7D7)
                {
                    // A lit pixel missing from the screen means the line was clipped.
                    assertEquals(0xFFD7D7D7, graphics.image().getRGB(x, y), x + ", " + y);
                    pixels++;
                }
            }
        }
        // Guards against text that drew nothing, which would pass the loop unchecked.
        assertTrue(pixels > 0);
    }

    @Test
    void closingCostsDurabilityOnlyForAPickOtherThanTheOneOpenedWith()
    {
        // Opened bound to 100, 0, shown third by distance.
        MoonCompassScreen screen = open(100, 0);
        // Row 1 is 200 and row 2 is 100, so the last pick equals the one opened with and closing
        // costs nothing.
        pick(screen, 1);
        pick(screen, 2);
        screen.onClose();
        assertEquals(0, compass.getDamageValue());

        // Re-picking the current destination sends nothing at all.
        screen = open(100, 0);
        int messages = player.messages().size();
        pick(screen, 2);
        assertEquals(messages, player.messages().size());
        screen.onClose();
        assertEquals(0, compass.getDamageValue());

        // The Close button pays once, however often the screen is closed.
        screen = open(100, 0);
        pick(screen, 1);
        // x 371, y 235 is the Close button. It closes the screen, and the onClose after it does
        // not charge again.
        assertTrue(screen.mouseClicked(371, 235, 0));
        assertNull(Minecraft.getInstance().screen);
        screen.onClose();
        assertEquals(1, compass.getDamageValue());

        // A pick made after clearing counts again.
        screen = open(100, 0);
        pick(screen, 1);
        // x 311, y 235 clears the binding.
        screen.mouseClicked(311, 235, 0);
        assertFalse(compass.has(DataComponents.LODESTONE_TRACKER));
        pick(screen, 1);
        screen.onClose();
        // A second point of damage, on top of the 1 above.
        assertEquals(2, compass.getDamageValue());
    }
}
