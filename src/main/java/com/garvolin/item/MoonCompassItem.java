/*
 * A compass item that, when used on the server, gathers moon structure search results for three
 * structure types and opens a menu listing them alongside the compass's lodestone coordinates. On
 * each use and each inventory tick it also passes the stack through SimulatedCompat, so a
 * lodestone binding gains Simulated's tracker. Enchanting is limited to Unbreaking.
 */
package com.garvolin.item;

import com.garvolin.command.FindMoonStructureCommand;
import com.garvolin.compat.SimulatedCompat;
import com.garvolin.menu.MoonCompassMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CompassItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class MoonCompassItem extends CompassItem {
    private static final List<String> SEARCH_TYPES = List.of("huge", "old_huge", "south_pole_aitken_basin");

    public MoonCompassItem(Properties properties) {
        super(properties);
    }

    /**
     * Glint depends only on enchantments, replacing CompassItem's own rule for when the compass
     * shines.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return 1;
    }

    /**
     * Unbreaking is the only enchantment accepted, both when enchanting and as primary item.
     */
    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.is(Enchantments.UNBREAKING);
    }

    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        return supportsEnchantment(stack, enchantment);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        SimulatedCompat.setNavigationTableTarget(stack);
        SimulatedCompat.syncFromVanillaLodestone(stack, level);
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            List<FindMoonStructureCommand.SearchResult> results = new ArrayList<>();
            for (String type : SEARCH_TYPES) {
                // Results for all three types go into one list; the menu splits them again by type
                // through resultsFor.
                results.addAll(FindMoonStructureCommand.findNearestForCompass(serverLevel, player.position(), type, 10));
            }

            // The same results and target coordinates go to the server-side menu constructor and,
            // through writeResults, into the buffer the client builds its copy of the menu from,
            // so both sides hold the same data.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, ignoredPlayer) ->
                            new MoonCompassMenu(containerId, inventory, results, targetX(stack), targetZ(stack)),
                    Component.translatable("screen.garvolin.moon_compass")
            ), buffer -> MoonCompassMenu.writeResults(buffer, results, targetX(stack), targetZ(stack)));
            // 40 ticks, two seconds, before the compass can be used again.
            player.getCooldowns().addCooldown(this, 40);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        // Client side: nothing opens here; the menu arrives from the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // Runs every tick the stack sits in an inventory, so a lodestone binding set elsewhere is
        // picked up without the compass being used.
        SimulatedCompat.setNavigationTableTarget(stack);
        SimulatedCompat.syncFromVanillaLodestone(stack, level);
    }

    /**
     * Integer.MIN_VALUE marks no lodestone target; the coordinate is read regardless of the
     * target's dimension.
     */
    private static int targetX(ItemStack stack) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return tracker == null || tracker.target().isEmpty()
                ? Integer.MIN_VALUE
                : tracker.target().get().pos().getX();
    }

    private static int targetZ(ItemStack stack) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return tracker == null || tracker.target().isEmpty()
                ? Integer.MIN_VALUE
                : tracker.target().get().pos().getZ();
    }
}
