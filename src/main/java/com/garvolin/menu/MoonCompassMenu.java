/*
 * Holds the structure search results shown by the moon compass screen, plus the X and Z of the
 * compass's lodestone target. The server builds it from a list directly, while the client rebuilds
 * it from the buffer that writeResults filled, through the buffer constructor the menu type is
 * registered with. It adds no item slots, so nothing is moved through it.
 */
package com.garvolin.menu;

import com.garvolin.NorthstarStructures;
import com.garvolin.command.FindMoonStructureCommand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

public class MoonCompassMenu extends AbstractContainerMenu {
    public static final DeferredHolder<MenuType<?>, MenuType<MoonCompassMenu>> TYPE =
            NorthstarStructures.MENUS.register("moon_compass",
                    () -> IMenuTypeExtension.create(MoonCompassMenu::new));

    private final List<FindMoonStructureCommand.SearchResult> results;
    private final int selectedX;
    private final int selectedZ;

    /**
     * Arguments are evaluated left to right, so the list is read before the two coordinates,
     * matching the order writeResults wrote them.
     */
    public MoonCompassMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, readResults(buffer), readSelectedX(buffer), readSelectedZ(buffer));
    }

    public MoonCompassMenu(int containerId, Inventory inventory, List<FindMoonStructureCommand.SearchResult> results,
                           int selectedX, int selectedZ) {
        super(TYPE.get(), containerId);
        // Stored as an unmodifiable copy, which also rejects null entries.
        this.results = List.copyOf(results);
        this.selectedX = selectedX;
        this.selectedZ = selectedZ;
    }

    public List<FindMoonStructureCommand.SearchResult> results() {
        return results;
    }

    public int selectedX() {
        return selectedX;
    }

    public int selectedZ() {
        return selectedZ;
    }

    /**
     * Empty body; calling it only forces the class to load, which runs the TYPE registration
     * above.
     */
    public static void register() {
    }

    /**
     * For example, huge results at distances 300 and 120 and an old_huge one at 50 give, for
     * "huge", the 120 result then the 300 one.
     */
    public List<FindMoonStructureCommand.SearchResult> resultsFor(String type) {
        return results.stream()
                .filter(result -> result.type().equals(type))
                .sorted(Comparator.comparingInt(FindMoonStructureCommand.SearchResult::distance))
                .toList();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid, so the menu is not closed for distance from any block or item.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Layout: a VarInt count, then per result its type string and five ints, then selectedX and
     * selectedZ; two results take one count, two strings and twelve ints.
     */
    public static void writeResults(RegistryFriendlyByteBuf buffer,
                                    List<FindMoonStructureCommand.SearchResult> results,
                                    int selectedX, int selectedZ) {
        buffer.writeVarInt(results.size());
        for (FindMoonStructureCommand.SearchResult result : results) {
            buffer.writeUtf(result.type());
            buffer.writeInt(result.blockX());
            buffer.writeInt(result.blockZ());
            buffer.writeInt(result.diameter());
            buffer.writeInt(result.depth());
            buffer.writeInt(result.distance());
        }
        buffer.writeInt(selectedX);
        buffer.writeInt(selectedZ);
    }

    private static List<FindMoonStructureCommand.SearchResult> readResults(RegistryFriendlyByteBuf buffer) {
        // A null buffer yields an empty list, and the coordinate readers fall back to the
        // Integer.MIN_VALUE no-target marker.
        if (buffer == null) {
            return List.of();
        }

        int size = buffer.readVarInt();
        List<FindMoonStructureCommand.SearchResult> results = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // The six reads fill the constructor positionally in the written order.
            results.add(new FindMoonStructureCommand.SearchResult(buffer.readUtf(), buffer.readInt(),
                    buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt()));
        }
        return results;
    }

    private static int readSelectedX(RegistryFriendlyByteBuf buffer) {
        return buffer == null ? Integer.MIN_VALUE : buffer.readInt();
    }

    private static int readSelectedZ(RegistryFriendlyByteBuf buffer) {
        return buffer == null ? Integer.MIN_VALUE : buffer.readInt();
    }

    /**
     * Concatenates the grouped lists in the map's iteration order; each result still carries its
     * own type.
     */
    public static List<FindMoonStructureCommand.SearchResult> flatten(
            Map<String, List<FindMoonStructureCommand.SearchResult>> groupedResults) {
        List<FindMoonStructureCommand.SearchResult> flattened = new ArrayList<>();
        groupedResults.values().forEach(flattened::addAll);
        return flattened;
    }
}
