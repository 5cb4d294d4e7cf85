package com.photo.multi.picker.task;

import tasks.ParamTask;

/** AsyncTask-shaped loader: doInBackground on a worker thread, onPostExecute on the main thread. */
public abstract class AsyncLoader<P, Progress, R> extends ParamTask<P, R> {
}
