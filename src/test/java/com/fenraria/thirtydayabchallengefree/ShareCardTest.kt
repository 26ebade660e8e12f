/*
 * Tests for ShareProgressActivity, the card shown after a finished workout day. Every card is
 * started with the URI of a real file in filesDir plus the workout, day, time, calories and level
 * extras. The tests check the card text, where Close and Cancel lead, replacing the photo through
 * the chooser, camera and cropper, and the rate prompt that appears when the user leaves the card
 * and comes back. Shared state is cleared by reset before each test.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The plain Application class is used here instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareCardTest : WorkoutTestSupport() {
    @Before
    fun setUp() = reset()

    /**
     * The file is written first so the image URI points at a file that exists; card keeps its
     * controller so tests can leave and return to the same activity.
     */
    private fun card(day: Int = 3) = start<ShareProgressActivity>(
        "imageUri" to Uri.fromFile(File(app.filesDir, "selfie.jpg").apply { writeBytes(ByteArray(64)) }).toString(),
        "workoutname" to b1, "dayno" to day, "timetaken" to "03:05", "totalCaloriesDay" to "57", "Workoutlevel" to "Beginner")

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Null while no alert dialog has been shown, which d13_ratePromptDaysAndDontShowAgain relies
     * on.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun press(d: AlertDialog, which: Int) {
        // Idling after the click lets any follow-up dialog the button posts appear before the next
        // read.
        d.getButton(which).performClick()
        idle()
    }

    @Test
    fun d11_photoCardShowsTheDayAndCloseGoesToProgress() {
        val a = card().get()
        // The level and the day extra are upper-cased into the challenge and day labels.
        assertEquals("BEGINNER LEVEL 1 CHALLENGE", text(a, R.id.tv_WorkoutChallenge_share))
        assertEquals("DAY 3 COMPLETE", text(a, R.id.tv_WorkoutDayComplete_share))
        // The exercise count shown must match the database's own count for the same workout and
        // day.
        assertEquals(DatabaseHelper(app).getExersizeCount(b1, 3).toString(), text(a, R.id.tx_exersize_share))
        assertEquals("03:05", text(a, R.id.tx_duration_share))
        assertEquals("57", text(a, R.id.tx_kcl_share))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivPic).visibility)
        assertEquals("Share", text(a, R.id.btnAddPhoto))
        // Close sends the workout, level and day on to MainActivity and finishes the card.
        click(a, R.id.imbtnClose_share)
        val i = next(a)
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        assertEquals(b1, i.getStringExtra("workoutname"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
        assertEquals(3, i.getIntExtra("day", 0))
        assertTrue(a.isFinishing)
    }

    @Test
    fun d11_changePhotoThenCancelReturnsToThePlan() {
        val a = card().get()
        // The first Cancel drops the photo and shows the add-photo area, and the buttons change to
        // "Add a photo" and "Cancel". The second Cancel then leaves for WorkoutDayActivity.
        click(a, R.id.btnCancel)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ivPic).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linear_addpic).visibility)
        assertEquals("Add a photo", text(a, R.id.btnAddPhoto))
        assertEquals("Cancel", text(a, R.id.btnCancel))
        click(a, R.id.btnCancel)
        val i = next(a)
        assertEquals(WorkoutDayActivity::class.java.name, i.component!!.className)
        assertEquals(b1, i.getStringExtra("workoutname"))
        assertEquals("Beginner", i.getStringExtra("Workoutlevel"))
    }

    @Test
    fun d12_shareTheCardAndPickANewPhoto() {
        // The write permission is granted up front, so the Share click below reaches the chooser
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = card().get()
        click(a, R.id.btnAddPhoto)
        val chooser = next(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // Sharing also records the share_photo_workout analytics event.
        assertTrue(FirebaseAnalytics.loggedEvents.contains("share_photo_workout"))
        click(a, R.id.btnCancel)
        click(a, R.id.btnAddPhoto)
        // With no photo, Add a photo opens a dialog instead of starting an activity.
        assertNull(shadowOf(a).peekNextStartedActivity())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_addcamera).performClick()
        idle()
        val camera = next(a)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes to a URI from the app's file provider, named after the package.
        assertEquals("${app.packageName}.fileprovider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // An OK camera result with no data intent goes on to start the cropper.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = next(a)
        // The crop intent is run through a real CropImageActivity, and that activity's own result
        // is passed back to the card.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).create().get()
        shadowOf(a).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivPic).visibility)
        assertEquals("Share", text(a, R.id.btnAddPhoto))
        // A cropped photo brings the card back to its photo state, and the second button now reads
        // "Change photo".
        assertEquals("Change photo", text(a, R.id.btnCancel))
    }

    @Test
    fun d13_ratePromptOnReturnOpensTheStoreOrAFeedbackMail() {
        val c = card(3)
        val a = c.get()
        // Coming back to day 3 opens the enjoy prompt. Yes leads to the store prompt, and yes
        // there opens the market URI for this package.
        leaveAndReturn(c)
        assertEquals(a.getString(R.string.enjoy_rate), shadowOf(dialog()).message)
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals(a.getString(R.string.rating_playstore_msg), shadowOf(dialog()).message)
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=${app.packageName}", next(a).dataString)
        leaveAndReturn(c)
        // On a second return, No leads to the mail prompt, and yes there opens a feedback mail
        // that carries the device version.
        press(dialog()!!, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(a.getString(R.string.rate_mail_msg), shadowOf(dialog()).message)
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        val mail = next(a)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Device version: "))
    }

    @Test
    fun d13_ratePromptDaysAndDontShowAgain() {
        val two = card(2)
        leaveAndReturn(two)
        // Day 2 gets no prompt, while day 12 below does.
        assertNull(dialog())
        val c = card(12)
        leaveAndReturn(c)
        val d = dialog()!!
        // The neutral button turns off the share rate prompt in Prefs.
        press(d, DialogInterface.BUTTON_NEUTRAL)
        assertFalse(Prefs(app).isRateDialogShowInShare())
        leaveAndReturn(c)
        // The latest dialog is still the dismissed one, so no new prompt was created after
        // returning.
        assertSame(d, dialog())
        assertFalse(d.isShowing)
    }
}
