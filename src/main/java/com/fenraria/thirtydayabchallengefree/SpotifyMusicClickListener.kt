/*
 * Handles a tap on the music control. When either connection check allows it, the handler slides
 * the music panel in, schedules the panel to hide again, and asks the player for its current
 * state. The reply sets the play/pause icon to match. A player state subscription then loads each
 * current track's cover art into the artwork view through Glide. Every view it touches belongs to
 * the activity passed to the constructor.
 */
package com.fenraria.thirtydayabchallengefree

import android.graphics.Bitmap
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.spotify.protocol.client.CallResult
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.PlayerState
import java.util.Timer
import java.util.TimerTask

internal class SpotifyMusicClickListener(private val activity: StartDayWorkoutsActivity) : View.OnClickListener {
    override fun onClick(view: View) {

        // The click stops here only when both checks are false; either one reporting a connection
        // is enough to go on.
        if (!activity.isSpotifyConnected() && !DateUtils.isSpotifyConnected()) {
            Toast.makeText(activity, "Spotify not connected", Toast.LENGTH_SHORT).show()
            return
        }
        // The panel is shown before any Spotify call, so it appears even if the calls below throw.
        activity.lin_spotify_music.setVisibility(View.VISIBLE)
        activity.lin_spotify_music.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.righttoleftanim))
        // Hide the music panel again after five seconds
        val hideDelayMillis: Long = 5000
        // Each click creates a new Timer. Its task runs on that Timer's own thread, not on the UI
        // thread.
        val hideTimer = Timer()
        hideTimer.schedule(object : TimerTask() {
            override fun run() {
                // Views may only be changed on the main thread, so the hide step is posted back to
                // it.
                activity.runOnUiThread(object: Runnable{
                    override fun run() {
                        activity.lin_spotify_music.setVisibility(View.GONE)
                    }

                })
            }
        }, hideDelayMillis)
        // Only exceptions thrown while the request is being started are caught here. The callbacks
        // run later, outside this block.
        try {
            activity.assertAppRemoteConnected().getPlayerApi()
                .getPlayerState()
                .setResultCallback(object : CallResult.ResultCallback<PlayerState> {
                    override fun onResult(playerState: PlayerState) {
                        // A paused player shows the play icon and a playing one shows the pause
                        // icon, so the icon always offers the opposite action.
                        if (playerState.isPaused) {
                            activity.img_spotify_pause.setImageDrawable(
                                ContextCompat.getDrawable(
                                    activity,
                                    R.drawable.play_spotify
                                )
                            )
                        } else {
                            activity.img_spotify_pause.setImageDrawable(
                                ContextCompat.getDrawable(
                                    activity,
                                    R.drawable.pause_music
                                )
                            )
                        }
                        // The subscription is made only after the first state reply arrives, and
                        // only once for the activity. From then on, every state event repeats the
                        // artwork lookup.
                        if (activity.playerStateSubscription == null) activity.playerStateSubscription = activity.assertAppRemoteConnected()
                            .getPlayerApi()
                            .subscribeToPlayerState()
                            .setEventCallback(object : Subscription.EventCallback<PlayerState> {
                                override fun onEvent(playerState: PlayerState) {
                                    val track = playerState.track
                                    // With no track there is nothing to fetch, so the artwork
                                    // stays as it was.
                                    if (track != null) {
                                        activity.assertAppRemoteConnected().getImagesApi()
                                            .getImage(track.imageUri)
                                            .setResultCallback(object : CallResult.ResultCallback<Bitmap?> {
                                                override fun onResult(bitmap: Bitmap?) {
                                                    // A missing image leaves the previous artwork in
                                                    // place.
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
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
