package com.elladex.utils

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elladex.BuildConfig
import com.elladex.R
import com.elladex.Trade360App
import com.elladex.extend.CustomTypefaceSpan
import com.elladex.managers.DataManager
import com.elladex.models.feed.EconomicFeedEvent
import com.elladex.models.feed.FeedEvent
import com.elladex.ui.SplashActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import android.util.Pair as AndroidPair

/**
 * App-wide helpers: the application object, device and network facts, and the display rules for
 * amounts, rates, dates and feed times.
 *
 * Number display: ValueType.ABC is an amount in the account base currency and gets the active
 * account's currency symbol in front ("$1,234.56"), Percentage gets "%" behind, None is a plain
 * number. Signs go in front of everything ("-$5.00", "+0.12%").
 */
object MiscUtils {

    enum class ValueType {
        ABC, None, Percentage
    }

    private const val DEFAULT_CURRENCY_SYMBOL = "$"
    private const val DATE_PATTERN = "dd/MM/yyyy"
    private const val TIME_PATTERN = "HH:mm"
    private const val MINUTE_MS = 60 * 1000L

    /**
     * The application, kept from the first getApp so that helpers without a context (the
     * currency symbol of getDisplayValue, YouTubeExtractor's setting) can reach it.
     */
    private var mApp: Trade360App? = null

    // region app and device

    /**
     * The Trade360App behind any context. A null context gives the application seen last.
     */
    @JvmStatic
    fun getApp(context: Context?): Trade360App {
        val app = context as? Trade360App
            ?: context?.applicationContext as? Trade360App
            ?: mApp
            ?: throw IllegalStateException("The application is not a Trade360App or not created yet")
        mApp = app
        return app
    }

    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = connectivityManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * The User-Agent of the sockets: app name and version, then the system's HTTP agent, e.g.
     * "Elladex/6.9.9.3 Dalvik/2.1.0 (Linux; U; Android 14; Pixel 8 Build/...)".
     */
    @JvmStatic
    fun getUserAgent(context: Context): String {
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            .replace(" ", "")
        val systemAgent = System.getProperty("http.agent")
            ?: "(Linux; Android ${getOsVersion()}; ${Build.MODEL})"
        return "$appName/${getAppVersion()} $systemAgent"
    }

    @JvmStatic
    fun getAppVersion(): String = BuildConfig.VERSION_NAME

    @JvmStatic
    fun getOsName(context: Context): String = "Android"

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * Starts the app again from its launcher screen in a new task and ends this process, so every
     * manager is built anew (after a language change, or when the system killed the managers
     * while screens survived).
     */
    @JvmStatic
    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(context, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        Process.killProcess(Process.myPid())
    }

    /**
     * The back camera of the Nexus 5X is mounted upside down, so its pictures need 180 degrees
     * more rotation than other devices' do.
     */
    @JvmStatic
    fun ShouldAddOffsetDegree(): Boolean =
        Build.MODEL != null && Build.MODEL.contains("Nexus 5X")

    /**
     * Clears the WebView cache once per process, on the first web page the app shows, so pages
     * cached by an earlier run are fetched again.
     */
    @JvmStatic
    fun clearWebviewCacheIfNeeded(webView: WebView, context: Context) {
        if (getApp(context).stateManager.ShouldClearCache()) {
            webView.clearCache(true)
        }
    }

