/*
 * Runs doInBackground on a shared thread pool and posts its result, or its exception, to the main
 * thread through one shared Handler. The cancelled flag is checked only on the main thread, right
 * before onPostExecute, so cancel takes effect if it comes before that post runs.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-argument background task: onPreExecute on the caller's thread, doInBackground on a worker
 * thread, then onPostExecute (or onError) on the main thread.
 */
public abstract class BackgroundTask<P, R> {
    /**
     * The cached pool starts threads as needed and reuses idle ones. ParamTask shares this pool
     * and the Handler below.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Volatile, because cancel may be called from a different thread than the one that reads the
     * flag.
     */
    private volatile boolean cancelled;

    protected abstract R doInBackground(P param);

    protected void onPreExecute() {
    }

    protected void onPostExecute(R result) {
    }

    protected void onError(Exception e) {
        e.printStackTrace();
    }

    /**
     * After cancel, onPostExecute is no longer called (the background work itself runs on).
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void start() {
        // start and execute() both pass a null parameter.
        execute(null);
    }

    public void execute() {
        execute(null);
    }

    public void execute(P param) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            try {
                R result = doInBackground(param);
                MAIN.post(() -> {
                    if (!cancelled) onPostExecute(result);
                });
            } catch (Exception e) {
                // Posted whether or not the task was cancelled. By default it only prints the
                // stack trace.
                MAIN.post(() -> onError(e));
            }
        });
    }
}
