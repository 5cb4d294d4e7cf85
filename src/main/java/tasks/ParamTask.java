/*
 * Passes all the varargs to doInBackground on BackgroundTask's shared thread pool, then posts the
 * result to the main thread through its shared Handler. onPreExecute runs first, on the calling
 * thread.
 */
package tasks;

/**
 * Varargs background task: doInBackground on a worker thread, onPostExecute on the main thread.
 */
public abstract class ParamTask<P, R> {
    protected abstract R doInBackground(P... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(R result) {
    }

    public final boolean isCancelled() {
        // Always false, since nothing in this class cancels a task.
        return false;
    }

    @SafeVarargs
    public final void execute(P... params) {
        onPreExecute();
        BackgroundTask.EXECUTOR.execute(() -> {
            R result = doInBackground(params);
            BackgroundTask.MAIN.post(() -> onPostExecute(result));
        });
    }
}
