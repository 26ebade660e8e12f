/*
 * Drives a settings screen with a voice-guide toggle and a music toggle, both saved through Prefs.
 * Turning music on, or opening the screen with it saved on, shows the player panel and connects to
 * the Spotify app through App Remote. Once connected, playback is toggled and a player-state
 * subscription keeps the song name and cover image current. Connection failures are handled by
 * exception type: login problems open the Spotify login activity, whose token returns through
 * onActivityResult for a profile request, and a missing app leads to a store prompt. Player
 * buttons act only while isSpotifyConnected is set and the remote reports connected.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.android.appremote.api.error.AuthenticationFailedException
import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp
import com.spotify.android.appremote.api.error.LoggedOutException
import com.spotify.android.appremote.api.error.NotLoggedInException
import com.spotify.android.appremote.api.error.OfflineModeException
import com.spotify.android.appremote.api.error.SpotifyConnectionTerminatedException
import com.spotify.android.appremote.api.error.SpotifyDisconnectedException
import com.spotify.android.appremote.api.error.SpotifyRemoteServiceException
import com.spotify.android.appremote.api.error.UnsupportedFeatureVersionException
import com.spotify.android.appremote.api.error.UserNotAuthorizedException
import com.spotify.protocol.client.ErrorCallback
import com.spotify.protocol.types.PlayerState
import com.spotify.protocol.types.Track
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener only for the back arrow; the player buttons and toggles get
 * their own lambdas in onClickListener and checkedChangeListner.
 */
class VoiceSettingsActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var relspotifyMusic: RelativeLayout
    lateinit var img_spotify_previous: ImageView
    lateinit var img_spotify_pause: ImageView
    lateinit var img_spotify_next: ImageView
    lateinit var img_spotify_musiclist: ImageView
    lateinit var img_spotify_img: ImageView
    lateinit var ivBack: ImageView
    lateinit var tgbtn_voiceGuide: ToggleButton
    lateinit var tgbtn_music: ToggleButton
    lateinit var txt_song_name: TextView
    lateinit var actionbar_title: TextView
    /**
     * Nullable in type but assigned in init before any listener is attached, which is why every
     * later use can read it with !!.
     */
    var pref: Prefs? = null
    /**
     * Null until the first onConnected callback, and replaced on each successful connection; each
     * new connect is preceded by a disconnect of the current value, so only the latest remote is
     * kept.
     */
    var mSpotifyAppRemote: SpotifyAppRemote? = null

    /**
     * Set only by the connection callbacks. It guards the skip, play/pause, music-list and
     * music-off actions; those that use the player also need mSpotifyAppRemote still connected,
     * since the remote can drop after connecting.
     */
    var isSpotifyConnected: Boolean = false

    /**
     * Written after each pause or resume result that succeeds: true after a pause, false after a
     * resume.
     */
    var isPause: Boolean = false

    /**
     * Shown at the start of getSpotifyConnection and dismissed by whichever connection callback
     * runs first, guarded by isShowing.
     */
    lateinit var progressDialogHelper: ProgressDialogHelper

    /**
     * Set to true only in the CouldNotFindSpotifyApp branch of the connection failure handler;
     * nothing in this class sets it back to false.
     */
    var isSpotifyAppNotAvailable: Boolean = false

    /**
     * Holds the latest profile request so that cancelCall can stop it before a new one replaces
     * it.
     */
    private var mCall: Call? = null

    private val CLIENT_ID: String = "YOUR_SPOTIFY_CLIENT_ID"

    /**
     * The same value feeds both the App Remote ConnectionParams and, through getRedirectUri, the
     * login request, so the two flows share one redirect.
     */
    private val REDIRECT_URI: String = "abschallengeornate://spotify-login-callback"

    /**
     * True after a play call succeeds and false after it fails, including the failure that
     * triggers the fallback playlist.
     */
    var isMusicPlay: Boolean = false

    /**
     * Hex 0x10 is 16. It is passed to openLoginActivity and compared in onActivityResult, so only
     * the Spotify login result is treated as a token response.
     */
    val AUTH_TOKEN_REQUEST_CODE: Int = 0x10
    /**
     * Taken from the login response; when the response carries no token it stays null and no
     * profile request is made.
     */
    private var mAccessToken: String? = null

    /**
     * OkHttp client.
     */
    private val mOkHttpClient = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voicesetting)
        SwipeBackGesture(this, false)
        // init must run after setContentView because every view it binds comes from that layout.
        init()

    }

    /**
     * Releases the remote when the screen goes away, which also ends its player subscriptions.
     */
    override fun onDestroy() {
        SpotifyAppRemote.disconnect(mSpotifyAppRemote)
        super.onDestroy()
    }

    /**
     * Binds the views, creates Prefs and the dialog helper, wires the click handlers, restores
     * both toggles from Prefs, and only then attaches the checked-change listeners.
     */
    private fun init() {
        ivBack = findViewById(R.id.ivBack)
        tgbtn_voiceGuide = findViewById(R.id.tgbtn_voiceGuide)
        tgbtn_music = findViewById(R.id.tgbtn_music)
        relspotifyMusic = findViewById(R.id.relspotifyMusic)
        txt_song_name = findViewById(R.id.txt_song_name)
        img_spotify_previous = findViewById(R.id.img_spotify_previous)
        img_spotify_pause = findViewById(R.id.img_spotify_pause)
        img_spotify_next = findViewById(R.id.img_spotify_next)
        img_spotify_musiclist = findViewById(R.id.img_spotify_musiclist)
        img_spotify_img = findViewById(R.id.img_spotify_img)

        ivBack.setOnClickListener(this@VoiceSettingsActivity)
        pref = Prefs(this)
        progressDialogHelper = ProgressDialogHelper(this)
        // The saved states are applied before checkedChangeListner attaches the listeners, so
        // restoring the toggles does not call setVoiceGuideEnable again or connect a second time.
        tgbtn_voiceGuide.isChecked = pref!!.isVoiceGuideEnable
        onClickListener()
        if (pref!!.isMusicEnable)
        {
            relspotifyMusic.visibility = View.VISIBLE
            tgbtn_music.isChecked = true
            // Same disconnect-then-connect order as the music toggle listener, so a restored music
            // setting connects exactly as a fresh toggle would.
            SpotifyAppRemote.disconnect(mSpotifyAppRemote)
            getSpotifyConnection()
        }
        checkedChangeListner()


    }

    private fun onClickListener() {
        try {
            img_spotify_previous.setOnClickListener {
                onSkipPreviousButtonClicked()
            }

            img_spotify_next.setOnClickListener {
                onSkipNextButtonClicked()
            }

            // The music list opens only after a connection has succeeded. It first tries one
            // Spotify launcher component and, on ActivityNotFoundException, a second component,
            // both with the media play-from-search action.
            img_spotify_musiclist.setOnClickListener {
                if (isSpotifyConnected) {
                    try {
                        val i = Intent(Intent.ACTION_MAIN)
                        i.action = MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH
                        i.component = ComponentName("com.spotify.mobile.android.ui", "com.spotify.mobile.android.ui.Launcher")
                        startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        val i = Intent(Intent.ACTION_MAIN)
                        i.action = MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH
                        i.component = ComponentName("com.spotify.music", "com.spotify.music.MainActivity")
                        startActivity(i)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Both branches set the same background, so the toggles differ only in the value saved to
     * Prefs.
     */
    private fun checkedChangeListner() {
        tgbtn_voiceGuide.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tgbtn_voiceGuide.setBackgroundResource(R.drawable.btn_toggle_bg)
                pref!!.setVoiceGuideEnable(true)
            } else {
                tgbtn_voiceGuide.setBackgroundResource(R.drawable.btn_toggle_bg)
                pref!!.setVoiceGuideEnable(false)
            }
        }

        // On: save the setting, show the panel and reconnect. Off: save the setting, hide the
        // panel and pause playback when it is running.
        tgbtn_music.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tgbtn_music.setBackgroundResource(R.drawable.btn_toggle_bg)
                pref!!.setMusicEnable(true)
                relspotifyMusic.visibility = View.VISIBLE
                SpotifyAppRemote.disconnect(mSpotifyAppRemote)
                getSpotifyConnection()
            } else {
                tgbtn_music.setBackgroundResource(R.drawable.btn_toggle_bg)
                pref!!.setMusicEnable(false)
                relspotifyMusic.visibility = View.GONE
                // Both checks are needed because assertAppRemoteConnected throws
                // SpotifyDisconnectedException when the remote has dropped, even if
                // isSpotifyConnected is still true.
                if (isSpotifyConnected && mSpotifyAppRemote?.isConnected == true) {

                    assertAppRemoteConnected()

                            .let {

                                // Get player state
                                it.playerApi.playerState.setResultCallback { playerState: PlayerState ->

                                    Log.e("playerState.isPaused", playerState.isPaused.toString())
                                    // Reads the current state first so that pause is sent only
                                    // while music is actually playing; an already paused player is
                                    // left alone.
                                    if (!playerState.isPaused) {

                                        it.playerApi.pause()
                                                .setResultCallback {
                                                    isPause = true
                                                    img_spotify_pause.setImageDrawable(ContextCompat.getDrawable(this@VoiceSettingsActivity, R.drawable.pause_music))
                                                }
                                                .setErrorCallback(errorCallback)

                                    }

                                }
                            }
                }

            }
        }
    }


    /**
     * Only the back arrow is registered with this listener, so any other id falls to the else
     * branch, which only prints. v is required to be non-null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {


            R.id.ivBack -> {
                finish()
            }
            else ->
                // Else branch
                print("x is neither 1 nor 2")
        }
    }


    /**
     * The response is parsed for every request code but used only for AUTH_TOKEN_REQUEST_CODE.
     * With a token, a GET to the profile endpoint is sent with a Bearer header and runs
     * asynchronously on OkHttp's threads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val response = AuthorizationClient.getResponse(resultCode, intent)
        if (AUTH_TOKEN_REQUEST_CODE == requestCode) {
            mAccessToken = response.accessToken
            if (mAccessToken == null) return
            val request = Request.Builder()
                    .url("https://api.spotify.com/v1/me")
                    .addHeader("Authorization", "Bearer $mAccessToken")
                    .build()

            // Cancelling first means an earlier profile request still in flight cannot deliver a
            // result after the new one starts.
            cancelCall()
            mCall = mOkHttpClient.newCall(request)

            mCall!!.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    setResponse("Failed to fetch data: $e")
                }

                // The body is read once as a string and parsed as JSON. toString(3) indents nested
                // levels by three spaces, and a body that is not a JSON object goes to the
                // parse-failure message instead.
                override fun onResponse(call: Call, response: Response) {
                    try {
                        val jsonObject = JSONObject(response.body()!!.string())
                        setResponse(jsonObject.toString(3))
                    } catch (e: JSONException) {
                        setResponse("Failed to parse data: $e")
                    }

                }
            })
        }
    }


    private fun cancelCall() {
        if (mCall != null) {
            mCall!!.cancel()
        }
    }

    /**
     * OkHttp calls back on a background thread, so the text is handed to the UI thread through
     * runOnUiThread.
     */
    private fun setResponse(text: String) {
        runOnUiThread {
        }
    }


    /**
     * Shows the progress dialog, then starts an asynchronous App Remote connection that may show
     * Spotify's authorization view. onConnected or onFailure later sets the connection flags.
     */
    fun getSpotifyConnection() {
        try {
            progressDialogHelper.show()
            val connectionParams = ConnectionParams.Builder(CLIENT_ID)
                    .setRedirectUri(REDIRECT_URI)
                    .showAuthView(true)
                    .build()

            SpotifyAppRemote.connect(this, connectionParams,
                    object : Connector.ConnectionListener {

                        // Stores the remote and sets both the local flag and DateUtils' flag
                        // before connected() runs, because connected() and the button handlers
                        // read them.
                        override fun onConnected(spotifyAppRemote: SpotifyAppRemote) {
                            mSpotifyAppRemote = spotifyAppRemote
                            if (progressDialogHelper.isShowing) progressDialogHelper.dismiss()
                            isSpotifyConnected = true
                            DateUtils.setSpotifyConnected(true)
                            // Now you can start interacting with App Remote
                            connected()

                            Log.e("connected", "connected")

                        }

                        // Clears both connection flags first, so every player button stays
                        // inactive, then reacts according to the exception type.
                        override fun onFailure(throwable: Throwable) {
                            if (progressDialogHelper.isShowing) progressDialogHelper.dismiss()
                            isSpotifyConnected = false
                            DateUtils.setSpotifyConnected(false)

                            Log.e("onFailure", throwable.toString())
                            if (throwable is SpotifyRemoteServiceException) {

                                if (throwable.cause is SecurityException) {
                                    logError(throwable)
                                } else if (throwable.cause is IllegalStateException) {
                                    logError(throwable)
                                }

                            } else if (throwable is NotLoggedInException) {

                                // Not logged in and logged out are handled the same way: the login
                                // activity is opened for a TOKEN response, and its result returns
                                // to onActivityResult under AUTH_TOKEN_REQUEST_CODE.
                                val request = getAuthenticationRequest(AuthorizationResponse.Type.TOKEN)
                                AuthorizationClient.openLoginActivity(this@VoiceSettingsActivity, AUTH_TOKEN_REQUEST_CODE, request)


                                logError(throwable)

                            } else if (throwable is AuthenticationFailedException) {

                                logError(throwable)

                            } else if (throwable is CouldNotFindSpotifyApp) {
                                // The only branch that offers a remedy without logging in: it
                                // records the missing app and asks the user to install it.
                                isSpotifyAppNotAvailable = true
                                installSpotifyAPK()

                            } else if (throwable is LoggedOutException) {

                                val request = getAuthenticationRequest(AuthorizationResponse.Type.TOKEN)
                                AuthorizationClient.openLoginActivity(this@VoiceSettingsActivity, AUTH_TOKEN_REQUEST_CODE, request)

                                logError(throwable)

                            } else if (throwable is OfflineModeException) {

                                logError(throwable)

                            } else if (throwable is UserNotAuthorizedException) {

                                logError(throwable)

                            } else if (throwable is UnsupportedFeatureVersionException) {

                                logError(throwable)

                            } else if (throwable is SpotifyDisconnectedException) {

                                logError(throwable)

                            } else if (throwable is SpotifyConnectionTerminatedException) {
                                logError(throwable)
                            } else {
                                // Any other failure type only gets the generic error toast.
                                logError(throwable)
                                // Handle other errors
                            }
                        }
                    })

        } catch (e: Exception) {

        }

    }

    /**
     * The throwable is not shown; every error routed here produces the same generic toast.
     */
    private fun logError(throwable: Throwable) {
        Toast.makeText(this, R.string.err_generic_toast, Toast.LENGTH_SHORT).show()
    }


    /**
     * Builds a login request for the given response type with the shared client id and redirect
     * URI, asking only for the user-read-email scope.
     */
    private fun getAuthenticationRequest(type: AuthorizationResponse.Type): AuthorizationRequest {
        return AuthorizationRequest.Builder(CLIENT_ID, type, getRedirectUri().toString())
                .setShowDialog(false)
                .setScopes(arrayOf("user-read-email"))
                .setCampaign("your-campaign-token")
                .build()
    }

    private fun getRedirectUri(): Uri {
        return Uri.parse(REDIRECT_URI)
    }


    /**
     * Asks whether to install Spotify. Yes opens the store page for the Spotify package and shows
     * a toast if no app can handle the market URI; No just closes the dialog.
     */
    fun installSpotifyAPK() {
        val builder = AlertDialog.Builder(this@VoiceSettingsActivity)
        builder.setTitle(resources.getString(R.string.installSpotify))

        builder.setPositiveButton(resources.getString(R.string.reset_yes)) { dialogInterface, i ->
            val uri = Uri.parse("market://details?id=com.spotify.music")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this@VoiceSettingsActivity, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
            }
        }

        builder.setNegativeButton(resources.getString(R.string.reset_no)) { dialogInterface, i ->
            dialogInterface.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Reads the player state once and flips it. If paused, it resumes and subscribes to track
     * changes; if playing, it pauses and then starts playback through onPlayPlaylistButtonClicked,
     * whose playUri sets its own subscription.
     */
    private fun connected() {

        assertAppRemoteConnected().let {
            // Get player state

            it.playerApi.playerState.setResultCallback { playerState: PlayerState ->
                Log.e("playerState.isPaused", playerState.isPaused.toString())
                if (playerState.isPaused) {
                    it.playerApi
                            .resume()
                            .setResultCallback {
                                isPause = false
                                img_spotify_pause.setImageDrawable(ContextCompat.getDrawable(this@VoiceSettingsActivity, R.drawable.pause_music))
                                // Subscribe to PlayerState
                                assertAppRemoteConnected().playerApi.subscribeToPlayerState()
                                        .setEventCallback {
                                            val track: Track? = it.track
                                            if (track != null) {
                                                txt_song_name.text = track.name

                                                // Get image from track
                                                assertAppRemoteConnected()
                                                        .imagesApi
                                                        .getImage(track.imageUri)
                                                        .setResultCallback {
                                                            // getImage can deliver a null bitmap; only a
                                                            // non-null image is handed to Glide for the cover
                                                            // view.
                                                            if (it != null) {

                                                                Glide.with(this@VoiceSettingsActivity)
                                                                        .asBitmap()
                                                                        .load(it)
                                                                        .into(img_spotify_img)
                                                            }

                                                        }


                                            }
                                        }
                            }
                            .setErrorCallback(errorCallback)
                } else {
                    it.playerApi.pause()
                            .setResultCallback {
                                isPause = true
                                onPlayPlaylistButtonClicked()
                                img_spotify_pause.setImageDrawable(ContextCompat.getDrawable(this@VoiceSettingsActivity, R.drawable.play_spotify))
                            }
                            .setErrorCallback(errorCallback)

                }
            }
        }

        // The buttons are enabled as soon as connected() runs, without waiting for the
        // asynchronous player-state callback above.
        img_spotify_previous.setEnabled(true)
        img_spotify_previous.setClickable(true)

        img_spotify_next.setEnabled(true)
        img_spotify_next.setClickable(true)


        img_spotify_pause.setClickable(true)
        img_spotify_pause.setEnabled(true)
    }

    /**
     * Shared error handler passed to most player calls; it sends each error to logError, so they
     * all show the same generic toast.
     */
    val errorCallback = { throwable: Throwable -> logError(throwable) }
    /**
     * Reached from connected() after a pause succeeds. It starts playback through playUri, which
     * also sets up the player-state subscription for that path.
     */
    fun onPlayPlaylistButtonClicked() {
        // Play a playlist
        playUri("")

    }

    /**
     * Returns the remote only when it exists and reports isConnected. Otherwise it throws
     * SpotifyDisconnectedException, and the catch turns any exception raised here into that same
     * type. Callers that check only isSpotifyConnected can still get this exception if the remote
     * dropped after connecting.
     */
    fun assertAppRemoteConnected(): SpotifyAppRemote {
        try {
            mSpotifyAppRemote?.let {

                Log.e("it.isConnected", it.isConnected.toString())
                if (it.isConnected) {
                    return it
                }
            }

            throw SpotifyDisconnectedException()
        } catch (e: Exception) {
            throw SpotifyDisconnectedException()

        }
    }

    /**
     * Enables the player buttons, requests playback of uri and subscribes to player state for the
     * song name and cover. The subscription is set whether or not the play call later succeeds.
     */
    private fun playUri(uri: String) {
        img_spotify_previous.setEnabled(true)
        img_spotify_previous.setClickable(true)

        img_spotify_next.setEnabled(true)
        img_spotify_next.setClickable(true)

        img_spotify_pause.setClickable(true)
        img_spotify_pause.setEnabled(true)

        assertAppRemoteConnected().playerApi
                .play(uri)
                .setResultCallback {
                    isMusicPlay = true
                }
                .setErrorCallback(object : ErrorCallback {
                    override fun onError(throwable: Throwable) {
                        isMusicPlay = false
                        // A play error whose message contains this text starts one more playUri
                        // with the fixed playlist URI; any other error message is shown as a
                        // toast. The message must be non-null here.
                        if (throwable.message!!.contains("Cannot play specified")) {
                            playUri("spotify:playlist:37i9dQZEVXbMDoHDwVN2tF")
                        } else
                            logMessage(throwable.message!!)
                    }

                })

        // Subscribe to PlayerState
        assertAppRemoteConnected().playerApi.subscribeToPlayerState()
                .setEventCallback {

                    val track: Track? = it.track
                    if (track != null) {
                        txt_song_name.text = track.name

                        // Get image from track
                        assertAppRemoteConnected()
                                .imagesApi
                                .getImage(track.imageUri)
                                .setResultCallback {
                                    if (it != null) {
                                        Glide.with(this@VoiceSettingsActivity)
                                                .asBitmap()
                                                .load(it)
                                                .into(img_spotify_img)
                                    }

                                }


                    }
                }
    }

    /**
     * Shows msg as a toast, short by default, and also writes it to the debug log with an empty
     * tag.
     */
    private fun logMessage(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, msg, duration).show()
        Log.d("", msg)
    }


    /**
     * Does nothing until a connection has succeeded, or once the remote has dropped.
     */
    fun onSkipPreviousButtonClicked() {
        if (isSpotifyConnected && mSpotifyAppRemote?.isConnected == true) {
            assertAppRemoteConnected().let {
                it.playerApi
                        .skipPrevious()
                        .setResultCallback {

                        }
                        .setErrorCallback(errorCallback)
            }
        }
    }

    /**
     * Toggles playback from the current player state. After a resume the icon becomes pause_music,
     * and after a pause it becomes play_spotify, so the icon shows the action the next tap will
     * take.
     */
    fun onPlayPauseButtonClicked(notUsed: View) {
        if (isSpotifyConnected && mSpotifyAppRemote?.isConnected == true) {
            assertAppRemoteConnected()
                    .let {

                        // Get player state
                        it.playerApi.playerState.setResultCallback { playerState: PlayerState ->
                            if (playerState.isPaused) {
                                it.playerApi
                                        .resume()
                                        .setResultCallback {
                                            isPause = false
                                            img_spotify_pause.setImageDrawable(ContextCompat.getDrawable(this@VoiceSettingsActivity, R.drawable.pause_music))
                                        }
                                        .setErrorCallback(errorCallback)
                            } else {
                                it.playerApi.pause()
                                        .setResultCallback {
                                            isPause = true
                                            img_spotify_pause.setImageDrawable(ContextCompat.getDrawable(this@VoiceSettingsActivity, R.drawable.play_spotify))
                                        }
                                        .setErrorCallback(errorCallback)

                            }

                        }


                    }
        }


    }


    /**
     * The previous button is enabled even when no connection exists; skipping itself runs only
     * while connected.
     */
    fun onSkipNextButtonClicked() {
        img_spotify_previous.setEnabled(true)
        img_spotify_previous.setClickable(true)

        if (isSpotifyConnected && mSpotifyAppRemote?.isConnected == true) {

            assertAppRemoteConnected().let {
                it.playerApi
                        .skipNext()
                        .setResultCallback {
                            // A successful skip leaves music playing, so the icon is set to
                            // pause_music, the same icon used after a resume.
                            img_spotify_pause.setImageDrawable(ContextCompat.getDrawable(this@VoiceSettingsActivity, R.drawable.pause_music))


                        }
                        .setErrorCallback(errorCallback)
            }
        }


    }


}
