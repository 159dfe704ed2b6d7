/*
 * Carries a client's chosen crater (x and z block coordinates plus a crater type) to the server
 * and binds the held moon compass to it. The codec writes two ints and then a UTF string, and
 * reads them back in the same order. handle rejects unknown types and finds the compass in the
 * main hand, then the off hand. It writes a lodestone tracker at the player's current height, the
 * compat tracker, model data 1 and a translated name, then shows the coordinates in the action
 * bar. The clear handler removes each of these components again.
 */
package com.garvolin.network;

import com.garvolin.NorthstarStructures;
import com.garvolin.compat.SimulatedCompat;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * x and z are used exactly as sent; the target's y comes from the player, not from the packet.
 */
public record MoonCompassSelectPayload(int x, int z, String targetType) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MoonCompassSelectPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("garvolin", "moon_compass_select"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MoonCompassSelectPayload> STREAM_CODEC = StreamCodec.of(MoonCompassSelectPayload::write, MoonCompassSelectPayload::read);
    /**
     * The crater types the compass screen offers; the item's saved name is built from one of them.
     */
    private static final Set<String> TARGET_TYPES = Set.of("huge", "old_huge", "south_pole_aitken");

    @Override
    public CustomPacketPayload.Type<MoonCompassSelectPayload> type() {
        return TYPE;
    }

    /**
     * Read order must match write order (x, z, type); swapping them would mix up the coordinates.
     */
    private static MoonCompassSelectPayload read(RegistryFriendlyByteBuf buffer) {
        return new MoonCompassSelectPayload(buffer.readInt(), buffer.readInt(), buffer.readUtf());
    }

    private static void write(RegistryFriendlyByteBuf buffer, MoonCompassSelectPayload payload) {
        buffer.writeInt(payload.x());
        buffer.writeInt(payload.z());
        buffer.writeUtf(payload.targetType());
    }

    public static void handle(MoonCompassSelectPayload payload, IPayloadContext context) {
        // The handler needs a ServerLevel for the dimension and the compat call, so any other
        // player or level makes it return.
        if (!(context.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // A type the screen never sends is refused, so no client can put its own text in the name.
        if (!TARGET_TYPES.contains(payload.targetType())) {
            return;
        }

        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!stack.is(NorthstarStructures.MOON_COMPASS.get())) {
            stack = player.getItemInHand(InteractionHand.OFF_HAND);
        }
        if (!stack.is(NorthstarStructures.MOON_COMPASS.get())) {
            return;
        }

        BlockPos target = new BlockPos(payload.x(), player.blockPosition().getY(), payload.z());

        // tracked is false, so the vanilla compass points here without a lodestone block. Example:
        // payload (1200, -340) with the player at y 64 targets (1200, 64, -340) in the player's
        // current dimension.
        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(level.dimension(), target)), false));
        // The compat tracker is cleared and then set to the same block target as the vanilla
        // tracker.
        SimulatedCompat.clearLodestoneTracker(stack);
        SimulatedCompat.setLodestoneTracker(stack, level, target);
        // Model data 1 is set on bind and removed by the clear handler.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(1));
        // targetType is one of TARGET_TYPES, so the key is always one of the crater names.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("item.garvolin.moon_compass.bound", Component.translatable("crater.garvolin." + payload.targetType())));

        // Passing true sends the message to the action bar instead of chat, showing the x and z as
        // sent.
        player.displayClientMessage(Component.translatable("moon_compass.garvolin.bound", payload.x(), payload.z()), true);
    }
}
