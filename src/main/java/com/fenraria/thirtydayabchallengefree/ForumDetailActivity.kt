/*
 * Shows one forum post passed in through the intent extra "data" and backs it with Firestore. The
 * signed-in user can like the post, read and add comments in a bottom sheet, like comments, and
 * report the post or a comment. On start, setPostData fills the header and sets postId, then
 * getForumDataFromFireStore reads the post's PostLikes document to set isLike and the heart.
 * Opening the sheet calls getList, which finds the post's PostComments document, sorts its
 * comments by likes and splits them into a top list and a newest list. getCommentLike then marks
 * the comments this user liked and attaches adapters to both RecyclerViews. Likes and comments
 * change local state first, and one-shot writes to Post, PostLikes, PostComments and CommentLikes
 * keep the stored copy in step.
 */
package com.fenraria.thirtydayabchallengefree

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.fenraria.thirtydayabchallengefree.adapter.PostReplyAdapter
import com.fenraria.thirtydayabchallengefree.model.community.Post
import com.fenraria.thirtydayabchallengefree.model.community.PostReply
import com.fenraria.thirtydayabchallengefree.utility.BadWordFilter
import com.fenraria.thirtydayabchallengefree.utility.ConnectionDetector
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * One activity handles every click through onClick, which switches on the view id. init registers
 * it on six views: back, like, reply, send, close sheet and report.
 */
class ForumDetailActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var imbtnBack_show_detail: ImageButton
    lateinit var iv_like: ImageView
    lateinit var iv_user_deatil: CircleImageView
    lateinit var tv_name_detail: TextView
    lateinit var tv_time_detail: TextView
    lateinit var txt_category_detail: TextView
    lateinit var txt_des_detail: TextView
    lateinit var img_post_detail: ImageView
    /**
     * Every comment of the post as loaded by getList, sorted by like count with the most first.
     * getList rebuilds it on each load, and writeCommentData never adds to it.
     */
    var postCommentList: ArrayList<PostReply> = arrayListOf()
    /**
     * The first two entries of the sorted postCommentList, shown in rv_post_reply_top.
     * writeCommentData also appends here while the list holds fewer than two entries.
     */
    var postCommentListTop: ArrayList<PostReply> = arrayListOf()
    /**
     * The sorted comments after the first two, shown in rv_post_reply_new. Comments written on
     * this screen also land here once the top list holds two.
     */
    var postCommentListNew: ArrayList<PostReply> = arrayListOf()
    lateinit var post: Post
    lateinit var lin_commnet: LinearLayout
    lateinit var txt_commnetCount: TextView
    lateinit var img_close_comment: ImageView
    lateinit var txt_hashtag_detail: TextView
    lateinit var iv_user_reply: ImageView
    lateinit var rel_main: RelativeLayout
    lateinit var tv_number_of_likes_detail: TextView
    lateinit var view_reply: RelativeLayout
    lateinit var lin_Report: LinearLayout
    lateinit var view_like: RelativeLayout

    /**
     * Copied from post.postId by setPostData. getForumDataFromFireStore and getCommentLike use
     * this field as their document id, while most other reads and writes use post.postId directly.
     */
    var postId = ""
    /**
     * Like count of the post as opened, taken from post.likesCount. writeData raises or lowers it
     * by one on each tap and writes it back to the Post document as a string.
     */
    var likecount: Int = 0
    /**
     * Whether the current user likes the post. getForumDataFromFireStore sets it from the server,
     * and onClick flips it before calling writeData. writeData reads the flipped value to choose
     * between adding and removing the like.
     */
    var isLike: Boolean = false
    lateinit var rv_post_reply_top: RecyclerView
    lateinit var rv_post_reply_new: RecyclerView
    lateinit var pref: Prefs
    lateinit var progressDialogHelper: ProgressDialogHelper
    /**
     * Wraps lin_commnet. Its state decides in onClick whether the reply control opens or closes
     * the sheet.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    /**
     * Holds whichever adapter setTopList or setNewestList built last, so it refers to only one of
     * the two lists at a time.
     */
    var replyOnPostAdapter: PostReplyAdapter? = null
    lateinit var tv_likes: TextView
    lateinit var iv_no_of_likes: ImageView
    lateinit var tc_Send_commnet: ImageView
    lateinit var etCommentData: EditText
    lateinit var txt_NewNodata: TextView
    lateinit var txt_topNodata: TextView
    lateinit var viewImageLine: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_detail)
        init()
        // The three lists are reset after init. init only starts reads that never touch these
        // lists, so nothing loaded is lost here.
        postCommentList = arrayListOf()
        postCommentListTop = arrayListOf()
        postCommentListNew = arrayListOf()

    }

    /**
     * Gives the top-comments RecyclerView a vertical linear layout with fixed size and nested
     * scrolling off. The adapter is attached later by setTopList, each time that list changes.
     */
    private fun initForumReplyRecyclerview() {
        rv_post_reply_top!!.setHasFixedSize(true)
        rv_post_reply_top!!.setNestedScrollingEnabled(false)
        rv_post_reply_top!!.setLayoutManager(
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        )

    }

    /**
     * Same set-up for the newest-comments RecyclerView. setNewestList attaches its adapter later.
     */
    private fun initNewCommentReplyRecyclerview() {
        rv_post_reply_new!!.setHasFixedSize(true)
        rv_post_reply_new!!.setNestedScrollingEnabled(false)
        rv_post_reply_new!!.setLayoutManager(
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        )

    }

    /**
     * Binds the views and click handlers, then shows the post and starts loading its like state.
     * setPostData must run before getForumDataFromFireStore, because it sets postId, which that
     * read uses as the document id.
     */
    private fun init() {
        pref = Prefs(this)
        progressDialogHelper = ProgressDialogHelper(this)
        imbtnBack_show_detail = findViewById(R.id.imbtnBack_show_detail)
        iv_user_deatil = findViewById(R.id.iv_user_deatil)
        tv_name_detail = findViewById(R.id.tv_name_detail)
        tv_time_detail = findViewById(R.id.tv_time_detail)
        img_post_detail = findViewById(R.id.img_post_detail)
        iv_like = findViewById(R.id.iv_like)
        txt_category_detail = findViewById(R.id.txt_category_detail)
        txt_des_detail = findViewById(R.id.txt_des_detail)
        lin_commnet = findViewById(R.id.lin_commnet)
        txt_commnetCount = findViewById(R.id.txt_commnetCount)
        img_close_comment = findViewById(R.id.img_close_comment)
        txt_hashtag_detail = findViewById(R.id.txt_hashtag_detail)
        iv_user_reply = findViewById(R.id.iv_user_reply)
        rel_main = findViewById(R.id.rel_main)
        tv_number_of_likes_detail = findViewById(R.id.tv_number_of_likes_detail)
        view_reply = findViewById(R.id.view_reply)
        view_like = findViewById(R.id.view_like)
        img_close_comment = findViewById(R.id.img_close_comment)
        rv_post_reply_top = findViewById(R.id.rv_post_reply_top)
        rv_post_reply_new = findViewById(R.id.rv_post_reply_new)
        tv_likes = findViewById(R.id.tv_likes)
        iv_no_of_likes = findViewById(R.id.iv_no_of_likes)
        tc_Send_commnet = findViewById(R.id.tc_Send_commnet)
        etCommentData = findViewById(R.id.etCommentData)
        txt_NewNodata = findViewById(R.id.txt_NewNodata)
        txt_topNodata = findViewById(R.id.txt_topNodata)
        viewImageLine = findViewById(R.id.viewImageLine)
        lin_Report = findViewById(R.id.lin_Report)


        // Each of these clicks lands in onClick, which tells them apart by view id.
        imbtnBack_show_detail.setOnClickListener(this)
        view_like.setOnClickListener(this)
        view_reply.setOnClickListener(this)
        tc_Send_commnet.setOnClickListener(this)
        img_close_comment.setOnClickListener(this)
        lin_Report.setOnClickListener(this)

        // The post arrives as a Serializable under the key "data". The cast throws if that extra
        // is missing or holds another type.
        if (null != intent.extras) {
            post = intent.extras!!.getSerializable("data") as Post
            setPostData()
        }

        // Starts the async read of PostLikes that sets isLike and the like controls. Until it
        // returns, isLike keeps its default of false.
        getForumDataFromFireStore()

        initForumReplyRecyclerview()
        initNewCommentReplyRecyclerview()

        // The sheet callback snaps any drag back to expanded. A collapsed or hidden state
        // constructs a SwipeBackGesture with this activity and false.
        bottomSheetBehavior = BottomSheetBehavior.from(lin_commnet)
        bottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // the comment sheet cannot be dragged closed
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        SwipeBackGesture(
                            this@ForumDetailActivity, false
                        )
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        SwipeBackGesture(
                            this@ForumDetailActivity, false
                        )
                    }

                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })


    }

    /**
     * Writes the typed comment and shows it at once without reloading the list. The comment is
     * merged into the post's PostComments document as a new field named by a fresh id, so the
     * other comments in that document are kept. The local list update runs right after the write
     * is started, without waiting for its result.
     */
    private fun writeCommentData() {
        val db = FirebaseFirestore.getInstance()
        // document() with no argument only creates a random id on the device. Nothing is written
        // at this path; only the id is used.
        val document = db.collection("PostComments").document()
        Log.e("idididid", document.id)
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        // Needs a signed-in user, since the !! throws when currentUser is null.
        val uId = user!!.uid
        // These field names must match the keys that getList and getCommentList read back into
        // PostReply.
        val newdata: MutableMap<String, Any?> = HashMap()
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        // The stamp is the time of sending, not the time the screen was created. With Locale.US
        // and this pattern it holds a four-digit year, a 'T', a time with milliseconds and a zone
        // offset such as +0000.
        newdata["Created Date"] = sdf.format(Calendar.getInstance().time)
        newdata["authorId"] = uId
        newdata["id"] = document.id
        // A new comment starts unliked with a count of "0", stored as a string like the other
        // counters.
        newdata["likeByMe"] = "0"
        newdata["likesCount"] = "0"
        newdata["text"] = etCommentData!!.getText().toString()
        // Profile values come from Prefs. A null value is stored as null and turns into the text
        // "null" in the local PostReply built below.
        newdata["userName"] = pref!!.username
        newdata["ProfilePic"] = pref!!.profileImageUrl
        newdata["gender"] = pref!!.gender
        val likeUpdate: MutableMap<String, Any?> = HashMap()
        // Nesting the data under the id makes the merge add one field to the post's document
        // instead of replacing the document.
        likeUpdate[document.id] = newdata

        // The target is the post's document in PostComments, named by post.postId. getList and
        // writeCommmentDataLike read the same document.
        val dd = FirebaseFirestore.getInstance().collection("PostComments")
        dd.document(post.postId)
            .set(likeUpdate, SetOptions.merge())
            .addOnCompleteListener(OnCompleteListener<Void?> { task ->
                if (task.isSuccessful) {
                    // The new total is the opened post's count plus one, not read from the server;
                    // e.g. commentsCount "4" shows "(5)" and writes "5", and the post keeps "5" for
                    // the next comment. commentsCount must be a numeric string.
                    val commentCount = post.commentsCount.toInt() + 1
                    post.commentsCount = commentCount.toString()
                    txt_commnetCount!!.setText(
                        resources.getString(R.string.add_commnet) + "(" + commentCount + ")"
                    )
                    // The Post document update is sent only after the comment write succeeds, and
                    // its own result is not awaited.
                    val myMap: MutableMap<String, Any> = HashMap()
                    myMap["CommentsCount"] = commentCount.toString()
                    db.collection("Post")
                        .document(post.postId)
                        .update(myMap)

                }
            })

        // The top list is filled first. While it holds fewer than two comments the new one goes
        // there; after that it goes to the newest list. Example: with two entries in the top list,
        // the comment is added to postCommentListNew and setNewestList rebuilds that adapter.
        if (postCommentListTop.size >= 2) {
            rv_post_reply_new!!.setVisibility(View.VISIBLE)
            txt_NewNodata!!.setVisibility(View.GONE)
            postCommentListNew.add(
                PostReply(
                    newdata["Created Date"].toString(), newdata["authorId"].toString(),
                    newdata["id"].toString(), newdata["likeByMe"].toString(),
                    newdata["likesCount"].toString(), newdata["text"].toString(),
                    newdata["userName"].toString(), newdata["ProfilePic"].toString(),
                    newdata["gender"].toString()
                )
            )
            setNewestList()
            etCommentData!!.setText("")
            // setNewestList has just attached an adapter, because the list is no longer empty, so
            // the adapter exists here.
            rv_post_reply_new!!.adapter!!.notifyDataSetChanged()

        } else {
            rv_post_reply_top!!.setVisibility(View.VISIBLE)
            txt_topNodata!!.setVisibility(View.GONE)
            postCommentListTop.add(
                PostReply(
                    newdata["Created Date"].toString(), newdata["authorId"].toString(),
                    newdata["id"].toString(), newdata["likeByMe"].toString(),
                    newdata["likesCount"].toString(), newdata["text"].toString(),
                    newdata["userName"].toString(), newdata["ProfilePic"].toString(),
                    newdata["gender"].toString()
                )
            )
            // setTopList builds a fresh adapter over the updated list, so no separate notify is
            // needed on this path.
            setTopList()
            etCommentData!!.setText("")
        }
    }

    /**
     * Reads the post's PostLikes document. Each liker has a field there named by their uid,
     * holding a map with authorId, as writeData stores it. The current user's field sets isLike
     * and the like controls.
     */
    private fun getForumDataFromFireStore() {
        try {
            progressDialogHelper.show()

            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("PostLikes")
            Log.e("postId", postId)
            docRef.document(postId).get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot?> {
                    override fun onComplete(task: Task<DocumentSnapshot?>) {
                        if (task.isSuccessful) {
                            // A successful get returns a snapshot even when the document does not
                            // exist. get(field) on such a snapshot gives null, so a missing
                            // document ends in the not-liked branch.
                            val document = task.getResult()
                            if (document != null) {
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                                val mAuth = FirebaseAuth.getInstance()
                                val user = mAuth.currentUser
                                val uId = user!!.uid
                                // Looks up the field named by the current uid, the same key
                                // writeData adds and deletes.
                                val entry = document.get(uId)
                                if (entry != null) {
                                    val map = entry as Map<*, *>
                                    val data = map["authorId"].toString()
                                    Log.e("uidLIKE", uId)
                                    Log.e("dataLIKE", data)
                                    // The liked state is set only when the stored authorId equals
                                    // the uid. An entry with another authorId leaves the controls
                                    // and isLike as they were.
                                    if (uId == data) {
                                        iv_like.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@ForumDetailActivity,
                                                R.drawable.ic_heart_blue
                                            )
                                        )
                                        tv_likes.setText(resources.getString(R.string.unlike))
                                        iv_no_of_likes!!.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@ForumDetailActivity,
                                                R.drawable.ic_heart_blue
                                            )
                                        )
                                        tv_number_of_likes_detail!!.setTextColor(
                                            ContextCompat.getColor(
                                                this@ForumDetailActivity, R.color.blue
                                            )
                                        )
                                        isLike = true
                                    }

                                } else {
                                    // No entry for this user gives the grey heart and the Like
                                    // label. iv_like itself is not changed on this path.
                                    isLike = false
                                    tv_likes.setText(resources.getString(R.string.like))
                                    iv_no_of_likes!!.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@ForumDetailActivity,
                                            R.drawable.ic_heart_grey
                                        )
                                    )
                                    tv_number_of_likes_detail!!.setTextColor(
                                        ContextCompat.getColor(
                                            this@ForumDetailActivity, R.color.darkGrey
                                        )
                                    )
                                }
                            } else {
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                                // A failed read or a null snapshot counts as not liked, and the
                                // views are left as they are.
                                isLike = false
                            }
                        } else {
                            if (progressDialogHelper != null) {
                                progressDialogHelper.dismiss();
                            }
                            isLike = false
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            // This catch covers only errors thrown while starting the read. Errors thrown inside
            // the completion callback do not reach it.
            if (progressDialogHelper != null) {
                progressDialogHelper.dismiss();
            }
            isLike = false
            e.printStackTrace()
        }
    }

    /**
     * Reads the post's PostComments document and closes the progress dialog when the read returns.
     * A failure is logged, and its message is shown as a toast.
     */
    private fun updateUI() {
        val db = FirebaseFirestore.getInstance()
        db.collection("PostComments")
            .document(post.postId)
            .get()
            .addOnSuccessListener { documentSnapshot ->
                if (progressDialogHelper!!.isShowing())
                    progressDialogHelper!!.dismiss()
                if (documentSnapshot.exists()) {
                    val post111 = documentSnapshot.data!!.mapKeys {
                        val entries = documentSnapshot.data!!.entries as Map<String, Any>
                    }
                }
            }
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Log.v("firestore", "Error adding document", e)
                    if (progressDialogHelper!!.isShowing())
                        progressDialogHelper!!.dismiss()
                    Toast.makeText(baseContext, "" + e.message, Toast.LENGTH_SHORT).show()
                }
            });
    }

    /**
     * Reads the post's PostComments document and adds one PostReply to postCommentList for each
     * field whose value is a non-empty list. It attaches no adapters; nothing here calls
     * setTopList or setNewestList.
     */
    private fun getCommentList() {
        try {
            progressDialogHelper.show()

            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("PostComments")
            Log.e("postId", postId)
            docRef.document(post.postId).get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot?> {
                    override fun onComplete(task: Task<DocumentSnapshot?>) {
                        if (task.isSuccessful) {
                            val document = task.getResult()
                            if (document != null) {
                                if (document.data!!.size > 0) {
                                    if (progressDialogHelper != null) {
                                        progressDialogHelper.dismiss();
                                    }
                                    Log.e("document.data!!", document.data!!.keys.toString())
                                    Log.e("document.data!!value", document.data!!.values.toString())
                                    val mapProgress = document.data!!.values as Map<String, Any>
                                    for (entry in mapProgress.entries) {
                                        val list = entry.value as List<Any>
                                        Log.e("list.size", list.size.toString())
                                        if (list.size != 0) {
                                            // list.size - 1 picks the last element, so a list of
                                            // three items yields only its third item.
                                            val tem = list[list.size - 1] as Map<String, Any>
                                            val currentGoal = PostReply(
                                                tem["Created Date"].toString(),
                                                tem["authorId"].toString(),
                                                tem["id"].toString(),
                                                tem["likeByMe"].toString(),
                                                tem["likesCount"].toString(),
                                                tem["text"].toString(),
                                                tem["userName"].toString(),
                                                tem["ProfilePic"].toString(),
                                                tem["gender"].toString(),
                                            )
                                            postCommentList.add(currentGoal)
                                        }

                                    }

                                } else {
                                    if (progressDialogHelper != null) {
                                        progressDialogHelper.dismiss();
                                    }
                                }
                            } else {
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                            }
                        } else {
                            if (progressDialogHelper != null) {
                                progressDialogHelper.dismiss();
                            }
                        }

                    }
                })
        } catch (e: java.lang.Exception) {
            if (progressDialogHelper != null) {
                progressDialogHelper.dismiss();
            }
            isLike = false
            e.printStackTrace()
        }
    }

    /**
     * Reloads all comments of the post; onClick calls it each time the sheet opens. It reads the
     * whole PostComments collection and scans it for the document whose id equals post.postId.
     */
    fun getList() {
        progressDialogHelper.show()

        // The lists are cleared before the read so a reopened sheet shows none of the last load.
        // They are cleared again in the callback right before filling, so the size check below
        // counts only this load's entries.
        postCommentList = arrayListOf()
        postCommentListNew = arrayListOf()
        postCommentListTop = arrayListOf()
        val db = FirebaseFirestore.getInstance()
        db.collection("PostComments")
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.e("task.result!!.size()", task.result!!.size().toString())
                    postCommentList = arrayListOf()
                    postCommentListNew = arrayListOf()
                    postCommentListTop = arrayListOf()
                    // An empty collection means no document matched, so the count shows (0).
                    if (task.result!!.size() > 0) {
                        for (document in task.result!!) {
                            Log.e("post.postId", post.postId)
                            // Each document before the match sets the count to (0) and closes the
                            // dialog. The break after the match stops the scan, so later documents
                            // are never checked.
                            if (document.id == post.postId) {
                                val mapProgress = document.data
                                if (null != mapProgress && mapProgress.isNotEmpty()) {
                                    // The count is the number of top-level fields, one per comment
                                    // id. Example: three comment fields give the label with "(3)".
                                    txt_commnetCount!!.setText(
                                        resources.getString(R.string.add_commnet) + "(" + mapProgress.size + ")"
                                    )
                                    for (entry in mapProgress.entries) {
                                        // Each field value is the map that writeCommentData wrote,
                                        // later merged with likesCount and flagComments updates.
                                        val tem = entry.value as Map<String, Any>
                                        val currentGoal = PostReply(
                                            tem["Created Date"].toString(),
                                            tem["authorId"].toString(),
                                            tem["id"].toString(),
                                            tem["likeByMe"].toString(),
                                            tem["likesCount"].toString(),
                                            tem["text"].toString(),
                                            tem["userName"].toString(),
                                            tem["ProfilePic"].toString(),
                                            tem["gender"].toString(),
                                        )
                                        postCommentList.add(currentGoal)
                                        Log.e(" tem.get(id).toString()", tem["id"].toString())
                                        // The list was emptied at the start of the callback, so
                                        // this holds only after the last field is added. Sorting
                                        // and splitting therefore run once per load.
                                        if (postCommentList.size == mapProgress.size) {
                                            // The dialog closes before the sort. Collections.sort
                                            // is stable and reads likeCount as an int, with null
                                            // or non-numeric values counted as 0. Example: counts
                                            // "3", "7", "x", "1" come out as 7, 3, 1, x, and equal
                                            // counts keep their earlier order.
                                            if (progressDialogHelper != null) {
                                                progressDialogHelper.dismiss();
                                            }
                                            // most liked comments first
                                            Collections.sort(postCommentList, Comparator { first, second ->
                                                (second.likeCount?.toIntOrNull() ?: 0)
                                                    .compareTo(first.likeCount?.toIntOrNull() ?: 0)
                                            })
                                            for (index in 0 until postCommentList.size) {
                                                Log.e(
                                                    " sortinggg111",
                                                    postCommentList[index].likeCount
                                                )
                                            }

                                            // Example: five sorted comments put indexes 0 and 1 in
                                            // the top list and indexes 2 to 4 in the newest list.
                                            if (postCommentList != null && postCommentList.size > 0) {
                                                Log.e(
                                                    " SIZESIZE",
                                                    "" + postCommentList.size
                                                )
                                                for (i in 0 until postCommentList.size) {
                                                    Log.e(
                                                        " sortinggg",
                                                        postCommentList[i].likeCount
                                                    )
                                                    Log.e("sxdfvdr", i.toString())
                                                    // the first two go to the top list, the rest to the newest list
                                                    if (i < 2) {
                                                        postCommentListTop.add(postCommentList[i])
                                                    } else {
                                                        postCommentListNew.add(postCommentList[i])
                                                    }
                                                    // getCommentLike runs once, after the last comment
                                                    // is placed. It is the step that attaches adapters
                                                    // for this load.
                                                    if (i == postCommentList.size - 1) {
                                                        getCommentLike()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The document exists but has no fields, so the count shows
                                    // (0) and the dialog closes.
                                    txt_commnetCount!!.setText(
                                        resources.getString(R.string.add_commnet) + "(0" + ")"
                                    )
                                    progressDialogHelper.dismiss()
                                }
                                break
                            } else {
                                txt_commnetCount!!.setText(
                                    resources.getString(R.string.add_commnet) + "(0" + ")"
                                )
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                            }
                        }
                    } else {
                        txt_commnetCount!!.setText(resources.getString(R.string.add_commnet) + "(0)")
                        if (progressDialogHelper != null) {
                            progressDialogHelper.dismiss();
                        }
                    }
                } else {
                    // A failed collection read only closes the dialog.
                    progressDialogHelper.dismiss()
                }
            }
    }

    /**
     * Builds a new adapter over postCommentListTop on every call, so a change to the list shows
     * only through another call. An empty list hides the RecyclerView and shows the no-data text
     * instead. Like taps pass isFromTop true, so writeCommmentDataLike updates postCommentListTop
     * at the tapped position.
     */
    fun setTopList() {
        if (postCommentListTop.size > 0) {
            txt_topNodata!!.setVisibility(View.GONE)
            rv_post_reply_top!!.setVisibility(View.VISIBLE)
            replyOnPostAdapter = PostReplyAdapter(
                postCommentListTop,
                this,
                object : PostReplyAdapter.OnItemClickListener {
                    override fun onLikeClick(postOnReply: PostReply, position: Int) {
                        Log.e("setTopList", "" + postOnReply.isCommentLike)
                        Log.e("setTopList iiddd", "" + postOnReply.id)
                        writeCommmentDataLike(
                            postOnReply, postOnReply.id, position, true
                        )
                    }

                    // The reply and reply-button callbacks do nothing on this screen. Only like
                    // and report taps have an effect.
                    override fun onRelyClick(post: PostReply, position: Int) {
                    }

                    override fun onReplyButtonVisibility() {
                    }

                    override fun onReportClick(post: PostReply, position: Int) {
                        sendReportOfComment(post.id)
                    }
                })
            rv_post_reply_top!!.setAdapter(replyOnPostAdapter)
        } else {
            txt_topNodata!!.setVisibility(View.VISIBLE)
            rv_post_reply_top!!.setVisibility(View.GONE)
        }
    }

    /**
     * Same as setTopList but for postCommentListNew. Its like taps pass isFromTop false, so
     * writeCommmentDataLike updates the newest list.
     */
    fun setNewestList() {
        if (postCommentListNew.size > 0) {
            rv_post_reply_new!!.setVisibility(View.VISIBLE)
            txt_NewNodata!!.setVisibility(View.GONE)
            replyOnPostAdapter = PostReplyAdapter(
                postCommentListNew,
                this,
                object : PostReplyAdapter.OnItemClickListener {
                    override fun onLikeClick(postOnReply: PostReply, position: Int) {
                        Log.e("setNewestList", "" + postOnReply.isCommentLike)
                        Log.e("setNewestList iiddd", "" + postOnReply.id)
                        writeCommmentDataLike(
                            postOnReply, postOnReply.id, position, false
                        )
                    }

                    override fun onRelyClick(post: PostReply, position: Int) {
                    }

                    override fun onReplyButtonVisibility() {
                    }

                    override fun onReportClick(post: PostReply, position: Int) {
                        sendReportOfComment(post.id)
                    }

                })
            rv_post_reply_new!!.setAdapter(replyOnPostAdapter)
        } else {
            rv_post_reply_new!!.setVisibility(View.GONE)
            txt_NewNodata!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Reads CommentLikes for this post, where each user's uid field holds a list of the comment
     * ids they liked. It sets isCommentLike on matching comments in both lists, then builds both
     * adapters. Every success and failure branch of the read ends in setTopList and setNewestList,
     * so the lists appear even when this read fails.
     */
    private fun getCommentLike() {
        try {
            progressDialogHelper.show()

            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("CommentLikes")
            Log.e("postId", postId)
            docRef.document(postId).get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot?> {
                    override fun onComplete(task: Task<DocumentSnapshot?>) {
                        if (task.isSuccessful) {
                            val document = task.getResult()
                            if (document != null) {
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                                val mAuth = FirebaseAuth.getInstance()
                                val user = mAuth.currentUser
                                val entry = document.get(user!!.uid)
                                if (null != entry) {
                                    // ids of the comments this user has liked
                                    val mapProgress = entry as List<Any>
                                    Log.e(
                                        "mapProgress.values",
                                        mapProgress.toString()
                                    )
                                    // Each liked id is matched against both lists. The inner break
                                    // stops at the first match, so ids are taken as unique within
                                    // a list. Flags are only set to true here, never cleared.
                                    for (`object` in mapProgress) {
                                        if (postCommentListTop.size > 0) {
                                            for (i in 0 until postCommentListTop.size) {
                                                if (`object` == postCommentListTop[i].id) {
                                                    postCommentListTop[i].isCommentLike = true
                                                    break
                                                }
                                            }
                                        }
                                        if (postCommentListNew.size > 0) {
                                            for (i in 0 until postCommentListNew.size) {
                                                if (`object` == postCommentListNew[i].id) {
                                                    postCommentListNew[i].isCommentLike = true
                                                    break
                                                }
                                            }
                                        }
                                        Log.e(
                                            "entry.toString()",
                                            `object`.toString()
                                        )
                                    }
                                    setTopList()
                                    setNewestList()
                                } else {
                                    setTopList()
                                    setNewestList()
                                }
                            } else {
                                if (progressDialogHelper != null) {
                                    progressDialogHelper.dismiss();
                                }
                                setTopList()
                                setNewestList()
                            }
                        } else {
                            if (progressDialogHelper != null) {
                                progressDialogHelper.dismiss();
                            }
                            setTopList()
                            setNewestList()
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            if (progressDialogHelper != null) {
                progressDialogHelper.dismiss();
            }
            e.printStackTrace()
        }
    }

    /**
     * Stores the like or unlike that onClick has already shown, using the flipped isLike. Example:
     * a post opened with likesCount "12" becomes 13 on a like, shows "13 Likes" and writes "13"; a
     * second tap goes back to 12 and deletes the user's field.
     */
    private fun writeData() {
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val uId = user!!.uid
        if (!isLike) {
            // The unlike path lowers the local count without reading the server value. The Post
            // update below is sent without waiting for the field removal.
            likecount--
            tv_number_of_likes_detail!!.setText(likecount.toString() + " Likes")

            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("PostLikes")
            val up = docRef.document(post.postId)
            // The delete runs only after a successful read; the read's content is not used.
            up.get().addOnCompleteListener { task ->
                // drops this user's entry from the post's likes document
                if (task.isSuccessful) {
                    up.update(uId, FieldValue.delete())
                }
            }

            // The count is stored as a string under likesCount. Firestore's update fails if the
            // Post document does not exist.
            val myMap: MutableMap<String, Any> = HashMap()
            myMap["likesCount"] = likecount.toString()
            db.collection("Post")
                .document(post.postId)
                .update(myMap)
        } else {
            likecount++
            tv_number_of_likes_detail!!.setText(likecount.toString() + " Likes")
            // The like path merges the field uid -> {authorId: uid} into PostLikes. This is the
            // shape getForumDataFromFireStore looks for.
            val newdata: MutableMap<String, Any> = HashMap()
            newdata["authorId"] = uId
            val likeUpdate: MutableMap<String, Any> = HashMap()
            likeUpdate[uId] = newdata
            Log.e("likePostAutherId", likeUpdate.toString())
            Log.e("post.postId", post.postId)
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("PostLikes")
            docRef.document(post.postId)
                .set(likeUpdate, SetOptions.merge())
                .addOnFailureListener { e ->
                    e.printStackTrace()
                }

            val myMap: MutableMap<String, Any> = HashMap()
            myMap["likesCount"] = likecount.toString()
            Log.e("update valuee", myMap.toString())
            db.collection("Post")
                .document(post.postId)
                .update(myMap)
        }
    }

    /**
     * For each snapshot given, reads the PostLikes document with the same id and turns iv_like
     * blue when that document's top-level authorId equals the current uid. Each read runs on its
     * own, and none of them turns the heart grey.
     */
    fun getPostLike(docSnapShot: List<DocumentSnapshot>) {
        try {
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("PostLikes")
            for (i in docSnapShot.indices) {
                docRef.document(docSnapShot[i].id).get()
                    .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot?> {
                        override fun onComplete(task: Task<DocumentSnapshot?>) {
                            Log.e("docSnapShot.get(i).id", docSnapShot[i].id)
                            if (task.isSuccessful) {
                                val document = task.getResult()
                                if (document != null) {
                                    val mAuth = FirebaseAuth.getInstance()
                                    val user = mAuth.currentUser
                                    val uId = user!!.uid
                                    Log.e("uid", uId)
                                    val data = document.data
                                    val userId = data!!["authorId"].toString()
                                    if (uId == userId) {
                                        iv_like.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@ForumDetailActivity, R.drawable.ic_heart_blue
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Delegates to onBackPressed, so this path also returns the refresh result.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Fills the header from post and sets postId and likecount, which later reads and like writes
     * depend on.
     */
    private fun setPostData() {
        postId = post.postId
        tv_name_detail!!.setText(post.userName)
        Log.e("post.description", post.description)
        Log.e("post.contains", post.description!!.contains("\\n").toString())
        // Each test below checks and replaces post.description, not the running description, so
        // the last test that matches decides the text. Example: text holding the two-character
        // sequence backslash-n twice in a row matches the first two tests. The second one wins, so
        // each sequence becomes its own line break.
        var description = post.description
        if (post.description!!.contains("\\n\\n")) {
            description = post.description!!.replace("\\n\\n", "\n")
        }
        if (post.description!!.contains("\\n")) {
            description = post.description!!.replace("\\n", "\n")
        }
        // The last two tests look for real line breaks. When one is present, the final test
        // matches, and its replace of "\n" with "\n" leaves the text as it was, so that text is
        // used.
        if (post.description!!.contains("\n\n")) {
            description = post.description!!.replace("\n\n", "\n")
        }
        if (post.description!!.contains("\n")) {
            description = post.description!!.replace("\n", "\n")
        }
        txt_des_detail!!.setText(description)
        txt_category_detail!!.setText(post.category)
        // The label uses the raw string, but likecount needs it to parse as an Int, and toInt
        // throws on anything else.
        tv_number_of_likes_detail!!.setText(post.likesCount + " Likes")
        likecount = post.likesCount!!.toInt()
        // An empty hashtag hides the view. A null one is not equal to "", so the view is made
        // visible.
        if (post.hashtag != "") {
            txt_hashtag_detail!!.setVisibility(View.VISIBLE)
            txt_hashtag_detail!!.setText(post.hashtag)
        } else
            txt_hashtag_detail!!.setVisibility(View.GONE)
        tv_time_detail!!.setText(DateUtils.getDaysBetweenTwoDates(post.createdAt))
        // With no image URL (null or empty), both the image and its divider line are hidden.
        if (post.imageTitle != null && post.imageTitle != "") {
            img_post_detail!!.setVisibility(View.VISIBLE)
            viewImageLine!!.setVisibility(View.VISIBLE)
            // Glide skips the memory cache and keeps the downloaded source data in its disk cache
            // (DiskCacheStrategy.DATA).
            Glide.with(this).load(post.imageTitle!!)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(FitCenter())
                .into(img_post_detail!!)
        } else {
            img_post_detail!!.setVisibility(View.GONE)
            viewImageLine!!.setVisibility(View.GONE)
        }
        // An empty profilePic falls back to a gender avatar. "Female" in any letter case gives the
        // female image, and every other value gives the male one.
        if (post.profilePic != "") {
            Glide.with(this).load(post.profilePic!!)
                .placeholder(R.drawable.avtar_male)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(FitCenter())
                .into(iv_user_deatil)

        } else {
            if (post.gender.equals("Female", true)) {
                Glide.with(this).load(R.drawable.avtar_female)
                    .placeholder(R.drawable.avtar_female)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(FitCenter())
                    .into(iv_user_deatil)
            } else {
                Glide.with(this).load(R.drawable.avtar_male)
                    .placeholder(R.drawable.avtar_male)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(FitCenter())
                    .into(iv_user_deatil)
            }
        }
    }

    /**
     * Every branch runs inside one try, so an exception in a handler is only printed and the
     * screen stays open.
     */
    override fun onClick(v: View?) {
        try {
            when (v!!.id) {
                // Finishes directly, so unlike onBackPressed it sets no refresh result.
                R.id.imbtnBack_show_detail -> {
                    finish()
                }

                // The views are switched and isLike is flipped first; writeData then stores the
                // change and depends on seeing the new value. Example: when isLike is true, the
                // heart turns grey, the label shows like, isLike becomes false and writeData
                // removes the like.
                R.id.view_like -> {
                    if (isLike) {
                        iv_like.setImageDrawable(
                            ContextCompat.getDrawable(this@ForumDetailActivity, R.drawable.ic_heart_grey)
                        )
                        iv_no_of_likes!!.setImageDrawable(
                            ContextCompat.getDrawable(this@ForumDetailActivity, R.drawable.ic_heart_grey)
                        )
                        tv_likes.setText(resources.getString(R.string.like))
                        tv_number_of_likes_detail!!.setTextColor(
                            ContextCompat.getColor(this@ForumDetailActivity, R.color.darkGrey)
                        )
                        isLike = false
                    } else {
                        iv_like.setImageDrawable(
                            ContextCompat.getDrawable(this@ForumDetailActivity, R.drawable.ic_heart_blue)
                        )
                        iv_no_of_likes!!.setImageDrawable(
                            ContextCompat.getDrawable(this@ForumDetailActivity, R.drawable.ic_heart_blue)
                        )
                        tv_likes.setText(resources.getString(R.string.unlike))
                        tv_number_of_likes_detail!!.setTextColor(
                            ContextCompat.getColor(this@ForumDetailActivity, R.color.blue)
                        )
                        isLike = true
                    }
                    writeData()
                }

                R.id.view_reply -> {
                    // Any state other than expanded counts as closed, so a tap opens the sheet. A
                    // tap while it is expanded collapses it.
                    if (bottomSheetBehavior!!.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        Log.e("pref.profileImageUrl", pref.profileImageUrl!!)
                        Log.e("pref.gender", pref.gender!!)
                        // Uses the user's own picture unless the stored URL is null, empty or the
                        // text "null". Otherwise it picks a gender avatar by the same rule as
                        // setPostData.
                        if (pref.profileImageUrl != null && pref.profileImageUrl != "" && pref.profileImageUrl != "null") {
                            Glide.with(this).load(pref.profileImageUrl!!)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .transform(FitCenter())
                                .into(iv_user_reply)
                        } else {
                            if (pref.gender.equals("Female", true)) {
                                Glide.with(this).load(R.drawable.avtar_female)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(FitCenter())
                                    .into(iv_user_reply)
                            } else {
                                Glide.with(this).load(R.drawable.avtar_male)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(FitCenter())
                                    .into(iv_user_reply)
                            }
                        }
                        // Comments are reloaded from Firestore on every opening, and all three
                        // lists are replaced.
                        getList()

                        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                        // Dims the content behind the sheet. The collapse and close paths set the
                        // alpha back to 1 and the background to transparent.
                        rel_main!!.setAlpha(0.3f)
                        rel_main!!.setBackgroundColor(0x26000000)
                    } else {
                        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                        rel_main!!.setAlpha(1f)
                        rel_main!!.setBackgroundColor(Color.TRANSPARENT)

                    }
                }

                // Restores the dimmed content and collapses the sheet without reloading comments.
                R.id.img_close_comment -> {
                    rel_main!!.setAlpha(1f)
                    rel_main!!.setBackgroundColor(Color.TRANSPARENT)
                    bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }

                R.id.tc_Send_commnet -> {
                    // Only empty text is refused here; text made only of spaces passes.
                    if (etCommentData!!.getText().toString() != "" && etCommentData!!.getText()
                            .toString().length > 0
                    ) {
                        // Only the censored copy is checked. writeCommentData reads the field
                        // again, so the text it sends is the raw input, not strFilterMessage.
                        var strFilterMessage = BadWordFilter
                            .getCensoredText(this, etCommentData!!.getText().toString())
                        // the filter masks bad words with '*'
                        if (!strFilterMessage.contains("*")) {
                            writeCommentData()
                        } else {
                            Toast.makeText(
                                this, "Text contains bad words", Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(this, "Please write comment", Toast.LENGTH_SHORT).show()
                    }
                }

                R.id.lin_Report -> {
                    sendReport()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets RESULT_OK with "result" = "refresh" before finishing. onBackClick and the swipe-close
     * callback in SwipeBackGestureNavigation both end here.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("result", "refresh")
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Attaches Slidr to this activity with a listener. When a slide closes the screen,
     * onBackPressed sets the refresh result and finishes.
     */
    fun SwipeBackGestureNavigation() {
        val config = SlidrConfig.Builder().listener(object : SlidrListener {
            override fun onSlideStateChanged(state: Int) {

            }

            override fun onSlideChange(percent: Float) {
            }

            override fun onSlideOpened() {
            }

            override fun onSlideClosed(): Boolean {
                onBackPressed()
                return true
            }

        }).build()

        Slidr.attach(this, config)

    }

    /**
     * Toggles the current user's like on one comment, choosing the path by postObj.isCommentLike.
     * It updates the comment's likesCount in PostComments, the user's id list in CommentLikes, the
     * PostReply at position in the list named by isFromTop, and that list's adapter. The dialog
     * closes once the first read completes, whether or not it succeeded, and the writes are not
     * awaited.
     */
    private fun writeCommmentDataLike(
        postObj: PostReply, commnetID: String, position: Int, isFromTop: Boolean
    ) {
        progressDialogHelper.show()
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val uId = user!!.uid
        // On the unlike path the new count comes from the local PostReply, not the server. "5"
        // gives "4", and a null or non-numeric value counts as 1 and gives "0". The result never
        // goes below 0.
        if (postObj.isCommentLike) {
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("CommentLikes")
            val up = docRef.document(post.postId)
            up.get().addOnCompleteListener { task ->
                // unlike: remove the comment from this user's liked list and lower its count
                if (task.isSuccessful) {
                    // arrayRemove drops every copy of the id from the user's list. The field
                    // itself stays, and may end up empty.
                    up.update(uId, FieldValue.arrayRemove(commnetID))
                    val list = if (isFromTop) postCommentListTop else postCommentListNew
                    val count = (list[position].likeCount?.toIntOrNull() ?: 1) - 1
                    val countUpdate: MutableMap<String, Any> = HashMap()
                    // Merging a nested map changes only likesCount inside the comment's field; its
                    // text, author and flags stay.
                    countUpdate[commnetID] = hashMapOf("likesCount" to count.coerceAtLeast(0).toString())
                    db.collection("PostComments")
                        .document(post.postId)
                        .set(countUpdate, SetOptions.merge())
                    list[position].isCommentLike = false
                    list[position].likeCount = count.coerceAtLeast(0).toString()
                    if (isFromTop) setTopList() else setNewestList()
                }
                progressDialogHelper.dismiss()
            }
        } else {
            // On the like path the count comes from the server copy of the comment. A stored "4"
            // gives "5", and a missing comment or count gives "1".
            val newdata = FirebaseFirestore.getInstance().collection("PostComments")
            val up = newdata.document(post.postId)
            up.get().addOnCompleteListener { task ->
                // like: raise the comment's count and add it to this user's liked list
                if (task.isSuccessful && task.result != null) {
                    val comment = task.result!!.get(commnetID) as Map<*, *>?
                    val count = (comment?.get("likesCount")?.toString()?.toIntOrNull() ?: 0) + 1
                    val countUpdate: MutableMap<String, Any> = HashMap()
                    countUpdate[commnetID] = hashMapOf("likesCount" to count.toString())
                    up.set(countUpdate, SetOptions.merge())
                    val likeUpdate: MutableMap<String, Any> = HashMap()
                    // arrayUnion adds the id only if the list does not already hold it, so liking
                    // again does not duplicate it in CommentLikes.
                    likeUpdate[uId] = FieldValue.arrayUnion(commnetID)
                    FirebaseFirestore.getInstance().collection("CommentLikes")
                        .document(post.postId)
                        .set(likeUpdate, SetOptions.merge())
                    // position must still point to the same comment in the chosen list when the
                    // read returns.
                    val list = if (isFromTop) postCommentListTop else postCommentListNew
                    list[position].isCommentLike = true
                    list[position].likeCount = count.toString()
                    if (isFromTop) setTopList() else setNewestList()
                }
                progressDialogHelper.dismiss()
            }
        }
    }

    /**
     * Asks for confirmation before flagging the post. Cancel only closes the dialog.
     */
    fun sendReport() {
        val alertadd = AlertDialog.Builder(this)
        alertadd.setTitle(resources.getString(R.string.report_text))
        alertadd.setPositiveButton(resources.getString(R.string.report1),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    updateReportPostFirestore(this@ForumDetailActivity)
                }
            }
        )
        alertadd.setNegativeButton(
            resources.getString(R.string.cancel1),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
        val dialog = alertadd.create()
        dialog.show()
    }

    /**
     * The same confirmation for a single comment, passing that comment's id on to the write.
     */
    fun sendReportOfComment(commnetID: String) {
        val alertadd = AlertDialog.Builder(this)
        alertadd.setTitle(resources.getString(R.string.report_textcomment))
        alertadd.setPositiveButton(resources.getString(R.string.report1),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    updateReportPostCommentFirestore(commnetID)
                }
            }
        )
        alertadd.setNegativeButton(
            resources.getString(R.string.cancel1),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
        val dialog = alertadd.create()
        dialog.show()
    }

    /**
     * Shown only after a report write succeeds.
     */
    fun showSuccessReport() {
        val alertadd = AlertDialog.Builder(this)
        alertadd.setMessage(resources.getString(R.string.report_msg))
        alertadd.setPositiveButton(
            resources.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
        val dialog = alertadd.create()
        dialog.show()
    }

    /**
     * Without a connection only the toast appears. With a connection and a signed-in user,
     * FlagPost "1" is merged into the Post document and its other fields are kept. With no
     * signed-in user, nothing is written and no message is shown.
     */
    fun updateReportPostFirestore(mcontext: Context) {
        if (ConnectionDetector.isConnectingToInternet(mcontext)) {
            try {
                val mAuth = FirebaseAuth.getInstance()
                val db = FirebaseFirestore.getInstance()
                if (mAuth.getCurrentUser() != null) {
                    val updatedData: MutableMap<String, String> = HashMap()
                    updatedData["FlagPost"] = "1"
                    val up = db.collection("Post")
                        .document(post.postId)
                    up.set(updatedData, SetOptions.merge())
                        .addOnSuccessListener {
                            showSuccessReport()
                        }
                        .addOnFailureListener { e ->
                            e.printStackTrace()
                        }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(mcontext,
                "Whoops. You need Wifi or cellular data to proceed. " + "Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Flags one comment by merging {commentId: {flagComments: "1"}} into the post's PostComments
     * document. The merge adds the flag inside that comment's map and leaves its other fields and
     * the other comments unchanged.
     */
    fun updateReportPostCommentFirestore(commnetID: String) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            try {
                val mAuth = FirebaseAuth.getInstance()
                val db = FirebaseFirestore.getInstance()
                if (mAuth.currentUser != null) {
                    Log.e("commentId", commnetID)
                    val flagComments1: MutableMap<String, String> = HashMap()
                    flagComments1["flagComments"] = "1"
                    val commentIdMap: MutableMap<String, Any> = HashMap()
                    commentIdMap[commnetID] = flagComments1


                    val up = db.collection("PostComments")
                        .document(post.postId)
                    up.set(commentIdMap, SetOptions.merge())
                        .addOnSuccessListener {
                            showSuccessReport()
                        }
                        .addOnFailureListener { e ->
                            e.printStackTrace()
                        }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                this,
                "Whoops. You need Wifi or cellular data to proceed. " + "Make sure you have a connection, and give it another go!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
