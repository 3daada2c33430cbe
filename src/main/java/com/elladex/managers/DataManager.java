/*
 * Keeps the client's live trading and account state in memory: user and KYC info, account status,
 * tradable assets and quotes, open positions, pending orders, price alerts, feed events, payment
 * data and attribution strings. Server responses come in through the load and set methods, which
 * either merge into or replace the stored maps and then emit NotificationsManager events so that
 * subscribed views can re-read the data through the getters. Getters return the stored collections
 * themselves, so readers see later changes made to them. One shared instance is created lazily;
 * setAssets and the mNeedToReorderAssets flag decide when the ordered symbol list is rebuilt, and
 * the count setters emit events only when a value actually changes.
 */
package com.elladex.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.elladex.R;
import com.elladex.api.responses.ATQuestionnaireFormResponseData;
import com.elladex.api.responses.ATUserQuestionnaireResponseData;
import com.elladex.api.responses.AccountStatusUpdateResponseData;
import com.elladex.api.responses.AppSettingsResponseData;
import com.elladex.api.responses.CashierUserConfigurationResponseData;
import com.elladex.api.responses.FeedEventsUpdateResponseData;
import com.elladex.api.responses.FinancialInfoLookupsResponseData;
import com.elladex.api.responses.InitialAppResponseData;
import com.elladex.api.responses.KYCLookupsResponseData;
import com.elladex.api.responses.KYCUploadDocumentResponseData;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.api.responses.PaymentAccountsResponseData;
import com.elladex.api.responses.PaymentMethodsResponseData;
import com.elladex.api.responses.PositionsHistoryResponseData;
import com.elladex.api.responses.PositionsUpdateResponseData;
import com.elladex.api.responses.PushButtonsSetsResponseData;
import com.elladex.api.responses.QuoteUpdateResponseData;
import com.elladex.api.responses.UserDocumentsResponseData;
import com.elladex.models.AccountStatus;
import com.elladex.models.AccountStatusFeature;
import com.elladex.models.Asset;
import com.elladex.models.AssetCategory;
import com.elladex.models.Bonus;
import com.elladex.models.ButtonsSet;
import com.elladex.models.ConfiguredDepositAmounts;
import com.elladex.models.ConfiguredWithdrawalAmounts;
import com.elladex.models.Country;
import com.elladex.models.DeepLink;
import com.elladex.models.ExecutionItem;
import com.elladex.models.Filter;
import com.elladex.models.MaxLeverage;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentMethod;
import com.elladex.models.PersonalInfo;
import com.elladex.models.Position;
import com.elladex.models.PriceAlert;
import com.elladex.models.PushButton;
import com.elladex.models.Quote;
import com.elladex.models.TradingSettings;
import com.elladex.models.UserInfo;
import com.elladex.models.atest.ATField;
import com.elladex.models.enums.BonusStatus;
import com.elladex.models.enums.BonusType;
import com.elladex.models.enums.CameraState;
import com.elladex.models.enums.CloseReason;
import com.elladex.models.enums.CreditCardType;
import com.elladex.models.enums.FilterType;
import com.elladex.models.enums.OpenReason;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.enums.TradingHistoryDateFilterEnum;
import com.elladex.models.feed.CrowdInsightFeedEvent;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.FeedEvent;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.KYCLookupClass;
import com.elladex.models.kyc.KYCUserInfo;
import com.elladex.models.kyc.UserKYCDocuments;
import com.elladex.models.kyc.UserKYCLookups;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.tracking.FirebaseAnalyticsKt;
import com.elladex.utils.ExternalUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Holds the shared instance; it is set on the first getInstance call, and hasDied reports
     * whether it is still null.
     */
    private static DataManager mInstance = null;

    /**
     * Replaced as a whole by setUser and resetData. setUser dereferences its argument, so this
     * field stays non-null as long as callers pass real objects.
     */
    private UserInfo mUser = new UserInfo();
    private PersonalInfo mPersonalInfo = new PersonalInfo();
    /**
     * Read by getMaximumLine for free margin. setAccountStatus compares the old equity level with
     * the new one before replacing this object.
     */
    private AccountStatus mAccountStatus = new AccountStatus();

    /**
     * Keys of assets allowed for trading, in display order. Rebuilt only by setAssets while
     * mNeedToReorderAssets is true; getSortedSymbols sorts a copy by name and leaves this list
     * untouched.
     */
    private ArrayList<String> mSymbols = new ArrayList<>();
    /**
     * Symbol to asset. setAssets replaces this reference with the map it receives, so after that
     * call it is the caller's map object.
     */
    private HashMap<String, Asset> mAssets = new HashMap<>();
    private HashMap<String, Quote> mQuotes = new HashMap<>();
    private ArrayList<AssetCategory> mAssetCategories = new ArrayList<>();

    /**
     * Starts true so the first setAssets builds mSymbols. setUser and notifyFilter set it again,
     * and setAssets clears it after a rebuild.
     */
    private boolean mNeedToReorderAssets = true;


    /**
     * Reset to zero at the start of each execution report, then incremented for each known
     * position closed there with reason TradeOut; a positive value triggers the TradeOut event.
     */
    private int mTradeoutClosedPositionsCount = 0;
    /**
     * Open positions, pending orders and closed positions are all keyed by the position display
     * id. Closed entries build up from execution reports, close responses and history loads until
     * clearClosedPositions is called.
     */
    private HashMap<String, Position> mOpenedPositions = new HashMap<>();
    private HashMap<String, Position> mClosedPositions =  new HashMap<>();
    private HashMap<String, Position> mOrders = new HashMap<>();
    private HashMap<String, PriceAlert> mPriceAlerts = new HashMap<>();
    /**
     * Counters follow either the server's account status values or the sizes of the local maps.
     * Their setters emit a count event only when the value changes.
     */
    private int mOpenPositionsCount = 0;
    private int mOrdersCount = 0;

    private HashMap<String, PaymentMethod> mPaymentMethods = new HashMap<>();
    /**
     * Maps a card type to a payment method id. Filled by loadPaymentMethods for every non e-wallet
     * method; a later method with the same card type overwrites the earlier one.
     */
    private HashMap<CreditCardType, String> mCreditCardMappings = new HashMap<>();
    private FinancialInfoLookupsResponseData mFinancialInfoLookupsData;

    private ArrayList<PaymentAccount> mCreditcardAccounts = new ArrayList<>();
    private ArrayList<PaymentAccount> mBankTransferAccounts = new ArrayList<>();

    private ArrayList<Country> mCountries = new ArrayList<>();


    private TradingSettings mTradingSettings = new TradingSettings();

    private HashMap<String, String> mCountryMappings = new HashMap<>();

    /**
     * Unpinned feed events, newest batch first, trimmed to MAX_FEED_ITEMS (or one less while
     * anything is pinned).
     */
    private ArrayList<FeedEvent> mFeedEvents = new ArrayList<>();
    /**
     * Rebuilt on each feed update as active trading signals sorted by creation time, followed by
     * economic events sorted by event date.
     */
    private ArrayList<FeedEvent> mPinnedFeedEvents = new ArrayList<>();
    /**
     * Event id to the latest version seen. This map keeps events that have been trimmed from the
     * visible lists, which is why isEventInFeed also scans both lists.
     */
    private HashMap<String, FeedEvent> mFeedEventsMapping = new HashMap<>();
    /**
     * Economic events keyed by event type; filled only by setDeepLinkEvent, and the latest event
     * for a type wins.
     */
    private HashMap<String,EconomicFeedEvent> mEconomicEventMapping = new HashMap<>();

    /**
     * Cap on unpinned feed items. With at least one pinned event, one slot is held back, so 25
     * becomes 24.
     */
    private final short MAX_FEED_ITEMS = 25;

    private HashMap<String, String> mPreferencesCache = new HashMap<>();

    /**
     * Local clock minus server clock in milliseconds. For example, local 1000500 and server
     * 1000000 give 500.
     */
    private Long mServerTimeDelta = 0L;

    /**
     * Starts true, so the first setIsConnected(true) neither changes state nor emits.
     */
    private boolean mIsConnected = true;

    /**
     * Positions opened for reasons other than the user's own action or a user signal, added only
     * the first time their display id is seen. Cleared only by the clear methods, so it builds up
     * across reports until then.
     */
    private ArrayList<Position> mPositionQueue = new ArrayList<>();


    private Filter mFilter;
    private int pgLevel;


    private HashMap<BonusType, Bonus> mBonuses = new HashMap<>();
    private boolean mShouldApproveRiskStatement = false;
    private boolean needToSignRiskDisclaimer;
    private AccountStatusUpdateResponseData.MandatorySlTpRequirements slTpRequirements;

    private ArrayList<String> mSampleGroup;

    /**
     * Server-provided hash of the initial data. A change between two non-zero values makes
     * loadAccountStatusUpdate request the initial data again.
     */
    private long hash;

    private int mClientRegulation;
    private String mCountryCode;

    private UserKYCDocuments mUserKYCDocuments;
    private UserKYCLookups mUserKYCLookups;

    /**
     * Attribution key/value pairs, stored as strings. Either replaced as a whole or merged, and
     * turned into mMarketingCookies by refreshMarketingCookies.
     */
    private Map<String, String> appsFlyerData = new HashMap<String, String>();
    private String mMarketingCookies;


    private NotificationsManager mNotificationManager;
    private SystemMessageManager mSystemMessageManager;


    /**
     * Deep-link style URL built once from conversion data. mIsConversionDataSet stays true after
     * it is built, so clearConversionData empties the URL but does not let checkConversionData
     * build it again.
     */
    private String mConversionData;
    private boolean mIsConversionDataSet;
    private String mConversionDataUserToken;

    /**
     * Created once when the field is initialised. Neither resetData nor the clear methods replace
     * it, so questionnaire answers survive account resets.
     */
    private ATUserQuestionnaireResponseData mUserQuestionnaireAnswers = new ATUserQuestionnaireResponseData();
    private ATQuestionnaireFormResponseData mApQuestionnaire;

    private DeepLink mDeepLink;
    private Date mTradingHistoryDefaultFromDate;
    private Date mTradingHistoryDefaultToDate;
    private TradingHistoryDateFilterEnum mTradingHistoryDefaultUserFilter = TradingHistoryDateFilterEnum.ALL_TIMES;

    private double mRemoteResourcesLoadTime;

    /**
     * Alerts that execution reports marked reached (Closed) or newly Active. Both lists build up
     * across reports until clearPriceAlerts or resetData empties them.
     */
    private ArrayList<PriceAlert> mReachedPricesAlerts = new ArrayList<>();
    private ArrayList<PriceAlert> mOpenedPricesAlerts = new ArrayList<>();

    /**
     * The context passed on the first call is used to build the instance; contexts passed on later
     * calls are ignored.
     */
    public static DataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataManager(context);
        }
        return mInstance;
    }

    public static boolean hasDied() {
        return mInstance == null;
    }

    /**
     * Takes the app-wide notifications manager and the system message manager before resetData,
     * since later emits go through these references.
     */
    private DataManager(Context context) {
        mNotificationManager = MiscUtils.getApp(context).getNotificationsManager();
        mSystemMessageManager = SystemMessageManager.getInstance(context);
        resetData();
    }

    /**
     * Replaces or empties the core user, market, position and alert state without emitting any
     * notification. Feed events, bonuses, preferences, the position queue and the counters are
     * left as they are.
     */
    public void resetData() {
        mUser = new UserInfo();
        mPersonalInfo = new PersonalInfo();
        mAccountStatus = new AccountStatus();
        mSymbols.clear();
        mAssets.clear();
        mQuotes.clear();
        mOpenedPositions.clear();
        mClosedPositions.clear();
        mOrders.clear();
        mPriceAlerts.clear();
        mOpenedPricesAlerts.clear();
        mReachedPricesAlerts.clear();
        mTradingSettings = new TradingSettings();
        mCreditcardAccounts = new ArrayList<>();
        mBankTransferAccounts = new ArrayList<>();
    }

    /**
     * Also drops the cached preferences, on top of everything clearAccountData resets.
     */
    public void clearUserData() {
        clearAccountData();
        clearPreferences();
    }

    /**
     * Unlike resetData, the clears called here emit events, so views refresh. Assets, quotes and
     * feed data are kept.
     */
    public void clearAccountData() {
        clearUserInfo();
        clearOrders();
        clearPositions();
        clearPriceAlerts();
        clearBonuses();
        clearSystemMessages();
        clearPositionQueue();
    }

    private void clearPositionQueue() {
        mPositionQueue.clear();
    }

    /**
     * setBonuses(null) stores null under each bonus type that currently holds a bonus and emits
     * that type's notification.
     */
    private void clearBonuses() {
        setBonuses(null);
    }

    /**
     * The Orders event and the count reset happen only when orders existed, so clearing an empty
     * map is silent.
     */
    private void clearOrders() {
        if (mOrders.size() != 0) {
            mOrders.clear();
            mNotificationManager.emit(NotificationsManager.NotificationType.Orders);
            setOrdersCount(0);
        }
    }

    /**
     * The PriceAlerts event fires only when the map held alerts, but the reached and opened lists
     * are always emptied.
     */
    private void clearPriceAlerts() {
        if (mPriceAlerts.size() != 0) {
            mPriceAlerts.clear();
            mNotificationManager.emit(NotificationsManager.NotificationType.PriceAlerts);
        }
        mOpenedPricesAlerts.clear();
        mReachedPricesAlerts.clear();
    }

    private void clearUserInfo() {
        setUser(new UserInfo());
    }

    private void clearPreferences() {
        mPreferencesCache = new HashMap<>();
    }

    private void clearSystemMessages() {
        mSystemMessageManager.resetData();
    }

    public void notifyRealDemoModeSwitched() {
        mNotificationManager.emit(NotificationsManager.NotificationType.RealDemoModeSwitch);
    }


    /**
     * Applies the full initial snapshot. setAccountStatus sets the counters from server values
     * first; setOpenPositions and setOrders may then overwrite them with the map sizes if those
     * changed. Assets are set before quotes, and getUser() must be non-null because its hash is
     * read.
     */
    public void loadAppData(Context context, InitialAppResponseData responseData) {
        if (responseData == null) return;

        // Features first: the menu reads them on the AccountStatus and User notifications.
        features = responseData.getFeatures();
        setAccountStatus(responseData.getAccountStatus());
        setOpenPositions(responseData.getOpenPositions());
        setOrders(responseData.getOrders());
        setAssets(context, responseData.getAssets());
        setQuotes(responseData.getQuotes());

        setTradingSettings(responseData.getTradingSettings());
        setAssetCategories(context, responseData.getAssetCategories());
        setServerTimeDelta(responseData.getServerTime());
        setHash(responseData.getUser().getHash());
        mNotificationManager.emit(NotificationsManager.NotificationType.User);
    }

    private void setHash(long hash) {
        this.hash = hash;
    }

    /**
     * Applies a periodic status update: bonuses and KYC info first, then the account status, which
     * is replaced only when it differs from the stored one so that no AccountStatus event fires
     * for an identical status.
     */
    public void loadAccountStatusUpdate(Context context, AccountStatusUpdateResponseData responseData) {
        if (responseData == null) return;

        setBonuses(responseData.getBonuses());
        updateKYCInfo(responseData.getKYCInfo());
        mShouldApproveRiskStatement = responseData.getShouldApproveRiskStatement();
        AccountStatus oldStatus = getAccountStatus();
        AccountStatus newStatus = responseData.getAccountStatus();
        if (!oldStatus.equals(newStatus)) {
            setAccountStatus(newStatus);
        }

        // Zero means no hash is known yet. For example, stored 42 and incoming 43 triggers a
        // reload of the initial data; a stored 0 just records the incoming value.
        if (hash != 0 && responseData.getHash() != 0 && hash != responseData.getHash()) {
            refreshGetInitialData(context);
        }
        setHash(responseData.getHash());
        // The feature list is replaced here, after the possible reload request; getFeature reads
        // whatever was stored last.
        features = responseData.getAccountStatusFeatures();
        pgLevel = responseData.getPgLevel();
        needToSignRiskDisclaimer = responseData.getPgNeedToSignRiskDisclaimer();
        slTpRequirements = responseData.getMandatorySlTp();
    }

    public int getPgLevel() {
        return pgLevel;
    }

    public AccountStatusUpdateResponseData.MandatorySlTpRequirements getSlTpRequirements() {
        return slTpRequirements;
    }

    /**
     * Null until loadAppData or loadAccountStatusUpdate supplies a list.
     */
    private List<AccountStatusFeature> features;

    /**
     * Searches the feature list for a matching id. Returns null when no features are loaded or
     * none matches.
     */
    public AccountStatusFeature getFeature(int id) {
        List<AccountStatusFeature> features = this.features;
        if (features == null) {
            features = new ArrayList<>();
        }

        for (AccountStatusFeature feature : features) {
            if (id == feature.getId()) return feature;
        }

        return null;
    }

    public boolean needToSignRiskDisclaimer() {
        return needToSignRiskDisclaimer;
    }

    private void refreshGetInitialData(Context context) {
        AppManager.getInstance(context).getInitialAppData(context, null);
    }

    /**
     * Ignores null. Stores the first KYC info as it is, then replaces it when the status changes,
     * or when KYCResolver marks the new reason as relevant and that reason differs. Both
     * conditions can hold at once, which replaces the info and emits User twice.
     */
    private void updateKYCInfo(KYCUserInfo newKYCInfo) {
        if (newKYCInfo == null) return;
        Log.i("KYCStatus", "KYCStatus = " + newKYCInfo.getStatus() + " KYCReason = " + newKYCInfo.getReason());

        if (mUser.getKYCInfo() == null) {
            setNewKYCInfo(newKYCInfo);
        } else {
            if (mUser.getKYCInfo().getStatus() != newKYCInfo.getStatus()) {
                setNewKYCInfo(newKYCInfo);
            }

            if (KYCResolver.INSTANCE.shouldBeUpdated(newKYCInfo.getReason())) {
                if (mUser.getKYCInfo().getReason() != newKYCInfo.getReason()) {
                    setNewKYCInfo(newKYCInfo);
                }
            }
        }
    }

    /**
     * Writes the info into the current mUser, so a later setUser with a fresh UserInfo discards
     * it.
     */
    private void setNewKYCInfo(KYCUserInfo newKYCInfo) {
        Log.i("KYCStatus", "KYCStatus updated = " + System.currentTimeMillis());
        mUser.setKYCInfo(newKYCInfo);
        mNotificationManager.emit(NotificationsManager.NotificationType.User);
    }

    /**
     * Replaces the asset and quote maps as a whole, unlike loadQuotesUpdate, which merges.
     */
    public void loadQuotesRegisterResponse(Context context, QuoteUpdateResponseData responseData) {
        setAssets(context, responseData.getAssets());
        setQuotes(responseData.getQuotes());
    }

    /**
     * Merges partial updates. Each incoming asset takes over the stored name, units and favorite
     * flag before replacing the stored entry. setAssets then re-localizes the names and units.
     * Quotes get a movement state from the change in mid value.
     */
    public void loadQuotesUpdate(Context context, QuoteUpdateResponseData responseData) {
        Set<String> symbolsUpdated = new HashSet<>();

        if (responseData.getAssets() != null && responseData.getAssets().keySet().size() > 0) {
            String missing = "";

            for (String key : responseData.getAssets().keySet()) {
                Asset asset = responseData.getAssets().get(key);

                // An asset not seen before is stored first, so the lookups below find it and it
                // keeps its own name, units and favorite flag. Its key is added to the " |
                // "-joined string sent to the analytics tracker.
                if (mAssets.get(key) == null) {
                    missing += key + " | ";
                    mAssets.put(key, asset);
                }

                String name = mAssets.get(key).getName();
                String units = mAssets.get(key).getUnits();
                boolean isFav = mAssets.get(key).getIsFavorite();

                asset.setName(name);
                asset.setUnits(units);
                asset.setIsFavorite(isFav);
                mAssets.put(key, asset);
                symbolsUpdated.add(key);
            }

            // Passing mAssets back through setAssets re-localizes tradable entries and emits
            // Assets. It rebuilds the symbol order only if a reorder is pending.
            setAssets(context, mAssets);

            if (!missing.isEmpty()) {
                FirebaseAnalyticsKt.track("missing assets", missing);
            }
        }

        if (responseData.getQuotes() != null && responseData.getQuotes().keySet().size() > 0) {

            for (String key : responseData.getQuotes().keySet()) {
                Quote quote = responseData.getQuotes().get(key);

                // Only quotes already held get a state. For example, old mid 1.1000 and new mid
                // 1.1005 give a delta of +0.0005; a new symbol's quote is stored with no change.
                if (mQuotes.containsKey(key)) {
                    double delta = quote.getMidValue() - mQuotes.get(key).getMidValue();
                    quote.changeState(delta);
                }
                mQuotes.put(key, quote);
                symbolsUpdated.add(key);
            }
            mNotificationManager.emit(NotificationsManager.NotificationType.Quotes);
        }

        // сообщаем подписанным вьюхам о том что изменились данные
        // по конкретным рыночным инструментам
        for (String key : symbolsUpdated) {
            mNotificationManager.emit(NotificationsManager.NotificationType.Symbol, key);
        }

    }

    /**
     * A non-empty execution report takes precedence, and the snapshot fields in the same response
     * are then ignored. Empty position or order maps do not replace stored data, but a non-null
     * price alert map replaces the stored alerts even when it is empty.
     */
    public void loadPositionsUpdate(PositionsUpdateResponseData responseData) {
        if (responseData.getExecutionReport() != null && responseData.getExecutionReport().size() > 0) {
            loadExecutionReport(responseData.getExecutionReport());
        } else {
            if (responseData.getPositions() != null && responseData.getPositions().size() > 0) {
                setOpenPositions(responseData.getPositions());
            }
            if (responseData.getOrders() != null && responseData.getOrders().size() > 0) {
                setOrders(responseData.getOrders());
            }
            if (responseData.getPriceAlerts() != null) {
                setPriceAlerts(responseData.getPriceAlerts());
            }
        }
    }

    /**
     * Empties the position queue, orders, open positions and price alerts, with their events, but
     * keeps closed positions.
     */
    public void resetPositionResponseData(){
        clearPositionQueue();
        clearOrders();
        clearPositions();
        clearPriceAlerts();
        clearPositionQueue();
    }

    /**
     * Applies execution items one at a time to the position, order and alert maps, collecting
     * flags and symbols as it goes. All events are emitted only after the loop, so listeners see
     * the final state of the whole batch.
     */
    private void loadExecutionReport(ArrayList<ExecutionItem> items) {
        mTradeoutClosedPositionsCount = 0;

        boolean positionsUpdated = false;
        boolean ordersUpdated = false;
        String updatedPriceAlert = null;


        Set<String> symbolsPositionsUpdated = new HashSet<>();
        Set<String> symbolsOrdersUpdated = new HashSet<>();

        for (ExecutionItem unit : items) {
            Position position = unit.getPosition();
            if (position != null) {
                switch (position.getStatus()) {
                    case Open:
                        positionsUpdated = true;
                        // Positions opened automatically rather than by the user or a user signal
                        // are queued only when their id is new, so repeated Open reports for the
                        // same position do not queue it twice.
                        if(!position.getOpenReason().equals(OpenReason.User) && !position.getOpenReason().equals(OpenReason.UserSignal)){
                            if (!mOpenedPositions.containsKey(position.getDisplayId())) {
                                mPositionQueue.add(position);
                            }
                        }
                        mOpenedPositions.put(position.getDisplayId(), position);
                        symbolsPositionsUpdated.add(position.getSymbol());
                        break;
                    case Closed:
                        // A close for a position that is not held is ignored entirely: it is not
                        // added to the closed map and not counted as a TradeOut.
                        if (mOpenedPositions.containsKey(position.getDisplayId())) {
                            mOpenedPositions.remove(position.getDisplayId());
                            symbolsPositionsUpdated.add(position.getSymbol());
                            mClosedPositions.put(position.getDisplayId(), position);
                            positionsUpdated = true;
                            if (position.getCloseReason().equals(CloseReason.TradeOut)) {
                                mTradeoutClosedPositionsCount++;
                            }
                        }

                        break;

                    case Pending:
                        mOrders.put(position.getDisplayId(), position);
                        symbolsOrdersUpdated.add(position.getSymbol());
                        ordersUpdated = true;

                        break;

                    // A cancel is applied only to orders that are held, so unknown cancels raise
                    // no Orders event.
                    case Canceled:
                        if (mOrders.containsKey(position.getDisplayId())) {
                            symbolsOrdersUpdated.add(position.getSymbol());
                            mOrders.remove(position.getDisplayId());
                            ordersUpdated = true;
                        }
                        break;
                }
            }

            PriceAlert priceAlert = unit.getPriceAlert();
            if (priceAlert != null) {
                // Only the symbol of the last alert in the batch is kept, so the targeted
                // PriceAlerts event names that one symbol.
                updatedPriceAlert = priceAlert.getSymbol();

                switch (priceAlert.getStatus()) {
                    case Closed:
                       mReachedPricesAlerts.add(priceAlert);
                       mPriceAlerts.remove(priceAlert.getId());
                       // Here continue and break do the same thing, because the alert switch is
                       // the last statement in the loop body.
                       continue;
                    case Canceled:
                        mPriceAlerts.remove(priceAlert.getId());
                        continue;
                    case Active:
                        mOpenedPricesAlerts.add(priceAlert);
                        mPriceAlerts.put(priceAlert.getId(), priceAlert);
                        continue;
                }
            }
        }

        if (positionsUpdated) {
            mNotificationManager.emit(NotificationsManager.NotificationType.Positions);
            // The count event, if any, follows the Positions event, and per-symbol AssetPositions
            // events follow both.
            setOpenPositionsCount(mOpenedPositions.size());
            // сообщаем подписанным вьюхам о том что изменились данные
            // по конкретному рыночному инструменту
            for (String key : symbolsPositionsUpdated) {
                mNotificationManager.emit(NotificationsManager.NotificationType.AssetPositions, key);
            }
        }

        if (ordersUpdated) {
            mNotificationManager.emit(NotificationsManager.NotificationType.Orders);
            setOrdersCount(mOrders.size());
            // сообщаем подписанным вьюхам о том что изменились данные
            // по конкретному рыночному инструменту
            for (String key : symbolsOrdersUpdated) {
                mNotificationManager.emit(NotificationsManager.NotificationType.AssetOrders, key);
            }
        }

        if (mTradeoutClosedPositionsCount > 0) {
            mNotificationManager.emit(NotificationsManager.NotificationType.TradeOut);
        }


        // These checks look at the whole accumulated lists, so leftovers from earlier reports make
        // the NewPositions, ReachedAlerts and OpenedAlerts events fire again.
        if(mPositionQueue.size() > 0){
            mNotificationManager.emit(NotificationsManager.NotificationType.NewPositions);
        }
        if(mReachedPricesAlerts.size() > 0){
            mNotificationManager.emit(NotificationsManager.NotificationType.ReachedAlerts);
        }
        if(mOpenedPricesAlerts.size() > 0){
            mNotificationManager.emit(NotificationsManager.NotificationType.OpenedAlerts);
        }

        if(!TextUtils.isEmpty(updatedPriceAlert)){
            mNotificationManager.emit(NotificationsManager.NotificationType.PriceAlerts, updatedPriceAlert);
        }

    }

    /**
     * Stores a freshly opened or modified position by type: Market goes to open positions, Limit
     * goes to orders. Other order types are not stored.
     */
    public void loadOpenPosition(OpenPositionResponseData responseData, boolean isModified) {
        Position position = responseData.getPosition();

        // A modified record takes over the PNL of the stored entry with the same id, so the shown
        // PNL does not reset until the next update. The stored entry must exist.
        if (isModified) {
            if (position.getType() == OrderType.Market) {
                Position temp = mOpenedPositions.get(position.getDisplayId());
                position.setPNL(temp.getPNL());
            }
            else if(position.getType() == OrderType.Limit){
                Position temp = mOrders.get(position.getDisplayId());
                position.setPNL(temp.getPNL());
            }
        }

        switch (position.getType()) {
            case Market:
                mOpenedPositions.put(position.getDisplayId(), position);
                mNotificationManager.emit(NotificationsManager.NotificationType.Positions);
                setOpenPositionsCount(mOpenedPositions.size());
                break;

            case Limit:
                mOrders.put(position.getDisplayId(), position);
                mNotificationManager.emit(NotificationsManager.NotificationType.Orders);
                setOrdersCount(mOrders.size());
                break;
        }


    }

    public void loadOpenPosition(OpenPositionResponseData responseData) {
        loadOpenPosition(responseData, false);
    }

    /**
     * A Market close moves the position to the closed map only if it is held. A Limit close
     * removes the order and emits Orders whether or not the order was held.
     */
    public void loadClosePosition(OpenPositionResponseData responseData) {
        Position position = responseData.getPosition();

        switch (position.getType()) {
            case Market:
                if (mOpenedPositions.containsKey(position.getDisplayId())) {
                    mOpenedPositions.remove(position.getDisplayId());
                    mClosedPositions.put(position.getDisplayId(), position);
                    mNotificationManager.emit(NotificationsManager.NotificationType.Positions);
                    setOpenPositionsCount(mOpenedPositions.size());
                }
                break;
            case Limit:
                mOrders.remove(position.getDisplayId());
                mNotificationManager.emit(NotificationsManager.NotificationType.Orders);
                setOrdersCount(mOrders.size());
                break;

        }
    }

    /**
     * Merges history into the closed map; an entry with the same display id is overwritten. No
     * event is emitted.
     */
    public void loadPositionsHistory(PositionsHistoryResponseData responseData) {
        if (responseData == null) return;
        for (Position position : responseData.getPositions()) {
            mClosedPositions.put(position.getDisplayId(), position);
        }
    }

    /**
     * Rebuilds the payment method map. E-wallets are kept only when they have detailed fields;
     * their display name comes from a resource key formatted with the method id, with the server
     * name as fallback. Every other method is kept and also added to the card-type mapping.
     */
    public void loadPaymentMethods(Context context, PaymentMethodsResponseData responseData) {
        if (responseData == null) return;

        mPaymentMethods = new HashMap<>();

        for (PaymentMethod paymentMethod : responseData.getPaymentMethods()) {
            if(paymentMethod.getType() == PaymentMethodType.EWallet){
               if(paymentMethod.getDetailedFieldsInfoArray() != null &&
                       paymentMethod.getDetailedFieldsInfoArray().size() > 0) {
                   String resourceKey = context.getString(R.string.mo_ewallet_name, paymentMethod.getId());
                   String name = MiscUtils.getApp(context).getResourceManager().getResource(resourceKey, paymentMethod.getPaymentName());
                   paymentMethod.setPaymentName(name);
                   mPaymentMethods.put(paymentMethod.getId(), paymentMethod);
               }
            } else {
                mPaymentMethods.put(paymentMethod.getId(), paymentMethod);
                mCreditCardMappings.put(paymentMethod.getCreditCardType(), paymentMethod.getId());
            }
        }
    }

    /**
     * Replaces both account lists with the response's lists and emits nothing; responseData must
     * be non-null.
     */
    public void loadPaymentAccounts( PaymentAccountsResponseData responseData) {
        mCreditcardAccounts = responseData.getCreditCardAccounts();
        mBankTransferAccounts = responseData.getBankTransferAccounts();
    }

    /**
     * Configuration is stored by PaymentManager; this class only emits the CashierConfiguration
     * event afterwards.
     */
    public void loadCashierUserConfiguration(CashierUserConfigurationResponseData responseData) {
        PaymentManager.loadCashierUserConfiguration(responseData);
        mNotificationManager.emit(NotificationsManager.NotificationType.CashierConfiguration);
    }

    /**
     * Empties the id map too, so the next non-empty update counts as the first batch and emits
     * StartFeed.
     */
    public void clearFeedEvents() {
        mFeedEventsMapping.clear();
        mFeedEvents.clear();
        mPinnedFeedEvents.clear();
    }

    /**
     * Merges a batch of feed events into the pinned and unpinned lists. Active trading signals and
     * live economic events are pinned; finished signals, outdated economic events and new crowd
     * insights go to the top of the unpinned list. Afterwards the pinned list is rebuilt and
     * sorted, the unpinned list is trimmed, and events fire only for the parts that changed.
     */
    public void loadFeedEventsUpdate(FeedEventsUpdateResponseData responseData) {
        boolean pinnedEventsChanged = false;
        boolean unpinnedEventsChanged = false;

        boolean sendStartFeedNotification = false;

        ArrayList<FeedEvent> eventsToTail = new ArrayList<>();
        ArrayList<FeedEvent> outdatedEconomicEvents = new ArrayList<>();
        ArrayList<FeedEvent> pinnedEconomicEvents = new ArrayList<>();
        ArrayList<FeedEvent> tradingSignalEvents = new ArrayList<>();

        // Отличная проверка на построение первоочередного сообщения ленты
        if (mFeedEventsMapping.isEmpty() && !responseData.getEvents().isEmpty()) {
            // Checked before the loop, because the loop fills mFeedEventsMapping.
            sendStartFeedNotification = true;
        }

        for (FeedEvent feedEvent : responseData.getEvents()) {
            if (feedEvent == null) continue;

            switch (feedEvent.getGroup()) {

                // A trading signal event
                case TradingSignals:
                    // For a known signal that has become inactive while pinned, the signal moves
                    // to the unpinned list with animation. An inactive one that was already
                    // unpinned is replaced in place, and a still-active pinned one is replaced in
                    // place.
                    if (mFeedEventsMapping.containsKey(feedEvent.getId())) {
                        FeedEvent oldEvent = mFeedEventsMapping.get(feedEvent.getId());
                        mFeedEventsMapping.remove(oldEvent);

                        if (!((TradingSignalFeedEvent) feedEvent).isActive()) {
                            if (mPinnedFeedEvents.contains(oldEvent)) {
                                mPinnedFeedEvents.remove(oldEvent);
                                ((TradingSignalFeedEvent) feedEvent).setShouldAnimate(true);
                                eventsToTail.add(feedEvent);
                                pinnedEventsChanged = true;
                                unpinnedEventsChanged = true;
                            } else if (mFeedEvents.contains(oldEvent)) {
                                mFeedEvents.set(mFeedEvents.indexOf(oldEvent), feedEvent);
                                unpinnedEventsChanged = true;
                            }
                        } else {
                            if (mPinnedFeedEvents.contains(oldEvent)) {
                                mPinnedFeedEvents.set(mPinnedFeedEvents.indexOf(oldEvent), feedEvent);
                                pinnedEventsChanged = true;
                            }
                        }
                        mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                    } else {
                        // A signal seen for the first time is kept only if it is active; inactive
                        // newcomers are dropped and not recorded in the id map.
                        if (((TradingSignalFeedEvent) feedEvent).isActive()) {
                            tradingSignalEvents.add(feedEvent);
                            mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                            pinnedEventsChanged = true;
                        }
                       
                    }
                    break;

                // An economic calendar event
                case EconomicEvents:
                    EconomicFeedEvent economicEvent = (EconomicFeedEvent) feedEvent;
                    // continue here leaves both switches and skips to the next event, so an
                    // economic event with no status is ignored.
                    if (economicEvent.getStatus() == null) continue;

                    switch (economicEvent.getStatus()) {
                        case Published:
                        case Pending:
                        case VerySoon:
                            boolean skipAddingEvent = false;
                            // проверям на то что если событие было учтено как removed то пропускаем
                            for (FeedEvent event : outdatedEconomicEvents) {

                                skipAddingEvent = event.getId().equals(feedEvent.getId());

                                if (skipAddingEvent) break;
                            }
                            if (skipAddingEvent) continue;

                            // A known event is accepted only when its status value is not lower
                            // than the stored one and its content differs. This keeps a status
                            // from moving backwards in that order and ignores identical repeats;
                            // rejected updates skip to the next event.
                            if (mFeedEventsMapping.containsKey(feedEvent.getId())) {
                                EconomicFeedEvent oldEvent = (EconomicFeedEvent) mFeedEventsMapping.get(feedEvent.getId());
                                if (oldEvent.getStatus().getValue() <= economicEvent.getStatus().getValue() && !economicEvent.equals(oldEvent)) {
                                    mPinnedFeedEvents.remove(oldEvent);
                                    // Removes an earlier copy of the same id from this batch's
                                    // list, so an id repeated within one response stays pinned
                                    // only once.
                                    Iterator<FeedEvent> pinnedIterator = pinnedEconomicEvents.iterator();
                                    while (pinnedIterator.hasNext()) {
                                        if (pinnedIterator.next().getId().equals(feedEvent.getId()))
                                            pinnedIterator.remove();
                                    }
                                    pinnedEconomicEvents.add(feedEvent);
                                    // The flag makes the post-loop pass emit an Event notification
                                    // for this id, so any open detail view refreshes.
                                    economicEvent.setShouldUpdate(true);
                                    mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                                } else {
                                    continue;
                                }
                            } else {
                                pinnedEconomicEvents.add(feedEvent);
                                mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                            }
                            pinnedEventsChanged = true;
                            break;
                        case Outdated:
                            // An event already stored as Outdated is skipped. Otherwise it is
                            // unpinned and queued for the top of the unpinned list, even if it was
                            // never seen before.
                            if (mFeedEventsMapping.containsKey(feedEvent.getId())) {
                                EconomicFeedEvent oldEvent = (EconomicFeedEvent) mFeedEventsMapping.get(feedEvent.getId());
                                if (oldEvent.getStatus() == EconomicFeedEvent.EconomicEventStatus.Outdated)
                                    continue;

                                mPinnedFeedEvents.remove(oldEvent);

                                outdatedEconomicEvents.add(feedEvent);
                                mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                            } else {
                                outdatedEconomicEvents.add(feedEvent);
                                mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                            }
                            pinnedEventsChanged = true;
                            unpinnedEventsChanged = true;
                            break;
                    }
                    break;

                case CrowdInsight:
                    CrowdInsightFeedEvent crowdInsightFeedEvent = (CrowdInsightFeedEvent) feedEvent;

                    // Crowd insights are added once per id and only for symbols currently in
                    // mSymbols, that is, tradable assets.
                    if (!mFeedEventsMapping.containsKey(feedEvent.getId()) && mSymbols.contains(crowdInsightFeedEvent.getSymbol())) {
                        eventsToTail.add(feedEvent);
                        mFeedEventsMapping.put(feedEvent.getId(), feedEvent);
                        unpinnedEventsChanged = true;
                    }
                    break;
            }
        }

        // добавляем outdated в начало списка
        eventsToTail.addAll(0, outdatedEconomicEvents);

        // Sorts ascending by last update before inserting at the front of the unpinned list. The
        // sort is stable, so outdated events placed first stay ahead of others that have the same
        // timestamp.
        Collections.sort(eventsToTail, (lhs, rhs) -> {
            long ldate = lhs.getLastUpdate().getTime();
            long rdate = rhs.getLastUpdate().getTime();

            return Long.compare(ldate, rdate);
        });

        mFeedEvents.addAll(0, eventsToTail);

        // Adds the events already pinned from earlier batches to this batch's lists, so the
        // rebuild below keeps them. Events unpinned or replaced above have already been removed
        // from mPinnedFeedEvents.
        for (FeedEvent pinFeedEvent : mPinnedFeedEvents) {
            if (pinFeedEvent instanceof EconomicFeedEvent)
                pinnedEconomicEvents.add(pinFeedEvent);

            if (pinFeedEvent instanceof TradingSignalFeedEvent) {
                tradingSignalEvents.add(pinFeedEvent);
            }
        }

        // Signals are ordered newest creation time first; economic events are ordered by their own
        // event date, earliest first.
        Collections.sort(tradingSignalEvents, (lhs, rhs) -> {
            Date ldate = lhs.getCreationTime();
            Date rdate = rhs.getCreationTime();

            return rdate.compareTo(ldate);
        });

        Collections.sort(pinnedEconomicEvents, (lhs, rhs) -> {
            Date ldate = ((EconomicFeedEvent) lhs).getDate();
            Date rdate = ((EconomicFeedEvent) rhs).getDate();

            return ldate.compareTo(rdate);
        });

        mPinnedFeedEvents.clear();

        mPinnedFeedEvents.addAll(tradingSignalEvents);
        mPinnedFeedEvents.addAll(pinnedEconomicEvents);

        int offset = 0;

        if (mPinnedFeedEvents.size() > 0) {
            offset = 1;
        }

        // Drops entries from the end of the list, which holds events inserted by earlier batches.
        // For example, 30 unpinned items with something pinned are cut to 24.
        while (mFeedEvents.size() > (MAX_FEED_ITEMS - offset)) {
            mFeedEvents.remove(mFeedEvents.size() - 1);
        }

        for (FeedEvent toUpdate : pinnedEconomicEvents) {
            EconomicFeedEvent economicFeedEvent = (EconomicFeedEvent) toUpdate;

            if (economicFeedEvent.shouldUpdate()) {
                mNotificationManager.emit(NotificationsManager.NotificationType.Event, toUpdate.getId());
            }
        }

        if (unpinnedEventsChanged) {
            mNotificationManager.emit(NotificationsManager.NotificationType.UnpinnedFeedEvents);
        }

        if (pinnedEventsChanged) {
            mNotificationManager.emit(NotificationsManager.NotificationType.PinnedFeedEvents);
        }

        if(sendStartFeedNotification) {
            mNotificationManager.emit(NotificationsManager.NotificationType.StartFeed);
        }
    }

    /**
     * The system message methods below only pass their arguments on to SystemMessageManager.
     */
    public void loadSystemMessagesUpdateWithLock(ArrayList<SystemMessage> data) {
        mSystemMessageManager.loadSystemMessagesUpdateWithLock(data);
    }

    public boolean isSystemMessageTypeUnlocked(SystemMessageType systemMessageType) {
        return mSystemMessageManager.isSystemMessageTypeUnlocked(systemMessageType);
    }

    public void flagSystemMessageWithLock(final int seconds, final SystemMessageType systemMessageType, final String channel) {
        mSystemMessageManager.flagSystemMessageWithLock(seconds, systemMessageType, channel);
    }

    public void changeSystemMessageTypeState(SystemMessageType type) {
        mSystemMessageManager.changeSystemMessageTypeState(type);
    }

    public SystemMessage getSystemMessage(SystemMessageType type) {
        return mSystemMessageManager.getSystemMessage(type);
    }

    public void putSystemMessage(ArrayList<SystemMessage> data) {
        mSystemMessageManager.putSystemMessage(data);
    }

    /**
     * Merges every key and its string value into the country map; entries whose value cannot be
     * read as a string are logged and skipped.
     */
    public void loadCountriesJson(JSONObject jsonObject) {
        if (jsonObject == null) return;

        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                String value = jsonObject.getString(key);
                mCountryMappings.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element must be an inner array of name, phone code and code, in that order. Malformed
     * elements are skipped, and the list is sorted by full name.
     */
    public void loadCountriesPhoneJson(JSONArray jsonArray) {
        if (jsonArray == null) return;

        mCountries.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray innerArray = jsonArray.getJSONArray(i);
                String name = innerArray.getString(0);
                String phoneCode = innerArray.getString(1);
                String code = innerArray.getString(2);

                mCountries.add(new Country(name, phoneCode, code));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mCountries != null) {
            Collections.sort(mCountries, new Comparator<Country>() {
                @Override
                public int compare(final Country object1, final Country object2) {
                    return object1.getFullName().compareTo(object2.getFullName());
                }
            });
        }
    }


    // getters and setters
    public Long getServerTimeDelta() {
        return mServerTimeDelta;
    }

    /**
     * The argument is the server time in milliseconds, compared with the local clock at the moment
     * of the call.
     */
    private void setServerTimeDelta(Long time) {
        mServerTimeDelta = new Date().getTime() - time;
    }

    public boolean getIsConnected() {
        return mIsConnected;
    }

    /**
     * Logs every call, but emits NetworkStatus only on an actual change. setConnected, by
     * contrast, always emits.
     */
    public void setIsConnected(boolean isConnected) {
        Log.w("data", "connected: " + isConnected);
        if (mIsConnected == isConnected) return;
        mIsConnected = isConnected;
        mNotificationManager.emit(NotificationsManager.NotificationType.NetworkStatus);
    }

    public void setConnected() {
        mIsConnected = true;
        mNotificationManager.emit(NotificationsManager.NotificationType.NetworkStatus);
    }

    public UserInfo getUser() {
        return mUser;
    }

    /**
     * Fills in a default MaxLeverage so readers never see null there. It also marks the symbol
     * list for rebuilding on the next setAssets call without calling setAssets itself.
     */
    public void setUser(UserInfo user) {
        if (user.getMaxLeverage() == null) {
            user.setMaxLeverage(new MaxLeverage());
        }
        mUser = user;
        mNeedToReorderAssets = true;
        mNotificationManager.emit(NotificationsManager.NotificationType.User);
    }

    public PersonalInfo getPersonalInfo() {
        return mPersonalInfo;
    }

    public void setPersonalInfo(PersonalInfo personalInfo) {
        mPersonalInfo = personalInfo;
    }


    public AccountStatus getAccountStatus() {
        return mAccountStatus;
    }

    /**
     * EDA fires only when the equity level changes to 1 or 2. For example, 0 to 1 and 1 to 2 emit
     * it, while 2 to 0 does not. The counters then follow the server's position and order counts.
     */
    private void setAccountStatus(AccountStatus accountStatus) {
        boolean edaChanged = false;
        if (mAccountStatus.getEquityLevel() != accountStatus.getEquityLevel()) {
            if (accountStatus.getEquityLevel() == 1 || accountStatus.getEquityLevel() == 2) {
                edaChanged = true;
            }
        }

        mAccountStatus = accountStatus;
        mNotificationManager.emit(NotificationsManager.NotificationType.AccountStatus);

        if (edaChanged) {
            mNotificationManager.emit(NotificationsManager.NotificationType.EDA);
        }

        setOpenPositionsCount(accountStatus.getPositionCount());
        setOrdersCount(accountStatus.getOrderCount());
    }


    public boolean isShouldApproveRiskStatement() {
        return mShouldApproveRiskStatement;
    }

    /**
     * Handles each bonus type separately. When both old and new bonuses exist, the new one is
     * stored and notified only if they differ. When exactly one side is null, the new value,
     * possibly null, is stored and notified. When both are null, nothing happens.
     */
    private void setBonuses(Bonus[] bonuses) {
        Bonus oldCashbackBonus = mBonuses.get(BonusType.Cashback);
        Bonus oldPhoneVerificationBonus = mBonuses.get(BonusType.PhoneVerification);
        Bonus newCashbackBonus = findBonusByType(bonuses, BonusType.Cashback);
        Bonus newPhoneVerificationBonus = findBonusByType(bonuses, BonusType.PhoneVerification);


        if(oldCashbackBonus != null && newCashbackBonus != null){
            if(!oldCashbackBonus.equals(newCashbackBonus)){
                mBonuses.put(BonusType.Cashback, newCashbackBonus);
                dispatchCashbackNotification(newCashbackBonus, oldCashbackBonus);
            }
        } else if(oldCashbackBonus != null || newCashbackBonus != null){
            mBonuses.put(BonusType.Cashback, newCashbackBonus);
            dispatchCashbackNotification(newCashbackBonus, oldCashbackBonus);
        }

        if(oldPhoneVerificationBonus != null && newPhoneVerificationBonus != null){
            if(!oldPhoneVerificationBonus.equals(newPhoneVerificationBonus)){
                mBonuses.put(BonusType.PhoneVerification, newPhoneVerificationBonus);
                mNotificationManager.emit(NotificationsManager.NotificationType.PhoneVerificationBonus);
            }
        } else if(oldPhoneVerificationBonus != null || newPhoneVerificationBonus != null){
            mBonuses.put(BonusType.PhoneVerification, newPhoneVerificationBonus);
            mNotificationManager.emit(NotificationsManager.NotificationType.PhoneVerificationBonus);
        }
    }

    /**
     * Always emits CashbackBonus. When a new bonus exists, Expired and Achieved are emitted only
     * on a transition into that status, and AmountChanged is emitted when the amount differs from
     * the old amount (0.0 if there was no old bonus). For example, no old bonus and a new amount
     * of 10 emits AmountChanged.
     */
    private void dispatchCashbackNotification(Bonus newCashbackBonus, Bonus oldCashbackBonus){
        mNotificationManager.emit(NotificationsManager.NotificationType.CashbackBonus);

        if(newCashbackBonus == null){
            return;
        }

        BonusStatus oldStatus = oldCashbackBonus != null ? oldCashbackBonus.getStatus() : null;
        BonusStatus newStatus = newCashbackBonus.getStatus();

        if (checkCashbackStatus(newStatus, oldStatus, BonusStatus.Expired)) {
            mNotificationManager.emit(NotificationsManager.NotificationType.CashbackBonusExpired);
        }
        if (checkCashbackStatus(newStatus, oldStatus, BonusStatus.Achieved)) {
            mNotificationManager.emit(NotificationsManager.NotificationType.CashbackBonusAchieved);
        }

        if (newCashbackBonus.getAmount() != (oldCashbackBonus != null ? oldCashbackBonus.getAmount() : 0.0)) {
            mNotificationManager.emit(NotificationsManager.NotificationType.CashbackBonusAmountChanged);
        }
    }


    public Bonus getPhoneVerificationBonus() {
        return mBonuses.get(BonusType.PhoneVerification);
    }

    public Bonus getCashbackBonus() {
        return mBonuses.get(BonusType.Cashback);
    }

    public ArrayList<String> getAssetsSymbols() {
        return mSymbols;
    }

    public Map<String, Asset> getAssets() {
        return mAssets;
    }

    /**
     * Sorts case-insensitively by asset name. Every symbol must have an asset with a non-null name
     * in mAssets.
     */
    public ArrayList<String> getSortedSymbols() {
        ArrayList<String> sortedSymbols = new ArrayList<>();
        sortedSymbols.addAll(mSymbols);

        Collections.sort(sortedSymbols, (lhs, rhs) -> {
            String leftName = mAssets.get(lhs).getName();
            String rightName = mAssets.get(rhs).getName();
            return leftName.compareToIgnoreCase(rightName);
        });
        return sortedSymbols;
    }

    /**
     * Adopts the given map, then writes localized name, units and units-for-display strings into
     * each asset allowed for trading. Non-tradable assets stay in the map unlocalized and never
     * enter mSymbols. Passing mAssets itself is allowed, because the loops only overwrite existing
     * keys.
     */
    public void setAssets(Context context, HashMap<String, Asset> assets) {
        mAssets = assets;

        // On a rebuild, mSymbols is refilled from the tradable keys and sorted by
        // MiscUtils.sortAssets, which is given this instance. Without a rebuild, the existing
        // order is kept and tradable symbols that arrive later are not added to mSymbols.
        if(mNeedToReorderAssets){
            mSymbols.clear();
            for (String key : assets.keySet()) {
                Asset asset = assets.get(key);
                if (asset.getIsAllowedForTrading()) {
                    asset.setName(MiscUtils.getApp(context).getResourceManager().getAssetName(key));
                    asset.setUnits(MiscUtils.getApp(context).getResourceManager().getAssetUnits(key));
                    asset.setNbcUnits(MiscUtils.getApp(context).getResourceManager().getAssetNbcUnits(key));
                    mAssets.put(key, asset);
                    mSymbols.add(key);
                }
            }

            MiscUtils.sortAssets(this, mSymbols);
            mNeedToReorderAssets = false;
        } else {
            for (String key : assets.keySet()) {
                Asset asset = assets.get(key);
                if (asset.getIsAllowedForTrading()) {
                    asset.setName(MiscUtils.getApp(context).getResourceManager().getAssetName(key));
                    asset.setUnits(MiscUtils.getApp(context).getResourceManager().getAssetUnits(key));
                    asset.setNbcUnits(MiscUtils.getApp(context).getResourceManager().getAssetNbcUnits(key));
                    mAssets.put(key, asset);
                }
            }
        }

        mNotificationManager.emit(NotificationsManager.NotificationType.Assets);
    }


    public Map<String, Quote> getQuotes() {
        return mQuotes;
    }

    /**
     * Replaces the map as a whole; loadQuotesUpdate later merges into whichever map is stored
     * here.
     */
    public void setQuotes(HashMap<String, Quote> quotes) {
        mQuotes = quotes;
        mNotificationManager.emit(NotificationsManager.NotificationType.Quotes);
    }


    /**
     * For AllAsset and MyAsset, the passed category is replaced with a new one carrying the
     * localized label; other filter types use the given category. mFilter must already exist,
     * which getFilter ensures.
     */
    public void setFilterCategory(Context context, FilterType filterType, AssetCategory category) {
        switch (filterType) {
            case AllAsset: {
                category = new AssetCategory(FilterType.AllAsset.getFilterName(), MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_all_assets));
                break;
            }

            case MyAsset: {
                category = new AssetCategory(FilterType.MyAsset.getFilterName(), MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_my_assets));
                break;
            }
        }
        mFilter.updateCategory(filterType, category);
        notifyFilter(context);
    }

    public void setQuery(Context context, String query) {
        mFilter.updateQuery(query);
        notifyFilter(context);
    }

    /**
     * Emits Filter, then forces a symbol rebuild through setAssets, which emits Assets. With no
     * assets loaded, only the flag is set.
     */
    public void notifyFilter(Context context) {
        mNotificationManager.emit(NotificationsManager.NotificationType.Filter);
        mNeedToReorderAssets = true;
        if(mAssets.size() > 0) {
            setAssets(context, mAssets);
        }
    }

    /**
     * Creates the default filter on first use: MyAsset, an empty query and the localized My assets
     * label.
     */
    public Filter getFilter(Context context) {
        if (mFilter == null) {
            mFilter = new Filter(FilterType.MyAsset, "", new AssetCategory(FilterType.MyAsset.getFilterName(), MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_my_assets)));
        }
        return mFilter;
    }

    public void clearQuery(Context context) {
        mFilter.clearQuery();
        notifyFilter(context);
    }


    public Map<String, Position> getOpenPositions() {
        return mOpenedPositions;
    }

    public Map<String, Position> getClosedPositions() {
        return mClosedPositions;
    }

    /**
     * Merges and never removes. Entries with a symbol replace the stored position; entries without
     * one only patch the PNL and conversion quote id of a known position, and unknown patches are
     * logged. The count is refreshed only when the incoming and stored sizes differed before the
     * merge.
     */
    private void setOpenPositions(HashMap<String, Position> positions) {
        boolean countChanged = mOpenedPositions.size() != positions.size();
        Set<String> symbolsUpdated = new HashSet<>();

        for (String key : positions.keySet()) {
            Position value = positions.get(key);
            Position current = mOpenedPositions.get(key);

            if (value.getSymbol() != null) {
                mOpenedPositions.put(key, value);
                symbolsUpdated.add(value.getSymbol());
            } else if (current == null) {
                Log.w("xxx", "position missing " + key);
            } else {
                // just to update PNL
                current.setPNL(value.getPNL());
                current.setPNLConverteQuoteId(value.getPNLConverteQuoteId());
                symbolsUpdated.add(current.getSymbol());
            }
        }
        mNotificationManager.emit(NotificationsManager.NotificationType.Positions);

        if (countChanged) {
            setOpenPositionsCount(mOpenedPositions.size());
        }

        for (String key : symbolsUpdated) {
            mNotificationManager.emit(NotificationsManager.NotificationType.AssetPositions, key);
        }
    }

    private void clearPositions() {
        if (mOpenedPositions.size() != 0) {
            mOpenedPositions.clear();
            mNotificationManager.emit(NotificationsManager.NotificationType.Positions);
            setOpenPositionsCount(0);
        }
    }

    public void clearClosedPositions() {
        mClosedPositions.clear();
    }

    public HashMap<String, Position> getOrders() {
        return mOrders;
    }

    /**
     * Unlike setOpenPositions, this replaces the whole map. AssetOrders events go only to symbols
     * in the new map, so a symbol whose orders have all gone receives no per-symbol event.
     */
    private void setOrders(HashMap<String, Position> orders) {
        boolean countChanged = mOrders.size() != orders.size();

        Set<String> symbolsUpdated = new HashSet<>();
        mOrders = orders;
        for (Position elem : mOrders.values()) {
            symbolsUpdated.add(elem.getSymbol());
        }
        mNotificationManager.emit(NotificationsManager.NotificationType.Orders);
        if (countChanged) {
            setOrdersCount(mOrders.size());
        }
        for (String key : symbolsUpdated) {
            mNotificationManager.emit(NotificationsManager.NotificationType.AssetOrders, key);
        }
    }

    /**
     * Replaces the map and emits PriceAlerts with no symbol, unlike the per-symbol event from
     * execution reports.
     */
    public void setPriceAlerts(HashMap<String, PriceAlert> priceAlerts) {
        mPriceAlerts = priceAlerts;
        mNotificationManager.emit(NotificationsManager.NotificationType.PriceAlerts);
    }

    public HashMap<String, PriceAlert> getPriceAlerts() {
        return mPriceAlerts;
    }


    public ArrayList<PriceAlert> getReachedPricesAlerts() {
        return mReachedPricesAlerts;
    }

    public ArrayList<PriceAlert> getOpenedPricesAlerts() {
        return mOpenedPricesAlerts;
    }

    public TradingSettings getTradingSettings() {
        return mTradingSettings;
    }

    public void setTradingSettings(TradingSettings settings) {
        mTradingSettings = settings;
    }

    public ArrayList<AssetCategory> getAssetCategories() {
        return mAssetCategories;
    }

    /**
     * Puts the two synthetic categories at positions 0 and 1, ahead of the server list, which must
     * be non-null. If a category filter is active, the matching category is re-applied through
     * setFilterCategory, which also rebuilds the symbol list.
     */
    public void setAssetCategories(Context context, ArrayList<AssetCategory> assetCategories) {

        mAssetCategories.clear();
        mAssetCategories.add(0, new AssetCategory(FilterType.AllAsset.getFilterName(), MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_all_assets)));
        mAssetCategories.add(1, new AssetCategory(FilterType.MyAsset.getFilterName(), MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_my_assets)));
        mAssetCategories.addAll(assetCategories);

        // need to update filter category object
        if (mFilter != null && !mFilter.getFilterType().equals(FilterType.Query)) {
            for (AssetCategory category : mAssetCategories) {
                if (category.getKey().equals(mFilter.getCategory().getKey())) {
                    setFilterCategory(context, mFilter.getFilterType(), category);
                }
            }
        }
    }

    public HashMap<String, PaymentMethod> getPaymentMethods() {
        return mPaymentMethods;
    }

    public ArrayList<PaymentAccount> getCreditCardAccounts() {
        return mCreditcardAccounts;
    }

    public ArrayList<PaymentAccount> getBankTransferAccounts() {
        return mBankTransferAccounts;
    }

    public void setFinancialInfoLookupsResponseData(FinancialInfoLookupsResponseData financialInfoLookupsData) {
        mFinancialInfoLookupsData = financialInfoLookupsData;
    }

    public FinancialInfoLookupsResponseData getFinancialInfoLookupsResponseData() {
        return mFinancialInfoLookupsData;
    }

    public String getPaymentMethodId(CreditCardType cardType) {
        return mCreditCardMappings.get(cardType);
    }

    public void setCountryMappings(HashMap<String, String> countryMappings) {
        mCountryMappings = countryMappings;
    }

    public HashMap<String, String> getCountryMappings() {
        return mCountryMappings;
    }

    public ConfiguredDepositAmounts getDepositAmounts() {
        return PaymentManager.getDepositAmounts();
    }

    public ConfiguredWithdrawalAmounts getWithdrawalAmounts() {
        return PaymentManager.getConfiguredWithdrawalAmounts();
    }

    public int getTradeoutClosedPositionsCount() {
        return mTradeoutClosedPositionsCount;
    }

    /**
     * Lets callers reset the TradeOut count that loadExecutionReport reports; the next report
     * resets it to zero anyway.
     */
    public void setTradeoutClosedPositionCount(int count) {
        mTradeoutClosedPositionsCount = count;
    }

    public ArrayList<FeedEvent> getFeedEvents() {
        return mFeedEvents;
    }

    public ArrayList<FeedEvent> getPinnedFeedEvents() {
        return mPinnedFeedEvents;
    }

    public FeedEvent getEvent(String eventId) {
        return mFeedEventsMapping.get(eventId);
    }

    public void setDeepLinkEvent(EconomicFeedEvent event) {
        mEconomicEventMapping.put(event.getType(), event);
    }

    public EconomicFeedEvent getEconomicEvent(String eventType) {
        return mEconomicEventMapping.get(eventType);
    }

    public ArrayList<Country> getCountries() {
        return mCountries;
    }

    public String getPreference(String key) {
        return mPreferencesCache.get(key);
    }

    public void setPreference(String key, String value) {
        mPreferencesCache.put(key, value);
    }

    public HashMap<SystemMessageType, HashMap<String, SystemMessage>> getSystemMessagesMap() {
        return mSystemMessageManager.getSystemMessagesMap();
    }

    public ArrayList<Position> getPositionQueue() {
        return mPositionQueue;
    }

    /**
     * Computes the largest amount the free margin allows: free margin times leverage, divided by
     * the buy price, capped by the asset's maximum. For example, 1000 × 100 / 50 gives 2000, and a
     * maximum of 500 returns 500. A zero result or a missing asset or quote returns the no_value
     * string.
     */
    public String getMaximumLine(Context context, String symbol, boolean showAssetUnit) {
        Asset asset = mAssets.get(symbol);
        Quote quote = mQuotes.get(symbol);
        String maxLineString = context.getResources().getString(R.string.no_value);

        if (asset != null && quote != null) {
            double freeMargin = mAccountStatus != null ? mAccountStatus.getFreeMargin() : 0;
            double buyPrice = quote.getBc2AbcValue();
            double leverage = asset.getLeverage();

            FirebaseAnalyticsKt.trackObjectState(asset, "asset");

            double maxLineRaw = (freeMargin * leverage) / buyPrice;
            maxLineRaw = Math.min(maxLineRaw, asset.getAmountMax());

            if (maxLineRaw != 0) {
                String maxLineDecimal = MiscUtils.getSimpleDisplayValue(context, maxLineRaw, MiscUtils.ValueType.None, false, true, false);
                String assetUnit = "";
                if (showAssetUnit) {
                    assetUnit = " " + asset.getUnits();
                }
                maxLineString = maxLineDecimal + assetUnit;
            }
        }

        return maxLineString;
    }

    /**
     * Returns the asset minimum formatted with its units, or an empty string for an unknown
     * symbol.
     */
    public String getMinimumLine(Context context, String symbol) {
        Asset asset = mAssets.get(symbol);

        if (asset == null) return "";

        FirebaseAnalyticsKt.trackObjectState(asset, "asset");

        String minLineDecimal = MiscUtils.getSimpleDisplayValue(context, asset.getAmountMin(), MiscUtils.ValueType.None, false, true, false);
        return minLineDecimal + " " + asset.getUnits();
    }

    /**
     * Gives the closest allowed stop-loss rate, or 0 for an unknown id. The setting is a
     * percentage, so 2 becomes 0.02. For Market positions, a buy uses bid × 0.98 (100 gives 98)
     * and a sell uses ask × 1.02. For orders, the price is first moved by spread × pip value, so
     * price 100, spread 2 and pip 0.5 give a buy limit of 99 × 0.98 = 97.02.
     */
    public double getStopLossLimitRate(String positionId) {
        double stopLossLimitRate = 0;

        Position position = getOpenPositions().get(positionId);
        if (position == null) {
            position = getOrders().get(positionId);
        }
        if (position == null) return stopLossLimitRate;

        Asset asset = getAssets().get(position.getSymbol());
        Quote quote = getQuotes().get(position.getSymbol());
        double stopLossMinPercentageDistance = getTradingSettings().getStopLossMinDistanceRate() / 100.0F;

        if (position.getType() == OrderType.Market) {
            if (position.getSide() == OrderSide.Buy) {
                stopLossLimitRate = quote.getBidValue() * (1 - stopLossMinPercentageDistance);
            } else {
                stopLossLimitRate = quote.getAskValue() * (1 + stopLossMinPercentageDistance);

            }
        } else {
            float spread = asset.getSpread() * asset.getPipValue();

            if (position.getSide() == OrderSide.Buy) {
                stopLossLimitRate = ((position.getPrice() - spread) * (1 - stopLossMinPercentageDistance));
            } else {
                stopLossLimitRate = ((position.getPrice() + spread) * (1 + stopLossMinPercentageDistance));
            }
        }

        return stopLossLimitRate;
    }

    /**
     * Mirrors the stop-loss calculation with the take-profit distance in the opposite direction.
     * With a 2% setting, a Market buy at bid 100 gives 102 and a sell at ask 100 gives 98; an
     * order buy at price 100 with a spread of 1 gives 99 × 1.02 = 100.98.
     */
    public double getTakeProfitLimitRate(String positionId) {
        double takeProfitLimitRate = 0;

        Position position = getOpenPositions().get(positionId);
        if (position == null) {
            position = getOrders().get(positionId);
        }
        if (position == null) return takeProfitLimitRate;

        Asset asset = getAssets().get(position.getSymbol());
        Quote quote = getQuotes().get(position.getSymbol());
        double takeProfitMinPercentageDistance = getTradingSettings().getTakeProfitMinDistanceRate() / 100.0F;

        if (position.getType() == OrderType.Market) {
            if (position.getSide() == OrderSide.Buy) {
                takeProfitLimitRate = quote.getBidValue() * (1 + takeProfitMinPercentageDistance);
            } else {
                takeProfitLimitRate = quote.getAskValue() * (1 - takeProfitMinPercentageDistance);

            }
        } else {
            float spread = asset.getSpread() * asset.getPipValue();

            if (position.getSide() == OrderSide.Buy) {
                takeProfitLimitRate = ((position.getPrice() - spread) * (1 + takeProfitMinPercentageDistance));
            } else {
                takeProfitLimitRate = ((position.getPrice() + spread) * (1 - takeProfitMinPercentageDistance));
            }
        }

        return takeProfitLimitRate;
    }


    // additional methods

    private Bonus findBonusByType(Bonus[] Bonuss, BonusType Type) {
        // Returns the last bonus of the given type, or null when the array is null, empty or has
        // no match.
        Bonus ret = null;
        if (Bonuss == null || Bonuss.length == 0) return ret;

        for (Bonus elem : Bonuss) {
            if (elem.getType().equals(Type)) {
                ret = elem;
            }
        }
        return ret;
    }

    /**
     * True only on a transition into the checked status. For example, old Achieved and new Expired
     * is true for Expired, old Expired and new Expired is false, and a null old status with new
     * Expired is true.
     */
    private boolean checkCashbackStatus(BonusStatus newStatus, BonusStatus oldStatus, BonusStatus checked) {
        return newStatus == checked && newStatus != oldStatus;
    }


    // KYC Classes

    void setClientRegulationAndCountry(int clientRegulation, String country) {
        // Package-private; getCountryCode falls back to "UN" until a country is set here.
        mClientRegulation = clientRegulation;
        mCountryCode = country;
    }

    public int getClientRegulation() {
        return mClientRegulation;
    }

    public boolean needToPassKnowledgeTest() {
        // Requires the user's KYC info to be loaded, since it is dereferenced without a check.
        return mUser.getKYCInfo().getReason() == KYCUserInfo.UserReason.NeedToPassKnowledgeTest;
    }

    public String getCountryCode() {
        return mCountryCode == null ? "UN" : mCountryCode;
    }

    /**
     * True only when documents are missing and the KYC status is Blocked or Pending; false when no
     * KYC info is loaded.
     */
    public boolean checkIfDocumentsUploadRequired() {
        KYCUserInfo mInfo = getUser().getKYCInfo();

        if (mInfo != null) {
            return mInfo.getReason() == KYCUserInfo.UserReason.MissingDocuments &&
                    (mInfo.getStatus() == KYCUserInfo.UserKYCStatus.Blocked || mInfo.getStatus() == KYCUserInfo.UserKYCStatus.Pending);
        }
        return false;
    }

    public UserKYCLookups getUserKYCLookups() {
        return mUserKYCLookups;
    }

    /**
     * A null response clears the lookups. Otherwise each class string fills its slot:
     * identification and residency get a name and types, the credit card class only a name.
     * Unrecognized classes are ignored.
     */
    public void setUserKYCLookups(KYCLookupsResponseData lookupsResponseData) {
        if (lookupsResponseData == null) {
            mUserKYCLookups = null;
            return;
        }

        mUserKYCLookups = new UserKYCLookups();

        for (KYCLookupClass lC : lookupsResponseData.getLookupsClasses()) {
            switch (lC.getKYCClass()) {
                case "Identification": {
                    mUserKYCLookups.setIdentityName(lC.getKYCClassName());
                    mUserKYCLookups.setIdentityTypes(lC.getLookupType());
                    break;
                }
                case "ResidencyProof": {
                    mUserKYCLookups.setResidencyName(lC.getKYCClassName());
                    mUserKYCLookups.setResidencyTypes(lC.getLookupType());
                    break;
                }
                case "CreditCard": {
                    mUserKYCLookups.setCreditCardName(lC.getKYCClassName());
                    break;
                }
            }
        }
    }

    public void setUserKYCLookupsBackup(Context context) {
        // Loads the lookups from a local source through ExternalUtils, using the same parsing as
        // the server response.
        setUserKYCLookups(ExternalUtils.getJSONFromLocalKYCLoookups(context));
    }

    public UserKYCDocuments getUserKYCDocuments() {
        return mUserKYCDocuments;
    }

    /**
     * Adds existing documents first, then missing ones marked Missing. Identity and residency each
     * have a single slot, so a later document of the same class overwrites an earlier one. Credit
     * card documents are then sorted newest last update first.
     */
    public void setUserKYCDocuments(UserDocumentsResponseData responseData) {
        mUserKYCDocuments = new UserKYCDocuments();

        for (KYCExistingDocument doc : responseData.getExistingDocuments()) {
            addDocument(doc);
        }

        for (KYCExistingDocument doc : responseData.getMissingDocuments()) {
            doc.setDocumentStatus(KYCDocument.DocumentStatus.Missing);
            addDocument(doc);
        }

        // Sorting Card Documents, newest first
        Collections.sort(mUserKYCDocuments.getCreditCardDocuments(), new Comparator<KYCExistingDocument>() {
            @Override
            public int compare(final KYCExistingDocument object1, final KYCExistingDocument object2) {
                return Long.compare(object2.getLastUpdate().getTime(), object1.getLastUpdate().getTime());
            }
        });
    }

    private void addDocument(KYCExistingDocument doc) {
        switch (doc.getDocumentClass()) {
            case Identification:
                mUserKYCDocuments.setIdentityDocument(doc);
                break;
            case ResidencyProof:
                mUserKYCDocuments.setResidencyDocument(doc);
                // Sorts the residency document's resources right after it is stored; identity
                // documents are stored without this step.
                mUserKYCDocuments.getResidencyDocument().sortResources();
                break;
            case CreditCard:
                mUserKYCDocuments.addCreditCardDocuments(doc);
                break;
        }
    }

    public void saveKYCDocImage(String documentKey, CameraState cameraState, Bitmap image) {
        // The image key is the document key joined directly with cameraState.toString().
        // mUserKYCDocuments must already be set by setUserKYCDocuments.
        mUserKYCDocuments.getImageDocDictionary().put((documentKey + cameraState.toString()), image);
    }

    public void updateKYCDocuments(KYCUploadDocumentResponseData responseData) {
        mUserKYCDocuments.updateDocuments(responseData);
        mNotificationManager.emit(NotificationsManager.NotificationType.KYCDocumentUpdated);
    }

    public void clearLocaleBasedData() {
        // Drops the lookups, since their class names are display labels.
        setUserKYCLookups(null);
    }

    /**
     * Replaces all attribution data with the string form of each value, then rebuilds the cookie
     * string.
     */
    public void setMarketingCookiesFromObjects(Map<String, Object> data) {
        appsFlyerData.clear();
        for (Map.Entry<String, Object> entity : data.entrySet()) {
             appsFlyerData.put(entity.getKey(), entity.getValue().toString());
        }

        Log.i("appsflyer", "set AppsFlyer data = "+appsFlyerData);
        refreshMarketingCookies();
    }

    /**
     * Merges the new data over the existing entries, so a repeated key takes the new value, then
     * rebuilds the cookie string.
     */
    public void addAppsFlyerData(Map<String, String> attributionInfo) {
        appsFlyerData.putAll(attributionInfo);
        Log.i("appsflyer", "add AppsFlyer data = "+appsFlyerData);
        refreshMarketingCookies();
    }

    /**
     * Builds "key=value&" pairs, adds a fixed prefix, drops the trailing '&', then URI-encodes the
     * whole string and turns %26 and %3D back into & and =. This keeps the separators literal
     * while other characters are percent-encoded. For example, a=x y becomes a=x%20y. Empty data
     * leaves the previous cookie unchanged.
     */
    public void refreshMarketingCookies() {
        if (appsFlyerData == null) return;

        StringBuilder sb = new StringBuilder();

        for (String key : appsFlyerData.keySet()) {
            sb.append(key).append("=").append(appsFlyerData.get(key)).append("&");
        }
        if (sb.length() > 0) {
            sb.insert(0, "MKTCookie=APTS_PARAMS_NATIVE=YES&APTS_NAME=Appsflyer&");
            mMarketingCookies = sb.toString();

            if(mMarketingCookies.endsWith("&")){
                mMarketingCookies = mMarketingCookies.substring(0,sb.length() - 1);
            }

            mMarketingCookies = Uri.encode(mMarketingCookies);
            mMarketingCookies=mMarketingCookies.replace("%26","&");
            mMarketingCookies=mMarketingCookies.replace("%3D","=");

            // Logs the text as it was before encoding.
            Log.i("appsflyer", "marketing cookies = " + sb.toString());
        }
    }

    public String getMarketingCookies() {
        return mMarketingCookies;
    }

    /**
     * Converts each value to its string form and hands the map to checkConversionData.
     */
    public void checkConversionDataFromObjects(Context context, Map<String, Object> objectsMap) {
        Map<String, String> stringsMap = new HashMap<>();

        for (Map.Entry<String, Object> entity : objectsMap.entrySet()) {
            stringsMap.put(entity.getKey(), entity.getValue().toString());
        }
        checkConversionData(context, stringsMap);
    }

    /**
     * Runs only once per instance and only when a "view" key is present. Builds domain +
     * "/?view=..." and appends eventKey, symbol, filter, depamount and af_sub3 in that fixed order
     * when present, with values appended as they are. For example, view=trade plus symbol=X gives
     * "<domain>/?view=trade&symbol=X".
     */
    public void checkConversionData(Context context, Map<String, String> conversionData) {
        Log.w("appsflyer", "enter checkConversionData ");

        if (mConversionData != null || mIsConversionDataSet) return;
        boolean isConversionDataSet = conversionData.containsKey("view");

        if (!isConversionDataSet) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.domain)).append("/?");
        sb.append("view=").append(conversionData.get("view"));

        if (conversionData.containsKey("eventKey")) {
            sb.append("&eventKey=").append(conversionData.get("eventKey"));
        }

        if (conversionData.containsKey("symbol")) {
            sb.append("&symbol=").append(conversionData.get("symbol"));
        }

        if (conversionData.containsKey("filter")) {
            sb.append("&filter=").append(conversionData.get("filter"));
        }

        if (conversionData.containsKey("depamount")) {
            sb.append("&depamount=").append(conversionData.get("depamount"));
        }

        if (conversionData.containsKey("af_sub3")) {
            sb.append("&af_sub3=").append(conversionData.get("af_sub3"));
            // The af_sub3 value is also kept separately as the conversion user token.
            setConversionDataUserToken(conversionData.get("af_sub3"));
        }

        mConversionData = sb.toString();
        mIsConversionDataSet = true;

        // Emits through the app's notifications manager taken from the context, not the stored
        // mNotificationManager.
        MiscUtils.getApp(context).getNotificationsManager().emit(NotificationsManager.NotificationType.ConversionDataReady);
        Log.w("appsflyer", "send ConversionDataReady notification ");
    }

    public String getConversionData() {
        return mConversionData;
    }

    public void setConversionDataUserToken(String userToken) {
        mConversionDataUserToken = userToken;
    }

    public String getConversionDataUserToken() {
        return mConversionDataUserToken;
    }

    public void clearConversionData() {
        mConversionData = null;
    }

    /**
     * Appropriate Test
     **/

    public void setATQuestionnaire(ATQuestionnaireFormResponseData mInstance) {
        // The parameter name shadows the static singleton field; only the questionnaire field is
        // assigned.
        mApQuestionnaire = mInstance;
    }

    public ATQuestionnaireFormResponseData getAppropriateQuestionnaire() {
        return mApQuestionnaire;
    }

    public void setUserQuestionnaireAnswers(Map<ATField, List<String>> userPreviousAnswers) {
        // This and the setters and getters below work on the single answers object created at
        // field initialisation.
        mUserQuestionnaireAnswers.setUserAnswers(userPreviousAnswers);
    }

    public Map<ATField, List<String>> getUserQuestionnaireAnswers() {
        return mUserQuestionnaireAnswers.getUserAnswers();
    }

    public void setUserQuestionnaireLevel(int level) {
        mUserQuestionnaireAnswers.setUserLevel(level);
    }

    public void setIsMaxLeverageEligible(boolean isMaxLeverageEligible) {
        mUserQuestionnaireAnswers.setIsMaxLeverageEligible(isMaxLeverageEligible);
    }

    public void setIsPersonalInfoLocked(boolean isPersonalInfoLocked) {
        mUserQuestionnaireAnswers.setIsPersonalInfoLocked(isPersonalInfoLocked);
    }

    public void setATIsCompleted(boolean completed) {
        mUserQuestionnaireAnswers.setCompleted(completed);
    }

    public boolean isATCompleted() {
        return mUserQuestionnaireAnswers.isCompleted();
    }

    public int getUserQuestionnaireLevel() { return mUserQuestionnaireAnswers.getUserLevel(); }

    public boolean getUserIsMaxLeverageEligible() {return mUserQuestionnaireAnswers.isMaxLeverageEligible(); }

    public boolean isPersonalInfoLocked() { return mUserQuestionnaireAnswers.isPersonalInfoLocked(); }

    /**
     * Deeplink handling
     **/

    public void setDeepLink(DeepLink deepLink) {
        // Stores the link object as given; clearDeeplink passes null, so getDeepLink can return
        // null.
        mDeepLink = deepLink;
    }

    public void clearDeeplink() {
        setDeepLink(null);
    }

    public DeepLink getDeepLink() {
        return mDeepLink;
    }

    /**
     * Both dates are null until set; the user filter starts as ALL_TIMES.
     */
    public Date getTradingHistoryDefaultFromDate() {
        return mTradingHistoryDefaultFromDate;
    }

    public void setTradingHistoryDefaultFromDate(Date tradingHistoryDefaultFromDate) {
        mTradingHistoryDefaultFromDate = tradingHistoryDefaultFromDate;
    }

    public Date getTradingHistoryDefaultToDate() {
        return mTradingHistoryDefaultToDate;
    }

    public void setTradingHistoryDefaultToDate(Date tradingHistoryDefaultToDate) {
        mTradingHistoryDefaultToDate = tradingHistoryDefaultToDate;
    }

    public TradingHistoryDateFilterEnum getTradingHistoryDefaultUserFilter() {
        return mTradingHistoryDefaultUserFilter;
    }

    public void setTradingHistoryDefaultUserFilter(TradingHistoryDateFilterEnum tradingHistoryDefaultUserFilter) {
        mTradingHistoryDefaultUserFilter = tradingHistoryDefaultUserFilter;
    }

    public boolean hasBonuses() {
        // Tests whether any key exists, so types that hold a null value after clearing still
        // count.
        return !mBonuses.isEmpty();
    }

    /**
     * Applies categories, trading settings and the server time offset, and replaces the account
     * status only when the response includes one.
     */
    public void setAppSettingsData(Context context, AppSettingsResponseData appSettingsResponseData) {
        setAssetCategories(context, appSettingsResponseData.getAssetCategories());
        setTradingSettings(appSettingsResponseData.getTradingSettings());
        setServerTimeDelta(appSettingsResponseData.getServerTime());

        if(appSettingsResponseData.getAccountStatus() != null){
            setAccountStatus(appSettingsResponseData.getAccountStatus());
        }
    }

    /**
     * Writes the localized text into each button, then serializes the whole response with Gson and
     * hands it to the state manager; this class keeps no copy.
     */
    public void setPushButtonsSets(Context context, PushButtonsSetsResponseData responseData){
        for(ButtonsSet set : responseData.getButtonsSets()){
            for(PushButton pushButton : set.getButtonsList()){
                String localizedButtonText = MiscUtils.getApp(context).getResourceManager().getPushButtonText(pushButton.getResourceKey());
                pushButton.setButtonText(localizedButtonText);
            }
        }

        String json = new GsonBuilder().create().toJson(responseData);
        MiscUtils.getApp(context).getStateManager().savePushButtonsSets(context, json);
    }

    /**
     * Removes the two synthetic categories before re-adding them, because setAssetCategories
     * clears mAssetCategories first. Passing that same list would empty it, and keeping the
     * synthetic entries would duplicate them. Assets are then re-localized through setAssets.
     */
    public void reloadLocalDataResources(Context context) {
        ArrayList<AssetCategory> assetCategories = new ArrayList<>();
        for(AssetCategory category : mAssetCategories){
            if(category.getKey().equals(FilterType.AllAsset.getFilterName()))
                    continue;
            if(category.getKey().equals(FilterType.MyAsset.getFilterName()))
                continue;
            assetCategories.add(category);
        }

        setAssetCategories(context,assetCategories);

        if(mAssets.size() > 0) {
            setAssets(context, mAssets);
        }

    }

    public void setRemoteResourcesLoadTime(double time) {
        mRemoteResourcesLoadTime = time;
    }

    public double getRemoteResourcesLoadTime() {
        return mRemoteResourcesLoadTime;
    }

    public int getOrdersCount() {
        return mOrdersCount;
    }

    /**
     * Emits OrdersCount only when the value changes; setOpenPositionsCount below follows the same
     * rule with PositionsCount.
     */
    public void setOrdersCount(int ordersCount) {
        if (mOrdersCount == ordersCount) {
            return;
        }

        this.mOrdersCount = ordersCount;
        mNotificationManager.emit(NotificationsManager.NotificationType.OrdersCount);
    }

    public int getOpenPositionsCount() {
        return mOpenPositionsCount;
    }

    public void setOpenPositionsCount(int openPositionsCount) {
        if (mOpenPositionsCount == openPositionsCount) {
            return;
        }

        this.mOpenPositionsCount = openPositionsCount;
        mNotificationManager.emit(NotificationsManager.NotificationType.PositionsCount);
    }

    public ArrayList<String> getSampleGroup() {
        return mSampleGroup;
    }

    public void setSampleGroup(ArrayList<String> mSampleGroup) {
        this.mSampleGroup = mSampleGroup;
    }

    /**
     * The id map check quickly rejects unknown ids. Because that map keeps trimmed events, a known
     * id is confirmed only by finding it in the unpinned or pinned list.
     */
    public boolean isEventInFeed(String eventId) {
        if(!mFeedEventsMapping.containsKey(eventId)) return false;

        for(FeedEvent event : mFeedEvents) {
            event.getId();
            if (event.getId().equals(eventId)) return true;
        }

        for(FeedEvent event : mPinnedFeedEvents) {
            event.getId();
            if (event.getId().equals(eventId)) return true;
        }

        return false;
    }

    /**
     * Resolves "group.field" keys such as "user.firstName". Anything else returns an empty string.
     * The language field returns the locale up to the first '-' ("en-GB" gives "en"); the phone
     * field keeps only digits ("+44 (20) 1234" gives "44201234"). The user fields can return null
     * if the getter does.
     */
    public String getDynamicValue(Context context, String keyString) {
        String ret = "";

        if (keyString != null) {
            String[] pair = keyString.split("\\.");

            if(pair.length == 2) {
                if(pair[0].equals("account")){

                    switch (pair[1]){
                        case "currencySymbol" : {
                            ret = StateManager.getInstance(context).getActiveAccountCurrencySymbol(context);
                            break;
                        }
                        case "language" : {
                            String localeString = StateManager.getInstance(context).getLocaleString(context);
                            String[] localeParts = localeString.split("-");
                            if (localeParts.length > 0) {
                                ret = localeParts[0];
                            }
                            break;
                        }
                    }

                } else if(pair[0].equals("user")){

                    switch (pair[1]) {
                        case "firstName": {
                            ret = mUser.getFirstName();
                            break;
                        }
                        case "lastName": {
                            ret = mUser.getLastName();
                            break;
                        }
                        case "email": {
                            ret = mUser.getUserName();
                            break;
                        }
                        case "country": {
                            ret = mUser.getCountryCode();
                            break;
                        }
                        case "phoneNumber": {
                            if (mPersonalInfo.getTelephone() != null) {
                                String s = mPersonalInfo.getTelephone();
                                s = s.replaceAll("[^0-9]", "");
                                ret = s;
                            }
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Fills the TOKEN, HOST, REGULATION and LOCALE values into the URL template resource through
     * getResourceFormatted.
     */
    public String getKnowledgeTestUrl(Context context){
        AppManager apiManager = AppManager.getInstance(context);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("TOKEN",apiManager.getToken());
        hashMap.put("HOST", apiManager.getConnectorBaseDomain());
        hashMap.put("REGULATION", String.valueOf(mUser.getRegulationTypeId()));
        hashMap.put("LOCALE", MiscUtils.getApp(context).getStateManager().getLocaleString(context));

        return MiscUtils.getApp(context).getResourceManager().getResourceFormatted(context, R.string.mo_asic_url, hashMap);
    }
}
