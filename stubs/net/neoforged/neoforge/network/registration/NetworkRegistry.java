// Stand-in for NeoForge's NetworkRegistry: the payloads registered to be played to the server, each
// with its codec and its handler.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry
{
    /**
     * One process-wide table that holds only server-bound payloads; NeoForge's registry also
     * tracks client-bound ones.
     */
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();

    private NetworkRegistry()
    {
    }

    public static <T extends CustomPacketPayload> void registerToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler)
    {
        if (TO_SERVER.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null)
        {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    public static Map<ResourceLocation, Registration<?>> toServer()
    {
        return Collections.unmodifiableMap(TO_SERVER);
    }

    public record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler)
    {
    }
}
