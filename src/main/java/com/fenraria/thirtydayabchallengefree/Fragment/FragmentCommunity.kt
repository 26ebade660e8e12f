/*
 * Builds the Community tab from two sources: forum posts fetched from the Firestore "Post"
 * collection and blog entries parsed once from a raw JSON resource. onViewCreated binds the views,
 * sets the blog adapter and starts loadPosts, whose callback replaces allPosts with the sorted
 * result. showPosts derives the visible list from allPosts and selectedCategory, so changing the
 * filter never refetches. Writing, opening and filtering posts all go through
 * startActivityForResult, and onActivityResult tells the two request codes apart to either reload
 * or refilter.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.BlogDetailActivity
import com.fenraria.thirtydayabchallengefree.FilterPostCategorySelectionActivity
import com.fenraria.thirtydayabchallengefree.ForumDetailActivity
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.WritePostActivity
import com.fenraria.thirtydayabchallengefree.model.community.BlogDetail
import com.fenraria.thirtydayabchallengefree.model.community.Category
import com.fenraria.thirtydayabchallengefree.model.community.Post
import com.fenraria.thirtydayabchallengefree.utility.DateUtils
import com.fenraria.thirtydayabchallengefree.utility.Firestore
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

import org.json.JSONArray

/**
 * The Community tab. The forum lists the documents of the Firestore collection "Post" (posts
 * flagged with FlagPost "1" left out), newest first, filtered by category; a post opens in
 * ForumDetailActivity and the compose action opens WritePostActivity, both for a result that
 * reloads the list. The blog lists the articles shipped in res/raw/blog_articles.json. A user
 * without a community name is asked for one.
 */
class FragmentCommunity : Fragment() {

    lateinit var pref: Prefs
    lateinit var rvPosts: RecyclerView
    lateinit var rvBlog: RecyclerView
    lateinit var linForum: View
    lateinit var tvFilter: TextView
    lateinit var tvNoPosts: TextView
    /**
     * Every unflagged post from the last load, already sorted; loadPosts replaces it as a whole
     * and showPosts only filters it.
     */
    var allPosts = ArrayList<Post>()
    /**
     * Matched exactly against Post.category, and "All" turns filtering off; it lives only in this
     * instance, so a new fragment instance starts at "All".
     */
    var selectedCategory = "All"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_community, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pref = Prefs(requireActivity())
        linForum = view.findViewById(R.id.lin_forum)
        rvPosts = view.findViewById(R.id.rv_posts)
        rvBlog = view.findViewById(R.id.rv_blog)
        tvFilter = view.findViewById(R.id.tv_filter_category)
        tvNoPosts = view.findViewById(R.id.tv_no_posts)
        rvPosts.layoutManager = LinearLayoutManager(activity)
        rvBlog.layoutManager = LinearLayoutManager(activity)
        // The blog list is built synchronously from the raw resource and set once; only the forum
        // list is reloaded later.
        rvBlog.adapter = BlogAdapter(loadBlogs())
        tvFilter.text = selectedCategory

        // The two tabs only swap visibility between the forum container and the blog list; neither
        // list is reloaded.
        view.findViewById<View>(R.id.tv_tab_forum).setOnClickListener {
            linForum.visibility = View.VISIBLE
            rvBlog.visibility = View.GONE
        }
        view.findViewById<View>(R.id.tv_tab_blog).setOnClickListener {
            linForum.visibility = View.GONE
            rvBlog.visibility = View.VISIBLE
        }
        tvFilter.setOnClickListener { openFilter() }
        view.findViewById<View>(R.id.tv_write_post).setOnClickListener {
            // Uses the same request code as opening a post, so either screen triggers a reload
            // only when it returns RESULT_OK with result "refresh".
            startActivityForResult(Intent(activity, WritePostActivity::class.java), REQUEST_POST)
        }

