/*
 * Server-side handling for a close packet that carries no data: it costs the held moon compass one
 * point of durability. The hand is chosen the same way as in the clear and select handlers, main
 * hand first. It is tracked alongside the stack so the damage is charged to the right equipment
 * slot.
 */
package com.garvolin.network;

import com.garvolin.NorthstarStructures;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MoonCompassClosePayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MoonCompassClosePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("garvolin", "moon_compass_close"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MoonCompassClosePayload> STREAM_CODEC = StreamCodec.unit(new MoonCompassClosePayload());

    @Override
    public CustomPacketPayload.Type<MoonCompassClosePayload> type() {
        return TYPE;
    }

    public static void handle(MoonCompassClosePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // hand is changed together with stack, so getSlotForHand later maps the hand that actually
        // holds the compass.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (!stack.is(NorthstarStructures.MOON_COMPASS.get())) {
            stack = player.getItemInHand(InteractionHand.OFF_HAND);
            hand = InteractionHand.OFF_HAND;
        }
        if (!stack.is(NorthstarStructures.MOON_COMPASS.get())) {
            return;
        }

        // hurtAndBreak can break the stack when its durability runs out; the slot tells it which
        // hand's item broke.
        stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
    }
}
