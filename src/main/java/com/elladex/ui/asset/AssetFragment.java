/*
 * Drives one asset's trading page: field tabs (trade, order, price alerts) in a pager, and four
 * info tabs (chart, spec, positions, orders) swapped into one container. Arguments fix the symbol
 * and position source in onCreate, and views are built in onViewCreated. Between onResume and
 * onPause the fragment listens for notifications that refresh the asset, quote and counters. An
 * orientation sensor listener runs only while the chart tab is shown; it moves between full-screen
 * landscape chart and portrait layout through a small state machine kept in mSensorStateChanges.
 * Opening a deal goes through validation in onOpenPositionClicked, then openPosition, and the
 * server's answer comes back in onConnectorCallDone.
 */
package com.elladex.ui.asset;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.elladex.R;
import com.elladex.adapters.AssetFieldPagerAdapter;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.factories.ViewNotificationViewModelFactory;
import com.elladex.listeners.AssetFieldListener;
import com.elladex.listeners.ChartListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.KeyboardHideListener;
import com.elladex.listeners.LoadingListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.listeners.NotificationViewListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Order;
import com.elladex.models.Position;
import com.elladex.models.PriceAlert;
import com.elladex.models.Quote;
import com.elladex.models.enums.EditBoxType;
import com.elladex.models.enums.OpenDealType;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PositionSource;
import com.elladex.models.enums.SensorStateChangeActions;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.orders.LimitOrdersFragment;
import com.elladex.ui.trading.positions.OpenPositionsFragment;
import com.elladex.ui.views.AssetPositionKeyboardHelperView;
import com.elladex.ui.views.CustomViewPager;
import com.elladex.ui.views.ShimmerLayout;
import com.elladex.ui.views.TabOrdersCounter;
import com.elladex.ui.views.TabPositionsCounter;
import com.elladex.utils.KeyboardHelper;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collection;

import static com.elladex.models.enums.SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_LANDSCAPE;
import static com.elladex.models.enums.SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
import static com.elladex.tracking.FirebaseAnalyticsKt.track;
import static com.elladex.tracking.FirebaseAnalyticsKt.trackObjectState;

