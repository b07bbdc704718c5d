/*
 * Shows an about page from an HTML asset in a WebView, picking the file by locale. A progress
 * dialog covers loading until progress reaches 100. A bridge registered as "javaApi" lets the
 * page's script read AboutStrings values and toggle debug mode. On destroy the dialog is dismissed
 * and the web view destroyed.
 */
package yo.ui.settings

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import de.AboutStrings
import h7.EdgeToEdgeHelper
import java.io.IOException
import kh.BoolIds
import n4.Threads
import n8.Locales
import o4.IoUtils
import pi.BaseActivity
import qi.LayoutIds
import qi.ViewIds
import rs.core.severe
import s4.LocalizedStrings
import w4.Logger
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

/**
 * JavaScript is enabled on the web view so that the page can call the bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
class AboutActivity: BaseActivity(YoModel.buildAsyncAccess()) {
    private lateinit var progressDialog: ProgressDialog
    private var destroyed: Boolean = false
    private val aboutStrings = AboutStrings()

    private inner class JavaScriptBridge(ctx: Context) {
        private fun toggleDebugMode() {
            DebugOptions.isDebugMode = !DebugOptions.isDebugMode
        }

        @JavascriptInterface
        fun enableDebug() {
            // The toggle is posted through Threads.getDefault() rather than run on the thread the
            // JavaScript call arrives on. Each call flips the flag, so two calls restore it.
            Threads.getDefault().post { toggleDebugMode() }
            finish()
        }

        @JavascriptInterface
        fun getBuildVersion(): String {
            return aboutStrings.getBuildVersion()
        }

        @JavascriptInterface
        fun getFacebookString(): String {
            return aboutStrings.getFacebookString()
        }

        @JavascriptInterface
        fun getForPdaString(): String {
            return aboutStrings.getForPdaString()
        }

        @JavascriptInterface
        fun getMadeInRussia(): String {
            return aboutStrings.getMadeInRussia()
        }

    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(webView: WebView, progress: Int) {
            progressDialog.progress = progress
            // WebView progress runs from 0 to 100, so the dialog closes only once the page has
            // fully loaded.
            if (progress == 100) {
                progressDialog.dismiss()
            }
            super.onProgressChanged(webView, progress)
        }
    }

    override fun doCreateActivity(savedInstanceState: Bundle?) {
        // If inflating the layout fails, the activity finishes before touching any views.
        // UnsatisfiedLinkError finishes silently, and any other exception is reported through
        // severe first.
        try {
            setContentView(LayoutIds.aboutActivity)
        } catch (e: UnsatisfiedLinkError) {
            finish()
            return
        } catch (e: Exception) {
            severe(e)
            finish()
            return
        }

        val layoutRoot = findViewById<View>(ViewIds.root)
        EdgeToEdgeHelper.setup(this, layoutRoot)
        val actionBar = checkNotNull(supportActionBar)
        actionBar.setDisplayHomeAsUpEnabled(true)
        title = LocalizedStrings.get("About")

        val webView = findViewById<WebView>(ViewIds.webView)
        val prefix = "about" + "/"
        val fileName: String =
            prefix + if (Locales.isRussian()) "about_ru_short.html" else "about.html"
        val inputStream = try {
            assets.open(fileName)
        } catch (e: IOException) {
            Logger.error(e)
            null
        }
        val html = IoUtils.readText(inputStream!!)
        webView.webChromeClient = ProgressChromeClient()
        val jsInterface = JavaScriptBridge(applicationContext)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        webView.addJavascriptInterface(jsInterface, "javaApi")
        // Force dark needs API 29 (Q) or later and is applied only when the allowForceDark
        // resource is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.resources.getBoolean(BoolIds.allowForceDark)) {
            webView.isForceDarkAllowed = true
        }
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(LocalizedStrings.get("Please wait..."))
        progressDialog.progress = 0
        progressDialog.show()
        // The base URL points into the about asset folder, so relative links and resources in the
        // loaded HTML resolve from there.
        webView.loadDataWithBaseURL("file:///android_asset/about/about.html", html!!, "text/html", "utf-8", null)
        // Only the top padding is replaced with the top inset, and the other three paddings are
        // kept.
        val topInset = EdgeToEdgeHelper.getTopInset(this)
        val contentView: View = findViewById(android.R.id.content)
        contentView.setPadding(contentView.paddingLeft, topInset, contentView.paddingRight, contentView.paddingBottom)
    }

    override fun doDestroyActivity() {
        destroyed = true
        // A page left before it finished loading leaves its progress dialog showing.
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        // The web view is destroyed explicitly so that its resources are freed along with the
        // activity.
        // A content view that failed to load has none.
        val view = findViewById<View>(ViewIds.webView) as WebView? ?: return
        view.destroy()
    }
}
