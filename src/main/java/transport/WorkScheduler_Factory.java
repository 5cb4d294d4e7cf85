/*
 * Produces a WorkScheduler from four providers: the Android Context, the EventStore, the
 * JobInitializer and the Clock. Each get() asks every provider for a value and hands the values to
 * the static provideWorkScheduler. That method delegates construction to
 * SchedulingModule.provideWorkScheduler and passes the result through
 * Preconditions.checkNotNullFromProvides. create() wraps the constructor. Nothing is cached in
 * this factory, so sharing a scheduler is up to the module.
 */
package transport;

import android.content.Context;

import providers.Provider;

import di.Factory;
import di.Preconditions;

import scheduling.JobInitializer;
import scheduling.WorkScheduler;

import persistence.EventStore;

import time.Clock;

public final class WorkScheduler_Factory implements Factory<WorkScheduler> {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<JobInitializer> jobInitializerProvider;
    private final Provider<Clock> clockProvider;

    public WorkScheduler_Factory(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<JobInitializer> jobInitializerProvider,
            Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.jobInitializerProvider = jobInitializerProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public WorkScheduler get() {
        return provideWorkScheduler(
                contextProvider.get(),
                eventStoreProvider.get(),
                jobInitializerProvider.get(),
                clockProvider.get());
    }

    public static WorkScheduler_Factory create(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<JobInitializer> jobInitializerProvider,
            Provider<Clock> clockProvider) {
        return new WorkScheduler_Factory(contextProvider, eventStoreProvider, jobInitializerProvider, clockProvider);
    }

    /**
     * Usable without providers when the four dependencies already exist; the arguments are
     * forwarded to the module in the same order.
     */
    public static WorkScheduler provideWorkScheduler(
            Context context, EventStore eventStore, JobInitializer jobInitializer, Clock clock) {
        return Preconditions.checkNotNullFromProvides(
                SchedulingModule.provideWorkScheduler(context, eventStore, jobInitializer, clock));
    }
}
