/*
 * Toggles Spotify playback from a player state it has been given: a paused player is resumed and a
 * playing one is paused. The activity's pause flag and play/pause icon change only after the
 * command succeeds. Failures go to the activity's error callback when it has one. After sending
 * the command, the class subscribes to player state, unless the activity already has a
 * subscription, so that each track's cover art loads into the artwork view.
 */
package com.fenraria.thirtydayabchallengefree

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.protocol.client.CallResult
import com.spotify.protocol.client.ErrorCallback
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.Empty
import com.spotify.protocol.types.PlayerState

internal class PlaybackStateCallback(private val remote: SpotifyAppRemote, private val activity: StartDayWorkoutsActivity) :
    CallResult.ResultCallback<PlayerState> {
    override fun onResult(playerState: PlayerState) {
        // Example: when isPaused is true, resume is sent, and on success setPause(false) runs and
        // the pause icon is shown. The else branch is the mirror image.
        if (playerState.isPaused) {
            // When activity.errorCallback is null, null is passed as the error callback. Otherwise
            // the Kotlin function is wrapped in an ErrorCallback.
            remote.getPlayerApi()
                .resume()
                .setResultCallback(object : CallResult.ResultCallback<Empty> {
                    override fun onResult(empty: Empty) {
                        // The flag and icon change only inside the success callback, so a failed
                        // resume leaves both as they were.
                        activity.setPause(false)
                        activity.img_spotify_pause.setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.pause_music
                            )
                        )
                    }
                })
                .setErrorCallback(activity.errorCallback?.let { callback -> ErrorCallback { callback(it) } })
        } else {
            remote.getPlayerApi()
                .pause()
                .setResultCallback(object : CallResult.ResultCallback<Empty> {
                    override fun onResult(empty: Empty) {
                        activity.setPause(true)
                        activity.img_spotify_pause.setImageDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.play_spotify
                            )
                        )
                    }
                })
                .setErrorCallback(activity.errorCallback?.let { callback -> ErrorCallback { callback(it) } })
        }
        // This runs straight after the command is sent, without waiting for its result. It goes
        // through the activity's remote, not the remote passed to the constructor, and only when
        // the activity has no subscription yet.
        if (activity.playerStateSubscription == null) activity.playerStateSubscription = activity.assertAppRemoteConnected()
            .getPlayerApi()
            .subscribeToPlayerState()
            .setEventCallback(object : Subscription.EventCallback<PlayerState> {
                override fun onEvent(playerState: PlayerState) {
                    val track = playerState.track
                    // A state event with no track skips the image request.
                    if (track != null) {
                        activity.assertAppRemoteConnected().getImagesApi()
                            .getImage(track.imageUri)
                            .setResultCallback(object : CallResult.ResultCallback<Bitmap?> {
                                override fun onResult(bitmap: Bitmap?) {
                                    // A null bitmap keeps the old artwork.
                                    if (bitmap == null) {
                                        return
                                    }
                                    Glide.with(activity)
                                        .asBitmap()
                                        .load(bitmap)
                                        .into(activity.img_spotify_img)
                                }
                            })
                    }
                }
            })
    }
}
