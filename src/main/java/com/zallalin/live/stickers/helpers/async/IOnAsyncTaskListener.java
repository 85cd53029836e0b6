/*
 * Callbacks that AsyncHelper calls in order: onStart, then inProgress off the main thread, then
 * onFinish; onProgressUpdate is optional and empty by default.
 */
package com.zallalin.live.stickers.helpers.async;

public abstract class IOnAsyncTaskListener {

    public abstract void onStart();

    public abstract void inProgress();
    public  void onProgressUpdate(int percent){
    }
    public abstract void onFinish();

}
