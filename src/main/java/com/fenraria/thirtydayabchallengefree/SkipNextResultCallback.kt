/*
 * Runs after a skip-to-next command succeeds. It shows the pause icon on the play/pause button
 * without checking the player state. It then subscribes to player state, unless the activity
 * already has a subscription, so the artwork view follows the current track. Each state event
 * that has a track fetches that track's image and passes any non-null bitmap to Glide for display.
 */
package com.fenraria.thirtydayabchallengefree

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.spotify.protocol.client.CallResult
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.Empty
import com.spotify.protocol.types.PlayerState

internal class SkipNextResultCallback(private val activity: StartDayWorkoutsActivity) :
    CallResult.ResultCallback<Empty> {
    override fun onResult(empty: Empty) {
        activity.img_spotify_pause.setImageDrawable(
            ContextCompat.getDrawable(
                activity,
                R.drawable.pause_music
            )
        )
        // The activity's remote is used, since this callback holds no remote of its own. The
        // activity keeps one subscription, so later skips do not add more.
        if (activity.playerStateSubscription == null) activity.playerStateSubscription = activity.assertAppRemoteConnected()
            .getPlayerApi()
            .subscribeToPlayerState()
            .setEventCallback(object : Subscription.EventCallback<PlayerState> {
                override fun onEvent(playerState: PlayerState) {
                    val track = playerState.track
                    // Events without a track make no image request.
                    if (track != null) {
                        activity.assertAppRemoteConnected().getImagesApi()
                            .getImage(track.imageUri)
                            .setResultCallback(object : CallResult.ResultCallback<Bitmap?> {
                                override fun onResult(bitmap: Bitmap?) {
                                    // With no bitmap, the artwork is left unchanged.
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
