/*
 * Drives Robolectric's main looper for tests that wait on background work. until() alternates two
 * steps: it advances the main looper's clock by 20 ms and runs what falls due, then sleeps 20 ms
 * of real time so worker threads can post back. nextStarted() polls the application shadow through
 * until(). open() builds, starts and resumes the activity that an intent names. StartApp chains
 * nextStarted() and open() to follow one screen after another.
 */
package com.privevel.postermaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper (and the background tasks it waits on) and follows started screens. */
public final class Run {
    private Run() {
    }

    /** Runs the main looper, its clock moving with the worker threads, until the condition holds (ten seconds at most). */
    public static boolean until(BooleanSupplier condition) {
        // The deadline is on the real clock, not the looper's. Each pass sleeps 20 ms, so there
        // are at most about 500 passes before false is returned.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // The condition is checked after idling, so tasks already queued by the workers count
            // before the first sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Worker threads run on the real clock, so they need real time to finish and post
                // to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it polled. The intent is taken off
        // the queue when it is read, so the first non-null read is the only chance to keep it.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Null when nothing was started within the ten seconds, and StartApp's loop ends on that
        // null.
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component. Loading the class by its name lets any
            // activity type be built, and the cast that needs is why the warning is suppressed.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class turns into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
