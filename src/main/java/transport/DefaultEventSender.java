/*
 * Accepts an event for delivery by handing the work to an executor, so send returns at once and
 * the outcome arrives later through the callback. On the executor, the backend named by the
 * transport context is looked up and allowed to transform the event. The transformed event is then
 * stored and work is scheduled, both inside the synchronization guard. The callback receives null
 * on success or the exception that stopped the work.
 */
package transport;

import api.TransportCallback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import runtime.EventInternal;
import runtime.TransportContext;
import runtime.TransportRuntime;

import backends.BackendRegistry;
import backends.TransportBackend;

import scheduling.WorkScheduler;

import persistence.EventStore;

import synchronization.SynchronizationGuard;

public class DefaultEventSender implements EventSender {

    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler workScheduler;
    private final EventStore eventStore;
    private final SynchronizationGuard synchronizationGuard;

    public DefaultEventSender(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler workScheduler,
            EventStore eventStore,
            SynchronizationGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.synchronizationGuard = guard;
    }

    @Override
    public void send(TransportContext transportContext, EventInternal event, TransportCallback callback) {
        executor.execute(
                () -> {
                    try {
                        // The context name is the registry key. An unknown name is reported
                        // through the callback as an IllegalArgumentException instead of being
                        // thrown, because this runs on the executor thread where a thrown
                        // exception would not reach the caller of send.
                        TransportBackend backend = backendRegistry.get(transportContext.getName());
                        if (backend == null) {
                            String message = String.format("Transport backend '%s' is not registered", transportContext.getName());
                            logger.warning(message);
                            callback.onResult(new IllegalArgumentException(message));
                            return;
                        }
                        EventInternal modified = backend.transform(event);
                        // Persisting and scheduling run together inside the guard; the block
                        // returns null because it yields no value.
                        synchronizationGuard.execute(
                                () -> {
                                    eventStore.persist(transportContext, modified);
                                    workScheduler.schedule(transportContext, 1);
                                    return null;
                                });
                        callback.onResult(null);
                    } catch (Exception ex) {
                        logger.warning("Error scheduling event " + ex.getMessage());
                        callback.onResult(ex);
                    }
                });
    }
}
