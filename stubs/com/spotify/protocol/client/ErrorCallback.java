// Stand-in for the Spotify protocol's error callback (see SpotifyAppRemote).
package com.spotify.protocol.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
