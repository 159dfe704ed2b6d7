/*
 * Server-side handling for a compass-clear packet that carries no data. The handler finds a moon
 * compass in the player's main hand, or else the off hand, and strips the target, model data and
 * custom name that the select handler writes. Nothing is sent back to the client.
 */
package com.garvolin.network;

import com.garvolin.NorthstarStructures;
import com.garvolin.compat.SimulatedCompat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MoonCompassClearPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MoonCompassClearPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("garvolin", "moon_compass_clear"));
    /**
     * StreamCodec.unit writes no bytes and decodes to this one shared instance, which fits a
     * record with no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoonCompassClearPayload> STREAM_CODEC = StreamCodec.unit(new MoonCompassClearPayload());

    @Override
    public CustomPacketPayload.Type<MoonCompassClearPayload> type() {
        return TYPE;
    }

    public static void handle(MoonCompassClearPayload payload, IPayloadContext context) {
        // If the context's player is not a ServerPlayer, the packet is ignored.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The main hand wins when both hands hold a compass; if neither does, the next check
        // returns.
        if (!stack.is(NorthstarStructures.MOON_COMPASS.get())) {
            stack = player.getItemInHand(InteractionHand.OFF_HAND);
        }
        if (!stack.is(NorthstarStructures.MOON_COMPASS.get())) {
            return;
        }

        // Both the vanilla tracker and the compat tracker are removed, matching the two that the
        // select handler sets.
        stack.remove(DataComponents.LODESTONE_TRACKER);
        SimulatedCompat.clearLodestoneTracker(stack);
        // Model data and custom name are removed as well, which undoes the rest of what the select
        // handler wrote.
        stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        stack.remove(DataComponents.CUSTOM_NAME);
    }
}
