/*
 * Exercises the post-writing screen: choosing a category and hashtags from their sheets, adding a
 * photo from the gallery or the camera followed by a crop, and publishing. Publishing writes the
 * post to Firestore and the image to Storage. The tests use CommunityTestBase helpers such as row,
 * startedForResult, answer, db and uid. Photo picking is played out request by request: each
 * launched Intent is read and then answered with a result. Publishing is checked both for the
 * stored post fields and for the order in which missing inputs are reported.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.storage.FirebaseStorage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** G12-G14: composing a post with a category, hashtags and a photo, and publishing it. */
@RunWith(RobolectricTestRunner::class)
class WritePostTest : CommunityTestBase() {

    /**
     * Collects the text of one view from every adapter row, in adapter order.
     */
    private fun texts(rv: RecyclerView, id: Int) =
        (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(id).text.toString() }

    /**
     * Opens the category sheet, idles so its list is populated, and clicks the row whose label
     * equals name. The name must be one of the listed categories.
     */
    private fun pickCategory(a: WritePostActivity, name: String) {
        a.findViewById<View>(R.id.ll_Write_category).performClick()
        idle()
        val rv = a.findViewById<RecyclerView>(R.id.rv_Category)
        row(rv, texts(rv, R.id.tv_category_name).indexOf(name)).performClick()
    }

    /** Gallery pick and crop, as a user does them; returns the picked file's Uri. */
    private fun pickPhoto(a: WritePostActivity): Uri {
        // Grants storage permission before the add-photo chooser is opened.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.lin_postImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_addgallery).performClick()
        val gallery = startedForResult(a)
        // Gallery picks use ACTION_OPEN_DOCUMENT rather than a plain pick Intent.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.action)
        val file = File(app.cacheDir, "photo.png")
        // Writes a real 8×8 PNG into the cache, so the picked Uri points at a decodable image.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.fromFile(file)
        // Answering the gallery request makes the screen launch a crop request. That request is
        // run in a real CropImageActivity, and its result is handed back to the screen.
        answer(a, gallery, Activity.RESULT_OK, Intent().setData(uri))
        val crop = startedForResult(a)
        val cropper = start(CropImageActivity::class.java, crop)
        answer(a, crop, Activity.RESULT_OK, shadowOf(cropper).resultIntent)
        return uri
    }

    @Test
    fun categoryAndHashtagsAreChosenFromTheSheets() {
        val a = start(WritePostActivity::class.java)
        pickCategory(a, "Fitness")
        assertEquals("Fitness", a.findViewById<TextView>(R.id.txt_categoryName).text.toString())
        // Category order is fixed, with "All" first.
        assertEquals(listOf("All", "Information", "Technical", "Medical", "Business", "Fitness"),
            texts(a.findViewById(R.id.rv_Category), R.id.tv_category_name))

        a.findViewById<View>(R.id.img_openHash).performClick()
        idle()
        val tags = a.findViewById<RecyclerView>(R.id.rv_hashtag)
        // The hashtag sheet lists 14 tags. Each clicked tag is appended with a trailing space, in
        // click order.
        assertEquals(14, tags.adapter!!.itemCount)
        row(tags, 2).performClick()
        row(tags, 13).performClick()
        assertEquals("#fit #squat ", a.findViewById<TextView>(R.id.txt_SetHashtag).text.toString())
    }

    @Test
    fun photoFromTheGalleryIsCroppedAndShown() {
        val a = start(WritePostActivity::class.java)
        pickPhoto(a)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.img_postsend).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.lin_postImage).visibility)
        // Adding a photo also logs the take_workout_photo analytics event.
        assertTrue(FirebaseAnalytics.loggedEvents.contains("take_workout_photo"))
    }

    @Test
    fun cameraPhotoIsCroppedAfterTheScreenWasRecreated() {
        // The camera photo is taken while the screen is recreated. The result then arrives with
        // request code 101 and no data, so the crop must start from state the screen kept through
        // recreation.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(WritePostActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.lin_postImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_addcamera).performClick()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedForResult(screen.get()).action)
        val a = screen.recreate().get()
        shadowOf(a).callOnActivityResult(101, Activity.RESULT_OK, null)
        assertEquals(CropImageActivity::class.java.name, startedForResult(a).component!!.className)
    }

    @Test
    fun publishUploadsThePhotoAndWritesThePost() {
        val a = start(WritePostActivity::class.java)
        a.findViewById<EditText>(R.id.edt_postDes).setText("Day 5 done")
        pickCategory(a, "Fitness")
        pickPhoto(a)
        a.findViewById<View>(R.id.txt_publish).performClick()
        idle()
        var posts: List<Map<String, Any>> = emptyList()
        // Reads back every Post document. single() on the next line demands exactly one.
        db.collection("Post").get().addOnSuccessListener { q -> posts = q.map { it.data } }
        idle()
        val post = posts.single()
        assertEquals("Day 5 done", post["description"])
        assertEquals("Fitness", post["Category"])
        assertEquals("Ann", post["UserName"])
        assertEquals(uid, post["authorId"])
        // likesCount is stored as the string "0", not as a number.
        assertEquals("0", post["likesCount"])
        val image = Uri.parse(post["imageTitle"] as String)
        // The image is stored under a name that starts with the author's uid and "&". Its bytes
        // must exist in Storage at the path taken from the URL.
        assertTrue(image.pathSegments[1].startsWith("$uid&"))
        assertNotNull(FirebaseStorage.getStoredBytes(image.pathSegments.joinToString("/")))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The screen finishes with RESULT_OK and result = "refresh" for whoever opened it.
        assertEquals("refresh", shadowOf(a).resultIntent.getStringExtra("result"))
    }

    @Test
    fun publishNeedsADescriptionACategoryAndAPhoto() {
        // Checks are reported one at a time: description first, then category, then photo. Each
        // check is passed in turn, and no post is written in the end.
        val a = start(WritePostActivity::class.java)
        a.findViewById<View>(R.id.txt_publish).performClick()
        assertEquals("Add description", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        a.findViewById<EditText>(R.id.edt_postDes).setText("Hello")
        a.findViewById<View>(R.id.txt_publish).performClick()
        assertEquals("Select category", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        pickCategory(a, "Fitness")
        a.findViewById<View>(R.id.txt_publish).performClick()
        assertEquals("Add a photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        var count = -1
        db.collection("Post").get().addOnSuccessListener { count = it.size() }
        idle()
        assertEquals(0, count)
    }
}
