/*
 * Runs after a skip-to-previous command succeeds. Unlike the skip-next callback, it leaves the
 * play/pause icon alone. It subscribes to player state through the activity's remote, unless the
 * activity already has a subscription. For every event that carries a track, it requests that
 * track's image and loads any bitmap that arrives into the artwork view with Glide.
 */
package com.fenraria.thirtydayabchallengefree

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.spotify.protocol.client.CallResult
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.Empty
import com.spotify.protocol.types.PlayerState

internal class SkipPreviousResultCallback(private val activity: StartDayWorkoutsActivity) :
    CallResult.ResultCallback<Empty> {
    override fun onResult(empty: Empty) {
        // The activity keeps one subscription, so later skips do not add more.
        if (activity.playerStateSubscription == null) activity.playerStateSubscription = activity.assertAppRemoteConnected()
            .getPlayerApi()
            .subscribeToPlayerState()
            .setEventCallback(object : Subscription.EventCallback<PlayerState> {
                override fun onEvent(playerState: PlayerState) {
                    val track = playerState.track
                    // Events without a track produce no image request.
                    if (track != null) {
                        activity.assertAppRemoteConnected().getImagesApi()
                            .getImage(track.imageUri)
                            .setResultCallback(object : CallResult.ResultCallback<Bitmap?> {
                                override fun onResult(bitmap: Bitmap?) {
                                    // A null bitmap ends the callback here, keeping the earlier
                                    // artwork.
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
