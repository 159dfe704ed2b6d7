/*
 * Replaces the contents of the mod's creative tab after vanilla builds them, so its grid shows
 * nine empty slots followed by the moon compass. In the nine-column grid that places the compass
 * at the start of the second row, under the banner row that the screen mixin draws. The tab's
 * search set is reset to hold only the compass.
 */
package com.garvolin.mixin;

import com.garvolin.NorthstarStructures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeTab.class)
public class CreativeModeTabMixin {
    @Shadow private Collection<ItemStack> displayItems;
    @Shadow private Set<ItemStack> displayItemsSearchTab;

    @Inject(method = "buildContents", at = @At("TAIL"))
    private void northstarStructures$spaceLunarTabItems(CreativeModeTab.ItemDisplayParameters parameters, CallbackInfo ci) {
        CreativeModeTab thisTab = (CreativeModeTab) (Object) this;
        if (thisTab != NorthstarStructures.EXAMPLE_TAB.get()) {
            return;
        }

        List<ItemStack> spacedItems = new ArrayList<>();
        // Nine ItemStack.EMPTY entries fill the first row; whatever the tab's own generator added
        // is dropped by the assignment below.
        for (int index = 0; index < 9; index++) {
            spacedItems.add(ItemStack.EMPTY);
        }
        spacedItems.add(NorthstarStructures.MOON_COMPASS.get().getDefaultInstance());

        displayItems = spacedItems;
        // The search set leaves out the empty placeholders and holds only a fresh compass stack.
        displayItemsSearchTab = new LinkedHashSet<>(List.of(NorthstarStructures.MOON_COMPASS.get().getDefaultInstance()));
    }
}
