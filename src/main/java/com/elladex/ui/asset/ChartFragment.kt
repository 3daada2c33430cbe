/*
 * Shows a chart for one asset symbol in a WebView. The chart comes from one of two URLs built in
 * onCreate: a compact one for portrait and a full one for landscape. onViewCreated configures the
 * WebView and loads whichever URL portraitOrientation selects. onPause swaps the page for
 * about:blank and marks it unloaded so that onResume reloads it. The orientation setters flip the
 * flag and reload, and the optional rotate icon passes taps to a ChartListener taken from the host
 * context, the target fragment or setChartListener.
 */
package com.elladex.ui.asset

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.elladex.R
import com.elladex.listeners.ChartListener
import com.elladex.ui.base.BaseFragment
import com.elladex.utils.MiscUtils

class ChartFragment : BaseFragment() {

    /**
     * Replaced in onCreate and may become null when neither the saved state nor the arguments hold
     * the key, in which case onCreateView returns no view.
     */
    private var symbol: String? = ""

    private var symbolName: String? = ""

    private var chartUrl: String? = null

    private var chartTinyUrl: String? = null

    private var hasRotateIcon = false

    private var chartListener:ChartListener? = null

    /**
     * True selects chartTinyUrl and false selects chartUrl, both for the first load and for every
     * reload after a pause.
     */
    private var portraitOrientation = true

