/*
 * Shows one exercise's details: its name, description rows read from DatabaseHelper by exercise
 * name, and either a fixed image for three plank variants or a looping video. The video path is:
 * registering the SurfaceView holder makes surfaceCreated call PlayVideo, which copies the named
 * raw resource into app storage, paints the surface white through a short-lived EGL context and
 * then hands file and surface to a MoviePlayer run by a PlayTask. The mPlayTask and player fields
 * are shared playback state, and a non-null mPlayTask blocks a second start. The close button, the
 * "got it" button, back and swipe-to-dismiss all go through PressBack.
 */
package com.fenraria.thirtydayabchallengefree

import android.annotation.TargetApi
import android.opengl.EGL14
import android.opengl.GLES20
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.VideoView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.adapter.CAWorkoutDetail
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.playvideosurfaceview.MoviePlayer
import com.fenraria.thirtydayabchallengefree.playvideosurfaceview.SpeedControlCallback
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

class WorkoutDetailActivity : AppCompatActivity(), SurfaceHolder.Callback, MoviePlayer.PlayerFeedback {

    lateinit var db: DatabaseHelper
    lateinit var arrdetail: java.util.ArrayList<String>

    lateinit var img_detail_exe: ImageView
    lateinit var imbtnClose: ImageView

    internal lateinit var mSurfaceHolder: SurfaceHolder
    internal lateinit var surface: Surface

