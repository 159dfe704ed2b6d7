// Stand-in for NeoForge's RegisterPayloadHandlersEvent, posted on the mod bus.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent
{
    /** Client and server are one process here, so there is no other side's version to match. */
    public PayloadRegistrar registrar(String version)
    {
        return new PayloadRegistrar();
    }
}
