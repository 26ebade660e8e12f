// Stand-in for the Spotify protocol's event subscription (see SpotifyAppRemote): each published
// event, and the latest one when the callback is set, is delivered on the main thread.
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

public class Subscription<T> {
    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private EventCallback<T> callback;
    private T latest;

    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        this.callback = callback;
        if (latest != null) publish(latest);
        return this;
    }

    public void publish(final T event) {
        latest = event;
        final EventCallback<T> target = callback;
        if (target == null) return;
        main.post(new Runnable() {
            @Override public void run() {
                target.onEvent(event);
            }
        });
    }
}
