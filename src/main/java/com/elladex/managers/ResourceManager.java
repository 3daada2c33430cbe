/*
 * Keeps one process-wide table of localized strings and turns lookups into display-ready text. At
 * construction the table is filled from a JSON copy saved in app-private storage, or from a JSON
 * asset bundled with the app if that file cannot be read. The ManagerReadyListener constructor
 * then requests fresh JSON from the server through the app manager; a successful reply is merged
 * into the table, written back to the private file and announced to listeners. Keys are plain
 * names from the mobile section, lowercase section_asset_label paths built the same way when
 * loading and reading, or mobile_versions+version+label entries. Readers fall back to a caller
 * default or a bundled Android string, then fill %%NAME%% placeholders and rewrite <span> markers
 * into bold, underline, color or Spannable styling.
 */
package com.elladex.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;

import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.GetResourceResponseData;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.helpers.Triplet;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.ManagerReadyListener;
import com.elladex.listeners.ResourceManagerListener;
import com.elladex.models.Challenge;
import com.elladex.models.Position;
import com.elladex.models.atest.ATField;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.PriceAlertDirection;
import com.elladex.utils.EwalletResourceUtils;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {
    public class Services {
        public static final String TRADING = "trading";
    }

    /**
     * Only SIZE, BOLD and STYLE change anything in getSpanResources; FONT, UNDERLINE and COLOR are
     * accepted there but have no effect.
     */
    public enum SpanVariants {
        SIZE, FONT, UNDERLINE, BOLD, COLOR, STYLE
    }

    /**
     * Single shared instance; any getInstance call with forceNew true replaces it, so callers
     * holding an older reference keep reading the old table.
     */
    private static ResourceManager mInstance;
    /**
     * Called once the server download finishes; loadRemoteResources clears it so a later reload
     * does not call it again.
     */
    private ManagerReadyListener mReadyListener;
    /**
     * Told when the local table (saved file or bundled asset) has been loaded; cleared after its
     * single call.
     */
    private ResourceManagerListener mResourceManagerListener;
    /**
     * Brand name from R.string.brand_name, substituted for %%BRAND%% as each value is stored.
     */
    private String mBrand;
    /**
     * Matches a dollar sign followed by digits; substituted values it finds are wrapped in two
     * Unicode control characters.
     */
    private Pattern amountWithCurrencyPattern;
    /**
     * App-private file holding the last JSON downloaded from the server.
     */
    private static final String USER_SHARED_RESOURCES_FILE_NAME = "userSharedResources";
    private static final String RESULT = "result";
    /**
     * Locale used when a JSON entry has no text for the current locale; the failed-download branch
     * also checks the current locale string against it before retrying.
     */
    private static final String DEFAULT_LOCALE = "en-GB";

    /**
     * All loaded strings by key. Values are stored after {{name}} placeholders become %%name%% and
     * %%BRAND%% is filled, and a later load overwrites an earlier entry with the same key.
     */
    private final HashMap<String, String> mResources;
    /**
     * Filled lazily by getLocale and stays null until that first call.
     */
    private Locale mResourcesLocale;

    /**
     * Section, asset and label names joined as section_asset_label and lowercased to form path
     * keys; for example ASSETS, "EURUSD", DISPLAY_NAME gives assets_eurusd_display_name.
     */
    class ResourcesPath {
        static final String GENERAL = "GENERAL";
        static final String AT_VALIDATION_ERROR_INVALID = "validation_error_invalid";
        static final String AT_VALIDATION_ERROR_REQUIRED = "validation_error_required";
        static final String SCORE_CONCLUSION_PREFIX_ = "SCORE_CONCLUSION_TEXT_";
        static final String TITLE_PREFIX = "TITLE";
        static final String OPTION_PREFIX = "OPTION_";
        static final String APPROPRIATENESS_TEST = "appropriateness_test";
        static final String ERROR_CODES = "error_codes";
        static final String ASSETS = "assets";
        static final String DISPLAY_NAME = "DISPLAY_NAME";
        static final String UNITS = "UNITS";
        static final String NBC_UNITS = "NBC_UNITS";
        static final String LOYALTY_PLAN_CHALLENGES = "loyalty_plan_challenges";
        static final String TARGET_KEY = "target_key";
        static final String TARGET_NAME = "target_name";
        static final String DIRECTION = "DIRECTION";
        static final String TARGET_TYPE_NAAMELINE_1 = "target_type_nameline1_11";
        static final String TARGET_TYPE_NAAMELINE_2 = "target_type_nameline2_10";
        static final String TARGET_TYPE_NAAMELINE_3 = "target_type_nameline3_7";
        static final String EXPLANATION_REMAINING_DAYS = "explanation_remaining_days";
        static final String EXPLANATION_REMAINING_HOURS = "explanation_remaining_hours";
        static final String EXPLANATION_LINE_FORMAT = "explainer_%%NUM%%_text";
        static final String TARGET_EXPIRED_FIRST = "expired_1st_time";
        static final String EVENTS_FEED_GENERAL = "events_feed_general";
        static final String EVENTS_ECONOMC_CALENDAR = "events_economic_calendar";
        static final String SHORT_DESCRIPTION = "SHORT_DESCRIPTION";
        static final String LONG_DESCRIPTION = "LONG_DESCRIPTION";
        static final String CURRENCY_VS_ALL = "CURRENCY_VS_ALL";
        static final String MOBILE_VERSIONS = "mobile_versions";
        static final String MOBILE = "mobile";
        static final String PUSH_NOTIFICATIONS = "push_notifications";
        static final String BUTTONS = "buttons";
        static final String EWALLETS = "ewallets";
        static final String PRICE_ALERTS = "price_alerts";
        static final String NOTIFICATIONS = "notifications";
        static final String PRICE_ALERT_NOTIFICATION_BUTTON = "price_alert_notification_button";
        static final String PRICE_ALERT_NOTIFICATION_ABOVE_RATE = "price_alert_notification_above_rate";
        static final String PRICE_ALERT_NOTIFICATION_BELOW_RATE = "price_alert_notification_below_rate";
        static final String PRICE_ALERT_NOTIFICATION_REACHED_RATE = "price_alert_notification_reached_rate";
        static final String PRICE_ALERT_TITLE = "price_alert_title";
        static final String PRICE_ALERT_SET_SUBTITLE = "price_alert_set_subtitle";
        static final String PRICE_ALERT_SET_TITLE = "price_alert_set_title";
    }

    /**
     * Delegates to the ManagerReadyListener constructor with no listener, so the server download
     * still starts.
     */
    private ResourceManager(Context context) {
        this(context, (ManagerReadyListener)null);
    }

    /**
     * Loads the saved or bundled table synchronously, then starts the asynchronous download.
     * mReadyListener is set first because the download callback reads it.
     */
    private ResourceManager(Context context, ManagerReadyListener listener) {
        mReadyListener = listener;
        mResources = new HashMap();
        mBrand = context.getString(R.string.brand_name);
        amountWithCurrencyPattern = Pattern.compile("\\$\\d+");
        loadUserResourcesFile(context);
        getSharedResources(context);
    }

    /**
     * Loads only the local table and starts no download. The listener's onLocalResourceReady runs
     * inside this constructor, before getInstance stores the new object in mInstance.
     */
    private ResourceManager(Context context, ResourceManagerListener listener) {
        mResources = new HashMap();
        mResourceManagerListener = listener;
        mBrand = context.getString(R.string.brand_name);
        amountWithCurrencyPattern = Pattern.compile("\\$\\d+");
        loadUserResourcesFile(context);
    }

    /**
     * Creates the instance on first use; later calls ignore context.
     */
    public static ResourceManager getInstance(Context context){
        if(mInstance == null) {
            mInstance = new ResourceManager(context);
        }
        return mInstance;
    }

    /**
     * With forceNew, a new local-only instance replaces the current one; otherwise the existing
     * instance is returned and listener is not used.
     */
    public static ResourceManager getInstance(Context context, ResourceManagerListener listener, boolean forceNew) {
        if(mInstance == null || forceNew){
            mInstance = new ResourceManager(context, listener);
        }
        return mInstance;
    }

    /**
     * An existing instance only has its ready listener swapped. The new listener is called only if
     * a download on that instance finishes after this point.
     */
    public static ResourceManager getInstance(Context context, ManagerReadyListener listener, boolean forceNew) {
        if (mInstance == null || forceNew){
            mInstance = new ResourceManager(context, listener);
        } else {
            mInstance.setListener(listener);
        }
        return mInstance;
    }

    /**
     * Uses the resource entry name as the remote key and the bundled text as default; for example,
     * a string resource named mo_buy is looked up under key mo_buy.
     */
    public String getResource(Context context, int resId) {
        String defaultVal = context.getResources().getString(resId);
        String key = context.getResources().getResourceEntryName(resId);
        return getResource(key, defaultVal);
    }

    /**
     * Clearing the ready listener first means a reload only merges the table, saves the file and
     * emits RemoteResourcesReady.
     */
    public void loadRemoteResources(Context context){
        Log.w("xxx", "loading remote");
        mReadyListener = null;
        getSharedResources(context);
    }

    /**
     * Unlike getResource(Context, int), the remote key is given directly and the resource id only
     * supplies the fallback text.
     */
    public String getResourceWithFallback(Context context, String remoteKey, int resourceIdFallback) {
        String defaultVal = context.getResources().getString(resourceIdFallback);
        return getResource(remoteKey, defaultVal);
    }

    /**
     * The resolved text itself is passed on as the string to format, not as a key.
     */
    public String getResourceFormatted(Context context, int resId, Map<String, String> values){
        return getResourceFormatted(getResource(context, resId), values);
    }

    public String getResourceFormatted(String key, Map<String, String> params){
        return getResourceFormatted(key, params, false);
    }

    /**
     * With rawKey, the key is first looked up and falls back to itself; without it, key is already
     * the text to format. Only a null text yields an empty string.
     */
    public String getResourceFormatted(String key, Map<String, String> params, boolean rawKey){
        String str;
        if (rawKey) {
            str = getResource(key, key);
        } else {
            str = key;
        }

        if (str == null){
            return "";
        }

        return getFormattedString(str, params);
    }

    /**
     * Each %%KEY%% in str is replaced by its value. Placeholders with no entry, or with a null
     * value, stay in the text unchanged.
     */
    private String getFormattedString(String str, Map<String, String> params){
        Iterator it;

        for (it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            // replaceAll treats the placeholder as a regular expression and the value as a
            // replacement string, which is why dollar signs are escaped below.
            String placeholder = "%%" + entry.getKey() + "%%";
            if (str.contains(placeholder)) {
                String value = entry.getValue();
                if (value == null) {
                    continue;
                }

                // Without this escaping, replaceAll would read a $ followed by digits in the value
                // as a group reference.
                if (value.contains("$")) {
                    value = value.replace("$", "\\$");
                }

                // Example: "$12" is first escaped to "\$12". The pattern still finds "$12" inside
                // it, so the value is wrapped, and replaceAll writes a literal $12 between the two
                // control characters.
                Matcher matcher = amountWithCurrencyPattern.matcher(value);
                if (matcher.find()) {
                    value = "\u202a" + value + "\u202c";
                }

                str = str.replaceAll(placeholder, value);
            }
        }

        return str;
    }

    /**
     * Builds the path key, then fills its placeholders; a missing entry formats the empty string.
     */
    private String getResourceFormattedByPath(String αServiceID, String αAssetID, String αLabel, HashMap<String, String> params)
    {
        return getResourceFormatted(getResourceByPath(αServiceID, αAssetID, αLabel), params);
    }

    /**
     * Each %%KEY%% is replaced by another resolved resource using literal replacement, so dollar
     * signs in those texts need no escaping.
     */
    public String getResourceFormattedWithResources(Context context, int resId, HashMap<String, Integer> params){
        String str = getResource(context, resId);
        for (Map.Entry<String, Integer> entry : params.entrySet()) {
            String placeholder = "%%" + entry.getKey() + "%%";
            str = str.replace(placeholder, getResource(context, entry.getValue()));
        }

        return str;
    }

    /**
     * Only stored values get <br> turned into the platform line separator; the default is returned
     * unchanged.
     */
    public String getResource(final String αKey, final String defaultValue) {
        String value = this.mResources.get(αKey);
        if (value == null) {
            return defaultValue;
        }
        return value.replace("<br>", System.getProperty("line.separator"));
    }

    /**
     * Lowercasing with the English locale mirrors loadPathResource, so mixed-case ids still find
     * their stored entry.
     */
    private String getResourceByPath(final String αServiceID, final String αAsset, final String αLabel, final String defaultValue) {
        final String key = (αServiceID + "_" + αAsset + "_" + αLabel);
        return getResource(key.toLowerCase(Locale.ENGLISH), defaultValue);
    }

    /**
     * Absent keys yield an empty string, which the callers below test with isEmpty to choose
     * fallbacks.
     */
    private String getResourceByPath(final String αServiceID, final String αAsset, final String αLabel) {
        return getResourceByPath(αServiceID, αAsset, αLabel, "");
    }

    /**
     * Reverses the <br> conversion done in getResource.
     */
    public String prepareForHtml(String rawText) {
        return rawText.replace(System.getProperty("line.separator"), "<br>");
    }

    /**
     * Looks up mo_ plus the lowercased error code. A missing entry, or a null code (key mo_),
     * leaves the current message in place.
     */
    public void translateError(ConnectorError error) {
        error.setMessage(getResource("mo_" + ((error.getCode() == null) ? "" : error.getCode().toLowerCase(Locale.ENGLISH)), error.getMessage()));

    }

    /**
     * Overwrites the message only when error_codes_service_code has non-empty text.
     */
    public void translateError(ConnectorError error, String serviceID) {
        final String value = getResourceByPath(ResourcesPath.ERROR_CODES, serviceID, error.getCode());
        if (!value.isEmpty()) {
            error.setMessage(value);
        }
    }

    /**
     * Returns the stored text, or the given message when the code has no entry.
     */
    public String translateError(String serviceID, String αErrorCode, String αErrorMsg) {
        return getResourceByPath(ResourcesPath.ERROR_CODES, serviceID, αErrorCode, αErrorMsg);
    }

    /**
     * Tries three keys in turn: the field title for the locale, the field title without a locale,
     * then the general title for the locale. Example with locale de and a field whose toString is
     * X: appropriateness_test_x_title_de, then appropriateness_test_x_title, then
     * appropriateness_test_general_title_de. An empty locale makes the first two lookups
     * identical.
     */
    public String getATFieldTitle(final ATField αField, final String αLocale){
        String localePostfix;
        if (αLocale.isEmpty()) {
            localePostfix = "";
        } else {
            localePostfix = "_" + αLocale;
        }

        String title = getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, αField.toString(), ResourcesPath.TITLE_PREFIX + localePostfix);
        if (title.isEmpty()) {
            title = getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, αField.toString(), ResourcesPath.TITLE_PREFIX);
        }
        if (title.isEmpty()) {
            title = getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, ResourcesPath.GENERAL, ResourcesPath.TITLE_PREFIX + localePostfix);
        }
        return title;
    }

    /**
     * Tries the field-specific option text first, then the general option text; returns empty if
     * neither exists.
     */
    public String getATFieldOption(final ATField αField, final String option){
        String title = getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, αField.toString(), ResourcesPath.OPTION_PREFIX + option);
        if (title.isEmpty()) {
            title = getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, ResourcesPath.GENERAL, ResourcesPath.OPTION_PREFIX + option);
        }
        return title;
    }

    /**
     * Eligible users at level 2 get SCORE_CONCLUSION_TEXT_2_ELIGIBLE; any level with no stored
     * text falls back to the level 1 text. "dummy" is only a sentinel default, kept distinct from
     * the empty string a stored empty value would give.
     */
    public String getATUserLevelResource(Context context, int level, Boolean isEligible){
        String scoreLabel = ResourcesPath.SCORE_CONCLUSION_PREFIX_ + level + ((isEligible && level == 2) ? "_ELIGIBLE" : "");
        String scoreLabelResource = getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, ResourcesPath.GENERAL, scoreLabel, "dummy");
        if (scoreLabelResource.equals("dummy")) {
            return getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, ResourcesPath.GENERAL, ResourcesPath.SCORE_CONCLUSION_PREFIX_ + 1);
        }
        return scoreLabelResource;
    }

    public String getATValidationErrorInvalid(){
        return getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, ResourcesPath.GENERAL, ResourcesPath.AT_VALIDATION_ERROR_INVALID);
    }

    public String getATValidationErrorRequired(){
        return getResourceByPath(ResourcesPath.APPROPRIATENESS_TEST, ResourcesPath.GENERAL, ResourcesPath.AT_VALIDATION_ERROR_REQUIRED);
    }

    /**
     * Falls back to the asset id itself when no display name is stored, whereas units and NBC
     * units fall back to an empty string.
     */
    public String getAssetName(String αAsset) {
        return getResourceByPath(ResourcesPath.ASSETS, αAsset, ResourcesPath.DISPLAY_NAME, αAsset);
    }

    public String getAssetUnits(String αAsset){
        return getResourceByPath(ResourcesPath.ASSETS, αAsset, ResourcesPath.UNITS);
    }

    public String getAssetNbcUnits(String αAsset){
        return getResourceByPath(ResourcesPath.ASSETS, αAsset, ResourcesPath.NBC_UNITS);
    }

    /**
     * Maps a challenge type to the key its texts are stored under. When no target_key entry
     * exists, it derives a snake-case key and stores it so later calls hit the table. Example:
     * TradeVolume becomes _Trade_Volume, then _trade_volume, and substring(1) gives trade_volume,
     * so type is expected to start with an uppercase letter.
     */
    private String getCashbackChallengeKey(String type){
        String cashbackChallengeKey = getResourceByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, type, ResourcesPath.TARGET_KEY);
        if(cashbackChallengeKey.isEmpty()){
            cashbackChallengeKey = type.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ENGLISH).substring(1);
            loadPathResource(ResourcesPath.LOYALTY_PLAN_CHALLENGES, type, ResourcesPath.TARGET_KEY, cashbackChallengeKey);
        }

        return cashbackChallengeKey;
    }

    /**
     * Joins the three name lines with single spaces; missing lines become empty strings while the
     * spaces remain.
     */
    public String getCashbackChallengeName(String type){
        return getResourceByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(type), ResourcesPath.TARGET_TYPE_NAAMELINE_1) + " " + getResourceByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(type), ResourcesPath.TARGET_TYPE_NAAMELINE_2) + " " + getResourceByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(type), ResourcesPath.TARGET_TYPE_NAAMELINE_3);
    }

    /**
     * achievementsLeft is the requirement minus the whole achievements reached: requirement 10 and
     * achievement 3.7 give 10 - 3 = 7. Every <span> in the filled text then gets the cashback
     * theme color.
     */
    public String getCashbackRemainingDays(Context context, Challenge challenge, int daysLeft){
        HashMap<String, String> params = new HashMap<>();
        params.put("daysLeft", String.valueOf(daysLeft));
        params.put("achievementsLeft", String.valueOf((int)(challenge.getRequirement() - Math.floor(challenge.getAchievement()))));
        return colorSpansWithColorResource(context, getResourceFormattedByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(challenge.getType()), ResourcesPath.EXPLANATION_REMAINING_DAYS, params), R.color.cashback_theme_color);
    }

    public String getCashbackRemainingHours(Context context, Challenge challenge, int hoursLeft) {
        HashMap<String, String> params = new HashMap<>();
        // spans are colored by the placeholder they contain before the values are filled in
        String hoursLeftText = getResourceFormattedByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(challenge.getType()), ResourcesPath.EXPLANATION_REMAINING_HOURS, params);
        String hoursLeftTextColoredHoursLeft = colorSpansWithColorResourceByPlaceholder(context, hoursLeftText, "hoursLeft", R.color.brand_negative);
        String hoursLeftTextColoredAchievementsLeft = colorSpansWithColorResourceByPlaceholder(context, hoursLeftTextColoredHoursLeft, "achievementsLeft", R.color.cashback_theme_color);
        // The values are added only after both coloring passes. The params map was still empty
        // during the first formatting, so every placeholder survived it.
        params.put("hoursLeft", String.valueOf(hoursLeft));
        params.put("achievementsLeft", String.valueOf((int)(challenge.getRequirement() - Math.floor(challenge.getAchievement()))));
        // Bold tags go inside every span, including the ones just colored.
        return boldSpan(getResourceFormatted(hoursLeftTextColoredAchievementsLeft, params));
    }

    /**
     * Builds the text for explainer line lineNumber of the challenge type, filling the target, the
     * active account's currency symbol and the remaining count computed as in
     * getCashbackRemainingDays.
     */
    public String getCashbackExplainerLine(Context context, Challenge channel, int lineNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("targetGoal", String.valueOf((int)channel.getRequirement()));
        params.put("ABC",  MiscUtils.getApp(context).getStateManager().getActiveAccountCurrencySymbol(context));
        params.put("achievementsLeft", String.valueOf((int)(channel.getRequirement() - Math.floor(channel.getAchievement()))));
        String label = ResourcesPath.EXPLANATION_LINE_FORMAT.replace("%%NUM%%", String.valueOf(lineNumber));
        return getResourceFormattedByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(channel.getType()), label, params);
    }

    /**
     * Formats twice: the stored text is filled, then looked up as a key (falling back to itself)
     * and filled again, so placeholders brought in by a matching entry are resolved too. The
     * result is bolded and colored, and newlines become <br> for HTML display.
     */
    public String getCashbackExpiredFirst(Context context, Challenge channel, int balance, String abcSymbol) {
        HashMap<String, String> params = new HashMap<>();
        params.put("achievementsLeft", String.valueOf(balance));
        params.put("ABC", abcSymbol);
        String text = boldSpan(getResourceFormatted(getResourceFormattedByPath(ResourcesPath.LOYALTY_PLAN_CHALLENGES, getCashbackChallengeKey(channel.getType()), ResourcesPath.TARGET_EXPIRED_FIRST, params), params, true));
        String colored = colorSpansWithColorResource(context, text, R.color.cashback_theme_color);
        colored = colored.replace("\n", "<br>");
        return colored;
    }

    /**
     * Unknown event types fall back to the type string itself, as in the short description below.
     */
    public String getEconomicEventFullDescription(String eventType){
        return getResourceByPath(ResourcesPath.EVENTS_ECONOMC_CALENDAR, eventType, ResourcesPath.LONG_DESCRIPTION, eventType);
    }
    public String getEconomicEventShortDescription(String eventType){
        return getResourceByPath(ResourcesPath.EVENTS_ECONOMC_CALENDAR, eventType, ResourcesPath.SHORT_DESCRIPTION, eventType);
    }

    /**
     * Fills %%CURRENCY%%, which stored text may spell {{currency}}.
     */
    public String getCurrencyVsAll(String currency) {
        HashMap<String, String> params = new HashMap<>();
        params.put("CURRENCY", currency);
        return getResourceFormattedByPath(ResourcesPath.EVENTS_FEED_GENERAL, ResourcesPath.GENERAL, ResourcesPath.CURRENCY_VS_ALL, params);
    }

    public Pair<String,String> getPriceAlertsSetNotificationTexts(){
        String title = getResourceByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_SET_TITLE);
        String subtitle = getResourceByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_SET_SUBTITLE);
        return new Pair<>(title, subtitle);
    }

    /**
     * Any direction other than AboveMarket, including null, selects the below-rate text. The
     * button label is formatted with the same RATE and ASSET_NAME values.
     */
    public Triplet<String,String,String> getPriceAlertsReachedNotificationTexts(String assetName, String rate, PriceAlertDirection direction){
        HashMap<String, String> params = new HashMap<>();
        params.put("RATE", rate);
        params.put("ASSET_NAME", assetName);

        String body;
        if(direction == PriceAlertDirection.AboveMarket){
            body = getResourceFormattedByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_NOTIFICATION_ABOVE_RATE, params);
        } else {
            body = getResourceFormattedByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_NOTIFICATION_BELOW_RATE, params);
        }
        String title = getResourceByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_TITLE);
        String buttonTitle = getResourceFormattedByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_NOTIFICATION_BUTTON, params);
        return new Triplet<>(title, body, buttonTitle);
    }

    /**
     * Push messages use the direction-free reached-rate body with the same title.
     */
    public Pair<String, String> getPriceAlertsReachedNotificationTextsForPush(String assetName, String rate){
        HashMap<String, String> params = new HashMap<>();
        params.put("RATE", rate);
        params.put("ASSET_NAME", assetName);

        String title = getResourceByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_TITLE);
        String body = getResourceFormattedByPath(ResourcesPath.PRICE_ALERTS, ResourcesPath.NOTIFICATIONS, ResourcesPath.PRICE_ALERT_NOTIFICATION_REACHED_RATE, params);
        return new Pair<>(title, body);
    }

    /**
     * Unknown button labels are returned unchanged.
     */
    public String getPushButtonText(String buttonLabel) {
        return getResourceByPath(ResourcesPath.PUSH_NOTIFICATIONS, ResourcesPath.BUTTONS, buttonLabel, buttonLabel);
    }

    /**
     * The text comes entirely from EwalletResourceUtils by key; this table is not consulted.
     */
    public String getEWalletsText(Context context, String key, String ewalletName, HashMap<String, String> values) {
        return EwalletResourceUtils.getEwalletText(context, key);
    }

    /**
     * The key doubles as default text; values are substituted only when at least one is given.
     */
    public String getEWalletValidationErrorText(String key, HashMap<String, String> values) {
        if (values != null && !values.isEmpty()) {
            return getResourceFormatted(key, values, true);
        }

        return getResource(key, key);
    }

    public LinkedHashMap<String, ArrayList<String>> getMobileVersionsText(Context context) {
        HashMap<String, String> texts = new HashMap();
        ArrayList<String> versionsList = new ArrayList();
        LinkedHashMap<String, ArrayList<String>> filteredMap = new LinkedHashMap();
        Iterator it = this.mResources.keySet().iterator();

        // The nested do-while loops act as filters over the table keys. The inner one skips keys
        // without mobile_versions, the outer one skips versions already collected, and the result
        // is built only once the iterator is exhausted.
        while (true) {
            String key;
            String[] versionName;
            do {
                do {
                    if (!it.hasNext()) {
                        // With no version texts, an empty map is returned.
                        if (texts.size() != 0) {
                            // Digit-only length of the longest version, used to right-pad versions
                            // so they compare as integers; for example, 7.0.1 and 6.9 become 701
                            // and 690.
                            int maxLength = 0;
                            Iterator it2 = versionsList.iterator();

                            while (it2.hasNext()) {
                                String v = (String) it2.next();
                                v = v.replace(".", "");
                                maxLength = Math.max(maxLength, v.length());
                            }

                            int finalMaxLength = maxLength;
                            // newest version first, versions compared as zero-padded numbers
                            Collections.sort(versionsList, new Comparator<String>() {
                                public int compare(String o1, String o2) {
                                    String s1 = o1.replace(".", "");
                                    String s2 = o2.replace(".", "");
                                    if (s1.length() < finalMaxLength) {
                                        s1 = appendZerosToString(s1, finalMaxLength - s1.length());
                                    }

                                    if (s2.length() < finalMaxLength) {
                                        s2 = appendZerosToString(s2, finalMaxLength - s2.length());
                                    }

                                    Integer value1 = Integer.valueOf(s1);
                                    return Integer.valueOf(s2).compareTo(value1);
                                }
                            });
                            // The fixed version string is stripped and padded like the list
                            // entries so the integer comparison lines up digit for digit; with
                            // maxLength 5, 6993 becomes 69930.
                            String currentVersion = "6.9.9.3";
                            currentVersion = currentVersion.replace(".", "");
                            if (currentVersion.length() < maxLength) {
                                currentVersion = appendZerosToString(currentVersion, maxLength - currentVersion.length());
                            }

                            // drop versions newer than the current one
                            it2 = versionsList.iterator();
                            while (it2.hasNext()) {
                                String version = ((String) it2.next()).replace(".", "");
                                if (version.length() < maxLength) {
                                    version = appendZerosToString(version, maxLength - version.length());
                                }

                                int v1 = Integer.valueOf(version);
                                int v2 = Integer.valueOf(currentVersion);
                                // The list is sorted in descending order, so the first version not
                                // above the fixed one ends the scan and only leading entries are
                                // removed.
                                if (v1 <= v2) {
                                    break;
                                }

                                it2.remove();
                            }

                            currentVersion = "6.9.9.3";
                            // The dotted fixed version is put first unless it already leads, so
                            // whenever there are texts the map has an entry for it, even an empty
                            // one.
                            if (versionsList.isEmpty() || !versionsList.get(0).equals(currentVersion)) {
                                versionsList.add(0, currentVersion);
                            }

                            List<String> filteredList;
                            // Keeps the first mo_num_of_previous_versions + 1 versions; a setting
                            // of 2 keeps the leading version and two more. The setting must parse
                            // as an integer.
                            if (versionsList.size() > Integer.valueOf(this.getResource(context, R.string.mo_num_of_previous_versions)) + 1) {
                                filteredList = new ArrayList(versionsList.subList(0, Integer.valueOf(this.getResource(context, R.string.mo_num_of_previous_versions)) + 1));
                            } else {
                                filteredList = versionsList;
                            }

                            Iterator iterator = filteredList.iterator();

                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                // Empty lists are created in sorted order, which the LinkedHashMap
                                // preserves in the result.
                                filteredMap.put(key, new ArrayList());
                            }

                            it = texts.keySet().iterator();

                            while (it.hasNext()) {
                                key = (String) it.next();
                                // Text keys look like version+label; a key joins its version's
                                // list only if that version survived the filtering.
                                versionName = key.split("\\+");
                                if (filteredMap.containsKey(versionName[0])) {
                                    ((ArrayList) filteredMap.get(key.split("\\+")[0])).add(key);
                                }
                            }

                            it = filteredMap.keySet().iterator();

                            while (it.hasNext()) {
                                key = (String) it.next();
                                Collections.sort((List) filteredMap.get(key), new Comparator<String>() {
                                    public int compare(String o1, String o2) {
                                        // Orders by the integer after the first underscore, so
                                        // labels are expected to look like name_N; item_2 sorts
                                        // before item_10.
                                        String s1 = o1.split("_")[1];
                                        String s2 = o2.split("_")[1];
                                        return Integer.valueOf(s1).compareTo(Integer.valueOf(s2));
                                    }
                                });
                            }

                            it = filteredMap.keySet().iterator();

                            while (it.hasNext()) {
                                key = (String) it.next();

                                // Each version+label entry is replaced by its stored text, looked
                                // up under the full mobile_versions+ key.
                                for (int i = 0; i < ((ArrayList) filteredMap.get(key)).size(); ++i) {
                                    ((ArrayList) filteredMap.get(key)).set(i, getResource("mobile_versions+" + (String) ((ArrayList) filteredMap.get(key)).get(i), ""));
                                }
                            }
                        }

                        return filteredMap;
                    }

                    key = (String) it.next();
                } while (!key.contains("mobile_versions"));

                // Strips the mobile_versions+ prefix, leaving version+label as the texts key.
                texts.put(key.substring("mobile_versions".length() + 1, key.length()), getResource(key, ""));
                versionName = key.split("\\+");
            } while (versionsList.contains(versionName[1]));

            // Distinct versions are collected here in table iteration order; sorting happens
            // later.
            versionsList.add(versionName[1]);
        }
    }

    /**
     * Puts <b> inside every span so span-based coloring still finds the span tags.
     */
    public String boldSpan(String text) {
        return text.replace("<span>","<span><b>").replace("</span>","</b></span>");
    }

    public String underlineSpan(String text) {
        return text.replace("<span>","<span><u>").replace("</span>","</u></span>");
    }

    /**
     * Applies the color to the range of the first UnderlineSpan only. Text without underline spans
     * comes back as an uncolored copy, and empty input gives an empty builder.
     */
    public SpannableStringBuilder updateUnderlineColor(final Spanned αSource, final int αColor) {
        if (TextUtils.isEmpty(αSource)) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(αSource);
        final ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(αColor);
        final UnderlineSpan[] spans = ssb.getSpans(0, ssb.length(), UnderlineSpan.class);
        if (spans != null && spans.length > 0) {
            ssb.setSpan(foregroundSpan, ssb.getSpanStart(spans[0]), ssb.getSpanEnd(spans[0]), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }


    /**
     * Every <span> and </span> becomes a font tag pair in the resource color. Any "font" text is
     * first rewritten to "span", so an earlier </font> passes through </span> and ends as </font>
     * again.
     */
    public String colorSpansWithColorResource(Context context, String str, int colorResId) {
        String colorStr = context.getString(colorResId);
        if (colorStr.length() == 9) {
            colorStr = colorStr.replace("#ff", "#"); // removing alpha from color
        }
        String res = str.replace("font", "span");
        res = res.replace("<span>", "<font color='" + colorStr + "'>").replace("</span>", "</font>");
        return res;
    }

    /**
     * Splits on <span> so each piece after the first starts inside a span. A piece naming the
     * placeholder gets an opening font tag at its start and </font> before its </span>, giving
     * <span><font color='...'>...</font></span> after rejoining. The first piece, text before any
     * span, is treated the same way if it contains the placeholder.
     */
    public String colorSpansWithColorResourceByPlaceholder(Context context, String str, String αPlaceholder, int colorResId) {
        String colorStr = context.getString(colorResId);
        if (colorStr.length() == 9) {
            colorStr = colorStr.replace("#ff", "#"); // removing alpha from color
        }

        String[] spans = str.split("<span>");
        for (int i = 0; i < spans.length; ++i) {
            if (spans[i].contains(αPlaceholder)) {
                spans[i] = spans[i].replace("</span>", "</font></span>");
                spans[i] = "<font color='" + colorStr + "'>" + spans[i];
            }
        }
        return TextUtils.join("<span>", spans);
    }

    /**
     * Styles only the first <span>...</span> pair, from the start of the opening tag to the start
     * of the closing tag. SIZE enlarges by 1.3, BOLD bolds, and STYLE uses the font named by
     * string resId when it is nonzero. Without a complete pair, the text is returned unstyled.
     */
    public SpannableString getSpanResources(Context context, String str, SpanVariants[] variants, boolean removeTags, int resId){
        int startSpanTagIndex, endSpanTagIndex;
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        startSpanTagIndex = str.indexOf("<span>");
        endSpanTagIndex = str.indexOf("</span>");

        if(startSpanTagIndex != -1 && endSpanTagIndex != -1) {
            for (SpanVariants variant : variants) {
                switch(variant) {
                    case SIZE:
                        ssb.setSpan(new RelativeSizeSpan(1.3f), startSpanTagIndex, endSpanTagIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case BOLD:
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), startSpanTagIndex, endSpanTagIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case STYLE:
                        if(resId != 0){
                            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(FontUtils.getFont(context, context.getResources().getString(resId)));
                            ssb.setSpan(typefaceSpan, startSpanTagIndex, endSpanTagIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The opening tag is removed first, so the closing tag has moved left by its length.
            // SpannableStringBuilder shifts the spans set above along with the text.
            if(removeTags) {
                ssb.replace(startSpanTagIndex, startSpanTagIndex + "<span>".length(), "");
                endSpanTagIndex = endSpanTagIndex - "<span>".length();
                ssb.replace(endSpanTagIndex, endSpanTagIndex + "</span>".length(), "");
            }
        }

        return SpannableString.valueOf(ssb);
    }

    /**
     * Removes every span tag, not just the first pair.
     */
    public String removeSpanFromResource(String str){
        return str.replace("<span>", "").replace("</span>", "");
    }

    /**
     * Buy maps to mo_buy; any other side maps to mo_sell.
     */
    public String getPositionDirection(Context context, Position αPosition){
        return getResource(context, (αPosition.getSide() == OrderSide.Buy) ? R.string.mo_buy : R.string.mo_sell);
    }

    /**
     * Computes the locale once and caches it until refreshLocale.
     */
    private Locale getLocale(Context context) {
        if(mResourcesLocale == null) {
            initLocale(context);
        }
        return mResourcesLocale;
    }

    /**
     * Starts from the state manager's locale. A "locale" preference (default "1") of "2" replaces
     * it with Locale.ROOT and "3" with Locale.CANADA_FRENCH; any other value keeps it.
     */
    private void initLocale(Context context) {
        String localeSetting = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "1");
        mResourcesLocale = MiscUtils.getApp(context).getStateManager().getLocale(context);

        if(localeSetting.equals("2")) {
            mResourcesLocale = Locale.ROOT;
        } else if(localeSetting.equals("3")) {
            mResourcesLocale = Locale.CANADA_FRENCH;
        }
    }

    /**
     * Re-reads the preference and the state manager's locale, replacing the cached value.
     */
    public void refreshLocale(Context context) {
        initLocale(context);
    }

    private void setListener(ManagerReadyListener listener) {
        mReadyListener = listener;
    }

    /**
     * Requests every section from R.array.shared_resources_url_sections in one call, joined with
     * ';', for the state manager's current locale; the reply is handled in the callback.
     */
    private void getSharedResources(final Context context) {
        Log.w("ResourceManager", "ResourceManager getSharedResources download started");
        String locale = MiscUtils.getApp(context).getStateManager().getLocaleString(context);
        String[] sections = context.getResources().getStringArray(R.array.shared_resources_url_sections);
        MiscUtils.getApp(context).getAppManager().getResource("www", TextUtils.join(";", sections), "", locale, new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                Log.w("ResourceManager", "ResourceManager getSharedResources download finished");
                if (response.getError() != null || response.getData() == null) {
                    // retry once with the default locale
                    if(!MiscUtils.getApp(context).getStateManager().getLocaleString(context).contains(DEFAULT_LOCALE)) {
                        // The retry calls getSharedResources again with whatever locale the state
                        // manager reports after the reset. A failure whose locale already contains
                        // en-GB ends here with no table update and no ready notification.
                        MiscUtils.getApp(context).getStateManager().resetDefaultLocale();
                        getSharedResources(context);
                    }
                }
                else {
                    // Loading, saving and notifying happen in this order, so listeners see the
                    // merged table and the next start finds the new file.
                    JSONObject json = ((GetResourceResponseData) response.getData()).getJsonObject();
                    Log.w("ResourceManager", "ResourceManager getSharedResources json = " + json);
                    if (json != null) {
                        loadSharedResources(context, json);
                        saveUserResourceFile(context, json);
                        finishGetResources(context);
                    } else {
                        // A reply without JSON still counts as finished, so waiting listeners are
                        // released.
                        finishGetResources(context);
                    }
                }
            }
        });
    }

    /**
     * The notification is posted to the main thread, while the ready listener is called directly
     * on the callback's thread.
     */
    private void finishGetResources(Context context) {
        notifyRemoteResourceReady(context);
        if (mReadyListener != null) {
            mReadyListener.onManagerReady();
        }
    }

    private void notifyRemoteResourceReady(Context context) {
        // Records the load time, then emits RemoteResourcesReady on the main thread.
        new Handler(context.getMainLooper()).post(()-> {
                    MiscUtils.getApp(context).getDataManager().setRemoteResourcesLoadTime(
                            MiscUtils.getApp(context).getLoadingTime());
                    MiscUtils.getApp(context).getNotificationsManager().emit(
                            NotificationsManager.NotificationType.RemoteResourcesReady);
                });
    }

    /**
     * Reads the whole bundled sharedResources.json asset, sized by available(); any failure is
     * printed and leaves the table as it was.
     */
    private void loadBackupSharedResources(Context context) {
        Log.w("xxx", "loading backup file");
        String json;
        try {
            InputStream is = context.getAssets().open("sharedResources.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            loadSharedResources(context, new JSONObject(json));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches each top-level section: mobile holds flat keys, mobile_versions holds version
     * texts, and any other section is stored under path keys. One try covers the whole loop, so
     * the first exception skips all remaining sections.
     */
    private void loadSharedResources(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key = keys.next();
                switch (key) {
                    case "mobile":
                        JSONObject mobile = jsonObject.getJSONObject(key);
                        loadMobileResources(context, mobile);
                        break;
                    case "mobile_versions":
                        String locale = MiscUtils.getApp(context).getStateManager().getLocaleString(context);
                        JSONObject mobileVersions = jsonObject.getJSONObject(key);
                        saveMobileVersionResources(locale, mobileVersions);
                        break;
                    default:
                        loadResourcesByPath(context, key, jsonObject.getJSONObject(key));
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Expects a reply wrapped in a result object and stores only its mobile_versions section.
     */
    private void loadMobileVersionsResources(Context context, JSONObject jsonObject) {
        String locale = MiscUtils.getApp(context).getStateManager().getLocaleString(context);
        if (jsonObject == null) {
            return;
        }

        try {
            jsonObject = jsonObject.getJSONObject(RESULT);
            if (jsonObject == null) {
                return;
            }

            if (jsonObject.has(ResourcesPath.MOBILE_VERSIONS)) {
                saveMobileVersionResources(locale, jsonObject.getJSONObject(ResourcesPath.MOBILE_VERSIONS));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void saveMobileVersionResources(String locale, JSONObject jsonObject) throws JSONException {
        for(Iterator<String> mobileVersionIterator = jsonObject.keys(); mobileVersionIterator.hasNext();){
            String mobileVersion = mobileVersionIterator.next();
            if(mobileVersion.toLowerCase(Locale.ENGLISH).contains("ios")){
                continue;
            }

            JSONObject languageVersion = jsonObject.getJSONObject(mobileVersion);
            if(languageVersion.has(locale)){
                languageVersion = languageVersion.getJSONObject(locale);
            } else if (languageVersion.has(DEFAULT_LOCALE)) {
                languageVersion = languageVersion.getJSONObject(DEFAULT_LOCALE);
            }

            for(Iterator<String> keys = languageVersion.keys(); keys.hasNext();){
                String os = keys.next();
                if(os.toLowerCase(Locale.ENGLISH).contains("ios")){
                    continue;
                }
                // mobileVersion is reassigned here, so its trailing _android is cut during the
                // first entry and not cut again for later entries.
                if(mobileVersion.toLowerCase(Locale.ENGLISH).contains("android")){
                    mobileVersion = mobileVersion.substring(0, mobileVersion.length() - "_android".length());
                }
                String label = os;
                if(os.toLowerCase(Locale.ENGLISH).contains("android")){
                    label = os.substring(0, os.length() - "_android".length());
                }
                loadResource(ResourcesPath.MOBILE_VERSIONS + "+" + mobileVersion.replace("_", ".") + "+" + label, languageVersion.getString(os));
            }
        }
    }

    /**
     * For each asset under path, picks the text object for the current locale, else en-GB, else
     * the first locale present, and stores every label as a lowercased path_asset_label key. An
     * asset with an empty object throws, and the single catch then ends the whole section.
     */
    private void loadResourcesByPath(Context context, String path,  JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String locale = MiscUtils.getApp(context).getStateManager().getLocaleString(context);
        try {
            JSONObject languageObject = null;
            for(Iterator<String> keys = jsonObject.keys(); keys.hasNext();){
                String key = keys.next();
                JSONObject json = jsonObject.getJSONObject(key);
                if(json.has(locale)){
                    languageObject = json.getJSONObject(locale);
                } else if (json.has(DEFAULT_LOCALE)) {
                    languageObject = json.getJSONObject(DEFAULT_LOCALE);
                } else {
                    languageObject = json.getJSONObject(String.valueOf(json.keys().next()));
                }
                for(Iterator<String> innerKeys = languageObject.keys(); innerKeys.hasNext();){
                    String innerKey = innerKeys.next();
                    loadPathResource(path, key, innerKey, languageObject.getString(innerKey));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same lowercased key as getResourceByPath, so values written here are found there.
     */
    private void loadPathResource(String serviceID, String asset,  String label, String value) {
        String key = (serviceID + "_" + asset + "_" + label);
        loadResource(key.toLowerCase(Locale.ENGLISH), value);
    }

    /**
     * Works like loadResourcesByPath, but stores each label under its own name with no section
     * prefix.
     */
    private void loadMobileResources(Context context, JSONObject jsonObject) {
        String locale = MiscUtils.getApp(context).getStateManager().getLocaleString(context);
        try {
            JSONObject languageObject = null;

            for(Iterator<String> keys = jsonObject.keys(); keys.hasNext();){
                JSONObject json = jsonObject.getJSONObject(keys.next());
                if(json.has(locale)){
                    languageObject = json.getJSONObject(locale);
                } else if (json.has(DEFAULT_LOCALE)) {
                    languageObject = json.getJSONObject(DEFAULT_LOCALE);
                } else {
                    languageObject = json.getJSONObject(String.valueOf(json.keys().next()));
                }
                for(Iterator<String> innerKeys = languageObject.keys(); innerKeys.hasNext();){
                    String key = innerKeys.next();
                    loadResource(key, languageObject.getString(key));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every stored value passes through here: {{name}} placeholders take the %%name%% form and
     * %%BRAND%% becomes the brand name.
     */
    private void loadResource(String key, String value) {
        String res = replaceSharedTranslationPlaceholder(value);

        if (res.contains("BRAND")) {
            res = res.replace("%%BRAND%%", mBrand);
        }

        mResources.put(key, res);
    }

    /**
     * Five names map to fixed uppercase placeholders; any other {{name}} is kept as %%name%% with
     * its case, so {{daysLeft}} becomes %%daysLeft%% and matches the params keys used by the
     * cashback methods.
     */
    private String replaceSharedTranslationPlaceholder(String sharedTranslationText) {
        if(sharedTranslationText.contains("{{currency}}"))
            sharedTranslationText = sharedTranslationText.replace("{{currency}}", "%%CURRENCY%%");

        if(sharedTranslationText.contains("{{assetName}}"))
            sharedTranslationText = sharedTranslationText.replace("{{assetName}}", "%%ASSET_NAME%%");

        if(sharedTranslationText.contains("{{rate}}"))
            sharedTranslationText = sharedTranslationText.replace("{{rate}}", "%%RATE%%");

        if(sharedTranslationText.contains("{{abc_sign}}"))
            sharedTranslationText = sharedTranslationText.replace("{{abc_sign}}", "%%ABC_SIGN%%");

        if(sharedTranslationText.contains("{{referral_bonus_amount}}"))
            sharedTranslationText = sharedTranslationText.replace("{{referral_bonus_amount}}", "%%REFERRAL_BONUS_AMOUNT%%");

        return sharedTranslationText
                .replace("{{", "%%")
                .replace("}}", "%%");
    }

    /**
     * Overwrites the private file with the whole downloaded JSON as one string; write failures are
     * printed and ignored.
     */
    private void saveUserResourceFile(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            FileOutputStream fos = context.openFileOutput(USER_SHARED_RESOURCES_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(json.toString().getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved file line by line and joins the lines without separators. Any read failure,
     * such as the file not existing yet, switches to the bundled asset. Unparseable content
     * becomes an empty object, so nothing is loaded, yet the listener is still told the local
     * table is ready.
     */
    private void loadUserResourcesFile(Context context) {
        Log.w("xxx", "loading user file");
        StringBuilder resourceBuilder = new StringBuilder();
        try {
            FileInputStream inputStream = context.openFileInput(USER_SHARED_RESOURCES_FILE_NAME);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(dataInputStream));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                resourceBuilder.append(strLine);
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            loadBackupSharedResources(context);
            // On both paths the listener is called once and then dropped.
            if (mResourceManagerListener != null) {
                mResourceManagerListener.onLocalResourceReady();
                mResourceManagerListener = null;
            }
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(resourceBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        loadSharedResources(context, jsonObject);
        if (mResourceManagerListener != null) {
            mResourceManagerListener.onLocalResourceReady();
            mResourceManagerListener = null;
        }

    }

    /**
     * Right-pads with zeros, so "69" with 2 zeros becomes "6900"; a count of zero or less returns
     * the input unchanged.
     */
    private String appendZerosToString(String inputString, int numZeros) {
        final StringBuilder sb = new StringBuilder(inputString);
        int i = 0;
        while (i < numZeros) {
            sb.append("0");
            ++i;
        }
        return sb.toString();
    }
}
