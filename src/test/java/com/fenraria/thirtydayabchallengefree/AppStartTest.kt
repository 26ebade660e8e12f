/*
 * Finds the launcher activity through the package manager's launch intent, runs it through the
 * full Robolectric lifecycle and checks that the visible texts include the sign-up email label. It
 * also prints every visible non-blank TextView text and draws the decor view into a PNG. The
 * screen size and density are fixed, and native graphics mode is used so the drawing holds real
 * pixels.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity; prints its texts, saves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @Test
    fun launcherShowsSignUpScreen() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no activity is declared as the launcher; the
        // !! turns that into a test failure.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, Intent(launch)).setup().get()
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        println("Screen ${cls.simpleName}:")
        texts.forEach { println("  $it") }
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view reports a width or
        // height of 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory; if the target directory
        // is missing, outputStream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(texts.contains(activity.getString(R.string.signup_email)))
    }

    private fun collectTexts(v: View, out: MutableList<String>) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so only
        // shown texts are collected, in depth-first order.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collectTexts(v.getChildAt(i), out)
    }
}
