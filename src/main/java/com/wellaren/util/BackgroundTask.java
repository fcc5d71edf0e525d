/*
 * Wraps a fresh AsyncTask on each execute call and forwards its four hooks to this object's
 * overridable methods. A subclass therefore only implements doInBackground, returning an untyped
 * result.
 */
package com.wellaren.util;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread; onPreExecute, onPostExecute and onCancelled run on it.
 * status tells whether the task has not started, runs, or has finished.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Volatile because it is written on the calling thread and on the main thread, so every thread
     * sees the latest value.
     */
    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void execute(Void... params) {
        // RUNNING is set before the AsyncTask is queued, so the task reads as running while it
        // waits for the executor.
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                // Set before the subclass hook runs, so the hook already sees FINISHED.
                status = BackgroundTask.Status.FINISHED;
                BackgroundTask.this.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                status = BackgroundTask.Status.FINISHED;
                BackgroundTask.this.onCancelled();
            }
        }.execute(params);
    }
}
