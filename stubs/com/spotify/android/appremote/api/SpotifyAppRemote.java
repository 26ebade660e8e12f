// Stand-in for Spotify App Remote: the Spotify app is not on this device, so connect() reports
// CouldNotFindSpotifyApp. A test may set appInstalledForTests; connect() then hands over a remote
// with an in-memory player (see PlayerApi). Callbacks arrive on the main thread.
package com.spotify.android.appremote.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp;

public class SpotifyAppRemote {
    /** Test hook: true lets connect() succeed. Never set by the app itself. */
    public static boolean appInstalledForTests;

    private boolean connected = true;
    private final PlayerApi playerApi = new PlayerApi(this);
    private final ImagesApi imagesApi = new ImagesApi(this);

    private SpotifyAppRemote() {
    }

    public static void connect(Context context, ConnectionParams params, final Connector.ConnectionListener listener) {
        final boolean installed = appInstalledForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (installed) {
                    listener.onConnected(new SpotifyAppRemote());
                } else {
                    listener.onFailure(new CouldNotFindSpotifyApp("The Spotify app is not installed on this device."));
                }
            }
        });
    }

    public static void disconnect(SpotifyAppRemote remote) {
        if (remote != null) remote.connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    public ImagesApi getImagesApi() {
        return imagesApi;
    }
}
