/*
 * Runs a listener's callbacks around one background task, which starts as soon as the helper is
 * constructed. onStart runs on the main thread, then inProgress runs on a pool thread, then
 * onFinish runs back on the main thread. A null listener makes every step do nothing.
 */
package com.zallalin.live.stickers.helpers.async;

import android.os.AsyncTask;

public class AsyncHelper {
   IOnAsyncTaskListener listener;

    public AsyncHelper(IOnAsyncTaskListener listener) {
        this.listener = listener;
        // Because the task starts in the constructor, the listener must be ready before
        // construction; THREAD_POOL_EXECUTOR lets several helpers run in parallel instead of
        // queuing one by one.
        new AsyncClass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private class AsyncClass extends AsyncTask<Void, Integer, Void> {

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            if(listener!=null)listener.onStart();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All the real work happens inside inProgress, and onFinish follows only after it
            // returns.
            if(listener!=null)listener.inProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Passes on only the first value given to publishProgress.
            if(listener!=null)listener.onProgressUpdate(values[0]);
        }

        @Override

        protected void onPostExecute(Void param) {

            super.onPostExecute(param);

            if(listener!=null)listener.onFinish();
        }
    }
}
