// Stand-in for NeoForge's PacketDistributor: a packet sent to the server is encoded with its
// registered codec, decoded again, and handled with the client's player as the sender (client and
// server share one process here).
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor
{
    private PacketDistributor()
    {
    }

    public static void sendToServer(CustomPacketPayload payload)
    {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.toServer().get(payload.type().id());
        if (registration == null)
        {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the server");
        }
        deliver(registration, payload, Minecraft.getInstance().player);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(NetworkRegistry.Registration<T> registration, CustomPacketPayload payload, Player sender)
    {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = (T) registration.codec().decode(buffer);
        // Handled at once on this thread; NeoForge handles it later, on the server.
        registration.handler().handle(received, () -> sender);
    }
}
