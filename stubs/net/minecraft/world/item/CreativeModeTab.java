// Stand-in for Minecraft's CreativeModeTab: a titled tab whose items its generator fills in.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab
{
    private final Component displayName;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private final boolean showTitle;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private Collection<ItemStack> displayItems = new ArrayList<>();
    private Set<ItemStack> displayItemsSearchTab = new LinkedHashSet<>();

    private CreativeModeTab(Builder builder)
    {
        this.displayName = builder.displayName;
        this.tabsBefore = builder.tabsBefore;
        this.showTitle = builder.showTitle;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Component getDisplayName()
    {
        return displayName;
    }

    public List<ResourceKey<CreativeModeTab>> tabsBefore()
    {
        return tabsBefore;
    }

    public boolean showTitle()
    {
        return showTitle;
    }

    public ItemStack getIconItem()
    {
        // Calls the supplier on every call, while Minecraft calls it once and keeps that stack.
        return iconGenerator.get();
    }

    public void buildContents(ItemDisplayParameters parameters)
    {
        List<ItemStack> items = new ArrayList<>();
        // Takes any stack, including repeats and counts above one, while Minecraft throws on a
        // stack added twice or with a count other than one.
        displayItemsGenerator.accept(parameters, stack -> items.add(stack));
        displayItems = items;
        displayItemsSearchTab = new LinkedHashSet<>(items);
    }

    public Collection<ItemStack> getDisplayItems()
    {
        return displayItems;
    }

    /**
     * Carries only the permission flag, while Minecraft's parameters also hold the enabled
     * features and a registry lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions)
    {
    }

    public interface Output
    {
        void accept(ItemStack stack);

        default void accept(ItemLike item)
        {
            accept(new ItemStack(item));
        }
    }

    public interface DisplayItemsGenerator
    {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder
    {
        private Component displayName = Component.empty();
        private List<ResourceKey<CreativeModeTab>> tabsBefore = List.of();
        private boolean showTitle = true;
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder title(Component displayName)
        {
            this.displayName = displayName;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs)
        {
            this.tabsBefore = List.of(tabs);
            return this;
        }

        public Builder hideTitle()
        {
            this.showTitle = false;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator)
        {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator)
        {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build()
        {
            return new CreativeModeTab(this);
        }
    }
}
