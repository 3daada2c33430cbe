/*
 * Holds the string and number constants the app shares, grouped into nested classes by where they
 * are used: intent extras and actions, link query parameters, stored preference keys, dialog
 * arguments, tracking and marketing keys, result codes and numeric type codes. No type here has
 * methods or mutable state, and every field is a public static final compile-time constant.
 * Because of that, the Java compiler copies each value into every class that reads it, so a
 * changed value only reaches code compiled after the change. Most values are keys or codes that
 * other text must match exactly, so editing a string can break a match while everything still
 * compiles. The nested classes are inner, not static, yet they may declare these static fields
 * because each one is a constant variable.
 */
package com.elladex;

/**
 * Application-wide constants.
 */
public final class Constants {

    /**
     * The value is all lower case, and String.equals is case-sensitive, so "American Express"
     * would not match it unless the other side is lower-cased or compared with equalsIgnoreCase.
     */
    public static final String CREDIT_CARD_AMEX = "american express";
    /**
     * Three groups of four asterisks, each followed by a space, making 15 characters; appending
     * four more characters such as 1234 yields "**** **** **** 1234", 19 characters in four even
     * blocks.
     */
    public static final String CREDIT_CARD_NUMBER_MASK_PREFIX = "**** **** **** ";

    /**
     * QueryParams.GROUP holds the same text "group", but the two are separate constants, so
     * changing one leaves the other as it is.
     */
    public static final String JSON_GROUP = "group";
    public static final String JSON_QUALIFIER = "qualifier";
    /**
     * Each value must match a key name exactly, including case: org.json and similar lookups treat
     * "requestId" and "requestid" as different keys.
     */
    public static final String JSON_REQUEST_DATA = "data";
    public static final String JSON_REQUEST_ERROR = "error";
    public static final String JSON_REQUEST_ID = "requestId";

    /**
     * The value is two percent characters; if text holding it ever passes through String.format,
     * "%%" is read as one literal percent sign, so the token would not survive formatting.
     */
    public static final String RESOURCE_PARAM_TOKEN = "%%";
    /**
     * The value is a prefix joined directly to another name, e.g. "mo_" plus "title" gives
     * "mo_title", with no separator added.
     */
    public static final String RESOURCE_PREFIX = "mo_";

    /**
     * Both tags are distinct strings, and a lookup by tag compares the whole text, so a new tag
     * needs a value neither of these uses.
     */
    public static final String TAG_CONNECTIVITY = "connectivityPanelTag";
    public static final String TAG_LOADING = "loadingPanelTag";

    /**
     * The value has no leading or trailing slash, so whatever joins it to a base address must
     * supply the separator.
     */
    public static final String URL_FORGOT_PASSWORD = "forgot-password";

    /**
     * Keys used for marketing data tracking
     */
    public class MarketingDataParams {
        /**
         * The value is mixed case; an exact comparison against a differently cased name, such as
         * all lower case, fails.
         */
        public static final String APPSFLYER_PROVIDER_NAME = "AppsFlyer";
        /**
         * TLID, ADSERVER and ADDATA each end in "=", so they are prefixes to which only the value
         * is appended, e.g. TLID plus "123" gives "TLID=123".
         */
        public static final String TLID = "TLID=";
        /**
         * The value already holds two fixed key=value pairs joined by "&" and ends with "&". The
         * next pair can follow directly, e.g. MKTCOOKIE + TLID + "123" ends in "...&TLID=123" with
         * no extra separator.
         */
        public static final String MKTCOOKIE = "MKTCookie=APTS_PARAMS_NATIVE=YES&APTS_NAME=Appsflyer&";
        public static final String ADSERVER = "AdServer=";
        public static final String ADDATA = "AdData=";

        /**
         * These keys end in "=" but, unlike MKTCOOKIE, carry no trailing "&", so joining several
         * of them into one query needs an explicit "&" between pairs.
         */
        public static final String UTM_SOURCE = "utm_source=";
        public static final String UTM_TERM = "utm_term=";
        public static final String UTM_MEDIUM = "utm_medium=";
        public static final String UTM_CONTENT = "utm_content=";
        public static final String UTM_CAMPAIGN = "utm_campaign=";

        /**
         * Keys used for getting and passing attributes to/from AppsFlyer
         */
        public class AFParams {
            /**
             * Unlike the prefixes in the enclosing class, these values have no trailing "=", so
             * they are bare attribute names rather than query fragments.
             */
            public static final String APPS_FLYER_ID = "appsflyer_id";

