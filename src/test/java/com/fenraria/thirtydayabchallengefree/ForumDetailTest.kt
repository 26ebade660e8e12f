/*
 * Checks ForumDetailActivity for a single post, building on CommunityTestBase for the app,
 * Firestore handle, signed-in uid and helpers. Each test seeds per-post documents (PostLikes,
 * PostComments and CommentLikes, keyed by the post id and then by user id or comment id) and opens
 * the detail screen with the post as its "data" extra. It then clicks through likes, comments and
 * reports, drains the looper, and reads back both the stored documents and the visible labels and
 * adapters. Counts are stored and compared as strings.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenraria.thirtydayabchallengefree.adapter.PostReplyAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** G6-G11: one post, its likes, comments and reports. */
@RunWith(RobolectricTestRunner::class)
class ForumDetailTest : CommunityTestBase() {

    private fun open(id: String = "p1"): ForumDetailActivity {
        addPost(id)
        // addPost must run first so the Post document exists for the like, comment and flag
        // updates the screen makes.
        return start(ForumDetailActivity::class.java, Intent(app, ForumDetailActivity::class.java).putExtra("data", post(id)))
    }

    /**
     * Counts and flags are strings, as the screen stores them. The author is "u2", not the
     * signed-in uid, so any like-by-me state comes only from CommentLikes.
     */
    private fun comment(id: String, likes: String) = hashMapOf(
        "Created Date" to "2024-01-02T10:00:00.000+0000", "authorId" to "u2", "id" to id, "likeByMe" to "0",
        "likesCount" to likes, "text" to "Comment $id", "userName" to "Bob", "ProfilePic" to "", "gender" to "Male"
    )

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Returns ids in adapter order, which is the order the screen sorted them into.
     */
    private fun ids(rv: RecyclerView) = (rv.adapter as PostReplyAdapter).items.map { it.id }

    @Test
    fun postDetailShowsThePostAndItsLikeAndReturnsRefresh() {
        // A PostLikes entry keyed by the signed-in uid makes the screen treat the post as already
        // liked, so its button offers the unlike text.
        db.collection("PostLikes").document("p1").set(hashMapOf(uid to hashMapOf("authorId" to uid)))
        val a = open()
        assertEquals("Bob", text(a, R.id.tv_name_detail))
        assertEquals("Text p1", text(a, R.id.txt_des_detail))
        assertEquals("Fitness", text(a, R.id.txt_category_detail))
        // The seeded post has a like count of 2. The next test takes it to 3 and back to 2.
        assertEquals("2 Likes", text(a, R.id.tv_number_of_likes_detail))
        assertEquals("#fit ", text(a, R.id.txt_hashtag_detail))
        assertEquals(app.getString(R.string.unlike), text(a, R.id.tv_likes))
        assertEquals(View.GONE, a.findViewById<View>(R.id.img_post_detail).visibility)

        a.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Leaving always returns RESULT_OK with "refresh", so the list that opened the post
        // reloads even when nothing changed.
        assertEquals("refresh", shadowOf(a).resultIntent.getStringExtra("result"))
    }

    @Test
    fun likeThenUnlikeAPost() {
        val a = open()
        a.findViewById<View>(R.id.view_like).performClick()
        idle()
        // A like stores a map under the uid in the post's PostLikes document and raises the Post's
        // likesCount string by one.
        assertEquals(uid, (doc("PostLikes", "p1")!![uid] as Map<*, *>)["authorId"])
        assertEquals("3", doc("Post", "p1")!!["likesCount"])
        assertEquals("3 Likes", text(a, R.id.tv_number_of_likes_detail))

        a.findViewById<View>(R.id.view_like).performClick()
        idle()
        // An unlike deletes the uid key entirely and lowers the count by one.
        assertFalse(doc("PostLikes", "p1")!!.containsKey(uid))
        assertEquals("2", doc("Post", "p1")!!["likesCount"])
        assertEquals(app.getString(R.string.like), text(a, R.id.tv_likes))
    }

    @Test
    fun commentsAreSplitIntoTopTwoByLikesAndTheRest() {
        db.collection("PostComments").document("p1")
            .set(hashMapOf("c1" to comment("c1", "1"), "c2" to comment("c2", "5"), "c3" to comment("c3", "3")))
        // CommentLikes maps the uid to the list of comment ids it liked, so only c3 (index 1 of
        // the top list) is marked as liked.
        db.collection("CommentLikes").document("p1").set(hashMapOf(uid to arrayListOf("c3")))
        val a = open()
        a.findViewById<View>(R.id.view_reply).performClick()
        idle()
        val top = a.findViewById<RecyclerView>(R.id.rv_post_reply_top)
        assertEquals(listOf("c2", "c3"), ids(top))
        assertEquals(listOf("c1"), ids(a.findViewById(R.id.rv_post_reply_new)))
        // The count covers all comments in both lists.
        assertEquals(app.getString(R.string.add_commnet) + "(3)", text(a, R.id.txt_commnetCount))
        assertTrue((top.adapter as PostReplyAdapter).items[1].isCommentLike)
        assertEquals("Comment c2", row(top, 0).findViewById<TextView>(R.id.tv_reply_text).text.toString())
    }

