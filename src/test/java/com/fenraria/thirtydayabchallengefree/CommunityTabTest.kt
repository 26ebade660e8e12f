/*
 * Opens MainActivity, switches its bottom navigation to the community item and drives
 * FragmentCommunity through its post list, the forum-name prompt, category filtering and the blog
 * tab. Posts are written straight into the store with addPost before host() runs, so the
 * fragment's first load sees them. Posts added later appear only after a result is handed back
 * with answer(), which is how the tests show that the list reloads. Screens opened for a result
 * are checked through their intents; the filter screen is also started for real so that its own
 * result intent can be fed back.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenraria.thirtydayabchallengefree.Fragment.FragmentCommunity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenraria.thirtydayabchallengefree.model.community.Category
import com.fenraria.thirtydayabchallengefree.model.community.Post
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** G1-G5: the Community tab opened from the home screen, and the filter and blog screens it opens. */
@RunWith(RobolectricTestRunner::class)
class CommunityTabTest : CommunityTestBase() {

    /** Opens the Community tab from the home screen's bottom navigation. */
    private fun host(): AppCompatActivity {
        val activity = start(MainActivity::class.java)
        // Setting selectedItemId fires the navigation listener as a tap would; idle() lets the
        // fragment transaction commit before the container is checked.
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.nav_community
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FragmentCommunity)
        return activity
    }

    private fun AppCompatActivity.posts() = findViewById<RecyclerView>(R.id.rv_posts)

    /**
     * Lays out and fetches each row by adapter position, so the list returned follows the
     * displayed order.
     */
    private fun descriptions(rv: RecyclerView) =
        (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.tv_post_desc).text.toString() }

    @Test
    fun postListLeavesOutFlaggedPostsNewestFirst() {
        addPost("p1", day = 1)
        // p2 is the newest post but carries FlagPost, so it must not appear at all.
        addPost("p2", day = 3, extra = arrayOf("FlagPost" to "1"))
        addPost("p3", "Medical", day = 2)
        // 06:30 UTC on day 2: before p3 in time, after it as text
        addPost("p4", extra = arrayOf("Created Date" to "2024-01-02T12:00:00.000+0530"))
        val activity = host()
        // This order holds only if posts are sorted by their parsed instant, newest first: a
        // descending text sort would put p4 ahead of p3.
        assertEquals(listOf("Text p3", "Text p4", "Text p1"), descriptions(activity.posts()))
        // The row shows the author's stored UserName, not the name of the signed-in user.
        assertEquals("Bob", row(activity.posts(), 0).findViewById<TextView>(R.id.tv_post_name).text.toString())
    }

    @Test
    fun openingAPostAndWritingOneRefreshOnReturn() {
        addPost("p1")
        val activity = host()
        // Tapping a row starts ForumDetailActivity for a result, with the whole Post as the
        // serializable "data" extra.
        row(activity.posts(), 0).performClick()
        val open = startedForResult(activity)
        assertEquals(ForumDetailActivity::class.java.name, open.component!!.className)
        assertEquals("p1", (open.getSerializableExtra("data") as Post).postId)

        // p4 is stored while the detail screen is open and shows only after RESULT_OK with result
        // "refresh" comes back, so the fragment must reload from the store on that answer.
        addPost("p4", day = 4)
        answer(activity, open, Activity.RESULT_OK, Intent().putExtra("result", "refresh"))
        assertEquals(listOf("Text p4", "Text p1"), descriptions(activity.posts()))

        activity.findViewById<View>(R.id.tv_write_post).performClick()
        val write = startedForResult(activity)
        assertEquals(WritePostActivity::class.java.name, write.component!!.className)
        addPost("p5", day = 5)
        answer(activity, write, Activity.RESULT_OK, Intent().putExtra("result", "refresh"))
        // p1, p4 and p5 make three rows once the write screen returns the same refresh result.
        assertEquals(3, activity.posts().adapter!!.itemCount)
    }

    @Test
    fun communityNameIsAskedAndStored() {
        // An empty flag makes the fragment show the forum-name dialog when the tab opens.
        Prefs(app).setISUserNmEnterForCommunity("")
        host()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val input = org.robolectric.Shadows.shadowOf(dialog).view as EditText
        // Input of only spaces counts as empty: the toast appears and nothing is written to
        // SignUp.
        input.setText("  ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.forum_name_empty_g), ShadowToast.getTextOfLatestToast())
        assertNull((doc("UserData", uid)?.get("SignUp") as Map<*, *>?)?.get("ForumUserName"))

        // Opening the tab again asks again, because the failed attempt left the flag unset.
        host()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        (org.robolectric.Shadows.shadowOf(again).view as EditText).setText("AbsAnn")
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A valid name is stored together with the user's uid as ForumUserId, and Prefs records
        // the name and the YES flag.
        val signUp = doc("UserData", uid)!!["SignUp"] as Map<*, *>
        assertEquals("AbsAnn", signUp["ForumUserName"])
        assertEquals(uid, signUp["ForumUserId"])
        assertEquals("YES", Prefs(app).ISUserNmEnterForCommunity)
        assertEquals("AbsAnn", Prefs(app).username)
    }

    @Test
    fun categoryFilterShowsOnlyTheChosenCategory() {
        addPost("p1", "Fitness")
        addPost("p3", "Medical", day = 2)
        val activity = host()
        // The filter screen is started for a result with type "forum" and the current choice,
        // which is All at first.
        activity.findViewById<View>(R.id.tv_filter_category).performClick()
        val open = startedForResult(activity)
        assertEquals("forum", open.getStringExtra("type"))
        assertEquals("All", open.getStringExtra("selected_str"))

        // Starts the filter activity for real from the captured intent, so its list and the result
        // it sets can be checked.
        val filter = start(FilterPostCategorySelectionActivity::class.java, open)
        val rv = filter.findViewById<RecyclerView>(R.id.rv_post_category_filter)
        val names = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.tv_category_name).text.toString() }
        // There are six rows in a fixed order with All first, so row 3 is Medical. The tick shows
        // on All because that was the selected string passed in.
        assertEquals(listOf("All", "Information", "Technical", "Medical", "Business", "Fitness"), names)
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.iv_category_check).visibility)
        // The click sets RESULT_OK with an intent, and answer() delivers it to the host. The host
        // then lists only Medical posts and shows that name on the filter label.
        row(rv, 3).performClick()
        val shadowFilter = org.robolectric.Shadows.shadowOf(filter)
        assertEquals(Activity.RESULT_OK, shadowFilter.resultCode)
        answer(activity, open, Activity.RESULT_OK, shadowFilter.resultIntent)
        assertEquals(listOf("Text p3"), descriptions(activity.posts()))
        assertEquals("Medical", activity.findViewById<TextView>(R.id.tv_filter_category).text.toString())

        // "All" picked while another category was chosen comes back with id "0"
        activity.findViewById<View>(R.id.tv_filter_category).performClick()
        val again = startedForResult(activity)
        assertEquals("Medical", again.getStringExtra("selected_str"))
        @Suppress("UNCHECKED_CAST")
        assertFalse((again.getSerializableExtra("filterList") as ArrayList<Category>).any { it.name == "All" })
        // This result is built by hand rather than by the filter screen; id "0" clears the filter,
        // so both posts come back.
        answer(activity, again, Activity.RESULT_OK, Intent().putExtra("result", "All").putExtra("id", "0"))
        assertEquals(2, activity.posts().adapter!!.itemCount)
    }

    @Test
    fun blogArticleOpensWithItsCategoryTitleAndTags() {
        val activity = host()
        // No blog data is added to the store, yet row 0 must exist and hold the article checked
        // below.
        activity.findViewById<View>(R.id.tv_tab_blog).performClick()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_blog)
        assertEquals(View.VISIBLE, rv.visibility)
        row(rv, 0).performClick()
        // The blog detail is opened with a plain start rather than for a result, so
        // nextStartedActivity is read instead of startedForResult.
        val open = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(BlogDetailActivity::class.java.name, open.component!!.className)

        val blog = start(BlogDetailActivity::class.java, open)
        assertEquals("Fitness", blog.findViewById<TextView>(R.id.tv_categorty).text.toString())
        assertEquals("Why a strong core matters", blog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("#core #abs", blog.findViewById<TextView>(R.id.tv_tag).text.toString())
    }
}