            public static final String AF_C_ID = "af_c_id";
            public static final String CAMPAIGN = "campaign";
            public static final String AF_CHANNEL = "af_channel";
            public static final String AF_ADSET = "af_adset";
            public static final String AF_AD = "af_ad";
            public static final String AF_KEYWORDS = "af_keywords";
            public static final String AF_SUB1 = "af_sub1";
            public static final String MEDIA_SOURCE = "media_source";

            /**
             * These two event names share the lower-case "af_" form of the attribute keys above,
             * and receivers match them by exact text.
             */
            public static final String APP_FIST_LAUNCH = "af_launch";
            public static final String APP_OPENED = "af_app_opened";
        }
    }

    /**
     * Permission request codes
     */
    public class PermissionRequestCodes {
        /**
         * The two codes are distinct and non-negative, which is what lets a permission result
         * callback tell which request it answers; a new code needs an unused value such as 2.
         */
        public static final int CAMERA_REQUEST_CODE = 0;
        public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    }

    /**
     * Parameters used in camera
     */
    public class CameraViewsParams {
        /**
         * These keys are matched by exact text at both the writing and the reading end, so
         * renaming a value breaks any reader compiled against the old text.
         */
        public static final String CAMERA_STATE = "CameraState";
        public static final String DOCUMENT_TYPE = "DocumentType";
        public static final String DOCUMENT_CLASS = "DocumentClass";
        public static final String DOCUMENT_ID = "DocumentId";

        /**
         * The four states take consecutive values 0 to 3 and are all distinct; a switch over them
         * needs one case per value, and a new state would take the next free value, 4.
         */
        public static final int CAMERA_SINGLE_STATE = 0;
        public static final int CAMERA_BOTH_STATE = 1;
        public static final int CAMERA_FRONT_STATE = 2;
        public static final int CAMERA_BACK_STATE = 3;
    }

    /**
     * Parameter used in dialogs layouts
     */
    public class DialogFragmentParams {
        /**
         * Each value is the key text itself, and in a key-value store such as an Android Bundle,
         * storing a second value under the same text replaces the first.
         */
        public static final String DIALOG_THEME_PARAMETER_NAME = "DIALOG_THEME_PARAMETER_NAME";
        public static final String DIALOG_STYLE_PARAMETER_NAME = "DIALOG_STYLE_PARAMETER_NAME";
        public static final String DIALOG_TITLE = "DIALOG_TITLE";
        /**
         * What gets stored is the value "DIALOG_SUBTITLE_TITLE", not the constant name, so code
         * reading by literal text must use that value.
         */
        public static final String DIALOG_SUBTITLE = "DIALOG_SUBTITLE_TITLE";
        public static final String DIALOG_SUBTITLE_STYLE_FLAG = "DIALOG_SUBTITLE_STYLE_FLAG";
        public static final String DIALOG_TEXT = "DIALOG_TEXT";
        public static final String DIALOG_ACCEPT_BUTTON_TEXT = "DIALOG_ACCEPT_BUTTON_TEXT";
        public static final String DIALOG_DECLINE_BUTTON_TEXT = "DIALOG_DECLINE_BUTTON_TEXT";
        public static final String DIALOG_IS_CANCELABLE = "DIALOG_IS_CANCELABLE";
        public static final String DIALOG_HELP_TEXT = "DIALOG_HELP_TEXT";
        public static final String DIALOG_ICON_ID = "DIALOG_ICON_ID";
        public static final String DIALOG_CLOSE_ICON = "DIALOG_CLOSE_ICON";
        public static final String DIALOG_BACK_ICON = "DIALOG_BACK_ICON";
        public static final String DIALOG_ICON_COLOR_ID = "DIALOG_ICON_COLOR_ID";
        /**
         * This value is the same text as DIALOG_ACCEPT_BUTTON_TEXT. An entry written under either
         * constant is read back under the other, and writing both keeps only the last write.
         */
        public static final String DIALOG_APPLY_BUTTON = "DIALOG_ACCEPT_BUTTON_TEXT";
        public static final String DIALOG_DISMISS_ON_BUTTON_CLICK = "DIALOG_DISMISS_ON_BUTTON_CLICK";
        /**
         * The text "AMOUNT" is also the value of ResourceParams.AMOUNT, while
         * TrackingParams.AMOUNT is "Amount", so the three constants are not interchangeable where
         * case matters.
         */
        public static final String AMOUNT = "AMOUNT";
        public static final String DIALOG_IMAGE_ICON_ID = "DIALOG_IMAGE_ICON_ID";
        public static final String DIALOG_RETRY_BUTTON_TEXT = "DIALOG_RETRY_BUTTON_TEXT";
        public static final String DIALOG_RETRY_BUTTON_STYLE_AS_MAIN = "DIALOG_RETRY_BUTTON_STYLE_AS_MAIN";
        public static final String PAYMENT_ACCOUNT = "PAYMENT_ACCOUNT";
        public static final String DIALOG_QUALIFIER = "DIALOG_QUALIFIER";
        public static final String DIALOG_POSITION_ID = "DIALOG_POSITION_ID";
        public static final String DIALOG_POSITION_GUID = "DIALOG_POSITION_GUID";
        public static final String NEW_DEPOSIT = "NEW_DEPOSIT";
        public static final String DIALOG_FROM_LEFT_MENU = "DIALOG_FROM_LEFT_MENU";
        public static final String DIALOG_ORDER = "DIALOG_ORDER";
        public static final String DIALOG_IMAGE_ICON_ANIMATION_NEEDED = "DIALOG_IMAGE_ICON_ANIMATION_NEEDED";
    }

