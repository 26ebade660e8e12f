/*
 * Tests the voice and music settings screen: the voice-guide and music toggles saved in Prefs, the
 * visibility of the music panel, and the Spotify playback controls. Whether the Spotify app counts
 * as installed is switched through SpotifyAppRemote.appInstalledForTests. The player's state is
 * read back from the remote that the activity connected. Each test starts from reset() and drives
 * the screen through the start, click, idle and next helpers.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.spotify.android.appremote.api.SpotifyAppRemote
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceSettingsTest : WorkoutTestSupport() {
    @Before
    fun setUp() = reset()

    /**
     * Returns the resource id the play/pause image was created from, which tells whether the
     * button currently shows pause or play.
     */
    private fun icon(a: VoiceSettingsActivity) = shadowOf(a.findViewById<ImageView>(R.id.img_spotify_pause).drawable).createdFromResId

    /**
     * Reads the player state through its asynchronous callback, and idle() lets that callback run.
     * If the callback never runs, the result stays false.
     */
    private fun paused(a: VoiceSettingsActivity): Boolean {
        var paused = false
        a.assertAppRemoteConnected().playerApi.playerState.setResultCallback { paused = it.isPaused }
        idle()
        return paused
    }

    @Test
    fun d14_voiceGuideToggleIsSavedAndMusicPanelHiddenWhenOff() {
        val a = start<VoiceSettingsActivity>().get()
        // The voice guide defaults to on, and while music is off the Spotify panel is hidden.
        assertTrue(a.tgbtn_voiceGuide.isChecked)
        assertEquals(View.GONE, a.relspotifyMusic.visibility)
        click(a, R.id.tgbtn_voiceGuide)
        assertFalse(Prefs(app).isVoiceGuideEnable)
        click(a, R.id.tgbtn_voiceGuide)
        assertTrue(Prefs(app).isVoiceGuideEnable)
        click(a, R.id.ivBack)
        assertTrue(a.isFinishing)
    }

    @Test
    fun d15_musicOnConnectsAndPlaysOffPauses() {
        // Makes the Spotify app count as installed, so the remote can connect.
        SpotifyAppRemote.appInstalledForTests = true
        val a = start<VoiceSettingsActivity>().get()
        click(a, R.id.tgbtn_music)
        assertTrue(Prefs(app).isMusicEnable)
        assertEquals(View.VISIBLE, a.relspotifyMusic.visibility)
        assertTrue(DateUtils.isSpotifyConnected())
        // Turning music on also starts playback, so the button shows the pause icon.
        assertFalse(paused(a))
        assertEquals(R.drawable.pause_music, icon(a))
        // Turning music off hides the panel and pauses the player.
        click(a, R.id.tgbtn_music)
        assertFalse(Prefs(app).isMusicEnable)
        assertEquals(View.GONE, a.relspotifyMusic.visibility)
        assertTrue(paused(a))
    }

    @Test
    fun d15_withoutTheSpotifyAppOffersTheStore() {
        val a = start<VoiceSettingsActivity>().get()
        click(a, R.id.tgbtn_music)
        // Without the app, no remote connects and an install prompt is shown. Its positive button
        // opens the store page.
        assertFalse(DateUtils.isSpotifyConnected())
        val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(a.getString(R.string.installSpotify), shadowOf(d).title)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.spotify.music", next(a).dataString)
    }

    @Test
    fun d16_playbackControlsWhenConnected() {
        Prefs(app).setMusicEnable(true)
        val off = start<VoiceSettingsActivity>().get()
        // Music was saved as on but Spotify is missing. Opening the screen therefore shows exactly
        // one AlertDialog, and the music-list button starts nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog })
        click(off, R.id.img_spotify_musiclist)
        assertNull(shadowOf(off).nextStartedActivity)
        SpotifyAppRemote.appInstalledForTests = true
        val a = start<VoiceSettingsActivity>().get()
        assertFalse(paused(a))
        // Each tap on this button flips between pause and play and swaps the icon to match.
        click(a, R.id.img_spotify_pause)
        assertTrue(paused(a))
        assertEquals(R.drawable.play_spotify, icon(a))
        click(a, R.id.img_spotify_pause)
        assertFalse(paused(a))
        assertEquals(R.drawable.pause_music, icon(a))
        // Pausing and then skipping to the next track resumes playback.
        click(a, R.id.img_spotify_pause)
        click(a, R.id.img_spotify_next)
        assertFalse(paused(a))
        assertEquals(R.drawable.pause_music, icon(a))
        click(a, R.id.img_spotify_musiclist)
        // The music-list button opens the Spotify app's UI package.
        assertEquals("com.spotify.mobile.android.ui", next(a).component!!.packageName)
    }

    @Test
    fun d16_droppedRemoteLeavesThePlayerAloneAndLeavingReleasesTheRemote() {
        Prefs(app).setMusicEnable(true)
        SpotifyAppRemote.appInstalledForTests = true
        val c = start<VoiceSettingsActivity>()
        val a = c.get()
        // Drops the connection. The clicks that follow on pause, next, previous and the music
        // toggle must not throw, and the toggle still turns music off.
        SpotifyAppRemote.disconnect(a.mSpotifyAppRemote)
        for (id in listOf(R.id.img_spotify_pause, R.id.img_spotify_next, R.id.img_spotify_previous, R.id.tgbtn_music)) click(a, id)
        assertFalse(Prefs(app).isMusicEnable)
        // Turning music on again connects a new remote, which plays.
        click(a, R.id.tgbtn_music)
        val remote = a.mSpotifyAppRemote!!
        assertFalse(paused(a))
        // Pausing, stopping and destroying the activity leaves the remote disconnected.
        c.pause().stop().destroy()
        assertFalse(remote.isConnected)
    }
}