    /**
     * Non-null from the moment a play task starts until playbackStopped clears it, either through
     * the player's feedback or through PressBack.
     */
    private var mPlayTask: MoviePlayer.PlayTask? = null
    internal var player: MoviePlayer? = null

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Throws if the activity was started without the "exervideo" extra.
        val videoname = intent.getStringExtra("exervideo")!!
        PlayVideo(videoname)
    }

    override fun surfaceChanged(
        holder: SurfaceHolder?,
        format: Int,
        width: Int,
        height: Int
    ) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
    }

    override fun playbackStopped() {
        mPlayTask = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_detail)

        supportActionBar!!.hide()
        init()
        onClickListener()
    }

    fun init(){
        SwipeBackGestureNavigation()
        findViewById<SFProTextView>(R.id.tv_exername).text =
            intent.getStringExtra("exername")
        imbtnClose = findViewById<View>(R.id.imbtnClose_detail) as ImageView

        arrdetail = java.util.ArrayList()

        db = DatabaseHelper(this@WorkoutDetailActivity)
        // Description rows are looked up by the "exername" extra, and either a missing extra or a
        // null result throws here.
        arrdetail = db.getExerciseDesc(intent.getStringExtra("exername")!!)!!
        findViewById<ListView>(R.id.listdetail).adapter =
            CAWorkoutDetail(this@WorkoutDetailActivity, R.layout.row_activity_workout_detail, arrdetail)
        img_detail_exe = findViewById<View>(R.id.img_detail_exe) as ImageView
        val videoname = intent.getStringExtra("exervideo")
        // Names are matched case-insensitively, so "Plank" picks the plank icon. A null extra
        // matches none of the three and falls to the video branch.
        if (videoname.equals(
                "side_plank_left",
                ignoreCase = true
            ) || videoname.equals("side_plank_right", ignoreCase = true) || videoname.equals(
                "PLANK",
                ignoreCase = true
            )
        ) {
            findViewById<RelativeLayout>(R.id.rel_image).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rel_video).visibility = View.GONE
            if (videoname.equals("side_plank_left", ignoreCase = true)) {
                img_detail_exe.setImageResource(R.drawable.side_plank_left_icon)
            } else if (videoname.equals("side_plank_right", ignoreCase = true)) {
                img_detail_exe.setImageResource(R.drawable.side_plank_right_icon)

            } else if (videoname.equals("PLANK", ignoreCase = true)) {
                img_detail_exe.setImageResource(R.drawable.plank_icon)
            }
        } else {
            findViewById<RelativeLayout>(R.id.rel_image).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rel_video).visibility = View.VISIBLE
        }

        // Registering the callback is what later triggers surfaceCreated and playback. If the
        // lookup fails, the error is only logged and no callback is registered, so no video
        // starts.
        try {
            mSurfaceHolder =
                (findViewById<View>(R.id.surfaceView) as SurfaceView).holder
            mSurfaceHolder.addCallback(this@WorkoutDetailActivity)
        }
        catch (e:Exception){
            Log.e("message",e.message+"msg")
        }

    }

    fun onClickListener(){
        imbtnClose.setOnClickListener(View.OnClickListener { PressBack() })
        findViewById<SFProTextView>(R.id.btnGotit).setOnClickListener(View.OnClickListener { PressBack() })
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun PlayVideo(videoname: String){

        Log.e("videoname",videoname)
        // Hides the placeholder and the VideoView so the SurfaceView is the only video output.
        findViewById<FrameLayout>(R.id.framePlaceholder).visibility = View.GONE
        findViewById<VideoView>(R.id.videoView).visibility = View.GONE
        // Guards against a second surfaceCreated starting another player while the first task is
        // still alive.
        if (mPlayTask != null) {
            return
        }else startMediaPlayer(videoname, true)
    }

    @TargetApi(17)
    @RequiresApi(api = 16)
    private fun startMediaPlayer(videoname: String, clearFirst: Boolean) {
        try {
            val speedControlCallback = SpeedControlCallback()
            surface = mSurfaceHolder.surface
            // PlayVideo always passes true, so the surface is cleared whenever it is valid.
            if (surface.isValid && clearFirst) {
                clearSurface(surface)
            }
            // Any earlier player is asked to stop and dropped before a new one takes the same
            // surface.
            if (player != null) {
                player!!.requestStop()
                player = null
            }
            player = MoviePlayer(
                getFileObj(videoname),
                surface,
                speedControlCallback
            )
            // Passing this as feedback lets the player report back through playbackStopped, which
            // resets mPlayTask.
            mPlayTask =
                MoviePlayer.PlayTask(player, this)
            mPlayTask!!.execute()
            player!!.setLoopMode(true)
        } catch (e: IOException) {
            Log.e("TAG", "Unable to play movie", e)
            surface.release()
        }

    }

    /**
     * Looks up the raw resource whose name equals videoname, for example "abc" maps to raw/abc and
     * filesDir/abc, and copies it in 1024-byte chunks, overwriting any earlier copy. The File is
     * returned even when the copy failed, because errors are only logged.
     */
    private fun getFileObj(  videoname: String): File {
        Log.e("videoname11",videoname)
        val newfile = File(filesDir.toString()+ File.separator+videoname)
        try {
            val rawId = resources.getIdentifier(videoname, "raw", packageName)
            val ins = resources.openRawResource(rawId)
            val fos = FileOutputStream(newfile)
            val buf = ByteArray(1024)
            var len: Int = ins.read(buf)
            // read returns -1 at end of stream, so any non-positive count ends the copy.
            while (len > 0) {
                fos.write(buf, 0, len)
                len = ins.read(buf)
            }
            fos.close()
            ins.close()
        } catch (e: IOException) {
            Log.e("err",e.message+"error file write")
        }

        return newfile

    }
    /**
     * Connects a temporary GLES2 context to the surface, fills one frame with white, then
     * disconnects and destroys everything so the movie decoder can connect to the same surface
     * afterwards.
     */
    @RequiresApi(17)
    private fun clearSurface(surface: Surface) {
        val egl10 = EGLContext.getEGL() as EGL10
        val display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl10.eglInitialize(display, null)
        // Asks for 8 bits per RGBA channel with ES2 rendering; EGL reads the list only up to the
        // first EGL_NONE.
        val configAttribs = intArrayOf(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, EGL10.EGL_NONE)
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // Only one config slot is given, so the first matching config is used.
        egl10.eglChooseConfig(display, configAttribs, configs, configs.size, numConfigs)
        val config = configs[0]
        val eglContext = egl10.eglCreateContext(
            display,
            config,
            EGL10.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE)
        )
        val eglSurface =
            egl10.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL10.EGL_NONE))
        egl10.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)
        // All four components at 1.0 give opaque white.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        egl10.eglSwapBuffers(display, eglSurface)
        // Teardown runs in reverse order of setup: destroy the window surface, unbind the context,
        // destroy the context, then terminate the display.
        egl10.eglDestroySurface(display, eglSurface)
        egl10.eglMakeCurrent(
            display,
            EGL10.EGL_NO_SURFACE,
            EGL10.EGL_NO_SURFACE,
            EGL10.EGL_NO_CONTEXT
        )
        egl10.eglDestroyContext(display, eglContext)
        egl10.eglTerminate(display)
    }

    private fun stopPlayback() {
        if (mPlayTask != null) {
            mPlayTask!!.requestStop()
        }
    }

    /**
     * requestStop only signals, while waitForStop blocks until the playing thread has ended, so
     * decoding does not continue against a paused activity. The zero transitions turn off the exit
     * animation.
     */
    override fun onPause() {
        super.onPause()
        if (mPlayTask != null) {
            stopPlayback()
            mPlayTask!!.waitForStop()
        }
        overridePendingTransition(0,0);
    }

    /**
     * Stops a player still held at destruction, for example one left after playback ended through
     * paths that did not clear the player field.
     */
    @RequiresApi(api = 16)
    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            player!!.requestStop()
            player = null
        }
    }

    /**
     * Requests a stop and clears mPlayTask at once without waiting, then closes the screen.
     */
    fun PressBack(){
        stopPlayback()
        playbackStopped()
        finish()
    }
    /**
     * Default back handling runs first, then PressBack asks playback to stop.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        PressBack()
    }
    /**
     * Attaches swipe-to-dismiss through Slidr, and a completed swipe runs the same path as the
     * close button.
     */
    fun SwipeBackGestureNavigation(){
        val config = SlidrConfig.Builder()
            .listener(object : SlidrListener {
                override fun onSlideStateChanged(state: Int) {}

                override fun onSlideChange(percent: Float) {}

                override fun onSlideOpened() {}

                override fun onSlideClosed(): Boolean {
                    PressBack()
                    return true
                }
            }).build()
        Slidr.attach(this, config)
    }
}