    /**
     * Parameters used in client analiticts
     */
    public class TrackingParams {

        /**
         * The tracking values use capitalised words such as "Button" instead of the upper-case
         * style of the dialog keys, and whatever receives them sees exactly this text.
         */
        public static final String BUTTON = "Button";
        public static final String AMOUNT = "Amount";
        public static final String FORM = "Form";
        /**
         * Values for form select
         */
        public static final String FORM_EXISTING_CC = "ExistingCC";
        public static final String FORM_NEW_CC = "NewCC";
        public static final String FORM_EWALLET = "Ewallet";

        /**
         * Values for Button click
         */
        //Used for click on X button at page
        public static final String BUTTON_X = "X";
        //Used for tapping Back button on device
        public static final String BUTTON_DEVICE_BACK = "DeviceBack";

        // Credit card details
        public static final String CARD_HOLDER_NAME = "CardHolderName";
        /**
         * Expiry is tracked as two separate field names, one for the month and one for the year,
         * rather than one combined date field.
         */
        public static final String EXPIRATION_DATE_M = "ExpirationDate_M";
        public static final String EXPIRATION_DATE_Y = "ExpirationDate_Y";
        public static final String BILLING_ADDRESS = "BillingAddress";
        public static final String BILLING_COUNTRY = "BillingCountry";
        public static final String BILLING_CITY = "BillingCity";
        public static final String BILLING_POSTAL_CODE = "BillingPostalCode";
    }

    /**
     * Extra keys used to pass data between activities, fragments and service
     */
    public class Extras {
        /**
         * Most keys here use the "extra." prefix with dotted lower-camel names. Put and get must
         * use the same constant, since a key that differs by one character reads back as absent.
         */
        public static final String EXTRA_SOURCE_ID = "extra.sourceId";
        public static final String EXTRA_SIGNAL_ID = "extra.signalId";
        public static final String EXTRA_SYMBOL = "extra.symbol";
        public static final String EXTRA_POSITION_ID = "extra.positionId";
        public static final String EXTRA_POSITION_SOURCE = "extra.positionSource";
        /**
         * This key has two dots after the prefix, "extra.notification.id", so it does not follow
         * the single-segment form of its neighbours.
         */
        public static final String EXTRA_NOTIFICATION_ID = "extra.notification.id";
        public static final String ACTION = "extra.viewType";
        public static final String VIEW_ACTION = "extra.viewAction";
        public static final String EVENT_ID = "extra.eventId";
        public static final String EVENT_TYPE = "extra.eventType";
        public static final String IS_EVENT_TYPE = "extra.isEventType";
        public static final String IS_DEEPLINK = "extra.isDeepLink";
        /**
         * The PUSH_ keys carry no "extra." prefix; they are bare names such as "dealId" and
         * "symbol", so they cannot collide with the prefixed keys.
         */
        public static final String PUSH_EVENT_TYPE = "eventType";
        public static final String PUSH_DEAL_ID = "dealId";
        public static final String PUSH_NUMBER_OF_POSITIONS_CLOSED = "numberOfPositionsClosed";
        public static final String PUSH_MESSAGE_GUID = "messageGUID";
        public static final String PUSH_SYMBOL = "symbol";
        public static final String EXTRA_TRANSACTION_STATUS = "extra.depositStatus";
        public static final String EXTRA_TRANSACTION_ERROR_CODE = "extra.transactionStatus";
        public static final String EXTRA_REDIRECT_OBJECT = "extra.redirectUrl";
        public static final String EXTRA_DEAL_TYPE = "extra.dealType";
        public static final String EXTRA_DEAL_SIDE = "extra.dealSide";
        public static final String EXTRA_LIMIT_ORDER = "extra.limit.order";
        public static final String EXTRA_SHOW_LOGIN = "extra.show.login";
        public static final String EXTRA_TOKEN = "extra.token";
        public static final String EXTRA_AMOUNT = "extra.amount";
        public static final String EXTRA_POSITION = "extra.position";
        public static final String EXTRA_NEW_POSITION = "extra.newPosition";
        public static final String EXTRA_AUTO_LOGIN = "extra.autoLogin";
        /**
         * These keys, and several below, use their own upper-case names as values instead of the
         * "extra." form; the text, not the style, is what must match.
         */
        public static final String EXTRA_SHOW_OPEN_POSITIONS = "EXTRA_SHOW_OPEN_POSITIONS";
        public static final String EXTRA_SHOW_LIMIT_ORDERS = "EXTRA_SHOW_LIMIT_ORDERS";
        public static final String TUTORIAL_POSITION = "TUTORIAL_POSITION";
        /**
         * Preset keys use capitalised words, "PresetType" and "PresetName", a third naming style
         * within the same group.
         */
        public static final String EXTRA_PRESET_TYPE = "PresetType";
        public static final String EXTRA_PRESET_NAME = "PresetName";
        public static final String EXTRA_AT_EDIT_MODE = "EXTRA_AT_EDIT_MODE";
        public static final String EXTRA_AT_LEVEL_TEXT = "EXTRA_AT_LEVEL_TEXT";
        public static final String EXTRA_AT_ASIC = "EXTRA_AT_ASIC";
        public static final String EXTRA_ROTATE_ICON = "RotateIcon";
        public static final String EXTRA_TRANSACTIONAL = "Transactional";
        public static final String EXTRA_SHOW_APP_LOADING = "ShowAppLoading";

