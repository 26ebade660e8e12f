// Stand-in for a Spotify App Remote error (see SpotifyAppRemote).
package com.spotify.android.appremote.api.error;

public class SpotifyConnectionTerminatedException extends RuntimeException {
}
