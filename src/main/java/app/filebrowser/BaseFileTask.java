package app.filebrowser;

import tasks.ParamTask;

/**
 * The file browser's background task, shaped like AsyncTask (params, progress, result):
 * doInBackground(params...) on a worker thread, onPostExecute(result) on the main thread.
 */
public abstract class BaseFileTask<Params, Progress, Result> extends ParamTask<Params, Result> {
}