        /**
         * Extra keys used to pass max leverage data to max leverage approve screen
         */
        public static final String EXTRA_MAX_LEVERAGE_NEW_MAX = "extra.max_leverage_new_max";
        /**
         * The two max-leverage keys use the "extra." form with underscores, while the message-id
         * key beside them uses its upper-case name.
         */
        public static final String EXTRA_MAX_LEVERAGE_CURRENT_MAX = "extra.max_leverage_current_max";
        public static final String EXTRA_MAX_LEVERAGE_SYSTEM_MESSAGE_ID = "EXTRA_MAX_LEVERAGE_SYSTEM_MESSAGE_ID";
        public static final String EXTRA_PUSH_DEEPLINK = "EXTRA_PUSH_DEEPLINK";
        public static final String EXTRA_PORTRAIN_ORIENTATION = "EXTRA_PORTRAIN_ORIENTATION";
    }

    /**
     * Action activity result codes to be returned from fragments/views to main activity
     */
    public class ActivityResults {
        /**
         * The codes run consecutively from 1000 to 1012, each distinct and far from the platform
         * values RESULT_CANCELED 0, RESULT_OK -1 and RESULT_FIRST_USER 1; a new code would take
         * 1013.
         */
        public static final int RESULT_POSITION_OPEN_SUCCESS = 1000;
        public static final int RESULT_POSITION_MODIFY_SUCCESS = 1001;
        public static final int RESULT_POSITION_CLOSE_REQUESTED = 1002;
        public static final int RESULT_POSITION_CLOSE_RESULT_NEEDED = 1003;
        public static final int RESULT_POSITION_OPEN_SUCCESS_FROM_SIGNAL = 1004;
        public static final int RESULT_ORDER_DELETE_RESULT_NEEDED = 1005;
        public static final int RESULT_ORDER_MODIFY_SUCCESS = 1006;
        public static final int RESULT_LOGIN_NEEDED = 1007;
        public static final int RESULT_DEPOSIT_NEEDED = 1008;
        public static final int RESULT_ASSET_OPEN_FROM_TRADING_HISTORY = 1009;
        public static final int RESULT_REOPEN_ASSET = 1010;
        public static final int RESULT_SPANISH_REGULATION = 1011;
        public static final int RESULT_DIALOG_DISMISSED = 1012;
    }

    /**
     * Values used in push websocket streams
     */
    public class EventTypes {
        /**
         * Event types are compared by exact text. Most are capitalised words, but
         * OTHER_NOTIFICATIONS is the lower-case "other".
         */
        public static final String ORDER_EXECUTED = "OrderExecuted";
        public static final String TRADE_OUT_REACHED = "TradeOutReached";
        public static final String EQUITY_LIMIT = "EquityLimit";
        public static final String EQUITY_DROPPING = "EquityDropping";
        public static final String OTHER_NOTIFICATIONS = "other";

