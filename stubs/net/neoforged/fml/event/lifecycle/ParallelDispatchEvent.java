// Stand-in for FML's ParallelDispatchEvent: setup work enqueued to run on the main thread after the
// event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent
{
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable)
    {
        work.add(runnable);
        // This future never completes, unlike NeoForge's.
        return new CompletableFuture<>();
    }

    /** Run by the loader once every listener has seen the event. */
    public void runEnqueuedWork()
    {
        work.forEach(Runnable::run);
    }
}