    @Test
    fun commentsOfAPostWithAnEmptyCommentsRecordEndTheWait() {
        db.collection("PostComments").document("p1").set(hashMapOf<String, Any>())
        val a = open()
        a.findViewById<View>(R.id.view_reply).performClick()
        idle()
        // A comments document with no entries must still close the progress dialog and show a
        // count of zero.
        assertFalse(a.progressDialogHelper.isShowing)
        assertEquals(app.getString(R.string.add_commnet) + "(0)", text(a, R.id.txt_commnetCount))
    }

    @Test
    fun sendingACommentStoresItAndCountsIt() {
        val a = open()
        a.findViewById<EditText>(R.id.etCommentData).setText("Great job")
        a.findViewById<View>(R.id.tc_Send_commnet).performClick()
        idle()
        // single() requires exactly one stored comment, keyed under a generated id and holding the
        // signed-in user's name and id.
        val stored = doc("PostComments", "p1")!!.values.single() as Map<*, *>
        assertEquals("Great job", stored["text"])
        assertEquals("Ann", stored["userName"])
        assertEquals(uid, stored["authorId"])
        assertEquals("1", doc("Post", "p1")!!["CommentsCount"])
        // The first comment goes into the top list straight away, without reloading.
        assertEquals(listOf("Great job"), (a.findViewById<RecyclerView>(R.id.rv_post_reply_top).adapter as PostReplyAdapter).items.map { it.text })
        // each later comment in the same visit counts on from the last
        for (words in listOf("Well done", "Keep going")) {
            a.findViewById<EditText>(R.id.etCommentData).setText(words)
            a.findViewById<View>(R.id.tc_Send_commnet).performClick()
            idle()
        }
        assertEquals("3", doc("Post", "p1")!!["CommentsCount"])
        assertEquals(a.getString(R.string.add_commnet) + "(3)", text(a, R.id.txt_commnetCount))
    }

    /**
     * Both refusals happen before any write, so the PostComments document is never created.
     */
    @Test
    fun emptyCommentAndBadWordsAreRefused() {
        val a = open()
        a.findViewById<View>(R.id.tc_Send_commnet).performClick()
        idle()
        assertEquals("Please write comment", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etCommentData).setText("you are an idiot")
        a.findViewById<View>(R.id.tc_Send_commnet).performClick()
        idle()
        assertEquals("Text contains bad words", ShadowToast.getTextOfLatestToast())
        assertNull(doc("PostComments", "p1"))
    }

    @Test
    fun likeThenUnlikeAComment() {
        db.collection("PostComments").document("p1").set(hashMapOf("c1" to comment("c1", "2")))
        val a = open()
        a.findViewById<View>(R.id.view_reply).performClick()
        idle()
        val top = a.findViewById<RecyclerView>(R.id.rv_post_reply_top)
        row(top, 0).findViewById<View>(R.id.iv_reply_like).performClick()
        idle()
        assertEquals("3", (doc("PostComments", "p1")!!["c1"] as Map<*, *>)["likesCount"])
        // A like appends the comment id to the uid's list and raises that comment's likesCount
        // string.
        assertEquals(listOf("c1"), doc("CommentLikes", "p1")!![uid])
        assertTrue((top.adapter as PostReplyAdapter).items[0].isCommentLike)
        assertEquals("3", row(top, 0).findViewById<TextView>(R.id.tv_reply_like_count).text.toString())

        row(top, 0).findViewById<View>(R.id.iv_reply_like).performClick()
        idle()
        // An unlike leaves the uid key with an empty list rather than removing it.
        assertEquals(emptyList<Any>(), doc("CommentLikes", "p1")!![uid])
        assertFalse((top.adapter as PostReplyAdapter).items[0].isCommentLike)
        assertEquals("2", (doc("PostComments", "p1")!!["c1"] as Map<*, *>)["likesCount"])
        assertEquals("2", row(top, 0).findViewById<TextView>(R.id.tv_reply_like_count).text.toString())
        // The like updates change only the count, leaving the comment's other fields as seeded.
        assertEquals("Comment c1", (doc("PostComments", "p1")!!["c1"] as Map<*, *>)["text"])
    }

    @Test
    fun reportingAPostOrACommentFlagsIt() {
        db.collection("PostComments").document("p1").set(hashMapOf("c1" to comment("c1", "0")))
        val a = open()
        a.findViewById<View>(R.id.lin_Report).performClick()
        // A report only writes after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("1", doc("Post", "p1")!!["FlagPost"])
        // After flagging, a second dialog shows the report message, and it becomes the latest one.
        assertEquals(app.getString(R.string.report_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        a.findViewById<View>(R.id.view_reply).performClick()
        idle()
        // A comment report sets flagComments on that comment's map inside the post's PostComments
        // document.
        row(a.findViewById(R.id.rv_post_reply_top), 0).findViewById<View>(R.id.tv_reply_report).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("1", (doc("PostComments", "p1")!!["c1"] as Map<*, *>)["flagComments"])
    }

    @Test
    fun reportingOfflineWritesNothing() {
        val a = open()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes the screen show a message starting with "Whoops" after
        // confirmation, and no flag is written.
        shadowOf(cm).setActiveNetworkInfo(null)
        a.findViewById<View>(R.id.lin_Report).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Whoops"))
        assertFalse(doc("Post", "p1")!!.containsKey("FlagPost"))
    }
}