        /**
         * Two fixed integer ids, distinct from each other; code that uses them as identifiers
         * relies on them staying different.
         */
        public static final int EQUITY_DROPPING_ID = 9999;
        public static final int EQUITY_LIMIT_ID = 7777;
    }

    /**
     * Connector service public constants
     * CONNECTOR_MAX_TRIES - maximum amount of reconnection tries.
     * CONNECTOR_TIMEOUT - timeout in ms.
     */

    public class ConnectorConst {
        public static final int CONNECTOR_MAX_TRIES = 0;
        //25 sec
        public static final long CONNECTOR_TIMEOUT = 25000L;
    }

    /**
     * Intent action names
     */
    public class Actions {
        /**
         * Intent filters match an action by its full text, so each value must stay identical
         * wherever it is declared or sent. ACTION_OVERRIDE_URL repeats "ACTION_" inside its value,
         * and that exact text is what must match.
         */
        public static final String ACTION_SHOW_ASSET = "trade360.action.SHOW_ASSET";
        public static final String ACTION_SHOW_LOGIN = "trade360.action.SHOW_LOGIN";
        public static final String ACTION_SHOW_CHANGE_PASSWORD = "trade360.action.SHOW_CHANGE_PASSWORD";
        public static final String ACTION_AUTO_LOGIN = "trade360.action.AUTO_LOGIN";
        public static final String ACTION_OVERRIDE_URL = "trade360.action.ACTION_OVERRIDE_URL";
    }

    /**
     * Query parameter keys
     */
    public class QueryParams {
        /**
         * Case varies across these keys, e.g. "TradingHistory" and "openfeed", and Android
         * Uri.getQueryParameter is case-sensitive, so each must be read with exactly this
         * spelling.
         */
        public static final String MARKET_RATE = "marketRate";
        public static final String OPEN_FEED = "openfeed";
        public static final String TRADING_HISTORY = "TradingHistory";
        public static final String LOGIN = "login";
        public static final String RESET_PASSWORD = "resetpassword";
        public static final String AUTO_DEBIT = "autodebit";
        public static final String DEPOSIT_CONFIRMATION = "depositConfirmation";
        public static final String MAX_LEVERAGE = "maxleverage";
        public static final String DAYS = "days";
        public static final String STOP_LOSS = "apprStopLoss";
        public static final String WITHDRAW_FINISHED = "withdrawFinished";
        public static final String CANCEL_WITHDRAW = "cancelwithdraw";
        public static final String CASHIER = "cashier";
        public static final String KYC = "kyc";
        public static final String EVENT_PAGE = "eventPage";
        public static final String TOKEN = "token";
        public static final String PRICE_ALERT = "priceAlert";
        public static final String GROUP = "group";
        /**
         * The value is "eventID" with a capital ID, unlike Extras.EVENT_ID, whose value is
         * "extra.eventId"; the two are not interchangeable.
         */
        public static final String EVENT_ID = "eventID";
        public static final String VIEW = "view";
        public static final String DISPLAY_ID = "displayID";
        public static final String EVENT_KEY = "eventKey";
        public static final String JOIN = "join";
        public static final String RAF_INVITE = "rafInvite";
        public static final String SYMBOL = "symbol";
        public static final String TRADING = "trading";

        /**
         * From here the keys name account and list fields in plain lower or camel case, again
         * matched exactly as written.
         */
        public static final String EMAIL = "email";
        public static final String CURRENCY = "currency";
        public static final String DEPAMOUNT = "depamount";
        public static final String BALANCE = "balance";
        public static final String AMOUNT = "amount";
        public static final String EQUITY = "equity";
        public static final String ORDERS = "orders";
        public static final String CROWD_TYPE = "crowdType";
        public static final String OPEN_POSITIONS = "openpositions";
        public static final String CLOSED_POSITIONS = "ClosedPositions";
        public static final String ASSET_PAGE = "assetPage";
        public static final String ASSET_FILTER = "filter";
        public static final String CB_STATUS = "CBStatus";
        public static final String CB_TUTORIAL = "CBTutorial";
        public static final String CB_TEASER = "CBTeaser";
        /**
         * The value "af_sub3" follows the af_ pattern of AFParams but lives here with the query
         * keys.
         */
        public static final String AFSub3 = "af_sub3";
        public static final String NO_ACTION = "noAction";
    }

