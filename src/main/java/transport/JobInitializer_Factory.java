/*
 * Produces a JobInitializer by asking the clock provider for a Clock on each get() and passing it
 * to JobInitializerModule.provideJobInitializer. The module's result goes through
 * Preconditions.checkNotNullFromProvides before it is returned.
 */
package transport;

import providers.Provider;

import di.Factory;
import di.Preconditions;

import scheduling.JobInitializer;

import time.Clock;

public final class JobInitializer_Factory implements Factory<JobInitializer> {
    private final Provider<Clock> clockProvider;

    public JobInitializer_Factory(Provider<Clock> clockProvider) {
        this.clockProvider = clockProvider;
    }

    @Override
    public JobInitializer get() {
        return provideJobInitializer(clockProvider.get());
    }

    public static JobInitializer_Factory create(Provider<Clock> clockProvider) {
        return new JobInitializer_Factory(clockProvider);
    }

    public static JobInitializer provideJobInitializer(Clock clock) {
        return Preconditions.checkNotNullFromProvides(JobInitializerModule.provideJobInitializer(clock));
    }
}