        loadPosts()
        // Any value other than "YES", including the text "null" that loadSignUp can store, shows
        // the prompt over the freshly requested list.
        if (pref.ISUserNmEnterForCommunity != "YES") askCommunityName()
    }

    /** Reads every post, leaves out the flagged ones and shows the rest newest first. */
    fun loadPosts() {
        FirebaseFirestore.getInstance().collection("Post").get().addOnCompleteListener { task ->
            if (!isAdded) return@addOnCompleteListener
            val posts = ArrayList<Post>()
            // On failure the list stays empty, so the screen is cleared and the "no posts" text is
            // shown without an error message.
            if (task.isSuccessful) {
                for (doc in task.result!!) {
                    val d = doc.data
                    // Compared as text, so a stored integer 1 and the string "1" both drop the
                    // post.
                    if (d["FlagPost"]?.toString() == "1") continue
                    // A missing or null field becomes the default; the counts default to "0" so
                    // the likes and comments text never shows a blank.
                    fun s(key: String, default: String = "") = d[key]?.toString() ?: default
                    posts.add(
                        Post(
                            postId = doc.id, userName = s("UserName"), authorId = s("authorId"),
                            category = s("Category"), hashtag = s("Hashtag"), description = s("description"),
                            imageTitle = s("imageTitle"), profilePic = s("ProfilePic"), gender = s("Gender"),
                            likesCount = s("likesCount", "0"), commentsCount = s("CommentsCount", "0"),
                            createdAt = s("Created Date")
                        )
                    )
                }
            }
            // Dates that do not parse count as 0 and sink to the end; the sort is stable, so equal
            // dates keep Firestore's order.
            posts.sortByDescending { DateUtils.parseCreatedAt(it.createdAt) ?: 0L }
            allPosts = posts
            showPosts()
        }
    }

    fun showPosts() {
        // Copied into a new list for the adapter; with selectedCategory "Fitness", only posts
        // whose category is exactly "Fitness" stay, so a differently cased name is left out.
        val shown = ArrayList(allPosts.filter { selectedCategory == "All" || it.category == selectedCategory })
        rvPosts.adapter = PostAdapter(shown)
        tvNoPosts.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    fun openPost(post: Post) {
        val intent = Intent(activity, ForumDetailActivity::class.java)
        // The whole Post travels as an extra, so the detail screen works from this copy, not a
        // fresh read.
        intent.putExtra("data", post)
        startActivityForResult(intent, REQUEST_POST)
    }

    fun openFilter() {
        // The fixed filter choices; "All" is not among them, and the filter screen reports it with
        // id "" or "0".
        val categories = arrayListOf(
            Category("2", "Information", false), Category("3", "Technical", false),
            Category("4", "Medical", false), Category("5", "Business", false), Category("6", "Fitness", false)
        )
        val intent = Intent(activity, FilterPostCategorySelectionActivity::class.java)
        intent.putExtra("type", "forum")
        // The current selection goes along so the filter screen can start from it.
        intent.putExtra("selected_str", selectedCategory)
        intent.putExtra("filterList", categories)
        startActivityForResult(intent, REQUEST_FILTER)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen, a missing result or a detached fragment leaves the list as it is.
        if (resultCode != Activity.RESULT_OK || data == null || !isAdded) return
        if (requestCode == REQUEST_POST && data.getStringExtra("result") == "refresh") {
            loadPosts()
        } else if (requestCode == REQUEST_FILTER) {
            // "All" comes back with id "" or "0".
            val id = data.getStringExtra("id") ?: ""
            // Any other id takes the category name from "result", e.g. id "6" with result
            // "Fitness" sets the filter to "Fitness"; a missing name falls back to "All".
            selectedCategory = if (id == "" || id == "0") "All" else data.getStringExtra("result") ?: "All"
            tvFilter.text = selectedCategory
            // Refilters the posts already in memory.
            showPosts()
        }
    }

    /** Asks for the name shown on the user's posts and comments and stores it as the forum name. */
    fun askCommunityName() {
        val input = EditText(activity)
        input.hint = getString(R.string.forum_name_hint_g)
        // Prefilled with the current Prefs username so the user can just confirm it.
        input.setText(pref.username)
        AlertDialog.Builder(activity)
            .setTitle(R.string.forum_name_title_g)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                val user = FirebaseAuth.getInstance().currentUser
                // An empty name only shows a toast; the dialog still closes, since AlertDialog
                // buttons dismiss it, and it returns on the next view creation.
                if (name.isEmpty()) {
                    Toast.makeText(activity, R.string.forum_name_empty_g, Toast.LENGTH_SHORT).show()
                } else if (user != null) {
                    // Stored locally first, with the forum id set to the auth uid, then passed to
                    // the Firestore helper; with no signed-in user nothing is stored.
                    pref.username = name
                    pref.userId = user.uid
                    Firestore().updateUnameAndUIdInFirestore(requireActivity(), user.uid, name)
                }
            }
            .setNegativeButton(R.string.cancel1, null)
            .show()
    }

    /** Category and article of each entry of res/raw/blog_articles.json. */
    fun loadBlogs(): List<Pair<String, BlogDetail>> {
        // Reads the whole file into memory; use closes the stream even when reading fails.
        val text = resources.openRawResource(R.raw.blog_articles).bufferedReader().use { it.readText() }
        val array = JSONArray(text)
        return (0 until array.length()).map {
            val o = array.getJSONObject(it)
            val img = "android.resource://" + requireActivity().packageName + "/drawable/" + o.getString("image")
            // getString throws JSONException when any of the five keys is missing, and that
            // exception reaches onViewCreated.
            o.getString("category") to BlogDetail(o.getString("title"), o.getString("tags"), img, o.getString("body_html"))
        }
    }

    inner class PostAdapter(val items: List<Post>) : RecyclerView.Adapter<PostAdapter.Holder>() {
        inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val ivUser: ImageView = v.findViewById(R.id.iv_post_user)
            val tvName: TextView = v.findViewById(R.id.tv_post_name)
            val tvTime: TextView = v.findViewById(R.id.tv_post_time)
            val tvCategory: TextView = v.findViewById(R.id.tv_post_category)
            val tvDesc: TextView = v.findViewById(R.id.tv_post_desc)
            val ivImage: ImageView = v.findViewById(R.id.iv_post_image)
            val tvCounts: TextView = v.findViewById(R.id.tv_post_counts)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_community_post, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val post = items[position]
            holder.tvName.text = post.userName
            holder.tvTime.text = DateUtils.getDaysBetweenTwoDates(post.createdAt)
            holder.tvCategory.text = post.category
            holder.tvDesc.text = post.description
            // With likesCount "3" and commentsCount "5" this reads "3 Likes  5 " followed by the
            // comment label.
            holder.tvCounts.text = post.likesCount + " Likes  " + post.commentsCount + " " + getString(R.string.add_commnet)
            // The literal text "null" counts as no picture; the avatar then follows the stored
            // gender, with male for anything but "Female".
            if (post.profilePic.isNullOrEmpty() || post.profilePic == "null") {
                holder.ivUser.setImageResource(
                    if (post.gender.equals("Female", true)) R.drawable.avtar_female else R.drawable.avtar_male
                )
            } else {
                // Tied to the fragment, so Glide stops the load when the fragment is destroyed.
                Glide.with(this@FragmentCommunity).load(post.profilePic).placeholder(R.drawable.avtar_male).into(holder.ivUser)
            }
            // Visibility is set in both branches because holders are recycled and could otherwise
            // keep a previous row's state.
            if (post.imageTitle.isNullOrEmpty()) {
                holder.ivImage.visibility = View.GONE
            } else {
                holder.ivImage.visibility = View.VISIBLE
                Glide.with(this@FragmentCommunity).load(post.imageTitle).into(holder.ivImage)
            }
            holder.itemView.setOnClickListener { openPost(post) }
        }
    }

    inner class BlogAdapter(val items: List<Pair<String, BlogDetail>>) : RecyclerView.Adapter<BlogAdapter.Holder>() {
        inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val ivImage: ImageView = v.findViewById(R.id.iv_blog_image)
            val tvTitle: TextView = v.findViewById(R.id.tv_blog_title)
            val tvTags: TextView = v.findViewById(R.id.tv_blog_tags)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_community_blog, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (category, blog) = items[position]
            holder.tvTitle.text = blog.title
            holder.tvTags.text = blog.tags
            Glide.with(this@FragmentCommunity).load(blog.imgUrl).into(holder.ivImage)
            holder.itemView.setOnClickListener {
                val intent = Intent(activity, BlogDetailActivity::class.java)
                intent.putExtra("data", blog)
                // The blog screen gets the entry's category as a filter and is not opened for a
                // result.
                intent.putExtra("category_filter", category)
                startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Both codes are told apart in onActivityResult: REQUEST_POST reloads, REQUEST_FILTER
         * refilters.
         */
        const val REQUEST_POST = 12
        const val REQUEST_FILTER = 13
    }
}