    /**
     * Key/Values used in Shared Preferences file
     */
    public class Storage {
        /**
         * Stored preferences outlive app updates, so changing one of these values leaves the old
         * entry stranded on existing installs and the new key reads back as unset.
         */
        public static final String TOKEN_KEY = "TOKEN_KEY";
        public static final String VERSION_NUMBER = "VERSION_NUMBER";
        public static final String PUSH_ENABLED = "PUSH_ENABLED";
        public static final String PUSH_BUTTONS_SETS = "PUSH_BUTTONS_SETS";
        public static final String AUTH_FIRST = "AUTH_FIRST";
        public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
        public static final String LOGIN_AUTH_PROVIDER = "LOGIN_AUTH_PROVIDER";
        public static final String EXTRA_LOGIN_PASSWORD = "EXTRA_LOGIN_PASSWORD";
        public static final String LOGIN_USER_GUID = "LOGIN_USER_GUID";
        public static final String LOGIN_EMAIL = "LOGIN_EMAIL";
        public static final String TAKE_PROFIT_DEFAULT_TYPE = "TAKE_PROFIT_DEFAULT_TYPE";
        public static final String STOP_LOSS_DEFAULT_TYPE = "STOP_LOSS_DEFAULT_TYPE";
        public static final String CASHBACK_TUTORIAL = "CASHBACK_TUTORIAL";
    }

    public class PushTags {
        /**
         * The tag text "NewUser" is sent or compared as written, so its case matters.
         */
        public static final String NEW_USER = "NewUser";
    }

    public class EventParms {
        /**
         * USER_ID is upper case while the other two event parameter names are lower case; each is
         * used exactly as written.
         */
        public static final String USER_ID = "USER_ID";
        public static final String USER_EMAIL = "user_email";
        public static final String METHOD = "method";
    }

    /**
     * Possible error codes
     */
    public class ErrorCodes {
        /**
         * Error codes are upper-case texts compared by exact value, so they must stay identical to
         * the text they are checked against.
         */
        public static final String TRADING_NOT_ALLOWED = "TRADING_IS_NOT_ALLOWED";
        public static final String GUEST_ERROR_CODE = "METHOD_NOT_AVAILABLE_FOR_GUEST";
        public static final String POSITION_DOES_NOT_EXIST = "POSITION_DOES_NOT_EXIST";
    }

    /**
     * Market Event Types
     */
    public class MarketEventType {
        /**
         * Each type is a distinct power of two, one bit each, so types combine into a mask and a
         * type is tested with (mask & CROWD_INSIGHT) != 0.
         */
        public static final short TRADING_SIGNALS = 1;
        public static final short ECONOMIC_EVENTS = 2;
        public static final short CROWD_INSIGHT = 4;
        /**
         * Because the bits do not overlap, the sum equals a bitwise OR: 1 + 2 + 4 = 7, binary 111,
         * with every type set. The int constant expression fits in a short, so it is assigned
         * without a cast.
         */
        public static final short ALL_FEED_EVENT = (TRADING_SIGNALS + ECONOMIC_EVENTS + CROWD_INSIGHT);

        /**
         * The group strings mirror the numeric flags as decimal text, "1", "2" and "4"; the
         * combined value 7 has no group string here.
         */
        public static final String TRADING_SIGNALS_GROUP = "1";
        public static final String ECONOMIC_EVENTS_GROUP = "2";
        public static final String CROWD_INSIGHT_GROUP = "4";
    }

    public class RegulationType {
        /**
         * NONE is 0 and the rest are built from REGULATION_TYPE_CySEC, giving 1, 2, 3 and 4.
         * Changing the CySEC value would shift the three derived ones with it.
         */
        public static final int REGULATION_TYPE_NONE = 0;
        public static final int REGULATION_TYPE_CySEC = 1;
        public static final int REGULATION_TYPE_ALL = REGULATION_TYPE_CySEC + 1;
        public static final int REGULATION_TYPE_THREE = REGULATION_TYPE_CySEC + 2;
        public static final int REGULATION_TYPE_ASIC = REGULATION_TYPE_CySEC + 3;
    }

    public class PreferenceKey {
        /**
         * These are stored preference names, so renaming a value makes previously saved choices
         * read back as unset.
         */
        public static final String DONT_SHOW_POPUP = "DontShowPopup";
        public static final String PRACTICE_WARNING = "PracticeToggleWarningShown";
    }

    public class PreferencePath {
        /**
         * A single stored path name, matched by exact text like the preference keys above.
         */
        public static final String REFER_A_FRIEND_MODAL = "REFER_A_FRIEND_MODAL";
    }

