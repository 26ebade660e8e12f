// Stand-in for Spotify App Remote's connector callbacks (see SpotifyAppRemote).
package com.spotify.android.appremote.api;

public interface Connector {
    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