public class AssetFragment extends BaseFragment implements ConnectorCallListener,
        NotificationReceivedListener, LoadingListener,
        AssetFieldListener, ChartListener, KeyboardHelper.OnKeyboardActionsListener {

    /**
     * Bundle keys written by newInstance and read back in initAvailableArguments; both sides must
     * use the same constants.
     */
    private static final String EXTRA_SYMBOL = "extra.symbol";
    private static final String EXTRA_POSITION_SOURCE = "extra.positionSource";
    private static final String EXTRA_SOURCE_ID = "extra.sourceId";
    private static final String EXTRA_AMOUNT = "extra.amount";

    // Field tabs
    private static final int TRADE_TAB_POSITION = 0;
    /**
     * Index in the field tab layout; it must match the page order of AssetFieldPagerAdapter, since
     * tab selection and the text view ids both use it.
     */
    private static final int OREDRS_TAB_POSITION = 1;
    private static final int PRICE_ALERTS_TAB_POSITION = 2;

    // Info tabs
    private static final int INFO_TABS = 4;
    /**
     * Info tab indexes, used by getTabView to build each tab's view and by switchInfoFragment to
     * pick its fragment, so the order here is the order of the tabs on screen.
     */
    private static final int CHART_TAB_POSITION = 0;
    private static final int SPEC_TAB_POSITION = 1;
    private static final int POSITIONS_TAB_POSITION = 2;
    private static final int ORDERS_TAB_POSITION = 3;


    /**
     * Key for the asset, its quote and the notification subscriptions; onCreate restarts the app
     * when it is null.
     */
    private String mSymbol;

    /**
     * Passed to the server with every opened position. It starts as the argument value and is set
     * back to Asset after a signal deal's edit dialog is shown.
     */
    private PositionSource mPositionSource;
    /**
     * Identifier that goes with the source; for a Signal source it is also the event id used to
     * load mSignal.
     */
    private String mPositionSourceId;
    /**
     * Initial amount handed to the field pager adapter.
     */
    private double mAmount;

    /* Set when the fragment was opened from a trading signal; cleared after a position is opened.
    */
    private boolean mIsTradingSignal = false;

    /* Set when a market order following the signal's action is opened, so that the open position
        response shows the edit position dialog instead of the regular opened notification.
     */
    private boolean mIsOnTradingSide = false;

    /**
     * Order kept between onOpenPositionClicked and openPosition, so it stays available while the
     * risk statement screen is shown.
     */
    private Order mSavedOrder;
    /**
     * Reloaded from the data manager on every asset or quote refresh; most view updates
     * dereference it without a null check.
     */
    private Asset mAsset;
    private Quote mQuote;
    private AssetFieldPagerAdapter mFieldTabsAdapter;

    /**
     * Loaded only when the position source is Signal; openPosition and the edit dialog read it
     * only on that path.
     */
    private TradingSignalFeedEvent mSignal;
    private LoadingListener mLoadingListener;
    private TabPositionsCounter tabPositionsCounter;
    private TabOrdersCounter tabOrdersCounter;

    private ChartFragment chartFragment;
    private SpecFragment specFragment;
    private OpenPositionsFragment openPositionsFragment;
    private LimitOrdersFragment limitOrdersFragment;

    private TextView txtFavoriteIcon;
    private TextView ibTabChart;
    private TextView ibTabSpec;

    private TextView txtRegulationIndicator;
    private FrameLayout infoContainer;
    private AssetPositionKeyboardHelperView mKeyboardHelperView;
    private CustomViewPager fieldViewPager;
    private TabLayout infoTabLayout;
    private ViewGroup vgMaskOverlay;
    private TabLayout fieldTabLayout;

    private ViewGroup rlNotTradingContainer;

    /**
     * Built once in onViewCreated, enabled for the chart tab and disabled on pause or on other
     * tabs.
     */
    private OrientationEventListener mOrientationEventListener;
    private KeyboardHideListener mKeyboardListener;
    private KeyboardHelper mKeyboardHelper;

    /**
     * Positions and orders on this symbol, plus the summed PNL of those positions, recounted from
     * the data manager and pushed to the tab badges by refreshUICounts.
     */
    private int mPositionsCount;
    private double mPositionsPNL;
    private int mOrdersCount;

    /**
     * Last configuration orientation from onConfigurationChanged; it stays 0 until the first
     * change arrives.
     */
    private int mOrientation;
    private ScrollView mContentFieldsScrollView;
    /**
     * Current step of the rotation state machine; both the sensor callback and the full-screen
     * methods read and write it.
     */
    private SensorStateChangeActions mSensorStateChanges;
    /**
     * Last sensor angle that was acted on; readings within 5 degrees of it are ignored.
     */
    private int mCurrentOrientationDegrees;

    private NotificationViewListener mNotificationViewListener;

    /**
     * Packs the arguments into a Bundle rather than fields, so the framework can rebuild the
     * fragment with the same values. positionSource must be the name of a PositionSource constant,
     * because initAvailableArguments passes it to valueOf.
     */
    public static AssetFragment newInstance(String symbol, String positionSource,
                                            String sourceId, double amount) {
        AssetFragment fragment = new AssetFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SYMBOL, symbol);
        args.putString(EXTRA_POSITION_SOURCE, positionSource);
        args.putString(EXTRA_SOURCE_ID, sourceId);
        args.putDouble(EXTRA_AMOUNT, amount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses the no_slide animator when the state manager turns asset page animation off;
     * otherwise the default transition is used.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (getStateManager().isAssetPageAnimationDisabled()) {
            return AnimatorInflater.loadAnimator(getActivity(), R.animator.no_slide);
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * All three listeners are cast in one try. If the host lacks the first interface, the later
     * fields are never assigned and stay null; the exception is only printed.
     */
    @Override
    public void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        try {
            mKeyboardListener = (KeyboardHideListener) context;
            mLoadingListener = (LoadingListener) context;
            mNotificationViewListener = (NotificationViewListener) context;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the arguments before any lookup. When a restart is needed, or no symbol was given, it
     * restarts the app and returns early, leaving mAsset and mQuote unset. The asset and quote are
     * then fetched once here and again on every refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAvailableArguments();

        if (getApp().IsRestartNeeded() || mSymbol == null) {
            MiscUtils.restartApp(mContext);
            return;
        }

        mAsset = getDataManager().getAssets().get(mSymbol);
        mQuote = getDataManager().getQuotes().get(mSymbol);
        Log.i("ChartFragment", "AssetFragment onCreate savedInstanceState = " + savedInstanceState);
        track("asset_state", "AssetFragment:onCreate, mAsset == null: " + (mAsset == null));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("ChartFragment", "AssetFragment onCreateView ");
        return inflater.inflate(R.layout.asset_fragment, container, false);
    }

    /**
     * Wires the views in a fixed order. The keyboard helper and scroll view are found before the
     * pagers are built, the field tabs are built before updatePriceAlerts reads their icons, and
     * the info tabs are built before the counters are updated. The keyboard helper is registered
     * last, after every view it calls back into exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("ChartFragment", "AssetFragment onViewCreated");
        vgMaskOverlay = view.findViewById(R.id.vgMaskOverlay);

        // Tapping the dim overlay shown over the page while typing runs the keyboard-closed layout
        // at once, then asks the input method to hide the keyboard for whichever view holds focus.
        vgMaskOverlay.setOnClickListener(v -> {
            onKeyboardClosed();
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        });
        rlNotTradingContainer = view.findViewById(R.id.vgNotTradableContainer);

        mKeyboardHelperView = view.findViewById(R.id.KeyboardHelperView);
        mKeyboardHelperView.setSymbol(mSymbol);
        txtRegulationIndicator = view.findViewById(R.id.txtRegulationIndicator);
        // The helper starts hidden; it appears only from onKeyboardOpened.
        toggleKeyboardHelper(false);
        mContentFieldsScrollView = view.findViewById(R.id.assetFragmentFieldsContentScrollView);

        final TextView txtName = view.findViewById(R.id.txtAssetName);
        setAssetName(txtName);

        initFieldsViewPager(view);
        initViewPagerWithTabs(view);

        updateOrdersCount();
        updatePositionsCount();
        updatePriceAlerts();

        SparseIntArray clickCounter = new SparseIntArray();
        clickCounter.put(R.id.btnMinus, 1);
        clickCounter.put(R.id.btnPlus, 1);

        initOrientationEventListener();

        txtFavoriteIcon = view.findViewById(R.id.txtFavoriteIcon);
        setFavoriteIconStatus();

        // Tapping the star favorites or unfavorites the asset.
        txtFavoriteIcon.setOnClickListener(v -> {
            // Guests cannot favorite. The flag is flipped locally first, and the icon is redrawn
            // when the server call answers; an error reverts the flag.
            if (!MiscUtils.getApp(mContext).getStateManager().getIsGuest()) {
                mAsset.setIsFavorite(!mAsset.getIsFavorite());
                getAppManager().setFavoriteAsset(mSymbol, mAsset.getIsFavorite(), response -> {
                    if (response.getError() != null) mAsset.setIsFavorite(!mAsset.getIsFavorite());
                    setFavoriteIconStatus();
                });

            }
        });

        mKeyboardHelper = new KeyboardHelper((AppCompatActivity) getActivity());
        mKeyboardHelper.registerForKeyboard(this);

    }

    /**
     * Unregisters the keyboard callbacks and drops the helper, so no keyboard event reaches views
     * that are gone.
     */
    @Override
    public void onDestroyView() {
        if (mKeyboardHelper != null) {
            mKeyboardHelper.unregisterForKeyboard();
            mKeyboardHelper = null;
        }
        super.onDestroyView();
    }

    /**
     * Unregisters again only if the helper is still set. After onDestroyView it is null, so this
     * acts only when the view teardown did not run first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mKeyboardHelper != null) {
            mKeyboardHelper.unregisterForKeyboard();
        }
    }

    /**
     * Keyboard shown: nothing changes when mOrientation is 2 or the asset cannot be traded. On the
     * alerts tab the info area stays visible and the helper stays hidden; on the other tabs the
     * helper appears and the info container is removed. The host's bottom view is hidden in every
     * case that passes the first check.
     */
    @Override
    public void onKeyboardOpened() {
        if (mOrientation == 2 || !mAsset.getIsTradable()) {
            return;
        }
        boolean isAlertsTab = fieldTabLayout.getSelectedTabPosition() == PRICE_ALERTS_TAB_POSITION;
        if (!isAlertsTab) {
            toggleKeyboardHelper(true);
            infoContainer.setVisibility(View.GONE);
        }
        mKeyboardListener.setBottomViewVisibility(false);
    }

    /**
     * Posts the work so the helper view has been laid out before its screen position is read. A
     * positive overlap becomes the scroll view's bottom margin. After 300 ms the scroll view is
     * scrolled so the current page's keyboard anchor sits at its bottom edge.
     */
    private void updateContentFieldsLayout() {
        if (mKeyboardHelper != null && mKeyboardHelper.isKeyboardOpen()) {
            mKeyboardHelperView.post(() -> {
                int diff = getKeyboardHelperViewOverlayDiff();
                if (diff > 0) {
                    ((ViewGroup.MarginLayoutParams) mContentFieldsScrollView.getLayoutParams()).bottomMargin = diff;
                    mContentFieldsScrollView.requestLayout();
                    mContentFieldsScrollView.postDelayed(() -> {
                        Fragment curItem = (Fragment) mFieldTabsAdapter.instantiateItem(fieldViewPager,
                                fieldTabLayout.getSelectedTabPosition());
                        if (curItem instanceof BaseFragment) {
                            mContentFieldsScrollView.scrollTo(0, ((BaseFragment) curItem).getTopKeyboardViewLocation() - mContentFieldsScrollView.getHeight());
                        }
                        mContentFieldsScrollView.requestLayout();
                    }, 300);
                }
            });
        }
    }

    /**
     * Returns how far the scroll view's bottom reaches below the helper's top on screen. For
     * example, a scroll view at y=200 that is 1000 high ends at 1200; a helper at y=900 gives 300.
     * For guests the helper location stays {0,0}, so the result is the scroll view's bottom
     * itself.
     */
    private int getKeyboardHelperViewOverlayDiff() {
        int[] sectionLocation = new int[2];
        if (!getStateManager().getIsGuest()) {
            mKeyboardHelperView.getLocationOnScreen(sectionLocation);
        }
        int[] contentSectionLocation = new int[2];
        mContentFieldsScrollView.getLocationOnScreen(contentSectionLocation);
        return contentSectionLocation[1] + mContentFieldsScrollView.getHeight() - sectionLocation[1];
    }

    /**
     * Undoes onKeyboardOpened: hides the helper, shows the info area and the host's bottom view
     * again, removes the extra bottom margin and scrolls back to the top. The sensor orientation
     * is restored only when the activity has window focus and the chart tab is showing.
     */
    @Override
    public void onKeyboardClosed() {
        toggleKeyboardHelper(false);

        if (getActivity() != null && getActivity().hasWindowFocus()) {
            if (ifChartTabSelected()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
        infoContainer.setVisibility(View.VISIBLE);
        mKeyboardListener.setBottomViewVisibility(true);
        ((ViewGroup.MarginLayoutParams) mContentFieldsScrollView.getLayoutParams()).bottomMargin = 0;
        mContentFieldsScrollView.requestLayout();
        mContentFieldsScrollView.scrollTo(0, 0);
    }

    /**
     * Subscribes to the same notification types that onPause removes; any type added here needs a
     * matching off call there. It then refreshes the asset, the counters and the quote, which may
     * have changed while paused. Finally it applies the layout for the activity's requested
     * orientation.
     */
    @Override
    public void onResume() {
        super.onResume();

        NotificationsManager notifier = getNotificationsManager();
        notifier.on(NotificationsManager.NotificationType.Symbol, mSymbol, this);
        notifier.on(NotificationsManager.NotificationType.User, this);
        notifier.on(NotificationsManager.NotificationType.OrdersCount, this);
        notifier.on(NotificationsManager.NotificationType.PositionsCount, this);
        notifier.on(NotificationsManager.NotificationType.AssetPositions, mSymbol, this);
        notifier.on(NotificationsManager.NotificationType.EDA, this);
        notifier.on(NotificationsManager.NotificationType.CashbackBonus, this);
        notifier.on(NotificationsManager.NotificationType.AccountStatus, this);
        notifier.on(NotificationsManager.NotificationType.Orders, this);
        notifier.on(NotificationsManager.NotificationType.NetworkStatus, this);
        notifier.on(NotificationsManager.NotificationType.OnSystemConnected, this);

        updateAssets();
        updateCounts();
        updateQuotes();

        // The rotation listener is started only for the chart tab and only while online, matching
        // setSensorEnable.
        boolean isChartTabSelected = infoTabLayout.getTabAt(CHART_TAB_POSITION).isSelected();
        if (isChartTabSelected) {
            boolean isOnline = MiscUtils.isOnline(mContext);
            if (isOnline) {
                enableSensorListener();
            }
        }
        updateOrientationPosition();

        Log.i("ChartFragment", "AssetFragment onResume");
    }

    /**
     * Unsubscribes from every notification type registered in onResume. It also locks portrait and
     * stops the rotation listener, so no sensor callback runs while the page is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        NotificationsManager notifier = getNotificationsManager();
        notifier.off(NotificationsManager.NotificationType.Symbol, mSymbol, this);
        notifier.off(NotificationsManager.NotificationType.User, this);
        notifier.off(NotificationsManager.NotificationType.OrdersCount, this);
        notifier.off(NotificationsManager.NotificationType.PositionsCount, this);
        notifier.off(NotificationsManager.NotificationType.AssetPositions, mSymbol, this);
        notifier.off(NotificationsManager.NotificationType.EDA, this);
        notifier.off(NotificationsManager.NotificationType.CashbackBonus, this);
        notifier.off(NotificationsManager.NotificationType.AccountStatus, this);
        notifier.off(NotificationsManager.NotificationType.Orders, this);
        notifier.off(NotificationsManager.NotificationType.NetworkStatus, this);
        notifier.off(NotificationsManager.NotificationType.OnSystemConnected, this);
        disableSensorListener();

        Log.i("ChartFragment", "AssetFragment onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("ChartFragment", "AssetFragment onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Result of openPosition. The loading panel is hidden first so it goes away on both success
     * and error. An error is shown as a trading notification and nothing is stored.
     */
    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        mLoadingListener.onSetLoadingPanelVisibility(false);
        if (response.getError() != null) {
            showError(response.getError().getMessage());
            return;
        }
        OpenPositionResponseData data = (OpenPositionResponseData) response.getData();

        getDataManager().loadOpenPosition(data);
        // Signal deals placed on the signal's side open the edit dialog for the new position. The
        // source drops back to Asset, so later deals from this page are no longer tagged as the
        // signal's.
        if (mIsOnTradingSide && mPositionSource == PositionSource.Signal) {
            mIsOnTradingSide = false;
            mPositionSource = PositionSource.Asset;
            getApp().getDialogManager().showEditPosition(
                    ((AppCompatActivity) getActivity()), data.getPosition().getDisplayId(), mSignal.getId());
        } else {
            // A position whose type prints as "Market" counts as a filled trade; any other type is
            // reported to the host as an opened order. The host is notified only when it is
            // MainActivity.
            OpenDealType dealType = data.getPosition().getType().toString()
                    .equals("Market") ? OpenDealType.Trading : OpenDealType.OrderOpened;

            if (getActivity() instanceof MainActivity) {
                switch (dealType) {

                    case Trading:
                        ((MainActivity) getActivity()).onPositionOpened(data.getPosition());
                        break;
                    case OrderOpened:
                        ((MainActivity) getActivity()).onOrderOpened(data.getPosition());
                        break;
                }
            }
        }
    }

    /**
     * Each notification refreshes only the parts it affects. Losing or changing the network hides
     * the keyboard and may leave full-screen chart mode. AccountStatus has no break, so after
     * updating the helper's account data it also runs the order count refresh.
     */
    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        switch (type) {
            case NetworkStatus:
                LayoutUtils.hideSoftKeyboard(getActivity());
                setSensorEnable(false);
                break;
            case OnSystemConnected:
                onSystemConnected();
                break;
            case User:
                updateUser();
                break;
            case Symbol:
                updateAssets();
                updateQuotes();
                mKeyboardHelperView.updateWithSymbolData();
                break;
            case EDA:
                LayoutUtils.hideSoftKeyboard(mContext, getView());
                break;
            case AccountStatus:
                mKeyboardHelperView.updateWithAccountData();
            case OrdersCount:
            case Orders:
                updateOrdersCount();
                refreshUICounts();
                break;
            case PositionsCount:
            case AssetPositions:
                updatePositionsCount();
                refreshUICounts();
                break;
        }
    }

    /**
     * After reconnecting, the sensor is re-enabled, counts are recomputed, and this symbol's
     * positions, price alerts and orders are re-announced through the notifications manager.
     */
    private void onSystemConnected() {
        setSensorEnable(true);
        updateCounts();
        getNotificationsManager().emit(NotificationsManager.NotificationType.AssetPositions, mSymbol);
        getNotificationsManager().emit(NotificationsManager.NotificationType.PriceAlerts, mSymbol);
        getNotificationsManager().emit(NotificationsManager.NotificationType.AssetOrders, mSymbol);
    }

    /**
     * Position 0 is CHART_TAB_POSITION.
     */
    public boolean ifChartTabSelected() {
        return infoTabLayout.getSelectedTabPosition() == 0;
    }

    /**
     * The chart's full-screen button: in either portrait state (watching portrait, or just
     * returned to it) it enters landscape full screen; in any landscape state it returns to
     * portrait.
     */
    @Override
    public void showChartIconClick() {
        if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES ||
                mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_POTRAIT) {
            showFullScreenChart(false);
        } else {
            hideFullScreenChart(false);
        }
    }

    /**
     * Needs mSavedOrder set and a quote for the symbol. The signal check is done before
     * mIsTradingSignal is cleared, so only the first deal after opening from a signal can follow
     * the signal path.
     */
    public void openPosition() {
        mLoadingListener.onSetLoadingPanelVisibility(true);
        mIsOnTradingSide = mIsTradingSignal &&
                mSavedOrder.getType() == OrderType.Market &&
                mSignal.getAction() == mSavedOrder.getSide();
        Quote quote = getDataManager().getQuotes().get(mSymbol);
        if (mSavedOrder.getType() == OrderType.Market) {
            // Market orders take the current price: ask for a buy, bid for a sell, e.g. bid 1.1010
            // and ask 1.1012 prices a buy at 1.1012. The quote's GUID is attached whatever the
            // order type.
            mSavedOrder.setPrice(mSavedOrder.getSide() == OrderSide.Buy ? quote.getAskValue() : quote.getBidValue());
        }
        mSavedOrder.setQuoteGUID(quote.getGUID());
        getAppManager().openPosition(
                getActivity(), mSavedOrder, this, mPositionSource, mPositionSourceId, mLoadingListener);
        mIsTradingSignal = false;
    }

    /**
     * Sensor
     */
    private void disableSensorListener() {
        // Locks portrait before stopping the listener, so the screen does not stay in landscape
        // with nothing left to bring it back.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOrientationEventListener.disable();
    }

    private void enableSensorListener() {
        // Lets the system follow the sensor and resets the state machine to wait for a tilt out of
        // portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        mSensorStateChanges = WATCH_FOR_POTRAIT_CHANGES;
        mOrientationEventListener.enable();
    }

    /**
     * Builds the listener but does not enable it. Angles run from 0 to 359; 45–135 and 225–315
     * count as landscape, and 135–225 or beyond 315/below 45 count as portrait. Each jump into a
     * new orientation is followed by one settle step, which moves to the matching watch state. For
     * example, tilting from 0 to 90 enters reverse-landscape full screen; the next reading that
     * differs by 5 degrees or more moves to WATCH_FOR_LANDSCAPE_CHANGES, and a later reading near
     * 10 returns to portrait.
     */
    private void initOrientationEventListener() {
        mSensorStateChanges = WATCH_FOR_POTRAIT_CHANGES;
        mOrientationEventListener = new OrientationEventListener(getActivity(),
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                if (Math.abs(mCurrentOrientationDegrees - orientation) < 5) {
                    return;
                }
                mCurrentOrientationDegrees = orientation;
                // A tilt toward 90 degrees enters full screen in reverse landscape, and a tilt
                // toward 270 enters it in normal landscape.
                if (mSensorStateChanges == WATCH_FOR_POTRAIT_CHANGES && orientation >= 45 && orientation <= 135) {
                    showFullScreenChart(true);
                } else if (mSensorStateChanges == WATCH_FOR_POTRAIT_CHANGES && orientation <= 315 && orientation >= 225) {
                    showFullScreenChart(false);
                } else if (mSensorStateChanges == SWITCH_FROM_POTRAIT_TO_LANDSCAPE &&
                        (orientation >= 45 && orientation <= 135 || orientation <= 315 && orientation >= 225)) {
                    //for preventing rotate the orientation if we rotated 180 angles already
                    if (orientation >= 45 && orientation <= 135 && getActivity()
                            .getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        orientation >= 135 && orientation <= 225) {
                    hideFullScreenChart(true);
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        (orientation <= 45 || orientation >= 315)) {
                    hideFullScreenChart(false);
                } else if (mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_POTRAIT &&
                        (orientation >= 135 && orientation <= 225 || orientation <= 45 || orientation >= 315)) {
                    //for preventing rotate the orientation if we rotated 180 angles already
                    if (orientation >= 135 && orientation <= 225 && getActivity()
                            .getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
                }
            }
        };
    }

    /**
     * Enters chart full screen: the keyboard helper is switched off, the chart gets its landscape
     * layout and the activity is turned. The state is set to SWITCH_FROM_POTRAIT_TO_LANDSCAPE so
     * the sensor waits for a settled landscape reading. It uses mKeyboardHelper and chartFragment,
     * so it may only run while the view exists.
     */
    private void showFullScreenChart(boolean reverseOrientation) {
        mKeyboardHelper.setKeyboardHelperEnabled(false);
        chartFragment.setLandScapeOrientation();
        changeOrientationToLandscape(reverseOrientation);
        mSensorStateChanges = SWITCH_FROM_POTRAIT_TO_LANDSCAPE;
        showFullScreenViewPager(true);
    }

    /**
     * Mirror of showFullScreenChart: restores the helper, the portrait chart layout and
     * orientation, and sets the settle state for the way back to portrait.
     */
    private void hideFullScreenChart(boolean reverseOrientation) {
        mKeyboardHelper.setKeyboardHelperEnabled(true);
        chartFragment.setPortraitOrientation();
        changeOrientationToPortrait(reverseOrientation);
        mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_POTRAIT;
        showFullScreenViewPager(false);
    }

    /**
     * The keyboard is hidden before turning, since the field pager that uses it is about to be
     * hidden.
     */
    private void changeOrientationToLandscape(boolean reverseOrientation) {
        LayoutUtils.hideSoftKeyboard(getActivity());
        if (reverseOrientation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void changeOrientationToPortrait(boolean reverseOrientation) {
        if (reverseOrientation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * In full screen the info container is pinned to the parent top and the field pager is hidden.
     * If the keyboard was open, its close handling runs and the helper's open flag is cleared, so
     * the two stay in step. Passing 0 as the rule subject takes the pin away again.
     */
    private void showFullScreenViewPager(boolean showFullScreenViewPager) {
        if (showFullScreenViewPager) {
            ((RelativeLayout.LayoutParams) infoContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            fieldViewPager.setVisibility(View.GONE);
            if (mKeyboardHelper.isKeyboardOpen()) {
                onKeyboardClosed();
                mKeyboardHelper.setKeyboardOpen(false);
            }
        } else {
            ((RelativeLayout.LayoutParams) infoContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            fieldViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-applies the chart layout that matches the orientation the activity currently requests.
     * Any value other than the three listed, such as plain portrait, leads to the normal portrait
     * layout.
     */
    private void updateOrientationPosition() {
        switch (getActivity().getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                showFullScreenChart(true);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                showFullScreenChart(false);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                hideFullScreenChart(true);
                break;
            default:
                hideFullScreenChart(false);
        }
    }

    /**
     * Init fields ViewPager with its tabs (build in onViewCreated)
     */
    private void initFieldsViewPager(View view) {
        // The adapter gets this fragment as its field listener, which is how
        // onOpenPositionClicked, onFieldHasFocus and the others are reached from the pages.
        mFieldTabsAdapter = new AssetFieldPagerAdapter(
                getChildFragmentManager(), mSymbol, mAmount, this);
        fieldViewPager = view.findViewById(R.id.assetFieldsViewPager);
        fieldViewPager.setAdapter(mFieldTabsAdapter);

        fieldTabLayout = view.findViewById(R.id.fieldTabLayout);
        fieldTabLayout.setupWithViewPager(fieldViewPager);
        // Selecting a field tab jumps the pager without animation, recolors every tab label, turns
        // the keyboard helper off on the alerts tab, and shows the regulation indicator only on
        // the other tabs and only for fixed-margin assets.
        fieldTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fieldViewPager.setCurrentItem(tab.getPosition(), false);

                final int selectedTabPosition = tab.getPosition();

                for (int i = 0; i < fieldTabLayout.getTabCount(); i++) {
                    TabLayout.Tab mabLayoutTab = fieldTabLayout.getTabAt(i);
                    int textColorRes = selectedTabPosition == i ?
                            R.color.asset_field_tabs_in_focus_color :
                            R.color.asset_field_tabs_not_in_focus_color;
                    // The label is found through the id given to it in the loop below, so
                    // getFieldTabTextViewId must return a distinct id for each tab.
                    TextView textView = mabLayoutTab
                            .getCustomView()
                            .findViewById(getFieldTabTextViewId(i));

                    textView.setTextColor(ContextCompat.getColor(mContext, textColorRes));
                }

                boolean isAlertsTab = selectedTabPosition == PRICE_ALERTS_TAB_POSITION;
                mKeyboardHelperView.setIsActive(!isAlertsTab);

                int visibility = isAlertsTab ? View.GONE : View.VISIBLE;
                if (visibility == View.VISIBLE && mAsset.isFixedMargin()) {
                    txtRegulationIndicator.setVisibility(View.VISIBLE);
                } else {
                    txtRegulationIndicator.setVisibility(View.GONE);
                }

                LayoutUtils.hideSoftKeyboard(getActivity(), getView());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Gives each field tab an inflated view. Its label receives a per-tab id so that the icon
        // can be anchored to its end, and so that the selection listener can find it again.
        for (int i = 0; i < fieldTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = fieldTabLayout.getTabAt(i);
            int res = R.string.mo_trade;
            switch (i) {
                case TRADE_TAB_POSITION:
                    res = R.string.mo_trade;
                    break;
                case OREDRS_TAB_POSITION:
                    res = R.string.mo_order;
                    break;
                case PRICE_ALERTS_TAB_POSITION:
                    res = R.string.mo_alerts;
                    break;
            }

            View tabContentLayout = LayoutInflater.from(mContext).inflate(R.layout.field_tab_layout, null);
            TextView txtTab = tabContentLayout.findViewById(R.id.tab_text);
            txtTab.setId(getFieldTabTextViewId(i));
            TextView txtIcon = tabContentLayout.findViewById(R.id.tab_icon);
            ((RelativeLayout.LayoutParams) txtIcon.getLayoutParams()).addRule(RelativeLayout.END_OF, getFieldTabTextViewId(i));

            txtTab.setText(getResourceManager().getResource(mContext, res).toUpperCase());
            // The first tab is colored here because it is already selected when the listener is
            // added; select() below only reselects it and does not run onTabSelected.
            if (i == TRADE_TAB_POSITION) {
                txtTab.setTextColor(ContextCompat.getColor(mContext, R.color.toggle_btn_on_text_color));
            }
            tab.setCustomView(tabContentLayout);
        }
        fieldTabLayout.getTabAt(0).select();
    }

    /**
     * Init info tabs and their fragments (build in onViewCreated)
     */
    private void initViewPagerWithTabs(View view) {
        infoTabLayout = view.findViewById(R.id.tabLayout);
        infoContainer = view.findViewById(R.id.infoContainer);

        // The four info fragments are created once and kept, so switching tabs reuses the same
        // instances.
        chartFragment = ChartFragment.Companion.newInstance(mSymbol, true);
        chartFragment.setChartListener(this);
        specFragment = SpecFragment.newInstance(mSymbol);
        openPositionsFragment = OpenPositionsFragment.newInstance(mSymbol);
        limitOrdersFragment = LimitOrdersFragment.newInstance(mSymbol);

        for (int i = 0; i < INFO_TABS; i++) {
            TabLayout.Tab tab = infoTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            infoTabLayout.addTab(tab);
        }
        // The chart tab turns the rotation listener on and the others turn it off, so only the
        // chart can go full screen.
        infoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                final int selectedTabPosition = tab.getPosition();
                if (selectedTabPosition == 0) {
                    enableSensorListener();
                } else {
                    disableSensorListener();
                }
                switchInfoFragment(selectedTabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first added tab is selected automatically before this listener exists, so select()
        // here does not reach onTabSelected.
        infoTabLayout.getTabAt(0).select();
        //Show the first info fragment explicitly
        switchInfoFragment(0);
    }

    /**
     * Replaces the info container's fragment. The slide direction comes from comparing the new
     * position with the previous one stored in the container's tag: moving from orders (3) to
     * chart (0) gives swapRight true. The first call finds no tag, so it compares 0 with 0 and
     * also gets true.
     */
    private void switchInfoFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case CHART_TAB_POSITION:
                fragment = chartFragment;
                break;
            case SPEC_TAB_POSITION:
                fragment = specFragment;
                break;
            case POSITIONS_TAB_POSITION:
                fragment = openPositionsFragment;
                break;
            case ORDERS_TAB_POSITION:
                fragment = limitOrdersFragment;
                break;
        }
        //The container's tag holds the previously shown position
        int oldPosition = infoContainer.getTag() == null ? 0 : (int) infoContainer.getTag();
        infoContainer.setTag(position);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        boolean swapRight = oldPosition >= position;
        LayoutUtils.setTransactionFullHorizontalAnimation(transaction, swapRight);
        transaction.replace(R.id.infoContainer, fragment).commit();
    }

    /**
     * Builds the custom view of an info tab
     */
    private View getTabView(final int position) {
        // Each tab's inner view is clickable and would take the tap away from the tab, so its
        // click listener selects the tab directly. Positions and orders keep references to their
        // counter views for refreshUICounts.
        View v = null;
        switch (position) {

            case CHART_TAB_POSITION:
                v = LayoutInflater.from(mContext).inflate(R.layout.tab_chart, null);
                ibTabChart = v.findViewById(R.id.ibTabChart);

                ibTabChart.setOnClickListener(clicked -> infoTabLayout.getTabAt(CHART_TAB_POSITION).select());

                break;

            case SPEC_TAB_POSITION:
                v = LayoutInflater.from(mContext).inflate(R.layout.tab_spec, null);
                ibTabSpec = v.findViewById(R.id.ivTabSpec);

                ibTabSpec.setOnClickListener(clicked -> infoTabLayout.getTabAt(SPEC_TAB_POSITION).select());

                break;

            case POSITIONS_TAB_POSITION:
                v = LayoutInflater.from(mContext).inflate(R.layout.tab_positions, null);
                tabPositionsCounter = v.findViewById(R.id.tabPositionsCounter);

                tabPositionsCounter.setOnClickListener(clicked -> infoTabLayout.getTabAt(POSITIONS_TAB_POSITION).select());

                break;

            case ORDERS_TAB_POSITION:
                v = LayoutInflater.from(mContext).inflate(R.layout.tab_orders, null);
                tabOrdersCounter = v.findViewById(R.id.tabOrdersCounter);

                tabOrdersCounter.setOnClickListener(clicked -> infoTabLayout.getTabAt(ORDERS_TAB_POSITION).select());
                break;
        }
        return v;
    }

    /**
     * PositionSource.valueOf throws when the stored source string is null or is not a constant
     * name. For a Signal source the trading signal event is loaded by the source id and the signal
     * flag is set.
     */
    private void initAvailableArguments() {
        Bundle bundle = getArguments();
        mSymbol = bundle.getString(EXTRA_SYMBOL);
        mPositionSource = PositionSource.valueOf(bundle.getString(EXTRA_POSITION_SOURCE));
        mPositionSourceId = bundle.getString(EXTRA_SOURCE_ID);
        if (mPositionSource == PositionSource.Signal) {
            mIsTradingSignal = true;
            mSignal = (TradingSignalFeedEvent) getDataManager().getEvent(mPositionSourceId);
        }
        mAmount = bundle.getDouble(EXTRA_AMOUNT);
    }

    /**
     * Names longer than 25 characters shrink by 2.25% of the default size per extra character. A
     * 33-character name is 8 over, giving 82%, so a 40 px default becomes 32.8 px. With no asset
     * the view is left as is.
     */
    private void setAssetName(TextView txtName) {

        if (mAsset == null) {
            return;
        }
        txtName.setText(mAsset.getName());

        float textDefaultSize = getResources().getDimensionPixelSize(R.dimen.asset_name_font_size);
        int limit = 25;

        int textLen = mAsset.getName().length() - limit;
        if (textLen > 0) {
            double size = 100.0 - (2.25 * (double) textLen);
            float newSize = (float) (textDefaultSize * (size / 100.0));
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
    }

    /**
     * The overlay follows the request, but the helper itself stays hidden for guests, in
     * landscape, or when the helper is inactive, as it is on the alerts tab.
     */
    private void toggleKeyboardHelper(boolean bShow) {
        vgMaskOverlay.setVisibility(bShow ? View.VISIBLE : View.GONE);
        boolean isGuest = getStateManager().getIsGuest();
        if (isGuest || mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            bShow = false;
        }

        mKeyboardHelperView.setVisibility(bShow && mKeyboardHelperView.isIsActive() ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing adds a one-button notification that offers to add the given amount of funds, and the
     * button starts a deposit. Hiding removes any margin notification by its type name.
     */
    private void toggleMarginError(boolean bShow, int addFunds) {
        View.OnClickListener viewListener = null;

        if (bShow) {
            viewListener = view -> onAddFundsClicked();
            mNotificationViewListener
                    .onAddNotification(NotificationViewDisplayType.ONE_BUTTON, NotificationTimerType.FIVE_SECONDS, NotificationViewType.MarginValidation,
                            ViewNotificationViewModelFactory.generateMarginValidationViewModel(mContext, addFunds), viewListener);

        } else {
            mNotificationViewListener.onRemoveNotification(NotificationViewType.MarginValidation.toString());
        }
    }

    /**
     * Validate Limits methods
     */
    private boolean validateAmount(double amount) {

        if (amount == 0) {
            return false;
        }
        trackObjectState(mAsset, "asset");
        if (amount < mAsset.getAmountMin() || amount > mAsset.getAmountMax()) {
            return false;
        }
        return true;
    }

    /**
     * Checks that free margin covers the amount. Maximum volume = free margin × leverage ÷ rate;
     * with margin 1000, leverage 10 and rate 2 it is 5000. An amount of 6000 fails, and the funds
     * needed are (6000 − 5000) × 2 ÷ 10 = 200, rounded up. A valid amount removes any earlier
     * margin notification. With no account status, free margin counts as 0.
     */
    private boolean validateMargin(double amount) {

        if (amount == 0) {
            return false;
        }

        boolean isValid = true;

        double freeMargin = getDataManager().getAccountStatus() != null ?
                getDataManager().getAccountStatus().getFreeMargin() : 0;
        final double abc2bcRate = mQuote.getBc2AbcValue();
        final double leverage = (double) mAsset.getLeverage();
        final double maxVolume = freeMargin * leverage / abc2bcRate;
        if (maxVolume < amount) {
            isValid = false;
        }
        double addFunds = (double) ((amount - maxVolume) * abc2bcRate);

        toggleMarginError(!isValid, (int) Math.ceil(addFunds / mAsset.getLeverage()));
        return isValid;
    }

    /**
     * Update asset & quotes methods
     */
    private void updateQuotes() {
        mAsset = getDataManager().getAssets().get(mSymbol);
        mQuote = getDataManager().getQuotes().get(mSymbol);
        setContentVisibility();
        mKeyboardHelperView.updateWithSymbolData();
        track("asset_state", "AssetFragment:updateQuotes, mAsset == null: " + (mAsset == null));
    }

    // hide the field tabs and their scroll view and show the not tradable container when asset is not tradable
    private void setContentVisibility() {
        // Needs a non-null asset; all three views switch together so the fields and the
        // not-tradable notice are never shown at the same time.
        mContentFieldsScrollView.setVisibility(mAsset.getIsTradable() ? View.VISIBLE : View.GONE);
        fieldTabLayout.setVisibility(mAsset.getIsTradable() ? View.VISIBLE : View.GONE);
        rlNotTradingContainer.setVisibility(mAsset.getIsTradable() ? View.GONE : View.VISIBLE);
    }

    /**
     * Unlike updateQuotes, this also refreshes the regulation indicator and the favorite star but
     * leaves mQuote unchanged.
     */
    private void updateAssets() {
        mAsset = getDataManager().getAssets().get(mSymbol);
        setContentVisibility();
        mKeyboardHelperView.updateWithSymbolData();
        txtRegulationIndicator.setVisibility(mAsset.isFixedMargin() ? View.VISIBLE : View.GONE);
        setFavoriteIconStatus();

        track("asset_state", "AssetFragment:updateAssets, mAsset == null: " + (mAsset == null));
    }

    /**
     * Update counters(orders, positions) methods
     */
    private void updateCounts() {
        updatePositionsCount();
        updateOrdersCount();
        refreshUICounts();
    }

    /**
     * Counts open positions on this symbol and sums their PNL, e.g. PNL 5, −8 and 1 give count 3
     * and total −2. It only sets fields; refreshUICounts puts them on screen.
     */
    private void updatePositionsCount() {
        Collection<Position> positions = getApp().getDataManager().getOpenPositions().values();
        mPositionsCount = 0;
        mPositionsPNL = 0;

        for (Position position : positions) {
            if (position.getSymbol().equals(mSymbol)) {
                mPositionsCount++;
                mPositionsPNL += position.getPNL();
            }
        }
    }

    /**
     * Orders are stored as Position values; only those on this symbol are counted.
     */
    private void updateOrdersCount() {
        Collection<Position> orders = getApp().getDataManager().getOrders().values();
        mOrdersCount = 0;

        for (Position order : orders) {
            if (order.getSymbol().equals(mSymbol)) {
                mOrdersCount++;
            }
        }
    }

    /**
     * The positions badge counts as positive when the summed PNL is zero or more.
     */
    private void refreshUICounts() {
        tabPositionsCounter.setPositionsCount(mPositionsCount);
        tabOrdersCounter.setOrdersCount(mOrdersCount);
        tabPositionsCounter.setBadgePositive(mPositionsPNL >= 0);
    }

    /**
     * Update pricealerts method
     */
    private void updatePriceAlerts() {
        boolean exist = false;
        for (PriceAlert alert : getDataManager().getPriceAlerts().values()) {
            if (alert.getSymbol().equals(mSymbol)) {
                exist = true;
            }
        }
        setPriceAlertIconVisible(exist);
    }

    private void setPriceAlertIconVisible(boolean exist) {
        fieldTabLayout.getTabAt(PRICE_ALERTS_TAB_POSITION)
                .getCustomView()
                .findViewById(R.id.tab_icon)
                .setVisibility(exist ? View.VISIBLE : View.GONE);
    }

    /**
     * Called with false on network changes and with true on reconnect. When offline, it locks
     * portrait and leaves full screen. On reconnect the listener is restarted only while the chart
     * tab is selected and the device is online.
     */
    public void setSensorEnable(boolean isSensorEnable) {

        //If sensor is disabled(Internet Connection is lost etc...)
        if (!isSensorEnable) {
            if (!MiscUtils.isOnline(mContext)) {
                disableSensorListener();
                hideFullScreenChart(false);
            } else {
                int orientation = getActivity().getResources().getConfiguration().orientation;
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    disableSensorListener();
                }
            }
        } else {
            //If sensor is enabled(Internet Connection is restored etc...)
            boolean isChartSelected = infoTabLayout.getTabAt(CHART_TAB_POSITION).isSelected();
            if (isChartSelected && MiscUtils.isOnline(mContext)) {
                enableSensorListener();
            }
        }
    }

    /**
     * Does nothing when the asset is missing; otherwise it shows the full or empty star glyph from
     * string resources.
     */
    public void setFavoriteIconStatus() {
        if (mAsset == null) {
            return;
        }

        int icon = mAsset.getIsFavorite() ? R.string.icon_star_full : R.string.icon_star_empty;
        String iconString = mContext.getResources().getString(icon);
        txtFavoriteIcon.setText(iconString);
    }

    /**
     * Shows the loading panel and starts a deposit with amount 0, passing the loading listener
     * along.
     */
    private void onAddFundsClicked() {
        mLoadingListener.onSetLoadingPanelVisibility(true);
        getAppManager().doDeposit(0, getActivity(), mLoadingListener);
    }

    // region Listener

    @Override
    public void onOpenPositionClicked(Order order) {
        if (MiscUtils.getApp(mContext).getStateManager().getIsGuest()) {
            MiscUtils.getApp(mContext).getDialogManager()
                    .showAuthenticationDialog(getContext(), AuthenticationDialog.AuthenticationType.Login,
                            (LoginDialogListener) getActivity());
            return;
        }
        boolean isAmountValid = validateAmount(order.getQuantity());
        boolean isMarginValid = validateMargin(order.getQuantity());
        if (!(isAmountValid && isMarginValid)) {
            return;
        }

        LayoutUtils.hideSoftKeyboard(mContext, getView());
        mSavedOrder = order;

        // When the risk statement must be approved first, its screen gets the order's symbol,
        // type, side and quantity. Otherwise the position opens at once.
        if (getDataManager().isShouldApproveRiskStatement()) {
            getApp().getDialogManager().showSpanishRegulationActivity((AppCompatActivity) getActivity(),
                    mSymbol, mSavedOrder.getType(), mSavedOrder.getSide(), mSavedOrder.getQuantity());
        } else {
            openPosition();
        }
    }

    /**
     * Pages report loading through this fragment, and it is passed on to the host unchanged.
     */
    @Override
    public void onSetLoadingPanelVisibility(boolean bShow) {
        mLoadingListener.onSetLoadingPanelVisibility(bShow);
    }

    @Override
    public void onPriceAlertExist(boolean pExist) {
        setPriceAlertIconVisible(pExist);
    }

    /**
     * Shows a five-second trading error notification; onFieldHasFocus removes it when the user
     * edits a field.
     */
    @Override
    public void showError(String text) {

        mNotificationViewListener
                .onAddNotification(NotificationViewDisplayType.SIMPLE,
                        NotificationTimerType.FIVE_SECONDS,
                        NotificationViewType.TradingError,
                        ViewNotificationViewModelFactory.generateTradingErrorViewModel(mContext, text),
                        null);
    }

    @Override
    public void closeHelper() {
        LayoutUtils.hideSoftKeyboard(mContext, getView());
    }

    /**
     * Sets the helper keys for the focused field type, grows the layout when needed, and clears
     * any earlier trading error.
     */
    @Override
    public void onFieldHasFocus(EditBoxType editBoxType) {
        mKeyboardHelperView.setKeyboardType(editBoxType);
        contentFieldsChangedFocused();
        mNotificationViewListener.onRemoveNotification(NotificationViewType.TradingError.toString());
    }

    /*
     ** When a field gets focus in the order tab while the keyboard is visible, adjust the contentFields layout
     ** to the content loaded after the field got focus
     */
    private void contentFieldsChangedFocused() {
        // Only on the orders tab with the keyboard open. The overlap is added to the existing
        // margin, not put in its place, because the content below the field may have grown.
        if (mKeyboardHelper != null && mKeyboardHelper.isKeyboardOpen()
                && fieldTabLayout.getSelectedTabPosition() == OREDRS_TAB_POSITION) {
            mKeyboardHelperView.post(() -> {
                int diff = getKeyboardHelperViewOverlayDiff();
                ((ViewGroup.MarginLayoutParams) mContentFieldsScrollView.getLayoutParams()).bottomMargin += diff;
                mContentFieldsScrollView.requestLayout();
            });
        }
    }
    // endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("ChartFragment", "AssetFragment onConfigurationChanged");
        this.mOrientation = newConfig.orientation;
        updateAssets();
        updateCounts();
    }

    /**
     * Gathers views to show as loading placeholders: those of the current field page, whichever of
     * the three page types it is, plus the asset name and the info container. It does nothing when
     * the view is gone.
     */
    public void addGhostElements(final ShimmerLayout shimmerLayout) {
        if (getView() != null) {
            Fragment curItem = (Fragment) mFieldTabsAdapter
                    .instantiateItem(fieldViewPager, fieldTabLayout.getSelectedTabPosition());
            ArrayList<View> elements = new ArrayList<>();
            if (curItem instanceof TradeAssetFragment) {
                elements = ((TradeAssetFragment) curItem).getGhostElements();
            } else if (curItem instanceof OrderAssetFragment) {
                elements = ((OrderAssetFragment) curItem).getGhostElements();
            } else if (curItem instanceof PriceAlertAssetFragment) {
                elements = ((PriceAlertAssetFragment) curItem).getGhostElements();
            }
            //add ghost elements that are not include fragment views
            elements.add(getView().findViewById(R.id.txtAssetName));
            elements.add(infoContainer);
            for (View view : elements) {
                shimmerLayout.addGhostElement(view);
            }
        }
    }

    private void updateUser() {
    }

    /**
     * Maps a field tab index to the id given to its label; an unknown index falls back to the
     * trade tab id.
     */
    public int getFieldTabTextViewId(int tab) {
        int id = R.id.trade_tab_textview_id;
        switch (tab) {
            case TRADE_TAB_POSITION:
                id = R.id.trade_tab_textview_id;
                break;
            case OREDRS_TAB_POSITION:
                id = R.id.order_tab_textview_id;
                break;
            case PRICE_ALERTS_TAB_POSITION:
                id = R.id.alerts_tab_textview_id;
                break;
            default:
        }
        return id;
    }
}
