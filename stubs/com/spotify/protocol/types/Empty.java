// Stand-in for the Spotify protocol's empty result (see SpotifyAppRemote).
package com.spotify.protocol.types;

public class Empty {
}
