// Stand-in for the Spotify protocol's image reference (see SpotifyAppRemote).
package com.spotify.protocol.types;

public class ImageUri {
    public final String raw;

    public ImageUri(String raw) {
        this.raw = raw;
    }
}
