/*
 * Draws a sprite banner across the top row of the creative inventory grid while the mod's own tab
 * is selected, and twinkles five pixel stars over it while the mouse is on it. Two injections, at
 * the tail of renderBg and of render, call one draw method, and the flag they pass picks either
 * the sprite or the stars. This puts the sprite beneath the slots and their items, while the stars
 * are drawn last. Both paths read the shadowed static selectedTab and the screen's leftPos and
 * topPos.
 */
package com.garvolin.mixin;

import com.garvolin.NorthstarStructures;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    /**
     * The sprite is drawn at a fixed 162 by 18 size, nine 18-pixel slots wide, at offset (8, 17)
     * from the screen's top-left corner.
     */
    private static final ResourceLocation LUNAR_BANNER = ResourceLocation.fromNamespaceAndPath("garvolin", "lunar_creative_banner");
    private static final int LUNAR_BANNER_WIDTH = 162;
    private static final int LUNAR_BANNER_HEIGHT = 18;

    /**
     * Shadowed static field of the target screen holding the open tab; both hooks compare it by
     * identity with the registered tab.
     */
    @Shadow private static CreativeModeTab selectedTab;

    protected CreativeModeInventoryScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * renderBg runs before slots and items are drawn, so a sprite drawn at its tail ends up
     * underneath them.
     */
    @Inject(method = "renderBg", at = @At("TAIL"))
    private void northstarStructures$renderLunarBanner(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        if (selectedTab != NorthstarStructures.EXAMPLE_TAB.get()) {
            return;
        }

        northstarStructures$drawLunarBanner(graphics, mouseX, mouseY, false);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void northstarStructures$renderLunarBannerOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (selectedTab != NorthstarStructures.EXAMPLE_TAB.get()) {
            return;
        }

        // Only the stars are drawn after the whole screen, so they land above everything while the
        // banner stays under the slots; they show only while hovered.
        northstarStructures$drawLunarBanner(graphics, mouseX, mouseY, true);
    }

    private void northstarStructures$drawLunarBanner(GuiGraphics graphics, int mouseX, int mouseY, boolean animateStars) {
        // These offsets must match the ones in the hover test below, or the hover area drifts away
        // from the sprite.
        int x = leftPos + 8;
        int y = topPos + 17;
        if (!animateStars) {
            graphics.blitSprite(LUNAR_BANNER, x, y, LUNAR_BANNER_WIDTH, LUNAR_BANNER_HEIGHT);
        }
        // animateStars is true only from the render hook, so stars are never drawn under the
        // slots.
        if (animateStars && northstarStructures$isLunarBannerHovered(mouseX, mouseY)) {
            northstarStructures$drawTwinklingStars(graphics, x, y);
        }
    }

    private boolean northstarStructures$isLunarBannerHovered(int mouseX, int mouseY) {
        int x = leftPos + 8;
        int y = topPos + 17;
        // Bounds are half-open: with leftPos 100, x is 108, so columns 108 through 269 count as
        // hovered and 270 does not.
        return mouseX >= x && mouseX < x + LUNAR_BANNER_WIDTH && mouseY >= y && mouseY < y + LUNAR_BANNER_HEIGHT;
    }

    private void northstarStructures$drawTwinklingStars(GuiGraphics graphics, int bannerX, int bannerY) {
        // Dividing milliseconds by 120 advances the animation one step every 120 ms, so the
        // six-phase cycle in drawTwinkle repeats every 720 ms.
        long time = Util.getMillis() / 120L;
        // Offsets 0, 2, 4, 1 and 3 put the stars at different phases so they do not flash
        // together; positions are pixel offsets inside the 162 by 18 banner.
        northstarStructures$drawTwinkle(graphics, bannerX + 82, bannerY + 7, time, 0);
        northstarStructures$drawTwinkle(graphics, bannerX + 94, bannerY + 12, time, 2);
        northstarStructures$drawTwinkle(graphics, bannerX + 112, bannerY + 5, time, 4);
        northstarStructures$drawTwinkle(graphics, bannerX + 128, bannerY + 14, time, 1);
        northstarStructures$drawTwinkle(graphics, bannerX + 142, bannerY + 6, time, 3);
    }

    private void northstarStructures$drawTwinkle(GuiGraphics graphics, int x, int y, long time, int offset) {
        // Example: time 1000 with offset 4 gives 1004 % 6 = 2, which draws the center with the
        // first color plus the cross.
        int phase = (int)((time + offset) % 6L);
        // Phases 0 to 2 use the first color, phases 3 to 5 the second.
        int color = phase <= 2 ? 0xFFFFFFFF : 0xBBE8F0FF;

        // Draw center pixel.
        graphics.fill(x, y, x + 1, y + 1, color);

        // Add a subtle cross glow on phase 1-2.
        if (phase == 1 || phase == 2) {
            // Each fill covers one pixel, in turn left, right, above and below the center.
            graphics.fill(x - 1, y, x, y + 1, 0x99DCE8FF);
            graphics.fill(x + 1, y, x + 2, y + 1, 0x99DCE8FF);
            graphics.fill(x, y - 1, x + 1, y, 0x99DCE8FF);
            graphics.fill(x, y + 1, x + 1, y + 2, 0x99DCE8FF);
        }
    }
}