    /**
     * Key/Values used in network requests
     */
    public class NETWORK_PARAMETERS {
        /**
         * Both header names are lower case; HTTP header field names are case-insensitive, so
         * "user-agent" and "User-Agent" name the same header.
         */
        public static final String ORIGIN = "origin";
        public static final String USER_AGENT = "user-agent";
    }

    public class DialogContainerParams {
        /**
         * DIALOG_NAME is the key and the other five values are dialog names stored under it; each
         * name equals its constant name, and all five are distinct.
         */
        public static final String DIALOG_NAME = "DIALOG_NAME";
        public static final String DEPOSIT_SUCCESS_DIALOG = "DEPOSIT_SUCCESS_DIALOG";
        public static final String DEPOSIT_EXISTING_CARD_DIALOG = "DEPOSIT_EXISTING_CARD_DIALOG";
        public static final String DEPOSIT_NEW_CARD_DIALOG = "DEPOSIT_NEW_CARD_DIALOG";
        public static final String DEPOSIT_ERROR_DIALOG = "DEPOSIT_ERROR_DIALOG";
        public static final String REFER_A_FRIEND_DIALOG = "REFER_A_FRIEND_DIALOG";
    }

    /**
     * Keys used for remote configuration.
     */
    public class RemoteConfigParams {
        /**
         * Remote configuration keys use lower-case snake_case and must match the configured
         * parameter names exactly.
         */
        public static final String DOMAIN = "domain";
        public static final String BASE_DOMAIN = "base_domain";
        public static final String API_DOMAIN = "api_domain";
        public static final String NEW_API_DOMAIN = "new_api_domain";
        public static final String API_ADDRESS = "api_address";
    }

    /**
     * Keys used for decimal extractions.
     */
    public class DecimalAmountParams {
        //Minor digits after comma
        public static final int DECIMAL_PRECISION = 2;
    }

    /**
     * Dynamic params
     */
    public class DynamicParams {
        /**
         * Dynamic parameter names are camelCase, e.g. "phoneNumber" and "currencySymbol", and are
         * matched exactly as written.
         */
        public static final String EMAIL = "email";
        public static final String COUNTRY = "country";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String LAST_NAME = "lastName";
        public static final String FIRST_NAME = "firstName";
        public static final String ACCOUNT = "account";
        public static final String LANGUAGE = "language";
        public static final String USER = "user";
        public static final String CURRENCY_SYMBOL = "currencySymbol";
    }

    /**
     * Request method types
     */
    public class MethodType {
        /**
         * The method names are lower case, while HTTP method tokens are case-sensitive and the
         * standard ones are upper case, so comparisons against them must account for case.
         */
        public static final String GET = "get";
        public static final String POST = "post";
    }

    /**
     * E-wallet params
     */
    public class EwalletParams {
        /**
         * A single upper-case key, matched by exact text.
         */
        public static final String CONTACT_US = "CONTACT_US";
    }

    public class Filter {
        /**
         * Filter values are lower-case, hyphenated words such as "all-assets" and "my-assets"; a
         * value that differs only in case or separator would not match.
         */
        public static final String ALL_ASSETS = "all-assets";
        public static final String COMMODITIES = "commodities";
        public static final String CURRENCIES = "currencies";
        public static final String ETF = "etf";
        public static final String INDICES = "indices";
        public static final String STOCKS = "stocks";
        public static final String MY_ASSETS = "my-assets";
    }

    /**
     * Question and answer keys used in rate us feedback
     */
    public class RateUs {
        /**
         * The feedback question keys, "FEEDBACK" and "FEEDBACK_BAD", select between the positive
         * answers below and the three negative ones.
         */
        public static final String QUESTION_KEY = "FEEDBACK";
        public static final String QUESTION_KEY_NEGATIVE = "FEEDBACK_BAD";
        public static final String STORE = "STORE";
        public static final String ANSWER_KEY_YES = "YES";
        public static final String ANSWER_KEY_NO = "NO";
        /**
         * The numbers 1 to 3 appear only in the constant names; the values themselves are
         * descriptive words with no order in them.
         */
        public static final String ANSWER_KEY_NEGATIVE_1 = "TECHNICAL_ISSUE";
        public static final String ANSWER_KEY_NEGATIVE_2 = "NOT_EARNING_ENOUGH";
        public static final String ANSWER_KEY_NEGATIVE_3 = "NOT_EASY_TO_USE";

    }

    /**
     * Names of app introduction files
     */
    public class FileNames {
        /**
         * The file names equal their constant names and carry no extension.
         */
        public static final String APP_INTRODUCTION_FEED_FILE_NAME = "APP_INTRODUCTION_FEED_FILE_NAME";
        public static final String APP_INTRODUCTION_OPEN_POSITION_FILE_NAME = "APP_INTRODUCTION_OPEN_POSITION_FILE_NAME";
    }

