/*
 * Robolectric tests cover the photo side of the Progress tab: filling the before and after slots
 * from the gallery or camera, cropping, saving and sharing the comparison JPEG, and restoring
 * photos and progress data kept in Firestore. The helpers replay the full intent round trip. A
 * test taps a slot, picks the source in the picker dialog, and hands a result back through the
 * host activity. It then runs CropImageActivity on the crop request and returns the cropper's own
 * result. Each test starts from ProgressTab.reset() with a freshly signed-in user and writes real
 * PNG files to the cache, so the fragment has pictures to load.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentProgress
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Config
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.storage.FirebaseStorage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProgressPhotoTest {
    /**
     * The same application ProgressTab uses, so files, databases and permissions line up with the
     * tab under test.
     */
    private val app get() = ProgressTab.app

    @Before
    fun setUp() {
        // Clears Firebase state, signs a user in again and writes the user document before any tab
        // opens.
        ProgressTab.reset()
        // Granted before any tab opens, because the camera and save flows write under external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps the roots it first saw for the whole run; each test has its own storage folder
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    private fun picture(name: String): File {
        val file = File(app.cacheDir, "$name.png")
        // A real 40x30 PNG, so decoding and cropping work on actual pixels; the name keeps each
        // test's pictures apart.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Hands the started activity's result back through the host, as Android does, and returns it. */
    private fun answer(f: FragmentProgress, code: Int, data: Intent?): Intent {
        val activity = f.requireActivity()
        // nextStartedActivityForResult takes the latest request off the queue, and receiveResult
        // delivers the result with the request's code, as Android would.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, code, data)
        // Lets the fragment's reaction run, such as launching the cropper, before the caller
        // looks.
        ProgressTab.idle()
        return started
    }

    /** The cropper stand-in hands the picture back as it is. */
    private fun crop(f: FragmentProgress) {
        // peek leaves the crop request queued, so answer() can take it and match the result to its
        // request code.
        val started = shadowOf(f.requireActivity()).peekNextStartedActivityForResult().intent
        // The cropper is run to setup on the exact crop intent; its resultCode and resultIntent
        // are what gets returned.
        val cropper = shadowOf(Robolectric.buildActivity(CropImageActivity::class.java, started).setup().get())
        answer(f, cropper.resultCode, cropper.resultIntent)
    }

    /** Slot tap, "gallery" in the picker dialog, the picked picture, the crop. */
    private fun chooseFromGallery(f: FragmentProgress, slot: Int, file: File) {
        ProgressTab.click(f, slot)
        // Finds the showing picker dialog by its gallery option and taps that option.
        ProgressTab.dialogWith(R.id.tv_addgallery).findViewById<View>(R.id.tv_addgallery).performClick()
        ProgressTab.idle()
        // The picked picture comes back as a file Uri in the result data; the returned value is
        // the request, checked to be an image open-document picker.
        val gallery = answer(f, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.action)
        assertEquals("image/*", gallery.type)
        crop(f)
    }

    private fun bothPhotos(): FragmentProgress {
        val f = ProgressTab.open()
        chooseFromGallery(f, R.id.lin_beforeImage, picture("before"))
        chooseFromGallery(f, R.id.lin_afterImage, picture("after"))
        return f
    }

    private fun visibility(f: FragmentProgress, id: Int) = f.requireView().findViewById<View>(id).visibility

    // E6: a photo from the gallery and one from the camera, each cropped, fill the slots and are stored.
    @Test
    fun e6_photosFromGalleryAndCameraFillTheSlots() {
        val f = ProgressTab.open()
        val before = picture("before")
        chooseFromGallery(f, R.id.lin_beforeImage, before)
        // Only the before slot loses its empty placeholder; the after slot still shows its own.
        assertEquals(View.GONE, visibility(f, R.id.lin_before_noimg))
        assertEquals(View.VISIBLE, visibility(f, R.id.lin_after_noimg))

        ProgressTab.click(f, R.id.lin_afterImage)
        ProgressTab.dialogWith(R.id.tv_addcamera).findViewById<View>(R.id.tv_addcamera).performClick()
        ProgressTab.idle()
        val camera = shadowOf(f.requireActivity()).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera is given a FileProvider Uri to write into; the test puts a picture there
        // itself.
        val target = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.fenraria.thirtydayabchallengefree.fileprovider", target.authority)
        // Maps the content Uri back to a file: a folder named by app_name under external storage,
        // holding a file named by the Uri's last path segment.
        val shot = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + target.lastPathSegment)
        picture("shot").copyTo(shot, overwrite = true)
        // A camera result carries no data, so the fragment has to read the picture from the target
        // it handed out.
        answer(f, Activity.RESULT_OK, null)
        crop(f)
        assertEquals(View.GONE, visibility(f, R.id.lin_after_noimg))
        // With both slots filled, the save and share buttons are visible.
        assertEquals(View.VISIBLE, visibility(f, R.id.txt_save_to_photo))
        assertEquals(View.VISIBLE, visibility(f, R.id.txt_share))

        val stored = DatabaseHelper(app).imageFromDb!!
        // Rows come back in before/after order and keep the Uris as chosen: the gallery file Uri,
        // then the camera content Uri.
        assertEquals(listOf(Uri.fromFile(before).toString(), target.toString()), stored.map { it.imageData })
        // The row date comes from Config.getCurrentDate, the same call the test compares against.
        assertEquals(Config().getCurrentDate(app), stored[0].date)
    }

    // E7: saving needs both photos; then the comparison is written as a JPEG, both photos are uploaded,
    // recorded under Progress.Photo and counted in Analytics.
    @Test
    fun e7_saveWritesTheComparisonAndUploadsBothPhotos() {
        val f = ProgressTab.open()
        ProgressTab.click(f, R.id.txt_save_to_photo)
        // Saving with no photos only raises the photo_not_selected message.
        assertEquals(app.getString(R.string.photo_not_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        chooseFromGallery(f, R.id.lin_beforeImage, picture("before"))
        chooseFromGallery(f, R.id.lin_afterImage, picture("after"))
        ProgressTab.click(f, R.id.txt_save_to_photo)
        val folder = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))
        // Only the compare_ prefix, the .jpg suffix and a non-empty file are checked; the rest of
        // the name is free.
        assertTrue(folder.listFiles()!!.any { it.name.startsWith("compare_") && it.name.endsWith(".jpg") && it.length() > 0 })

        @Suppress("UNCHECKED_CAST")
        val photo = ProgressTab.progress()["Photo"] as Map<String, List<Map<String, Any?>>>
        for ((key, folderName) in listOf("ProgressBefore" to "BeforeImages", "ProgressAfter" to "AfterImages")) {
            val entry = photo[key]!!.single()
            // Photo dates use the day format without the space after the comma.
            assertEquals(ProgressTab.dayFormatNoSpace.format(Date()), entry["Date"])
            // Image holds a download Uri; joining its path segments gives the storage path, which
            // starts with the folder, the uid and an ampersand.
            val path = Uri.parse(entry["Image"] as String).pathSegments.joinToString("/")
            assertTrue(path, path.startsWith("progress_Images/$folderName/${ProgressTab.uid()}&"))
            // The bytes must actually be present in storage at that path, not just named in
            // Firestore.
            assertNotNull(FirebaseStorage.getStoredBytes(path))
        }
        assertTrue(FirebaseAnalytics.loggedEvents.contains("take_after_photo"))
        // A successful save ends with an alert titled Saved!.
        assertEquals("Saved!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    // E8: sharing the comparison sends the JPEG through the chooser.
    @Test
    fun e8_shareSendsTheComparisonPicture() {
        val f = bothPhotos()
        ProgressTab.click(f, R.id.txt_share)
        // Share starts a chooser that wraps the real SEND intent.
        val chooser = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The stream is served by the app's FileProvider and points at a compare_ file.
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.fenraria.thirtydayabchallengefree.fileprovider", stream.authority)
        assertTrue(stream.lastPathSegment!!.startsWith("compare_"))
        assertTrue(FirebaseAnalytics.loggedEvents.contains("share_photo_progress"))
    }

    // E9: the last stored before and after photos come back on open, and count as chosen.
    @Test
    fun e9_storedPhotosAreShownOnOpen() {
        // Each list holds an older entry with an unusable Image and a newer entry with a real
        // file, so the tab has to take the last entry.
        fun entry(name: String) = arrayListOf(hashMapOf("Date" to "Jan 01,2024", "Image" to "old"),
            hashMapOf("Date" to "Jan 02,2024", "Image" to Uri.fromFile(picture(name)).toString()))
        // Seeds Firestore before the tab opens, so the photos come only from the stored document.
        ProgressTab.userDoc().set(hashMapOf("Progress" to hashMapOf("Photo" to
            hashMapOf("ProgressBefore" to entry("b"), "ProgressAfter" to entry("a")))))
        val f = ProgressTab.open()
        assertEquals(View.GONE, visibility(f, R.id.lin_before_noimg))
        assertEquals(View.GONE, visibility(f, R.id.lin_after_noimg))
        ProgressTab.click(f, R.id.txt_share)
        // Share starts at once without picking anything, so restored photos count as chosen.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(f.requireActivity()).nextStartedActivity.action)
    }

    // E10: after a new login the calories and weights kept in Firestore fill the local tables and the tab;
    // rows already there are counted once.
    @Test
    fun e10_caloriesAndWeightsAreRestoredOnOpen() {
        // A local day-1 row exists before the restore; Firestore adds day 2, and each row has to
        // be counted once.
        DatabaseHelper(app).insertOrUpdateWorkOut("1", "100", "5", false)
        val today = ProgressTab.dayFormat.format(Date())
        val month = ProgressTab.monthFormat.format(Date())
        ProgressTab.userDoc().set(hashMapOf("Progress" to hashMapOf(
            "Calories" to arrayListOf(hashMapOf("Day_Complete" to "2", "CaloriesPerDay" to "150", "WorkoutPerDay" to "6")),
            "Weight" to arrayListOf(hashMapOf("date" to today, "weight" to 70.5, "unit" to "matrix", "month" to month)))))
        val f = ProgressTab.open()
        // The local table ends with days 1 and 2: the restored day joins the existing one.
        assertEquals(listOf("1", "2"), DatabaseHelper(app).allWorkoutData!!.map { it.workoutday })
        // Totals add the local and restored rows: workouts 5 + 6 = 11, calories 100 + 150 = 250.
        assertEquals("11", ProgressTab.text(f, R.id.txt_totalWorkout))
        assertEquals("250", ProgressTab.text(f, R.id.txtCalories))
        // The restored weight is written locally under today's key and is also the chart's only
        // point.
        assertEquals(70.5, DatabaseHelper(app).getTodayWeight(today), 0.001)
        assertEquals("70.5", ProgressTab.text(f, R.id.txt_current_weight))
        assertEquals(listOf(70.5f), ProgressTab.lineEntries(f))
    }
}