    @JvmStatic
    fun getSupportEmailIntent(context: Context, subject: String?): Intent {
        val email = getApp(context).resourceManager.getResource(context, R.string.mo_support_mail)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        if (!subject.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        return intent
    }

    // endregion

    // region strings and numbers

    /**
     * Null, empty and blank texts are empty.
     */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text == null || text.trim().isEmpty()

    /**
     * The GUID in upper case without its dashes, as AppsFlyer's customer user id.
     */
    @JvmStatic
    fun formatGUIDUppserWithoutDashes(guid: String?): String =
        guid.orEmpty().replace("-", "").uppercase(Locale.US)

    /**
     * The whole number of a text, or defaultValue for null and non-integer texts.
     */
    @JvmStatic
    fun valueOfInteger(value: String?, defaultValue: Int): Int =
        value?.trim()?.toIntOrNull() ?: defaultValue

    @JvmStatic
    fun isDoubleAnInteger(value: Double): Boolean =
        !value.isInfinite() && !value.isNaN() && value == Math.floor(value)

    /**
     * A number as plain text without a needless fraction: 100.0 gives "100", 1.0852 stays
     * "1.0852", 1.0E7 gives "10000000".
     */
    @JvmStatic
    fun formatNumericIntegerString(value: Double): String =
        BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

    /**
     * As above for a number held in text; a text that is not a number is returned unchanged.
     */
    @JvmStatic
    fun formatNumericIntegerString(value: String?): String? {
        val number = value?.trim()?.toDoubleOrNull() ?: return value
        return formatNumericIntegerString(number)
    }

    /**
     * The value rounded half up to at most maxDecimals and at least minDecimals fraction digits,
     * with "." as decimal point, e.g. (3.456, 0, 2, false) gives "3.46" and (120.7, 0, 0, true)
     * "121". Without grouping the text parses back with Double.valueOf.
     */
    @JvmStatic
    fun roundDecimal(value: Double, minDecimals: Int, maxDecimals: Int, withGrouping: Boolean): String {
        val format = createFormat(Locale.US, minDecimals, maxDecimals, withGrouping)
        return format.format(BigDecimal.valueOf(value).setScale(maxDecimals, RoundingMode.HALF_UP))
    }

    /**
     * An amount or rate for display; all numbers are in the Locale.US notation.
     *
     * @param withSign a "+" in front of positive values (negative ones always have "-")
     * @param isInteger no fraction (rounded half up), otherwise two fraction digits
     * @param withSymbol the currency symbol for ABC, "%" for Percentage
     * @param abbreviate thousands, millions and billions as K, M and B with up to two fraction
     * digits, e.g. 1234567 gives "1.23M"
     */
    @JvmStatic
    @JvmOverloads
    fun getDisplayValue(
        value: Double,
        type: ValueType,
        withSign: Boolean,
        isInteger: Boolean = false,
        withSymbol: Boolean = true,
        abbreviate: Boolean = false
    ): String {
        val decimals = if (isInteger) 0 else 2
        val number = if (abbreviate) {
            abbreviateNumber(Math.abs(value))
        } else {
            val rounded = BigDecimal.valueOf(Math.abs(value)).setScale(decimals, RoundingMode.HALF_UP)
            createFormat(Locale.US, decimals, decimals, true).format(rounded)
        }
        val symbol = if (withSymbol) getCurrencySymbol(null) else ""
        return composeValue(number, isZero(value, decimals), value < 0, type, withSign, withSymbol, symbol)
    }

    /**
     * A value shown as simply as it is: up to two fraction digits and no trailing zeros (2.50
     * gives "2.5"), in the app's number locale (StateManager.getLocaleForNumbers).
     *
     * @param isInteger no fraction (rounded half up)
     * @param withGrouping thousands separators
     * @param withSign a "+" in front of positive values
     */
    @JvmStatic
    @JvmOverloads
    fun getSimpleDisplayValue(
        context: Context,
        value: Double,
        type: ValueType,
        isInteger: Boolean,
        withGrouping: Boolean,
        withSign: Boolean = false
    ): String {
        val decimals = if (isInteger) 0 else 2
        val locale = getApp(context).stateManager.getLocaleForNumbers(context)
        val rounded = BigDecimal.valueOf(Math.abs(value)).setScale(decimals, RoundingMode.HALF_UP)
        val number = createFormat(locale, 0, decimals, withGrouping).format(rounded)
        val symbol = if (type == ValueType.ABC) getCurrencySymbol(context) else ""
        return composeValue(number, isZero(value, decimals), value < 0, type, withSign, true, symbol)
    }

    /**
     * A cashback amount with the currency symbol and exactly decimalPlaces fraction digits,
     * rounded down so that no more than was earned is shown: 5.37 with one place gives "$5.3".
     */
    @JvmStatic
    fun getCashbackDisplayValue(amount: Float, decimalPlaces: Int): String {
        val rounded = BigDecimal(amount.toString()).setScale(decimalPlaces, RoundingMode.FLOOR)
        return getCashbackPrefix() + createFormat(Locale.US, decimalPlaces, decimalPlaces, true).format(rounded)
    }

    /**
     * What is written in front of cashback amounts: the active account's currency symbol.
     */
    @JvmStatic
    fun getCashbackPrefix(): String = getCurrencySymbol(null)

    /**
     * The amount text with the active account's currency symbol in front.
     */
    @JvmStatic
    fun getAmountWithCurrency(context: Context, amount: String?): String =
        getCurrencySymbol(context) + amount.orEmpty()

    /**
     * A quote in the given colour with precision fraction digits, its last two digits (the pips)
     * drawn in bigFont at bigTextSize px (no size change for 0). A value that is not a number is
     * shown as it is.
     */
    @JvmStatic
    fun quoteValueToSpannableString(
        value: String?,
        precision: Int,
        bigTextSize: Float,
        bigFont: Typeface?,
        color: Int
    ): SpannableString {
        val number = value?.trim()?.toDoubleOrNull()
        val text = if (number == null) {
            value.orEmpty()
        } else {
            createFormat(Locale.US, precision, precision, false)
                .format(BigDecimal.valueOf(number).setScale(precision, RoundingMode.HALF_UP))
        }

        val spannable = SpannableString(text)
        if (text.isEmpty()) {
            return spannable
        }
        spannable.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // start of the last two digits, stepping over the decimal point
        var digits = 0
        var bigStart = text.length
        while (bigStart > 0 && digits < 2) {
            bigStart--
            if (Character.isDigit(text[bigStart])) {
                digits++
            }
        }
        if (digits == 0) {
            return spannable
        }

        if (bigTextSize > 0) {
            spannable.setSpan(AbsoluteSizeSpan(bigTextSize.toInt()), bigStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (bigFont != null) {
            spannable.setSpan(CustomTypefaceSpan(bigFont), bigStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /**
     * Draws the first occurrence of part within the view's text in the semi-bold font; the text
     * is left as it is when part is empty or not in it.
     */
    @JvmStatic
    fun spanTextFieldWithSemiBold(context: Context, textView: TextView, part: String?) {
        val text = textView.text ?: return
        if (part.isNullOrEmpty()) {
            return
        }
        val start = text.toString().indexOf(part)
        if (start < 0) {
            return
        }
        val spannable = SpannableString(text)
        val font = FontUtils.getFont(context, R.string.font_default_semibold)
        spannable.setSpan(CustomTypefaceSpan(font), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
    }

    /**
     * Positive values in the brand's positive colour, negative ones in its negative colour, zero
     * in neutralColorRes.
     */
    @JvmStatic
    @JvmOverloads
    fun setPositiveNegativeColor(textView: TextView, value: Double, neutralColorRes: Int = R.color.trading_neutral) {
        val colorRes = when {
            value > 0 -> R.color.brand_positive
            value < 0 -> R.color.brand_negative
            else -> neutralColorRes
        }
        textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
    }

    // endregion

    // region assets

    /**
     * Sorts the symbols in place by their assets' names, ignoring case, as the asset list shows
     * them; symbols without an asset go last.
     */
    @JvmStatic
    fun sortAssets(dataManager: DataManager, symbols: MutableList<String>) {
        val assets = dataManager.assets
        symbols.sortWith(compareBy<String, String?>(nullsLast(String.CASE_INSENSITIVE_ORDER)) { assets[it]?.name })
    }

    // endregion

    // region dates and times

    /**
     * A server date ("2024-01-05T15:04:05.123Z" and the other forms DateISOUtils reads) as
     * dd/MM/yyyy, in the device's time zone when toLocalTime is set and in UTC otherwise (for
     * calendar dates such as contract expirations). Unreadable text is returned as it is.
     */
    @JvmStatic
    fun formatDate(date: String?, toLocalTime: Boolean): String {
        val parsed = DateISOUtils.parse(date) ?: return date.orEmpty()
        return formatDate(parsed, toLocalTime)
    }

    @JvmStatic
    fun formatDate(date: Date?, toLocalTime: Boolean): String {
        if (date == null) {
            return ""
        }
        val format = SimpleDateFormat(DATE_PATTERN, Locale.US)
        format.timeZone = if (toLocalTime) TimeZone.getDefault() else TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    /**
     * A server date's time of day as HH:mm in the device's time zone.
     */
    @JvmStatic
    fun formatTime(date: String?): String {
        val parsed = DateISOUtils.parse(date) ?: return ""
        return SimpleDateFormat(TIME_PATTERN, Locale.US).format(parsed)
    }

    /**
     * How long ago a feed event happened, by server time, and the colour for it. Economic events
     * count from their event date, the others from their last update (or creation). Under a
     * minute is "now" in the "now" colour; then minutes, from 60 minutes on whole hours, in the
     * inactive colour. An event ahead of server time gives a negative count ("-2 minutes"), which
     * callers may replace. showTime adds the event's clock time, e.g. "5 minutes · 14:05".
     * container is the item's view, which needs nothing from here.
     */
    @JvmStatic
    fun getUpdateTimeDisplayStringAndColorResource(
        context: Context,
        event: FeedEvent,
        showTime: Boolean,
        container: ViewGroup?
    ): AndroidPair<String, Int> {
        val app = getApp(context)
        val eventTime = (if (event is EconomicFeedEvent) event.date else null)
            ?: event.lastUpdate
            ?: event.creationTime
            ?: return AndroidPair.create("", R.color.feed_signal_inactive_color)

        val serverNow = System.currentTimeMillis() + (app.dataManager.serverTimeDelta ?: 0L)
        val elapsedMinutes = Math.floorDiv(serverNow - eventTime.time, MINUTE_MS)

        val resourceManager = app.resourceManager
        val text: String
        val colorRes: Int
        if (elapsedMinutes == 0L) {
            text = resourceManager.getResource(context, R.string.mo_feed_time_now)
            colorRes = R.color.feed_status_now_color
        } else {
            val amount: Long
            val resId: Int
            if (elapsedMinutes >= 60) {
                amount = elapsedMinutes / 60
                resId = if (amount > 1) R.string.mo_time_hours else R.string.mo_time_hour
            } else {
                amount = elapsedMinutes
                resId = if (amount > 1 || amount < -1) R.string.mo_time_minutes else R.string.mo_time_minute
            }
            text = resourceManager.getResourceFormatted(context, resId, hashMapOf("AMOUNT" to amount.toString()))
            colorRes = R.color.feed_signal_inactive_color
        }

        val display = if (showTime) "$text · ${SimpleDateFormat(TIME_PATTERN, Locale.US).format(eventTime)}" else text
        return AndroidPair.create(display, colorRes)
    }

    // endregion

    private fun getCurrencySymbol(context: Context?): String {
        val app = context?.applicationContext as? Trade360App ?: mApp ?: return DEFAULT_CURRENCY_SYMBOL
        return app.stateManager.getActiveAccountCurrencySymbol(app) ?: DEFAULT_CURRENCY_SYMBOL
    }

    private fun createFormat(locale: Locale, minDecimals: Int, maxDecimals: Int, withGrouping: Boolean): DecimalFormat {
        val format = DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(locale))
        format.minimumFractionDigits = minDecimals
        format.maximumFractionDigits = maxDecimals
        format.isGroupingUsed = withGrouping
        format.roundingMode = RoundingMode.HALF_UP
        return format
    }

    private fun abbreviateNumber(value: Double): String {
        val (divisor, suffix) = when {
            reachesUnit(value, 1e9) -> Pair(1e9, "B")
            reachesUnit(value, 1e6) -> Pair(1e6, "M")
            reachesUnit(value, 1e3) -> Pair(1e3, "K")
            else -> Pair(1.0, "")
        }
        val scaled = BigDecimal.valueOf(value / divisor).setScale(2, RoundingMode.HALF_UP)
        return createFormat(Locale.US, 0, 2, true).format(scaled) + suffix
    }

    private fun reachesUnit(value: Double, unit: Double): Boolean =
        BigDecimal.valueOf(value / (unit / 1000)).setScale(2, RoundingMode.HALF_UP) >= BigDecimal.valueOf(1000)

    private fun isZero(value: Double, decimals: Int): Boolean =
        BigDecimal.valueOf(Math.abs(value)).setScale(decimals, RoundingMode.HALF_UP).signum() == 0

    /**
     * Sign, then currency symbol, then number, then "%": "-$5.00", "+12.5%". Zero (as rounded)
     * takes no sign.
     */
    private fun composeValue(
        number: String,
        isZero: Boolean,
        isNegative: Boolean,
        type: ValueType,
        withSign: Boolean,
        withSymbol: Boolean,
        currencySymbol: String
    ): String {
        val sign = when {
            isZero -> ""
            isNegative -> "-"
            withSign -> "+"
            else -> ""
        }
        val prefix = if (withSymbol && type == ValueType.ABC) currencySymbol else ""
        val suffix = if (withSymbol && type == ValueType.Percentage) "%" else ""
        return sign + prefix + number + suffix
    }
}
