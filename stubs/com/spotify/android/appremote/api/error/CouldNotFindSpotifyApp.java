// Stand-in for a Spotify App Remote error (see SpotifyAppRemote): the Spotify app is missing.
package com.spotify.android.appremote.api.error;

public class CouldNotFindSpotifyApp extends RuntimeException {
    public CouldNotFindSpotifyApp(String message) {
        super(message);
    }
}