    /**
     * Set by onPause only when a view exists, so onResume reloads only a page that was actually
     * blanked.
     */
    private var chartUnloaded = false

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(symbol: String, hasRotateIcon: Boolean = false, portraitOrientation:Boolean = true): ChartFragment = ChartFragment().apply {
            arguments = bundleOf(
                "extra.symbol" to symbol,
                "RotateIcon" to hasRotateIcon,
                "EXTRA_PORTRAIN_ORIENTATION" to portraitOrientation
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("ChartFragment", "ChartFragment onCreate savedInstanceState = "+savedInstanceState)
        val arg = requireArguments()
        // Only the symbol is restored from saved state. The rotate and orientation flags are
        // always reread from the arguments, so a recreated fragment starts again in the
        // orientation it was created with, not the one set later through the setters.
        symbol = if(savedInstanceState == null) {
            arg.getString("extra.symbol")
        } else {
            savedInstanceState.getString("extra.symbol")
        }
        hasRotateIcon = arg.getBoolean("RotateIcon")
        portraitOrientation = arg.getBoolean("EXTRA_PORTRAIN_ORIENTATION")
        symbolName = (dataManager.assets[symbol])?.name
        // Keeps only the part before the first hyphen, so "en-US" becomes "en". The user's locale
        // wins, and the state manager's value is used only when it is null.
        val language = if(dataManager.user.locale!=null) {
            dataManager.user.locale!!.split("-")[0]
        } else {
            stateManager.getLocaleString(activity)!!.split("-")[0]
        }
        // The full URL gets now+1, so with now = 1000 the tiny URL carries "1000" and the full one
        // "1001", and the two URLs never share that value.
        val now = System.currentTimeMillis()
        val connectorBaseDomain =
            MiscUtils.getApp(context).appManager.connectorBaseDomain
        val accessToken =
            MiscUtils.getApp(context).appManager.token
        chartTinyUrl = getString(R.string.chartiq_tiny_url,
            connectorBaseDomain, getString(R.string.chartiq_theme),
            language, symbol, symbolName, now.toString(), accessToken)
        chartUrl = getString(R.string.chartiq_url,
            connectorBaseDomain, getString(R.string.chartiq_theme),
            language, symbol, symbolName, (now+1).toString(), accessToken)
        Log.i("Chart data ", "Chart data chartUrl ready")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i("ChartFragment", "ChartFragment onCreateView")
        // Returning null means onViewCreated is not called, and onResume then stops at its view
        // check.
        if(app.IsRestartNeeded() || symbol==null) {
            return null
        }
        return inflater.inflate(R.layout.asset_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("ChartFragment", "ChartFragment onViewCreated")
        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true

        requireView().findViewById<WebView>(R.id.webview).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.webview).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.webview).settings.databaseEnabled = true
        requireView().findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i("ChartFragment", "ChartFragment webView onPageFinished")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.i("ChartFragment", "ChartFragment webView onPageStarted")
                super.onPageStarted(view, url, favicon)
            }
        }
        // The first load follows the orientation flag from the arguments; both URLs must already
        // be built by onCreate, or the !! throws.
        requireView().findViewById<WebView>(R.id.webview).loadUrl(
            if (portraitOrientation) {
                chartTinyUrl!!
            } else {
                chartUrl!!
            }

        )

        // Once the reminder has been shown, its container is hidden at once instead of waiting for
        // the delayed hide in setReminderVisibility.
        if(app.settingsUtils.isRotateDeviceTextShownAlready) {
                    requireView().findViewById<LinearLayout>(R.id.vgRotateContainer).visibility = View.GONE

        }
        // Without the rotate icon, the whole reminder container is hidden, so no hint appears.
        if (hasRotateIcon) {
            requireView().findViewById<ImageView>(R.id.ivRotateChart).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivRotateChart).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    changeChartVisibility()
                }
            })
        } else {
            requireView().findViewById<LinearLayout>(R.id.vgRotateContainer).visibility = View.GONE
        }

    }

    override fun onAttachToContext(context: Context) {
        Log.i("ChartFragment", "ChartFragment onAttachToContext")
        super.onAttachToContext(context)

         val target = targetFragment

        // The context is checked first, so a host activity that implements ChartListener wins over
        // the target fragment.
        chartListener = when {
            context is ChartListener -> context
            target is ChartListener -> target
            else -> null
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("ChartFragment", "ChartFragment onResume")
        if (view == null) return
        setReminderVisibility()
        requireView().findViewById<WebView>(R.id.webview).onResume()
        // Reloads the page that onPause replaced with about:blank, using the current orientation
        // flag.
        if (chartUnloaded) {
            chartUnloaded = false
            requireView().findViewById<WebView>(R.id.webview).loadUrl(if (portraitOrientation) chartTinyUrl!! else chartUrl!!)
        }
    }
    override fun onPause() {
        Log.i("ChartFragment", "ChartFragment onPause")
        // Unload the chart page before pausing the WebView
        chartUnloaded = view != null
        view?.findViewById<WebView>(R.id.webview)?.loadUrl("about:blank")
        view?.findViewById<WebView>(R.id.webview)?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The WebView is cleared and destroyed while the fragment's view still exists, since the
        // view is gone after super.onDestroyView.
        view?.findViewById<WebView>(R.id.webview)?.apply {
            clearCache(true)
            clearHistory()
            clearFormData()
            destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {

        // Acts only if a view is still attached at this point, which repeats the cleanup done in
        // onDestroyView.
        if(view?.findViewById<WebView>(R.id.webview) != null) {
            view?.findViewById<WebView>(R.id.webview)?.apply {
                clearCache(true)
                clearHistory()
                clearFormData()
                destroy()

            }
        }
        Log.i("ChartFragment", "ChartFragment onDestroy")
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.i("ChartFragment", "ChartFragment onSaveInstanceState")
        super.onSaveInstanceState(outState)
        outState.putString("extra.symbol", symbol)
        // Dropping the target fragment means a restored instance can take its listener only from
        // the context or from setChartListener.
        setTargetFragment(null, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("ChartFragment", "ChartFragment onConfigurationChanged newConfig.orientation = ${newConfig.orientation}")
        // Only runs when the features manager enables the chart; a landscape configuration hides
        // the rotate icon.
        if (app.getFeaturesManager().getChartEnable(activity)) {
            setChartItemsVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    fun setChartListener(chartListener: ChartListener){
        this.chartListener = chartListener
    }

    /**
     * The page is blanked before the full URL loads; chartUrl!! throws if onCreate has not run.
     */
    public fun setLandScapeOrientation() {
        Log.i("ChartFragment", "ChartFragment setLandScapeOrientation")
        portraitOrientation = false
        view?.findViewById<WebView>(R.id.webview)?.loadUrl("about:blank")
        view?.findViewById<WebView>(R.id.webview)?.loadUrl(chartUrl!!)
    }

    /**
     * Mirrors setLandScapeOrientation but loads the compact URL.
     */
    public fun setPortraitOrientation() {
        Log.i("ChartFragment", "ChartFragment setPortraitOrientation")
        portraitOrientation = true
        view?.findViewById<WebView>(R.id.webview)?.loadUrl("about:blank")
        view?.findViewById<WebView>(R.id.webview)?.loadUrl(chartTinyUrl!!)
    }

    /**
     * Does nothing when no listener was found or set.
     */
    private fun changeChartVisibility(){
        chartListener?.showChartIconClick()
    }

    // Hides the rotate reminder after a short delay and remembers that it was shown
    private fun setReminderVisibility() {
        // The hide is posted 3000 ms later on a Handler. The callback looks the view up again
        // because the fragment view may be gone by then, and it records the reminder as shown
        // whether or not the container was found.
        if (!app.settingsUtils.isRotateDeviceTextShownAlready) {
            requireView().findViewById<LinearLayout?>(R.id.vgRotateContainer)?.apply {
                if (visibility != View.GONE) {
                    android.os.Handler().postDelayed({
                        view?.findViewById<LinearLayout?>(R.id.vgRotateContainer)?.apply {
                            visibility = View.GONE}
                        app.settingsUtils.setShowRotateDeviceText(true)
                    }, 3000)
                }
            }
        }
    }


    /**
     * Without the rotate icon, the icon stays hidden in every orientation; with it, the icon is
     * visible in portrait and hidden in landscape.
     */
    private fun setChartItemsVisibility(isLandScape: Boolean) {
        if (hasRotateIcon) {
            requireView().findViewById<ImageView>(R.id.ivRotateChart).visibility =
                if (isLandScape) View.GONE else View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.ivRotateChart).visibility = View.GONE
        }
    }

}