    /**
     * Parameters used in handling web-view requests
     */
    public class ResourceParams {
        /**
         * Most keys are upper case and equal their names, but some values differ from that style,
         * e.g. DOMAIN_WWW is "www" and several keys near the end are camelCase.
         */
        public static final String REFERRAL_BONUS_AMOUNT = "REFERRAL_BONUS_AMOUNT";
        public static final String TOKEN = "TOKEN";
        public static final String BALANCE = "BALANCE";
        public static final String EQUITY = "EQUITY";
        public static final String CURRENCY = "CURRENCY";
        public static final String BRAND = "BRAND";
        public static final String AMOUNT = "AMOUNT";
        public static final String DAYS_TILL_DEBIT = "DAYS_TILL_DEBIT";
        public static final String FORM = "FORM";
        public static final String FIELD_NAME = "FIELD_NAME";
        public static final String LENGTH = "LENGTH";
        public static final String MIN_VALUE = "MIN_VALUE";
        public static final String MAX_VALUE = "MAX_VALUE";
        public static final String DOMAIN_WWW = "www";
        public static final String SYMBOL = "SYMBOL";
        public static final String RISK = "RISK";
        public static final String CREDIT_NUMBER = "CREDIT_NUMBER";
        public static final String CUSTOMER_SUPPORT_LINK = "CUSTOMER_SUPPORT_LINK";
        public static final String DAYS = "DAYS";
        public static final String DIRECTION = "DIRECTION";
        public static final String EXPIRATION_DATE = "EXPIRATION_DATE";
        public static final String PNL = "PNL";
        public static final String PERCENTAGE = "PERCENTAGE";
        public static final String MAX_LEVERAGE = "MAX_LEVERAGE";
        public static final String CURRENT_MAX_LEVERAGE = "CURRENT_MAX_LEVERAGE";
        public static final String SIGNAL_TYPE = "SIGNAL_TYPE";
        public static final String TERMS = "TERMS";
        public static final String PERIOD = "PERIOD";
        public static final String HOST = "HOST";
        public static final String TIME_LEFT = "TIME_LEFT";
        public static final String LOCALE = "LOCALE";
        public static final String UNITS = "UNITS";
        public static final String TIMES = "TIMES";
        public static final String VERSION = "VERSION";
        public static final String STORE_NAME = "STORE_NAME";
        public static final String PHONE_NUMBER = "PHONE_NUMBER";
        public static final String COMPLIANCE_DEPT = "COMPLIANCE_DEPT";
        public static final String RATE = "RATE";
        public static final String EXAMPLE = "EXAMPLE";
        public static final String NAME = "NAME";
        /**
         * The value is "regulationsList", unrelated to the constant name, and it is the value that
         * must match.
         */
        public static final String COLLECTION = "regulationsList";
        public static final String REGULATION = "REGULATION";
        public static final String PARTIAL_COUNT = "PARTIAL_COUNT";
        public static final String TOTAL_COUNT = "TOTAL_COUNT";
        public static final String SPREAD = "SPREAD";
        /**
         * These four keys are camelCase, "targetGoal", "achievementsLeft", "daysLeft" and
         * "hoursLeft", unlike the upper-case keys around them.
         */
        public static final String TARGET_GOAL = "targetGoal";
        public static final String ACHIEVEMENTS_LEFT = "achievementsLeft";
        public static final String DAYS_LEFT = "daysLeft";
        public static final String HOURS_LEFT = "hoursLeft";
        public static final String PRIVACY = "PRIVACY";
        public static final String CROWD_EVENT_TYPE = "CROWD_EVENT_TYPE";
        public static final String FORECAST = "FORECAST";
        public static final String SECTIONS = "SECTIONS";
        public static final String EMAIL = "EMAIL";
        public static final String ASSET_NAME = "ASSET_NAME";
        public static final String MAX_DEPOSIT = "MAX_DEPOSIT";
        public static final String TOTAL_CC_DEPOSITS = "TOTAL_CC_DEPOSITS";
        public static final String MAX_DEPOSIT_MINUS_TOTAL_CC_DEPOSITS = "MAX_DEPOSIT_MINUS_TOTAL_CC_DEPOSITS";
        /**
         * The value "flexilinkSource" is camelCase, so an upper-case lookup would miss it.
         */
        public static final String FLEXILINK_SOURCE = "flexilinkSource";
        public static final String ABC = "ABC";
        public static final String ABC_SIGN = "ABC_SIGN";
    }

}
