// Stand-in for the Spotify protocol's call result (see SpotifyAppRemote): holds a result or an
// error and delivers it on the main thread to the matching callback.
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

public class CallResult<T> {
    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private final T result;
    private final Throwable error;

    public CallResult(T result, Throwable error) {
        this.result = result;
        this.error = error;
    }

    public CallResult<T> setResultCallback(final ResultCallback<T> callback) {
        if (error == null && callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    callback.onResult(result);
                }
            });
        }
        return this;
    }

    public CallResult<T> setErrorCallback(final ErrorCallback callback) {
        if (error != null && callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    callback.onError(error);
                }
            });
        }
        return this;
    }
}
