// Stand-in for the Spotify protocol's track (see SpotifyAppRemote).
package com.spotify.protocol.types;

public class Track {
    public final String name;
    public final ImageUri imageUri;

    public Track(String name, ImageUri imageUri) {
        this.name = name;
        this.imageUri = imageUri;
    }
}
