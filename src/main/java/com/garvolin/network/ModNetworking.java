/*
 * Registers the three client-to-server moon compass packets (select, clear and close) with
 * NeoForge, pairing each payload type with its stream codec and static handler. register must be
 * given the RegisterPayloadHandlersEvent; none of these packets flows from server to client.
 */
package com.garvolin.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModNetworking {
    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // "1" is the version string for this registrar that client and server compare when
        // connecting.
        event.registrar("1")
                .playToServer(
                        MoonCompassSelectPayload.TYPE,
                        MoonCompassSelectPayload.STREAM_CODEC,
                        MoonCompassSelectPayload::handle
                )
                .playToServer(
                        MoonCompassClearPayload.TYPE,
                        MoonCompassClearPayload.STREAM_CODEC,
                        MoonCompassClearPayload::handle
                )
                .playToServer(
                        MoonCompassClosePayload.TYPE,
                        MoonCompassClosePayload.STREAM_CODEC,
                        MoonCompassClosePayload::handle
                );
    }
}
