// Stand-in for Spotify App Remote's images (see SpotifyAppRemote): the in-memory player has no
// cover art, so every image result is null.
package com.spotify.android.appremote.api;

import android.graphics.Bitmap;
import com.spotify.android.appremote.api.error.SpotifyDisconnectedException;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.types.ImageUri;

public class ImagesApi {
    private final SpotifyAppRemote remote;

    ImagesApi(SpotifyAppRemote remote) {
        this.remote = remote;
    }

    public CallResult<Bitmap> getImage(ImageUri imageUri) {
        return new CallResult<>(null, remote.isConnected() ? null : new SpotifyDisconnectedException());
    }
}
