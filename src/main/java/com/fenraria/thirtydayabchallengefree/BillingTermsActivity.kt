/*
 * Shows one of three web documents in a WebView, chosen from the "title" string in the launching
 * intent. onCreate sets the layout, attaches swipe-back, then init finds the views, shows a
 * progress dialog and queues the page load, and finally wires the back button. The inner client
 * closes the dialog when a page finishes and shows errors as toasts. It also routes link taps:
 * mailto links and tel links go to other apps, and any other link loads in the same view.
 */
package com.fenraria.thirtydayabchallengefree

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener

class BillingTermsActivity : AppCompatActivity() {
    /**
     * These lateinit views and the helper are assigned in init; the client callbacks read
     * progressDialogHelper, so init must run first.
     */
    lateinit var webView: WebView
    lateinit var progressDialogHelper: ProgressDialogHelper
    lateinit var imbtnBack: ImageButton
    // getter renamed on the JVM to avoid clashing with Activity.getTitle()
    @get:JvmName("getTitle_2")
    lateinit var title: String

    /**
     * onClicklistener must come after init, because imbtnBack is only assigned there; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_and_support)
        SwipeBackGestureNavigation()
        init()
        onClicklistener()
    }


    private fun init() {
        val tv_title = findViewById<SFProTextView>(R.id.tv_title)
        imbtnBack = findViewById(R.id.imbtnBack)
        webView = findViewById(R.id.webView)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The intent must carry extras with a "title" string; otherwise the !! operators throw a
        // NullPointerException.
        val bundle: Bundle = intent.extras!!
        if (bundle != null) {
            title = bundle.getString("title")!!
            tv_title.text = title
        }

        webView.visibility = View.VISIBLE
        val tvDescSetting = findViewById<SFProTextView>(R.id.tv_desc_setting)
        tvDescSetting.visibility = View.GONE
        progressDialogHelper = ProgressDialogHelper(this)

        webView.settings.javaScriptEnabled = true

        progressDialogHelper.show()
        // The client is installed before the queued load, so the first page's link and finish
        // callbacks go through it.
        webView.webViewClient = MyWebViewClient()
        // The load is posted to the view's UI queue. The title must match exactly: "Privacy
        // Policy" opens the policy page, "Billing Terms" opens the billing page, and any other
        // title, e.g. "Terms of Use", opens the terms page.
        webView.post(Runnable {
            if (title.equals("Privacy Policy")) {
                webView.loadUrl("http://legal.example/apps/policy.html")
            } else {
                if (title.equals("Billing Terms")) {
                    webView.loadUrl("http://legal.example/apps/billing-policy.html")
                } else {
                    webView.loadUrl("http://legal.example/apps/terms-of-use.html")
                }
            }
        })
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * mailto is matched anywhere in the URL, but tel only as a prefix; for example,
         * "tel:5550100" opens the dialer with that number filled in.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            //handle the email and telephone call links
            if (url.contains("mailto:")) {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            } else if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                startActivity(intent)
                return true
            }
            //load any other link inside the web view
            else {
                // Any other link loads in this same view; returning true keeps the WebView from
                // handling it a second time.
                view.loadUrl(url)
            }
            return true
        }

        /**
         * This can fire for each later page, but the dialog is shown only once; isShowing stops it
         * from being dismissed twice.
         */
        override fun onPageFinished(view: WebView, url: String) {
            if (!isFinishing()) {
                if (progressDialogHelper.isShowing())
                    progressDialogHelper.dismiss()
            }
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // The error description is shown as a short toast, using the application context.
            Toast.makeText(applicationContext, description, Toast.LENGTH_SHORT).show()
        }

        /**
         * On API 23 and above, the error is mapped to the older signature, so both paths show the
         * same toast.
         */
        @TargetApi(android.os.Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // Forward to the older overload
            onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
        }
    }


    fun onClicklistener() {
        imbtnBack.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    /**
     * Slidr lets a swipe gesture close the screen; when the slide closes, onBackPressed runs just
     * as for the back key.
     */
    fun SwipeBackGestureNavigation() {
        val config: SlidrConfig = SlidrConfig.Builder().listener(
            object : SlidrListener {
                override fun onSlideStateChanged(state: Int) {

                }

                override fun onSlideOpened() {

                }

                override fun onSlideClosed(): Boolean {
                    onBackPressed()

                    return true
                }

                override fun onSlideChange(percent: Float) {

                }


            }).build()
        Slidr.attach(this, config)
    }
}
