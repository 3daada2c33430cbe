/*
 * Opens a URL in an in-app WebView under a title bar with a back button, either as a plain GET or
 * by auto-submitting a hidden HTML POST form. Callers use start or startUrlActivity, which pack
 * every option into intent extras, and onCreate reads them lazily, normalises the URL and loads
 * it. While the screen is open, it listens for a local broadcast that carries a 3DS2 redirect or a
 * deposit status. It also listens for user notifications. It closes itself on a continue status,
 * on a close condition matching a finished page URL, or on a KYC reason change. The receivers
 * registered in onCreate and onResume are removed in onDestroy.
 */
package com.elladex.ui.general

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.webkit.WebViewClientCompat
import com.google.gson.Gson
import com.elladex.R
import com.elladex.listeners.NotificationReceivedListener
import com.elladex.managers.NotificationsManager
import com.elladex.models.RedirectInfo3DS2Object
import com.elladex.models.kyc.KYCUserInfo
import com.elladex.ui.base.BaseActivity
import com.elladex.utils.LayoutUtils
import com.elladex.utils.MiscUtils
import kotlinx.android.synthetic.main.open_url.*
import java.util.Locale

import kotlin.Pair

open class OpenUrlActivity : BaseActivity(), NotificationReceivedListener {

    companion object {
        private const val PDF_EXTENSION = ".pdf"
        protected const val EXTRA_TITLE = "extra.title"
        protected const val EXTRA_URL = "extra.url"
        protected const val EXTRA_URL_TO_LOWER_CASE = "extra.url.to.lower.case"
        protected const val EXTRA_REQUEST_METHOD_TYPE = "extra.requestMethod"
        protected const val EXTRA_REQUEST_POST_VALUE = "extra.requestPostValue"
        protected const val EXTRA_IS_HIDDEN = "extra.isHidden"
        protected const val EXTRA_CLOSE_CONDITION = "extra.closeCondition"
        private const val PDF_VIEWER_PREFIX = "https://docs.google.com/viewer?embedded=true&url="

        /**
         * Default entry point: with requestCode 0 the activity starts without expecting a result,
         * and urlToLowerCase defaults to false here.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context,
            title: String,
            url: String,
            requestCode: Int = 0,
            method: String = "get",
            urlToLowerCase: Boolean = false,
            postData: ArrayList<Pair<String, String>> = ArrayList(),
            waitForHiddenUrl: Boolean = false,
            closeWhenUrlContains: List<String> = emptyList()
        ) = startUrlActivity(
            OpenUrlActivity::class.java,
            context,
            title,
            url,
            method,
            urlToLowerCase,
            postData,
            waitForHiddenUrl,
            requestCode,
            closeWhenUrlContains,
        )

        /**
         * Takes the class to launch so subclasses reuse the same extras; the close conditions are
         * copied into an ArrayList before they go into the bundle.
         */
        fun startUrlActivity(
            klass: Class<out OpenUrlActivity>,
            context: Context,
            title: String,
            url: String,
            method: String,
            urlToLowerCase: Boolean = false,
            postData: ArrayList<Pair<String, String>> = ArrayList(),
            waitForHiddenUrl: Boolean = false,
            requestCode: Int = 0,
            closeWhenUrlContains: List<String> = emptyList()
        ) {
            val intent = Intent(context, klass).putExtras(
                bundleOf(
                    EXTRA_TITLE to title,
                    EXTRA_URL to url,
                    EXTRA_URL_TO_LOWER_CASE to urlToLowerCase,
                    EXTRA_REQUEST_METHOD_TYPE to method,
                    EXTRA_REQUEST_POST_VALUE to postData,
                    EXTRA_IS_HIDDEN to waitForHiddenUrl,
                    EXTRA_CLOSE_CONDITION to ArrayList(closeWhenUrlContains)
                )
            )
            // A non-zero requestCode requires context to be an Activity, since it is cast to one
            // to call startActivityForResult.
            if (requestCode != 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * When true, finished pages never hide the loading panel; it is hidden only once
     * updateWebViewWithUrl runs from the broadcast.
     */
    private val isShouldWaitForHiddenUrl by lazy {
        intent.extras!!.getBoolean(EXTRA_IS_HIDDEN, false)
    }

    private val url by lazy {
        getUrlFromExtras()
    }

    /**
     * Requires the close-condition extra to be present; startUrlActivity always adds it, possibly
     * as an empty list.
     */
    private val closeUrlCondition by lazy {
        intent.extras!!.getStringArrayList(EXTRA_CLOSE_CONDITION)!!.toList()
    }

    /**
     * Filled only for POST requests, in onCreate.
     */
    private var postValuesArray: ArrayList<Pair<String, String>> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.open_url)

        // Registered before the empty-URL check, so the unregister in onDestroy still matches it
        // when the activity finishes early.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadCastReceiver,
            IntentFilter("trade360.action.ACTION_OVERRIDE_URL")
        )

        // url is lazy, so this first read runs getUrlFromExtras. An empty result returns
        // RESULT_CANCELED to a caller that waits on a requestCode.
        if (url.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        registerLoadingPanel()

		onSetLoadingPanelVisibility(true)

        initWebViewClient()

        intent.extras!!.run {
            txtTitle.text = getString(EXTRA_TITLE)

            btnBack.setOnClickListener {
                onBackPressed()
            }

            // The method is compared in lower case, so "POST" also works. A missing extra means
            // get. Any other method loads nothing and leaves the loading panel showing.
            val requestMethod = getString(EXTRA_REQUEST_METHOD_TYPE, "get").lowercase(Locale.getDefault())
            when (requestMethod) {
                "get" -> wvContent.loadUrl(url)
                "post" -> {
                    // A POST needs the post-data extra. convertPostDataToHtmlForm returns an empty
                    // string for an empty list, so a POST with no fields loads an empty page.
                    postValuesArray =
                        (getSerializable(EXTRA_REQUEST_POST_VALUE) as? ArrayList<Pair<String, String>>)!!
                    wvContent.loadData(
                        convertPostDataToHtmlForm(postValuesArray, url),
                        "text/html",
                        "UTF-8"
                    )
                }
            }
        }
    }

	override fun onResume() {
		super.onResume()
		// Subscribes for user notifications on every resume; the matching off call is in
		// onDestroy.
		notificationsManager.on(NotificationsManager.NotificationType.User, this)
	}

    override fun onNotificationReceived(type: NotificationsManager.NotificationType?) {
        when (type) {
            NotificationsManager.NotificationType.User -> {
                checkIfUserStatusChanged()
            }
            else -> {
            }
        }
    }

    private fun getUrlFromExtras(): String {
		var url = intent.extras ?: return ""
        // A missing flag means lower-case here; startUrlActivity always writes the flag, and start
        // defaults it to false.
        val shouldToLowerCase = url.getBoolean(EXTRA_URL_TO_LOWER_CASE, true)
        var urlStr = url.getString(EXTRA_URL)

        if (urlStr.isNullOrEmpty()) return ""
        if (shouldToLowerCase) urlStr = urlStr.lowercase(Locale.getDefault())

        if (urlStr.endsWith(PDF_EXTENSION)) {
            urlStr = PDF_VIEWER_PREFIX + urlStr
        }

        if (urlStr.startsWith("//")) urlStr = "http:$urlStr"
        val urlLower = urlStr.lowercase(Locale.getDefault())
        if (urlLower.startsWith("/")) {
            val domain = resourceManager.getResource(this, R.string.domain)
            urlStr = "http://$domain$urlStr"
        }
        return urlStr
    }

    /**
     * Receives the local broadcast registered in onCreate and passes its redirect and status
     * extras to updateWebViewWithUrl.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            updateWebViewWithUrl(
                intent.getStringExtra("extra.redirectUrl"),
                intent.getStringExtra("extra.depositStatus"),
                intent.getStringExtra("extra.transactionStatus")
            )
        }
    }

    /**
     * A missing kycInfo also counts as a change, since its reason is then null and the screen
     * closes.
     */
    private fun checkIfUserStatusChanged() {
		val userInfo = dataManager.user.kycInfo

		if (userInfo?.reason != KYCUserInfo.UserReason.NeedToPassKnowledgeTest) {
            onBackPressed()
		}
	}

    private fun initWebViewClient() {
        MiscUtils.clearWebviewCacheIfNeeded(webView = wvContent, context = this)
        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        wvContent.settings.javaScriptEnabled = true
        wvContent.settings.domStorageEnabled = true
        wvContent.settings.allowContentAccess = true
        wvContent.settings.allowFileAccess = false
        wvContent.settings.allowFileAccessFromFileURLs = false
        wvContent.settings.allowUniversalAccessFromFileURLs = false
        wvContent.settings.databaseEnabled = true

        // Downloads are ignored unless the URL ends with .pdf in any letter case; a PDF is
        // reloaded through the document viewer prefix.
        wvContent.setDownloadListener { url, _, _, _, _ ->
            // Check if the URL ends with .pdf or not
            if (url.endsWith(PDF_EXTENSION, ignoreCase = true)) {
                val constructedString = "$PDF_VIEWER_PREFIX$url"
                wvContent.loadUrl(constructedString)
            }
        }

        wvContent.webViewClient = object : WebViewClientCompat() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Close conditions are plain substring checks on each finished page URL. A
                // condition "success" closes the screen for a URL containing "/pay/success?id=1".
                if (isShouldWaitForHiddenUrl.not()) onSetLoadingPanelVisibility(false)
                closeUrlCondition?.let { conditions ->
                    if(closeUrlCondition.isNullOrEmpty().not()) {
                        if (conditions.any { url.contains(it) }) {
                            finish()
                        }
                    }
                }

            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            // With no handler, or while the activity is finishing, the default behaviour applies.
            // Otherwise the user chooses in a dialog whether the load proceeds or is cancelled.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Log.i("OpenUrlActivity", "OpenUrlActivity onReceivedSslError")
                if (handler == null || this@OpenUrlActivity.isFinishing) {
                    super.onReceivedSslError(view, handler, error)
                    return
                }

                val alertDialogBuilder = AlertDialog.Builder(this@OpenUrlActivity)
                alertDialogBuilder.setMessage(resources.getString(R.string.mo_ssl_error_occurred))
                alertDialogBuilder.setPositiveButton(
                    resources.getString(R.string.mo_ok),
                    DialogInterface.OnClickListener { dialog, which -> handler!!.proceed() }
                )

                alertDialogBuilder.setNegativeButton(
                    resources.getString(R.string.mo_cancel),
                    DialogInterface.OnClickListener { dialog, which -> handler!!.cancel() }
                )
                val alertDialog: AlertDialog = alertDialogBuilder.create()
                alertDialog.show()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }
        }

