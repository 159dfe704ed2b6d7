/*
 * Client screen for a moon compass. It draws two category tabs, a sidebar of crater types, and a
 * sortable, scrollable list of search results taken from the menu, plus Clear and Close buttons.
 * Drawing and hit-testing use the same hard-coded offsets from leftPos/topPos, so each render
 * method and its matching *At or *Hovered method must change together. Clicking a result selects
 * it on the client and sends a select payload only when the coordinates differ from the last ones
 * sent. Clear sends a clear payload. Closing sends one close payload when the chosen destination
 * differs from the one the menu opened with. The result list is rebuilt and re-sorted from the
 * menu on each frame, click, wheel step and drag.
 */
package com.garvolin.client.screen;

import com.garvolin.command.FindMoonStructureCommand;
import com.garvolin.menu.MoonCompassMenu;
import com.garvolin.network.MoonCompassClearPayload;
import com.garvolin.network.MoonCompassClosePayload;
import com.garvolin.network.MoonCompassSelectPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class MoonCompassScreen extends AbstractContainerScreen<MoonCompassMenu> {
    /**
     * Array order sets the sidebar row indices that selectedType holds. Each entry is also the key
     * passed to menu.resultsFor and the suffix of a tab translation key.
     */
    private static final String[] TYPES = {
            "huge",
            "old_huge",
            "south_pole_aitken"
    };
    /**
     * Width of the left column. It also sets the x start of the result area and the row width used
     * by resultAt and isResultHovered.
     */
    private static final int SIDEBAR_WIDTH = 110;
    /**
     * Vertical step between result rows. A drawn row spans rowY-2 to rowY+34, which leaves a 6 px
     * gap. visibleResultRows divides the list height by this step.
     */
    private static final int RESULT_ROW_HEIGHT = 42;
    /**
     * Sort modes are plain ints. cycleSortMode, sortLabel and sortedResultsFor switch on them, and
     * any other value falls through to the distance branch.
     */
    private static final int SORT_DIAMETER = 0;
    private static final int SORT_DEPTH = 1;
    private static final int SORT_DISTANCE = 2;
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("garvolin", "moon_compass_background");

    /**
     * Only 0 (crater list) and 1 (dungeon placeholder) are ever assigned, through categoryAt or a
     * type click.
     */
    private int selectedCategory = 0;
    private int selectedType = 0;
    private int sortMode = SORT_DISTANCE;
    private int scrollOffset = 0;
    private boolean sortAscending = true;
    private boolean draggingScrollbar = false;
    /**
     * True while the last picked destination differs from the one the screen opened with. onClose
     * reads it, and Clear resets it.
     */
    private boolean pendingDurabilityCost = false;
    /**
     * Keeps onClose from sending a second close payload if it runs more than once.
     */
    private boolean closePayloadSent = false;
    private FindMoonStructureCommand.SearchResult selectedResult = null;
    /**
     * Destination at open time, fixed for the life of the screen. Integer.MIN_VALUE means nothing
     * was selected, the same sentinel findSelectedResult checks.
     */
    private final int originalSelectedX;
    private final int originalSelectedZ;
    /**
     * Coordinates most recently sent to the server (or opened with). They let repeat clicks on the
     * same row skip the select payload, and they become MIN_VALUE after Clear.
     */
    private int currentSelectedX;
    private int currentSelectedZ;

    public MoonCompassScreen(MoonCompassMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Sets a 340x222 panel, which the base init uses to centre leftPos/topPos. Label Y values
        // of 10000 push the vanilla title and inventory labels far below the panel, because
        // renderBg draws its own title.
        this.imageWidth = 340;
        this.imageHeight = 222;
        this.titleLabelY = 10000;
        this.inventoryLabelY = 10000;
        this.originalSelectedX = menu.selectedX();
        this.originalSelectedZ = menu.selectedZ();
        this.currentSelectedX = originalSelectedX;
        this.currentSelectedZ = originalSelectedZ;
        // Preselects the row matching the menu's stored coordinates, so its check mark shows on
        // open.
        this.selectedResult = findSelectedResult(menu);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background goes first. super.render then calls renderBg and draws the container
        // contents, and tooltips are drawn last so they sit on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Three layers: an opaque base, the sprite, then a translucent dark overlay over the
        // sprite. Colours are ARGB.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF070B12);
        graphics.blitSprite(BACKGROUND, x, y, this.imageWidth, this.imageHeight);
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0x55040A12);

        // The title panel grows with the translated title's width plus 18 px of padding.
        int titleWidth = this.font.width(this.title) + 18;
        graphics.fill(x + 8, y + 8, x + 8 + titleWidth, y + 28, 0xBB080C14);
        // The sidebar and result panels share the band from y+44 to imageHeight-22. The divider is
        // drawn at the sidebar's right edge.
        graphics.fill(x + 8, y + 44, x + 8 + SIDEBAR_WIDTH, y + this.imageHeight - 22, 0x99101820);
        graphics.fill(x + 8 + SIDEBAR_WIDTH, y + 44, x + this.imageWidth - 8, y + this.imageHeight - 22, 0x88121820);
        graphics.vLine(x + 8 + SIDEBAR_WIDTH, y + 44, y + this.imageHeight - 23, 0xFF2B303A);
        graphics.hLine(x + 8, x + this.imageWidth - 8, y + 44, 0xFF2B303A);
        graphics.hLine(x + 8, x + this.imageWidth - 8, y + this.imageHeight - 22, 0xFF2B303A);

        graphics.drawString(this.font, this.title, x + 14, y + 13, 0xDADADA, false);
        // These origins must match the hit tests. For example, categoryAt uses
        // leftPos+14/topPos+31 and typeAt uses leftPos+8/topPos+80.
        this.renderCategoryTabs(graphics, x + 14, y + 31, mouseX, mouseY);
        this.renderSidebar(graphics, x + 8, y + 62, mouseX, mouseY);
        this.renderResults(graphics, x + SIDEBAR_WIDTH + 22, y + 70, mouseX, mouseY);
        this.renderClearButton(graphics, x + this.imageWidth - 128, y + this.imageHeight - 18, mouseX, mouseY);
        this.renderCloseButton(graphics, x + this.imageWidth - 66, y + this.imageHeight - 18, mouseX, mouseY);
    }

    private void renderCategoryTabs(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        renderCategoryTab(graphics, x, y, 0, Component.translatable("moon_compass.garvolin.category.crater"), mouseX, mouseY);
        renderCategoryTab(graphics, x + 72, y, 1, Component.translatable("moon_compass.garvolin.category.dungeon"), mouseX, mouseY);
    }

    /**
     * Each tab is 68x18. The second starts at +72, leaving a 4 px gap that categoryAt treats as no
     * tab.
     */
    private void renderCategoryTab(GuiGraphics graphics, int x, int y, int category, Component label, int mouseX, int mouseY) {
        boolean selected = selectedCategory == category;
        boolean hovered = categoryAt(mouseX, mouseY) == category;
        // A selected tab's colour wins over hover.
        graphics.fill(x, y, x + 68, y + 18, selected ? 0xFF222836 : (hovered ? 0xFF1C2230 : 0xFF161A22));
        graphics.hLine(x + 1, x + 66, y + 17, selected ? 0xFF6EA8FF : 0xFF2B303A);
        graphics.drawCenteredString(this.font, label, x + 34, y + 5, selected ? 0xFFE6EDF7 : 0xFF7E8796);
    }

    private void renderSidebar(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        graphics.drawString(this.font, Component.translatable("moon_compass.garvolin.kind"), x + 8, y, 0xFF737B89, false);
        // The dungeon category draws one static highlighted row with no choices. typeAt returns -1
        // there, so sidebar clicks fall through.
        if (selectedCategory == 1) {
            graphics.fill(x, y + 18, x + SIDEBAR_WIDTH, y + 38, 0xFF1C2330);
            graphics.fill(x, y + 18, x + 2, y + 38, 0xFF4EA6FF);
            graphics.drawString(this.font, Component.translatable("moon_compass.garvolin.category.dungeon"), x + 12, y + 24, 0xFF86D5FF, false);
            return;
        }

        // Rows are 20 px tall on a 30 px step, starting 18 px below the label. Index 2 covers y+78
        // to y+98, the same band typeAt tests.
        int rowY = y + 18;
        for (int index = 0; index < TYPES.length; index++) {
            boolean selected = selectedType == index;
            boolean hovered = typeAt(mouseX, mouseY) == index;
            if (selected) {
                graphics.fill(x, rowY, x + SIDEBAR_WIDTH, rowY + 20, 0xFF1C2330);
                graphics.fill(x, rowY, x + 2, rowY + 20, 0xFF4EA6FF);
            } else if (hovered) {
                graphics.fill(x, rowY, x + SIDEBAR_WIDTH, rowY + 20, 0xFF181E2A);
            }
            graphics.drawString(this.font, Component.translatable("moon_compass.garvolin.tab." + TYPES[index]), x + 12, rowY + 6, selected ? 0xFF86D5FF : 0xFF8A92A2, false);
            rowY += 30;
        }
    }

    private void renderResults(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // For the dungeon category, only a heading and the empty message are drawn. The message is
        // centred between x and leftPos+imageWidth-18.
        if (selectedCategory == 1) {
            graphics.drawString(this.font, Component.translatable("moon_compass.garvolin.dungeon_coming_soon"), x, y - 10, 0xBFC7D5, false);
            graphics.drawCenteredString(this.font, Component.translatable("moon_compass.garvolin.empty"), x + (this.leftPos + this.imageWidth - 18 - x) / 2, y + 44, 0x777782);
            return;
        }

        String type = TYPES[selectedType];
        // A freshly sorted copy is built on every frame, so sort changes show at once.
        List<FindMoonStructureCommand.SearchResult> results = sortedResultsFor(type);
        Component heading = Component.translatable("moon_compass.garvolin.heading");
        graphics.drawString(this.font, heading, x, y - 10, 0xBFC7D5, false);
        renderSortControls(graphics, this.leftPos + this.imageWidth - 88, y - 14, mouseX, mouseY);
        graphics.hLine(x, this.leftPos + this.imageWidth - 18, y + 4, 0xFF2B303A);
        if (results.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("moon_compass.garvolin.empty"), x + (this.leftPos + this.imageWidth - 18 - x) / 2, y + 44, 0x777782);
            return;
        }

        // Clamps scrollOffset into 0..count minus visible rows before drawing, so the list never
        // starts past the last full page.
        clampScroll(results.size());
        int rowY = y + 16;
        int clipTop = rowY - 2;
        int clipBottom = this.topPos + this.imageHeight - 24;
        int right = this.leftPos + this.imageWidth - 16;
        // The scissor clips the partly visible last row so it cannot spill onto the button bar.
        // The loop also stops once rowY reaches clipBottom.
        graphics.enableScissor(x - 2, clipTop, right, clipBottom);
        for (int index = scrollOffset; index < results.size() && rowY < clipBottom; index++, rowY += RESULT_ROW_HEIGHT) {
            var result = results.get(index);
            boolean hovered = isResultHovered(mouseX, mouseY, rowY);
            // Selection is matched by type and coordinates. A selectedResult of null matches no
            // row.
            boolean selected = sameResult(result, selectedResult);
            graphics.fill(x - 2, rowY - 2, this.leftPos + this.imageWidth - 16, rowY + 34, selected ? 0x88405636 : (hovered ? 0x66303745 : 0x5523232D));
            // %6d right-aligns each coordinate to six characters so the columns line up across
            // rows.
            graphics.drawString(this.font, Component.literal(String.format("X:%6d   Z:%6d", result.blockX(), result.blockZ())).withStyle(ChatFormatting.GREEN), x, rowY + 3, 0x66FF66, false);
            graphics.drawString(this.font, Component.translatable("moon_compass.garvolin.result_stats",
                    result.diameter(),
                    result.depth(),
                    result.distance()), x, rowY + 18, 0xD7D7D7, false);
            if (selected) {
                graphics.drawString(this.font, Component.literal("✓"), this.leftPos + this.imageWidth - 28, rowY + 11, 0xFF8BFFB0, false);
            }
        }
        graphics.disableScissor();
        // The scrollbar is drawn after the scissor ends, in a 3 px strip right of the rows. It is
        // drawn only when the list overflows.
        renderScrollbar(graphics, results.size(), this.leftPos + this.imageWidth - 13, clipTop, clipBottom);
    }

    private void renderSortControls(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        renderSortModeButton(graphics, x, y, sortLabel(), mouseX, mouseY);
        // The buttons sit at imageWidth-44 and imageWidth-30. sortDirectionAt tests x to x+12 and
        // x+14 to x+26 from leftPos+imageWidth-44, so hits match the drawn 12 px squares.
        renderSortDirectionButton(graphics, x + 44, y, true, "^", mouseX, mouseY);
        renderSortDirectionButton(graphics, x + 58, y, false, "v", mouseX, mouseY);
    }

    private void renderSortModeButton(GuiGraphics graphics, int x, int y, Component label, int mouseX, int mouseY) {
        boolean hovered = isSortModeHovered(mouseX, mouseY);
        graphics.fill(x, y, x + 40, y + 12, hovered ? 0xFF202734 : 0xFF233044);
        graphics.hLine(x + 1, x + 38, y + 11, 0xFF6EA8FF);
        graphics.drawCenteredString(this.font, label, x + 20, y + 2, 0xFFE6EDF7);
    }

    private void renderSortDirectionButton(GuiGraphics graphics, int x, int y, boolean ascending, String label, int mouseX, int mouseY) {
        boolean selected = sortAscending == ascending;
        // sortDirectionAt returns null outside both buttons, so the null check must come before
        // comparing, or unboxing would throw.
        Boolean hoveredDirection = sortDirectionAt(mouseX, mouseY);
        boolean hovered = hoveredDirection != null && hoveredDirection == ascending;
        graphics.fill(x, y, x + 12, y + 12, selected ? 0xFF233044 : (hovered ? 0xFF202734 : 0xFF171B22));
        graphics.hLine(x + 1, x + 10, y + 11, selected ? 0xFF6EA8FF : 0xFF384050);
        graphics.drawCenteredString(this.font, Component.literal(label), x + 6, y + 2, selected ? 0xFFE6EDF7 : 0xFF9AA4B5);
    }

    private void renderClearButton(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = isClearHovered(mouseX, mouseY);
        // Clear looks disabled when nothing is selected, and mouseClicked also ignores it then.
        int background = selectedResult == null
                ? 0xFF171B22
                : (hovered ? 0xFF2C3444 : 0xFF202630);
        int text = selectedResult == null
                ? 0xFF5E6674
                : (hovered ? 0xFFE6EDF7 : 0xFFB4BCCB);
        graphics.fill(x, y, x + 58, y + 14, background);
        graphics.hLine(x + 1, x + 56, y + 13, hovered && selectedResult != null ? 0xFF6EA8FF : 0xFF384050);
        graphics.drawCenteredString(this.font, Component.translatable("moon_compass.garvolin.clear_selection"), x + 29, y + 3, text);
    }

    private void renderCloseButton(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = isCloseHovered(mouseX, mouseY);
        graphics.fill(x, y, x + 54, y + 14, hovered ? 0xFF2C3444 : 0xFF202630);
        graphics.hLine(x + 1, x + 52, y + 13, hovered ? 0xFF6EA8FF : 0xFF384050);
        graphics.drawCenteredString(this.font, Component.translatable("moon_compass.garvolin.close"), x + 27, y + 3, hovered ? 0xFFE6EDF7 : 0xFFB4BCCB);
    }

    private void renderScrollbar(GuiGraphics graphics, int resultCount, int x, int top, int bottom) {
        // Example: the track runs from topPos+84 to topPos+198, which is 114 px, and fits 2 rows.
        // With 10 results, maxScroll is 8 and the thumb is max(18, 114*2/10=22)=22. At offset 4,
        // thumbY = top+(114-22)*4/8 = top+46.
        int visibleRows = visibleResultRows();
        int maxScroll = Math.max(0, resultCount - visibleRows);
        if (maxScroll <= 0) {
            return;
        }

        graphics.fill(x, top, x + 3, bottom, 0xFF11141A);
        int trackHeight = bottom - top;
        int thumbHeight = Math.max(18, trackHeight * visibleRows / resultCount);
        int thumbY = top + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
        graphics.fill(x, thumbY, x + 3, thumbY + thumbHeight, 0xFF4EA6FF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Checks run in this order, and the first match consumes the click. The scrollbar comes
        // before rows because its hit strip overlaps isInResultArea.
        if (button == 0) {
            if (isScrollbarHovered(mouseX, mouseY)) {
                draggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }

            if (categoryAt(mouseX, mouseY) != -1) {
                playClickSound();
                // Every action that changes which list is shown, or its order, resets scrollOffset
                // to the top.
                selectedCategory = categoryAt(mouseX, mouseY);
                scrollOffset = 0;
                return true;
            }

            int type = typeAt(mouseX, mouseY);
            if (type != -1) {
                playClickSound();
                // Forces the crater category. typeAt already returns -1 in category 1, so this
                // only restates it.
                selectedCategory = 0;
                selectedType = type;
                scrollOffset = 0;
                return true;
            }
            if (isClearHovered(mouseX, mouseY) && selectedResult != null) {
                playClickSound();
                this.selectedResult = null;
                // Uses the MIN_VALUE "none" sentinel, so the next click on any row counts as a
                // change and sends a select payload.
                currentSelectedX = Integer.MIN_VALUE;
                currentSelectedZ = Integer.MIN_VALUE;
                // After Clear, closing sends no close payload unless another result that differs
                // from the original is picked afterward.
                pendingDurabilityCost = false;
                PacketDistributor.sendToServer(new MoonCompassClearPayload());
                return true;
            }
            if (isCloseHovered(mouseX, mouseY)) {
                playClickSound();
                this.onClose();
                return true;
            }
            if (selectedCategory == 0 && isSortModeHovered(mouseX, mouseY)) {
                playClickSound();
                cycleSortMode();
                scrollOffset = 0;
                return true;
            }
            Boolean ascending = sortDirectionAt(mouseX, mouseY);
            if (selectedCategory == 0 && ascending != null) {
                playClickSound();
                sortAscending = ascending;
                scrollOffset = 0;
                return true;
            }
        }

        if (button == 0 && selectedCategory == 0) {
            var result = resultAt(mouseX, mouseY);
            if (result != null) {
                playClickSound();
                // These checks compare coordinates only, not type. Example: open on A, pick B
                // (select sent, pending true), then pick A again. A second select is sent, pending
                // becomes false, and closing sends nothing.
                boolean changedFromCurrent = !sameDestination(result.blockX(), result.blockZ(), currentSelectedX, currentSelectedZ);
                pendingDurabilityCost = !sameDestination(result.blockX(), result.blockZ(), originalSelectedX, originalSelectedZ);
                this.selectedResult = result;
                currentSelectedX = result.blockX();
                currentSelectedZ = result.blockZ();
                if (changedFromCurrent) {
                    PacketDistributor.sendToServer(new MoonCompassSelectPayload(result.blockX(), result.blockZ(), result.type()));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void playClickSound() {
        // minecraft can be null before the screen is initialised, so the sound is skipped then.
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F));
        }
    }

    @Override
    public void onClose() {
        // The close payload goes out at most once per screen, and only if the final pick differs
        // from the original.
        if (pendingDurabilityCost && !closePayloadSent) {
            closePayloadSent = true;
            PacketDistributor.sendToServer(new MoonCompassClosePayload());
        }
        super.onClose();
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release ends a scrollbar drag and is consumed. Other releases go to the base class.
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (selectedCategory == 0 && isInResultArea(mouseX, mouseY)) {
            int resultCount = sortedResultsFor(TYPES[selectedType]).size();
            int maxScroll = Math.max(0, resultCount - visibleResultRows());
            if (maxScroll > 0) {
                // signum turns any wheel magnitude into one row. A positive scrollY (wheel up)
                // lowers the offset, clamped to 0..maxScroll.
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(scrollY)));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The tab band is topPos+31 to +49, inclusive at both ends. It returns 0 or 1 for a tab and -1
     * for the gap or outside.
     */
    private int categoryAt(double mouseX, double mouseY) {
        int x = this.leftPos + 14;
        int y = this.topPos + 31;
        if (mouseY < y || mouseY > y + 18) {
            return -1;
        }
        if (mouseX >= x && mouseX <= x + 68) {
            return 0;
        }
        if (mouseX >= x + 72 && mouseX <= x + 140) {
            return 1;
        }
        return -1;
    }

    private int typeAt(double mouseX, double mouseY) {
        if (selectedCategory == 1) {
            return -1;
        }
        int x = this.leftPos + 8;
        // 62+18 matches renderSidebar's origin at y+62 plus the 18 px label offset, so rows line
        // up with the drawing.
        int y = this.topPos + 62 + 18;
        if (mouseX < x || mouseX > x + SIDEBAR_WIDTH) {
            return -1;
        }
        for (int index = 0; index < TYPES.length; index++) {
            if (mouseY >= y && mouseY <= y + 20) {
                return index;
            }
            y += 30;
        }
        return -1;
    }

    private FindMoonStructureCommand.SearchResult resultAt(double mouseX, double mouseY) {
        int x = this.leftPos + SIDEBAR_WIDTH + 22;
        int y = this.topPos + 70 + 16;
        // 340-110-34 = 196, so the hit box ends at leftPos+imageWidth-12, 4 px right of the drawn
        // row fill.
        int rowWidth = this.imageWidth - SIDEBAR_WIDTH - 34;
        if (!isInResultArea(mouseX, mouseY)) {
            return null;
        }

        List<FindMoonStructureCommand.SearchResult> results = sortedResultsFor(TYPES[selectedType]);
        // This also clamps scrollOffset as a side effect, mirroring renderResults so rows map to
        // the same indices.
        clampScroll(results.size());
        int bottom = this.topPos + this.imageHeight - 24;
        // Walks the same rows renderResults draws, with the same start, step and bottom limit, and
        // returns the first row under the mouse.
        for (int index = scrollOffset; index < results.size() && y < bottom; index++, y += RESULT_ROW_HEIGHT) {
            var result = results.get(index);
            if (mouseX >= x - 2 && mouseX <= x + rowWidth && mouseY >= y - 2 && mouseY <= y + 34) {
                return result;
            }
        }
        return null;
    }

    private boolean isResultHovered(double mouseX, double mouseY, int rowY) {
        int x = this.leftPos + SIDEBAR_WIDTH + 22;
        int rowWidth = this.imageWidth - SIDEBAR_WIDTH - 34;
        return mouseX >= x - 2 && mouseX <= x + rowWidth && mouseY >= rowY - 2 && mouseY <= rowY + 34;
    }

    /**
     * False if either side is null, so a cleared selection never matches a row.
     */
    private boolean sameResult(FindMoonStructureCommand.SearchResult first, FindMoonStructureCommand.SearchResult second) {
        return first != null && second != null
                && first.type().equals(second.type())
                && first.blockX() == second.blockX()
                && first.blockZ() == second.blockZ();
    }

    private boolean sameDestination(int x, int z, int otherX, int otherZ) {
        return x == otherX && z == otherZ;
    }

    private boolean isClearHovered(double mouseX, double mouseY) {
        int x = this.leftPos + this.imageWidth - 128;
        int y = this.topPos + this.imageHeight - 18;
        return mouseX >= x && mouseX <= x + 58 && mouseY >= y && mouseY <= y + 14;
    }

    private boolean isCloseHovered(double mouseX, double mouseY) {
        int x = this.leftPos + this.imageWidth - 66;
        int y = this.topPos + this.imageHeight - 18;
        return mouseX >= x && mouseX <= x + 54 && mouseY >= y && mouseY <= y + 14;
    }

    private boolean isSortModeHovered(double mouseX, double mouseY) {
        int x = this.leftPos + this.imageWidth - 88;
        int y = this.topPos + 70 - 14;
        return mouseX >= x && mouseX <= x + 40 && mouseY >= y && mouseY <= y + 12;
    }

    private Boolean sortDirectionAt(double mouseX, double mouseY) {
        int x = this.leftPos + this.imageWidth - 44;
        int y = this.topPos + 70 - 14;
        if (mouseY < y || mouseY > y + 12) {
            return null;
        }
        if (mouseX >= x && mouseX <= x + 12) {
            return true;
        }
        if (mouseX >= x + 14 && mouseX <= x + 26) {
            return false;
        }
        return null;
    }

    /**
     * Cycles distance → diameter → depth → distance. An unknown value resets to distance.
     */
    private void cycleSortMode() {
        sortMode = switch (sortMode) {
            case SORT_DIAMETER -> SORT_DEPTH;
            case SORT_DISTANCE -> SORT_DIAMETER;
            default -> SORT_DISTANCE;
        };
    }

    private Component sortLabel() {
        return switch (sortMode) {
            case SORT_DIAMETER -> Component.translatable("moon_compass.garvolin.sort.diameter");
            case SORT_DEPTH -> Component.translatable("moon_compass.garvolin.sort.depth");
            default -> Component.translatable("moon_compass.garvolin.sort.distance");
        };
    }

    /**
     * Returns null if either coordinate is the MIN_VALUE sentinel. Otherwise it returns the first
     * result in menu.results() with matching X and Z, whatever its type.
     */
    private FindMoonStructureCommand.SearchResult findSelectedResult(MoonCompassMenu menu) {
        if (menu.selectedX() == Integer.MIN_VALUE || menu.selectedZ() == Integer.MIN_VALUE) {
            return null;
        }
        return menu.results().stream()
                .filter(result -> result.blockX() == menu.selectedX() && result.blockZ() == menu.selectedZ())
                .findFirst()
                .orElse(null);
    }

    private boolean isInResultArea(double mouseX, double mouseY) {
        // Covers the rows plus about 2 px of margin. The top edge, topPos+84, matches the scroll
        // track's top.
        return mouseX >= this.leftPos + SIDEBAR_WIDTH + 20
                && mouseX <= this.leftPos + this.imageWidth - 12
                && mouseY >= this.topPos + 70 + 14
                && mouseY <= this.topPos + this.imageHeight - 24;
    }

    /**
     * (198-84)/42 gives 2 fully visible rows at this panel height. A third row is drawn partly and
     * clipped. The result is never below 1, so callers never divide by zero.
     */
    private int visibleResultRows() {
        int top = this.topPos + 70 + 16 - 2;
        int bottom = this.topPos + this.imageHeight - 24;
        return Math.max(1, (bottom - top) / RESULT_ROW_HEIGHT);
    }

    private void clampScroll(int resultCount) {
        int maxScroll = Math.max(0, resultCount - visibleResultRows());
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    private boolean isScrollbarHovered(double mouseX, double mouseY) {
        if (selectedCategory != 0) {
            return false;
        }
        int resultCount = sortedResultsFor(TYPES[selectedType]).size();
        if (resultCount <= visibleResultRows()) {
            return false;
        }
        int x = this.leftPos + this.imageWidth - 13;
        int top = this.topPos + 70 + 16 - 2;
        int bottom = this.topPos + this.imageHeight - 24;
        return mouseX >= x - 2 && mouseX <= x + 5 && mouseY >= top && mouseY <= bottom;
    }

    /**
     * Centres the thumb on the cursor and clamps it to the usable track, then scales to
     * 0..maxScroll. Example: track 114, thumb 22, usable 92, maxScroll 8. A mouse at top+57 gives
     * position 46 and offset round(46*8/92)=4.
     */
    private void updateScrollFromMouse(double mouseY) {
        int resultCount = sortedResultsFor(TYPES[selectedType]).size();
        int visibleRows = visibleResultRows();
        int maxScroll = Math.max(0, resultCount - visibleRows);
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }

        int top = this.topPos + 70 + 16 - 2;
        int bottom = this.topPos + this.imageHeight - 24;
        int trackHeight = bottom - top;
        int thumbHeight = Math.max(18, trackHeight * visibleRows / resultCount);
        // The floor of 1 avoids dividing by zero if the thumb fills the whole track.
        double usableTrack = Math.max(1, trackHeight - thumbHeight);
        double position = Math.max(0.0, Math.min(usableTrack, mouseY - top - thumbHeight / 2.0));
        scrollOffset = Math.max(0, Math.min(maxScroll, (int) Math.round(position * maxScroll / usableTrack)));
    }

    private List<FindMoonStructureCommand.SearchResult> sortedResultsFor(String type) {
        // Sorts a copy, leaving the menu's list unchanged.
        List<FindMoonStructureCommand.SearchResult> results = new ArrayList<>(menu.resultsFor(type));
        Comparator<FindMoonStructureCommand.SearchResult> comparator = switch (sortMode) {
            case SORT_DIAMETER -> Comparator.comparingInt(FindMoonStructureCommand.SearchResult::diameter);
            case SORT_DEPTH -> Comparator.comparingInt(FindMoonStructureCommand.SearchResult::depth);
            default -> Comparator.comparingInt(FindMoonStructureCommand.SearchResult::distance);
        };
        if (!sortAscending) {
            comparator = comparator.reversed();
        }
        // Ties are broken by ascending distance. This comes after reversed(), so the tie-break is
        // not reversed in descending mode.
        results.sort(comparator.thenComparingInt(FindMoonStructureCommand.SearchResult::distance));
        return results;
    }
}
