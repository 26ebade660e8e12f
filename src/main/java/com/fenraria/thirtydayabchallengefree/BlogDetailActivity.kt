/*
 * Shows one blog entry handed over in the launching intent's extras: its category label, tags,
 * title, a header image and an HTML body. onCreate sets the layout, attaches the swipe-back
 * gesture and then calls init, which binds the views before any data is written into them. The
 * body is wrapped in an inline stylesheet and rendered in a WebView. The screen closes through the
 * close button or by swiping it away.
 */
package com.fenraria.thirtydayabchallengefree

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.webkit.WebView
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.model.community.BlogDetail
import com.fenraria.thirtydayabchallengefree.utility.ResizableImageView
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

class BlogDetailActivity : AppCompatActivity() {

    lateinit var tvCatFilter: SFProTextView
    /**
     * Replaced by the "category_filter" extra, which is null when that key is absent.
     */
    var catFilter: String? = ""
    lateinit var tvTitle: SFProTextView
    lateinit var wvDesc: WebView
    lateinit var tvTag: SFProTextView
    lateinit var ivBlog: ResizableImageView
    /**
     * Assigned only when the intent carries extras, so it must not be read before init has filled
     * it.
     */
    lateinit var blog: BlogDetail
    lateinit var imbtnClose: ImageButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog_detail)
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        SwipeBackGestureNavigation()

        init()
    }

    private fun init() {
        tvCatFilter = findViewById(R.id.tv_categorty)
        tvTitle = findViewById(R.id.tv_title)
        wvDesc = findViewById(R.id.tv_desc)
        tvTag = findViewById(R.id.tv_tag)
        ivBlog = findViewById(R.id.iv_image)
        imbtnClose = findViewById(R.id.imbtnClose)
        wvDesc.setScrollContainer(false)
        // A transparent WebView lets the layout's own background show behind the rendered HTML.
        wvDesc.setBackgroundColor(Color.TRANSPARENT)
        val extra = intent.extras
        if (extra != null) {
            // The cast throws if "data" is missing or holds something other than a BlogDetail.
            blog = extra.getSerializable("data") as BlogDetail
            catFilter = extra.getString("category_filter")
            setBlogDetailsData(blog,catFilter)
        }

        onClicklistner()
    }

    private fun onClicklistner() {
        imbtnClose.setOnClickListener {
            finish()
        }
    }

    private fun setBlogDetailsData(blog: BlogDetail,catFilter: String?) {
        tvCatFilter.text=catFilter
        tvTag.text = blog.tags
        tvTitle.text = blog.title
        val imgUri = Uri.parse(blog.imgUrl)
        // Glide fetches the image asynchronously and ties the request to this activity's
        // lifecycle.
        Glide.with(this)
            .load(imgUri)
            .into(ivBlog)
        Log.e("blog.body_html", blog.body_html)
        val body_html = blog.body_html

        Log.e("body_html", body_html)
        // Resets margins on text blocks, sets a heading scale from 1.5rem down to 0.7rem, and
        // forces body images to full width capped at 320px.
        val cssStyle =
            "<html><head><style>* {-webkit-font-smoothing: antialiased;-webkit-tap-highlight-color: rgba(255,255,255,0);-webkit-tap-highlight-color: transparent;box-sizing: border-box;font-family: sans-serif;color: #65666a;font-size: 1.1rem;line-height: 1.5;user-select: none;}*:before,*:after {box-sizing: inherit;}h1,h2,h3,h4,h5,h6,p,ul,ol,li {margin: .8rem 0 !important;padding: 0 !important;font-size: 1rem;font-weight: 400;}h1 {font-size: 1.5rem;font-weight: 700;line-height: 1.2;}h2 {font-size: 1.3rem;font-weight: 700;line-height: 1.2;}h3 {font-size: 1.15rem;font-weight: 700;line-height: 1.2;}h4 {font-size: 1rem;font-weight: 700;line-height: 1.2;}h5 {font-size: .9rem;font-weight: 700;}h6 {font-size: 0.7rem;font-weight: 700;}ul {padding-left: 2rem !important;list-style: disc;}li {margin: 0 0 .5rem !important;padding-left: 0 !important;}a {text-decoration: underline;color: #f18595;}a:focus,button:focus {outline: 0;}img {width: 100% !important;max-width: 320px !important;height: auto !important;margin: 0 auto !important;padding-bottom: 1rem !important;}</style></head><body>"
        val cssEnd = "</body></html>"
        // A body of "<p>Hi</p>" becomes the style header, then "<p>Hi</p>", then "</body></html>".
        val css = "$cssStyle$body_html$cssEnd"

        // With a null base URL, relative links in the body have no server to resolve against, and
        // the history entry is about:blank.
        wvDesc.loadDataWithBaseURL(null, css, "text/html", "UTF-8", "about:blank")
    }


    //slide to back
    fun SwipeBackGestureNavigation() {

        val config: SlidrConfig = SlidrConfig.Builder()
            .listener(object : SlidrListener {
                override fun onSlideStateChanged(state: Int) {}

                override fun onSlideChange(percent: Float) {}

                override fun onSlideOpened() {
                }

                // Runs when a swipe fully dismisses the screen; onBackPressed then closes the
                // activity.
                override fun onSlideClosed(): Boolean {
                    onBackPressed()
                    return true
                }
            })
            .build()

        // Runs after setContentView in onCreate, so the inflated layout is already in place.
        Slidr.attach(this, config)
    }
}