        wvContent.webChromeClient = object : WebChromeClient() {}
    }

    /**
     * The literal string "null" is treated like a missing redirect. Without a redirect, the screen
     * closes only for a Continue status or the CC_DEPOSIT_CONTINUE code; otherwise the loading
     * panel is just hidden.
     */
    private fun updateWebViewWithUrl(redirectInfo3DS2String: String?, transactionStatus: String?, errorCode: String?) {
        // load the 3DS2 redirect if one was received, otherwise close on a continue status
        onSetLoadingPanelVisibility(false)
        if (redirectInfo3DS2String.isNullOrEmpty() || redirectInfo3DS2String == "null") {
            if(transactionStatus.equals("Continue") || errorCode.equals("CC_DEPOSIT_CONTINUE")){
                onBackPressed() // close the activity in case of continue
            }
            return
        }
        try {
            // The redirect JSON supplies method, url and params, and any exception while parsing
            // or loading closes the screen through onBackPressed.
            val redirectInfo3DS2Object = Gson().fromJson(redirectInfo3DS2String, RedirectInfo3DS2Object::class.java)
            when (redirectInfo3DS2Object.method.lowercase(Locale.getDefault())) {
                "get" -> wvContent.loadUrl(redirectInfo3DS2Object.url)
                "post" -> {
                    Log.v("", "updateWebViewWithUrl with POST and url $url")
                    // params are turned into a list of pairs for the same hidden auto-submitting
                    // form that the POST path in onCreate uses.
                    val postData = ArrayList(redirectInfo3DS2Object.params.toList())
                    wvContent.loadData(
                        convertPostDataToHtmlForm(
                            postData,
                            redirectInfo3DS2Object.url
                        ),
                        "text/html",
                        "UTF-8"
                    )
                }
            }
        } catch (ignored: Exception) {
            onBackPressed()
        }
    }

    /**
     * The back button, the broadcast handler and the KYC check all close through here, adding the
     * horizontal exit transition after the system back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LayoutUtils.overridePendingExitHorizontalTransition(this)
    }

    /**
     * Removes the notification subscription and the broadcast receiver before the base teardown.
     */
    override fun onDestroy() {
		notificationsManager.off(NotificationsManager.NotificationType.User, this)
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
        super.onDestroy()
    }
}

/**
 * Builds a page whose hidden form, named frm1, submits itself on load as a POST to url, with one
 * input per pair. Keys, values and the action URL go through TextUtils.htmlEncode, so quotes and
 * angle brackets are written as entities inside the single-quoted attributes. For example, [("a",
 * "1")] gives one input with name='a' value='1'. An empty list returns an empty string instead of
 * a form.
 */
private fun convertPostDataToHtmlForm(params: List<Pair<String, String>>, url: String): String {
    val sb = StringBuilder()

    if (params.isEmpty()) {
        return ""
    }

    sb.append("<html>")
    sb.append("<body onload='document.frm1.submit()'>")
    sb.append("<form action=\'${TextUtils.htmlEncode(url)}\' " +
            "style='visibility:hidden' " +
            "acceptCharset=\'UTF-8\' " +
            "method=\'post\' " +
            "name='frm1'>")

    try {
        for ((key, value) in params) {
            sb.append("<input name='${TextUtils.htmlEncode(key)}' value='${TextUtils.htmlEncode(value)}'/>")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        sb.append("</form>")
        sb.append("</body>")
        sb.append("</html>")
    }

    return sb.toString()
}
