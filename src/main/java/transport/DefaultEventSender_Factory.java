/*
 * Builds DefaultEventSender instances from five providers, one per constructor argument. Each call
 * to get() asks every provider for a value and passes the values, in constructor order, to the
 * static newDefaultEventSender, which can also be called directly when the dependencies are
 * already at hand. create() is a static shortcut for the constructor. Nothing is cached here, so
 * each get() constructs a new sender.
 */
package transport;

import providers.Provider;

import java.util.concurrent.Executor;

import backends.BackendRegistry;

import di.Factory;

import scheduling.WorkScheduler;

import persistence.EventStore;

import synchronization.SynchronizationGuard;

public final class DefaultEventSender_Factory implements Factory<DefaultEventSender> {
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<WorkScheduler> workSchedulerProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<SynchronizationGuard> guardProvider;

    public DefaultEventSender_Factory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> guardProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    /**
     * Providers are resolved here rather than in the constructor, so dependencies are obtained
     * only when a sender is actually built.
     */
    @Override
    public DefaultEventSender get() {
        return newDefaultEventSender(
                executorProvider.get(),
                backendRegistryProvider.get(),
                workSchedulerProvider.get(),
                eventStoreProvider.get(),
                guardProvider.get());
    }

    public static DefaultEventSender_Factory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> guardProvider) {
        return new DefaultEventSender_Factory(
                executorProvider, backendRegistryProvider, workSchedulerProvider, eventStoreProvider, guardProvider);
    }

    /**
     * Wires already-resolved dependencies straight into the sender's constructor, for callers that
     * hold the objects rather than providers.
     */
    public static DefaultEventSender newDefaultEventSender(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler workScheduler,
            EventStore eventStore,
            SynchronizationGuard guard) {
        return new DefaultEventSender(executor, backendRegistry, workScheduler, eventStore, guard);
    }
}
