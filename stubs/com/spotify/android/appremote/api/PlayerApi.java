// Stand-in for Spotify App Remote's player (see SpotifyAppRemote): an in-memory player state.
// play(uri) takes any "spotify:" URI as the current track; pause/resume/skip change the state,
// and every change goes to the subscribers. Calls on a disconnected remote fail.
package com.spotify.android.appremote.api;

import com.spotify.android.appremote.api.error.SpotifyDisconnectedException;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;
import java.util.ArrayList;
import java.util.List;

public class PlayerApi {
    private final SpotifyAppRemote remote;
    private final List<Subscription<PlayerState>> subscriptions = new ArrayList<>();
    private Track track;
    private boolean paused = true;

    PlayerApi(SpotifyAppRemote remote) {
        this.remote = remote;
    }

    private PlayerState state() {
        return new PlayerState(track, paused);
    }

    public CallResult<PlayerState> getPlayerState() {
        return remote.isConnected() ? new CallResult<>(state(), null)
                : new CallResult<PlayerState>(null, new SpotifyDisconnectedException());
    }

    public Subscription<PlayerState> subscribeToPlayerState() {
        Subscription<PlayerState> s = new Subscription<>();
        if (remote.isConnected()) {
            subscriptions.add(s);
            s.publish(state());
        }
        return s;
    }

    private CallResult<Empty> change(Track newTrack, boolean newPaused) {
        if (!remote.isConnected()) return new CallResult<>(null, new SpotifyDisconnectedException());
        track = newTrack;
        paused = newPaused;
        for (Subscription<PlayerState> s : subscriptions) s.publish(state());
        return new CallResult<>(new Empty(), null);
    }

    public CallResult<Empty> play(String uri) {
        if (uri == null || !uri.startsWith("spotify:")) {
            return new CallResult<>(null, new IllegalArgumentException("Cannot play specified URI: " + uri));
        }
        // The URI serves as both the track's name and its image reference, unlike Spotify, whose
        // track has its own title and cover image.
        return change(new Track(uri, new ImageUri(uri)), false);
    }

    public CallResult<Empty> pause() {
        return change(track, true);
    }

    public CallResult<Empty> resume() {
        return change(track, false);
    }

    /**
     * Both skips keep the same track and only resume it, unlike Spotify, which moves to another
     * track.
     */
    public CallResult<Empty> skipNext() {
        return change(track, false);
    }

    public CallResult<Empty> skipPrevious() {
        return change(track, false);
    }
}
