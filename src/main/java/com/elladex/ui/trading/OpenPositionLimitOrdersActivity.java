/*
 * Hosts two tabbed pages, open positions and limit orders, each with a count badge in its tab
 * header and a row of bulk close or delete buttons. A SwitchStrategy object follows the selected
 * tab, so close results from connector calls and dialogs are handled the way that tab needs. Data
 * comes from the data manager and is refreshed on quote, order and position notifications while
 * the activity is resumed. Tapping a chart shows a ChartFragment in landscape, and an orientation
 * listener returns to the portrait list once the device is turned back upright. A close or delete
 * finishes the activity with a result code and the affected Position.
 */
package com.elladex.ui.trading;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elladex.R;
import com.elladex.adapters.PositionsOrdersPagerAdapter;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.api.responses.OpenPositionResponseData;
import com.elladex.listeners.ChartListener;
import com.elladex.listeners.ClosePositionDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.IOnSizeChangeListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.ExecutionItem;
import com.elladex.models.Position;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.SensorStateChangeActions;
import com.elladex.ui.asset.ChartFragment;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.base.dialogs.ErrorDialogFragment;
import com.elladex.ui.trading.positions.CloseAllPositionsDialog.CloseAllType;
import com.elladex.ui.views.CustomViewPager;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;

/**
 * Acts as the callback target for connector calls, close dialogs, notifications, chart requests
 * and pager height changes, so these paths all share the fields below.
 */
public class OpenPositionLimitOrdersActivity extends BaseActivity implements ConnectorCallListener, ClosePositionDialogListener, NotificationReceivedListener, ErrorDialogFragment.RetryButtonListener, IShowChartListener, IOnSizeChangeListener, ChartListener {
    /**
     * Bundle key for the selected tab: 0 means limit orders, any other value means open positions.
     */
    private static final String STRATEGY_SAVED_STATE = "STRATEGY_SAVED_STATE";
    /**
     * Bundle key for the symbol of the chart last shown.
     */
    private static final String CHART_SYMBOL = "CHART_SYMBOL";

    private PositionsOrdersPagerAdapter positionsOrdersPagerAdapter;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvOpenPositionTitle;
    private TextView tvOpenPositionsCount;
    private TextView tvOpenPositionsIcon;
    private TextView tvLimitOrdersTitle;
    private TextView tvLimitOrdersCount;
    private TextView tvLimitOrdersIcon;
    private ViewGroup vgOpenPositionsButtonsContainer;
    private ViewGroup vgLimitOrdersButtonContainer;
    private Button btnCloseProfitables;
    private Button btnCloseLosing;
    private Button btnCloseAll;
    private Button btnDeleteAllOrders;
    /**
     * Null if the launch intent carried neither extra and no saved state existed. Code that tests
     * it with instanceof then treats it as the limit orders tab.
     */
    private SwitchStrategy mSwitchStrategy;

    private OrientationEventListener mOrientationEventListener;
    /**
     * State of the chart orientation state machine driven by showChart and the orientation
     * listener. It stays null if the activity started with an orientation already requested.
     */
    private SensorStateChangeActions mSensorStateChanges;
    private ViewGroup relativeContainerRoot;
    private ViewGroup relativeContainerFrame;
    private ViewGroup vgButtonsContainer;
    private String mChartSymbol;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the list to portrait unless the launching side requested an orientation, and
        // starts the chart state machine idle.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSensorStateChanges = SensorStateChangeActions.NO_SWITCHES;
        }

        if (savedInstanceState != null) {
            // Reverses onSaveInstanceState: 0 restores the limit orders tab, anything else
            // restores open positions. A missing key reads as 0.
            mSwitchStrategy = savedInstanceState.getInt(STRATEGY_SAVED_STATE) == 0 ? new LimitOrdersStrategy() : new OpenPositionsStrategy();
            mChartSymbol = savedInstanceState.getString(CHART_SYMBOL);
        } else {
            Bundle b = getIntent().getExtras();
            // Both extras are checked in turn, so if both are present the limit orders check runs
            // last and wins.
            if (b.containsKey("EXTRA_SHOW_OPEN_POSITIONS")) {
                mSwitchStrategy = new OpenPositionsStrategy();
            }

            if (b.containsKey("EXTRA_SHOW_LIMIT_ORDERS")) {
                mSwitchStrategy = new LimitOrdersStrategy();
            }
        }

        setContentView(R.layout.open_positions_limit_orders_activity);

        relativeContainerRoot = (ViewGroup) findViewById(R.id.relativeContainerRoot);
        relativeContainerFrame = (ViewGroup) findViewById(R.id.relativeContainerFrame);
        vgButtonsContainer = (ViewGroup) findViewById(R.id.frameContainerButtons);
        registerLoadingPanel();
        setLoadingPanelVisibility(true);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both button containers must exist before initViewPagerWithTabs, because selecting a tab
        // there can reach onPageSelected, which sets the visibility of both containers.
        initOpenPositionsViews();
        initLimitOrdersViews();

        initViewPagerWithTabs();
        setLoadingPanelVisibility(false);

        // The listener is only created here. onResume, onPause and updateNetworkStatus enable or
        // disable it.
        initOrientationEventListener();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribes from the same three notification types that onResume subscribes to, so
        // updates reach the views only while the activity is resumed.
        getNotificationsManager().off(NotificationsManager.NotificationType.Quotes, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Orders, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Positions, this);
        mOrientationEventListener.disable();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getNotificationsManager().on(NotificationsManager.NotificationType.Quotes, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Orders, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Positions, this);
        // Refreshes the counts on every resume, since changes made while paused arrive without a
        // notification.
        updateContentWithData();
        mOrientationEventListener.enable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null strategy is saved as 1, so it comes back as the open positions tab.
        outState.putInt(STRATEGY_SAVED_STATE, !(mSwitchStrategy instanceof LimitOrdersStrategy) ? 1 : 0);
        outState.putString(CHART_SYMBOL, mChartSymbol);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code, not the request code. 1001 and 1006 flag an edited
        // position or order for display, 1003 and 1005 forward a close or delete to this
        // activity's own caller, and 1010 is passed straight through while finishing.
        switch (resultCode) {
            case 1001:
                String positionId = data.getStringExtra("extra.positionId");
                if (getDataManager().getOpenPositions().containsKey(positionId)) {
                    Position updatedPosition = getDataManager().getOpenPositions().get(positionId);
                    updatedPosition.setShowEdited(true);
                }
                break;
            case 1003:
                onPositionClosed((Position) data.getSerializableExtra("extra.position"));
                break;
            case 1006:
                // Reuses the variable from case 1001, but here it is looked up in the orders map.
                positionId = data.getStringExtra("extra.positionId");
                if (getDataManager().getOrders().containsKey(positionId)) {
                    Position updatedPosition = getDataManager().getOrders().get(positionId);
                    updatedPosition.setShowEdited(true);
                }
                break;
            case 1005:
                onOrderDeleted((Position) data.getSerializableExtra("extra.position"));
                break;
            case 1010:
                // Copies the child's result and data unchanged so the caller of this activity
                // receives them.
                setResult(resultCode, data);
                finish();
                overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        super.onNotificationReceived(type);
        // Orders falls through into Positions, so an order notification refreshes both counts
        // while a position notification refreshes only the position count.
        switch (type) {
            case Quotes:
                updateContentWithData();
                break;
            case Orders:
                updateOrdersCount();
            case Positions:
                updatePositionsCount();
            default:
                break;
        }
    }

    @Override
    public void onCloseSuccess(Position closedPosition) {
    }


    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        // Hides the loading panel before any branch, so it is cleared on error and on success
        // alike.
        onSetLoadingPanelVisibility(false);
        if (response.getError() != null) {
            // The current tab's strategy picks the dialog: a delete order error on the limit
            // orders tab, a close position error otherwise.
            mSwitchStrategy.showCloseErrorDialog(response.getError().getMessage());
            return;
        }
        switch (response.getQualifier()) {
            case ClosePositionResponse:
                OpenPositionResponseData closeData = (OpenPositionResponseData) response.getData();
                // Each strategy forwards the closed Position to onOrderDeleted or
                // onPositionClosed, and both of those finish this activity.
                mSwitchStrategy.handleClosePosition(closeData);
                break;
        }
    }

    @Override
    public void onCloseAllSuccess(ExecutionReportResponseData data) {
        mSwitchStrategy.showCloseAllSuccessDialog(data);
    }

    @Override
    public void onCloseError(ConnectorError error) {
        // Only the open positions tab reacts, and only to this one error code. Other codes and the
        // limit orders tab show nothing here.
        if (mSwitchStrategy instanceof OpenPositionsStrategy) {
            if (error.getCode().equals("TRADING_IS_NOT_ALLOWED")) {
                getDialogManager().showNoTradingDialog(this, getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onRetryButtonClick() {
    }

    private void initViewPagerWithTabs() {
        positionsOrdersPagerAdapter = new PositionsOrdersPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(positionsOrdersPagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // The custom tab views created here set the header TextView fields. updateTabHeaders,
        // updatePositionsCount and updateOrdersCount use those fields, so they can only run after
        // this loop.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(getTabView(i));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is open positions and page 1 is limit orders. Changing page replaces
                // mSwitchStrategy, so later close results follow the visible tab.
                switch (position) {
                    case 0:
                        updateOpenPositionsTabContent();
                        break;
                    case 1:
                        updateLimitOrdersTabContent();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A null strategy selects the limit orders tab, which matches how updateTabHeaders colors
        // a null strategy.
        if (mSwitchStrategy instanceof OpenPositionsStrategy) {
            tabLayout.getTabAt(0).select();
        } else {
            tabLayout.getTabAt(1).select();
        }

        // Colors the headers for the tab chosen above, even if selecting it fired no page change
        // callback.
        updateTabHeaders();
    }

    private void initLimitOrdersViews() {
        vgLimitOrdersButtonContainer = (ViewGroup) findViewById(R.id.linearContainerLimitOrdersButtons);
        btnDeleteAllOrders = (Button) findViewById(R.id.btnDeleteAllOrders);
        removeSpan(btnDeleteAllOrders);
        btnDeleteAllOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogManager().showCloseAllPositionsDialog(OpenPositionLimitOrdersActivity.this, CloseAllType.AllOrders, OpenPositionLimitOrdersActivity.this);
            }
        });
        // The delete-all row shows only on the limit orders tab and only when at least one order
        // exists.
        vgLimitOrdersButtonContainer.setVisibility(mSwitchStrategy instanceof LimitOrdersStrategy && getDataManager().getOrdersCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void initOpenPositionsViews() {
        vgOpenPositionsButtonsContainer = (ViewGroup) findViewById(R.id.linearContainerOpenPositionsButtons);
        btnCloseProfitables = (Button) findViewById(R.id.btnCloseProfitables);
        removeSpan(btnCloseProfitables);
        btnCloseProfitables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogManager().showCloseAllPositionsDialog(OpenPositionLimitOrdersActivity.this, CloseAllType.Profitables, OpenPositionLimitOrdersActivity.this);
            }
        });
        btnCloseLosing = (Button) findViewById(R.id.btnCloseLosing);
        removeSpan(btnCloseLosing);
        btnCloseLosing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogManager().showCloseAllPositionsDialog(OpenPositionLimitOrdersActivity.this, CloseAllType.Losing, OpenPositionLimitOrdersActivity.this);
            }
        });
        btnCloseAll = (Button) findViewById(R.id.btnCloseAll);
        removeSpan(btnCloseAll);
        btnCloseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogManager().showCloseAllPositionsDialog(OpenPositionLimitOrdersActivity.this, CloseAllType.All, OpenPositionLimitOrdersActivity.this);
            }
        });
        // The three close buttons show only on the open positions tab and only when at least one
        // position is open.
        vgOpenPositionsButtonsContainer.setVisibility(mSwitchStrategy instanceof OpenPositionsStrategy && getDataManager().getOpenPositionsCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null for any position other than 0 or 1, and the loop in initViewPagerWithTabs then
     * sets a null custom view.
     */
    private View getTabView(final int position) {
        View icn = null;
        switch (position) {
            case 0:
                icn = getOpenPositionsHeaderView();
                break;
            case 1:
                icn = getLimitOrdersHeaderView();
                break;
        }
        return icn;
    }

    private View getOpenPositionsHeaderView() {
        // Inflates without a parent because the TabLayout attaches the view itself when it is set
        // as the tab's custom view.
        View tabView = LayoutInflater.from(this).inflate(R.layout.open_positions_tab_header, null);
        tvOpenPositionTitle = (TextView) tabView.findViewById(R.id.tvOpenPositionTitle);
        tvOpenPositionsCount = (TextView) tabView.findViewById(R.id.tvPositionsCount);
        tvOpenPositionsIcon = (TextView) tabView.findViewById(R.id.tvPositionIcon);

        return tabView;
    }

    private View getLimitOrdersHeaderView() {
        View tabView = LayoutInflater.from(this).inflate(R.layout.limit_orders_tab_header, null);
        tvLimitOrdersTitle = (TextView) tabView.findViewById(R.id.tvLimitOrdersTitle);
        tvLimitOrdersCount = (TextView) tabView.findViewById(R.id.tvLimitOrdersCount);
        tvLimitOrdersIcon = (TextView) tabView.findViewById(R.id.tvOrdersIcon);

        return tabView;
    }

    private void updateOpenPositionsTabContent() {
        vgOpenPositionsButtonsContainer.setVisibility(
                getDataManager().getOpenPositions().values().size() > 0 ? View.VISIBLE : View.GONE);
        vgLimitOrdersButtonContainer.setVisibility(View.GONE);
        // Reports a screen open to the app tracker each time this page is selected.
        getApp().getTracker().trackOpenScreen(5);
        // A new strategy instance is created on every selection. Strategies hold no state, so only
        // the type matters.
        mSwitchStrategy = new OpenPositionsStrategy();
        updateTabHeaders();
    }

    private void updateLimitOrdersTabContent() {
        vgLimitOrdersButtonContainer.setVisibility(
                getDataManager().getOrders().values().size() > 0 ? View.VISIBLE : View.GONE);
        vgOpenPositionsButtonsContainer.setVisibility(View.GONE);
        getApp().getTracker().trackOpenScreen(6);
        mSwitchStrategy = new LimitOrdersStrategy();
        updateTabHeaders();
    }

    private void updateTabHeaders() {
        final int SELECTED_ICON_COLOR = getResources().getColor(R.color.tab_icon_selected_color);
        final int UNSELECTED_ICON_COLOR = getResources().getColor(R.color.tab_icon_color);
        tvOpenPositionTitle.setTextColor(mSwitchStrategy instanceof OpenPositionsStrategy ? SELECTED_ICON_COLOR : UNSELECTED_ICON_COLOR);
        tvOpenPositionsIcon.setTextColor(mSwitchStrategy instanceof OpenPositionsStrategy ? SELECTED_ICON_COLOR : UNSELECTED_ICON_COLOR);
        // The limit orders header is the opposite of the open positions header, so exactly one tab
        // is highlighted. A null strategy highlights limit orders.
        tvLimitOrdersTitle.setTextColor(mSwitchStrategy instanceof OpenPositionsStrategy ? UNSELECTED_ICON_COLOR : SELECTED_ICON_COLOR);
        tvLimitOrdersIcon.setTextColor(mSwitchStrategy instanceof OpenPositionsStrategy ? UNSELECTED_ICON_COLOR : SELECTED_ICON_COLOR);
    }

    private void initOrientationEventListener() {
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // Step one, armed by showChart: wait until the sensor actually reads landscape
                // (45–135 or 225–315 degrees) before watching for a return. Without it the chart
                // would close at once while the device is still held upright.
                if (mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_LANDSCAPE &&
                        ((orientation >= 45 && orientation <= 135) || (orientation <= 315 && orientation >= 225))) {
                    mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        ((orientation >= 135 && orientation <= 225) || (orientation <= 45) || orientation >= 315)) {
                    hideChart();
                    mSensorStateChanges = SensorStateChangeActions.NO_SWITCHES;
                }
            }
        };
    }

    /**
     * Reverses the view swap in showChart and locks portrait again. The chart fragment is not
     * removed here.
     */
    private void hideChart() {
        relativeContainerRoot.setVisibility(View.VISIBLE);
        relativeContainerFrame.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Rebuilds the button label as HTML from the resource manager, with its spans colored using
     * the given color resource.
     */
    private void colorSpan(Button btn, int colorResourceId) {
        String btnText = btn.getText().toString();
        String html = getResourceManager().colorSpansWithColorResource(this, btnText, colorResourceId);
        // keep line breaks in the HTML text
        html = html.replace("\n", "<br>");
        // getHtmlResource parses the HTML, so raw newlines would collapse without the replacement
        // above.
        btn.setText(ResourceUtils.getHtmlResource(html));
    }

    /**
     * Replaces the button label with the plain string from removeSpanFromResource, so it is no
     * longer parsed as HTML.
     */
    private void removeSpan(Button btn) {
        String btnText = btn.getText().toString();
        String removedSpan = getResourceManager().removeSpanFromResource(btnText);
        btn.setText(removedSpan);
    }

    /**
     * Bundles the three behaviors that differ between the tabs: the success dialog after a bulk
     * close, the error dialog after a failed close, and where a single closed item is sent.
     */
    private interface SwitchStrategy {
        void showCloseAllSuccessDialog(ExecutionReportResponseData data);

        void showCloseErrorDialog(String errorMessage);

        void handleClosePosition(OpenPositionResponseData closeData);
    }

    private class LimitOrdersStrategy implements SwitchStrategy {

        @Override
        public void showCloseAllSuccessDialog(ExecutionReportResponseData data) {
            // Labels the report as AllOrders whichever bulk delete was requested. Dismissal does
            // nothing further.
            getDialogManager().showCloseAllPositionSuccessDialog(OpenPositionLimitOrdersActivity.this, data, CloseAllType.AllOrders, new DialogDismissedListener() {
                @Override
                public void onDialogDismissed(Dialog dialog) {
                    // empty
                }
            });
        }

        @Override
        public void showCloseErrorDialog(String errorMessage) {
            getDialogManager().showDeleteOrderErrorDialog(OpenPositionLimitOrdersActivity.this, errorMessage, new DialogApprovedDismissedListener() {
                @Override
                public void onDialogDismissed(Dialog dialog) {
                    // empty
                }

                @Override
                public void onDialogApproved(Dialog dialog) {
                    // empty
                }
            });
        }

        @Override
        public void handleClosePosition(OpenPositionResponseData closeData) {
            // Finishes this activity with result 1005 and the deleted order.
            onOrderDeleted(closeData.getPosition());
        }
    }

    private class OpenPositionsStrategy implements SwitchStrategy {

        @Override
        public void showCloseAllSuccessDialog(final ExecutionReportResponseData data) {
            // Uses CloseAllType.All for the report even when only profitable or losing positions
            // were closed.
            getDialogManager().showCloseAllPositionSuccessDialog(OpenPositionLimitOrdersActivity.this, data, CloseAllType.All, new DialogDismissedListener() {
                @Override
                public void onDialogDismissed(Dialog dialog) {
                    // Sums profit only: failed items and non-positive PNLs add nothing. For
                    // example, successes at 80, -30 and 40 give 120, which passes the threshold
                    // below. A single success at 100 does not, because the check is strictly
                    // greater.
                    double totalPositivePNL = 0;

                    for (ExecutionItem item : data.getExecutionReport()) {
                        if (item.getError() == null) {
                            double pnl = item.getPosition().getPNL();
                            if (pnl > 0) {
                                totalPositivePNL += pnl;
                            }
                        }
                    }
                    if (getDataManager().getUser().isNeedRateUs() && totalPositivePNL > 100) {
                        getDialogManager().showRateUsActivity(OpenPositionLimitOrdersActivity.this);
                    }
                }
            });
        }

        @Override
        public void showCloseErrorDialog(String errorMessage) {
            // Passes OrderType.Market and this activity as the dialog listener, so the dialog's
            // callbacks return to this class.
            getDialogManager().showClosePositionErrorDialog(OpenPositionLimitOrdersActivity.this, errorMessage, OrderType.Market, OpenPositionLimitOrdersActivity.this);
        }

        @Override
        public void handleClosePosition(OpenPositionResponseData closeData) {
            // Finishes this activity with result 1003 and the closed position.
            onPositionClosed(closeData.getPosition());
        }
    }

    /**
     * Refreshes both tab badges and the visibility of both button rows.
     */
    private void updateContentWithData() {
        updatePositionsCount();
        updateOrdersCount();
    }

    private void updatePositionsCount() {
        int positionsCount = getDataManager().getOpenPositions().values().size();
        tvOpenPositionsCount.setText(String.valueOf(positionsCount));
        // Repeats the visibility rule from initOpenPositionsViews, so the button row hides as soon
        // as the last position closes.
        vgOpenPositionsButtonsContainer.setVisibility(mSwitchStrategy instanceof OpenPositionsStrategy && positionsCount > 0 ? View.VISIBLE : View.GONE);
        double openPNL = getDataManager().getAccountStatus().getOpenPNL();
        // The badge color follows the account's total open PNL, not the number of positions. A PNL
        // of exactly 0 uses the positive style.
        int balanceBackgroundResource = openPNL >= 0 ? R.drawable.circle_positions : R.drawable.circle_positions_negative;
        int balanceTextColorResource = openPNL >= 0 ? R.color.text_on_positive_color : R.color.text_on_negative_color;
        tvOpenPositionsCount.setTextColor(getResources().getColor(balanceTextColorResource));
        tvOpenPositionsCount.setBackgroundResource(balanceBackgroundResource);
    }

    private void updateOrdersCount() {
        int ordersCount = getDataManager().getOrders().values().size();
        tvLimitOrdersCount.setText(String.valueOf(ordersCount));
        // Same rule as in initLimitOrdersViews, applied after each order count change.
        vgLimitOrdersButtonContainer.setVisibility(mSwitchStrategy instanceof LimitOrdersStrategy && ordersCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showChart(String symbol) {
        Log.i("Chart click", "OpenPositionLimitOrdersActivity showChart");
        // Stored so the symbol survives onSaveInstanceState.
        mChartSymbol = symbol;
        relativeContainerFrame.setVisibility(View.VISIBLE);
        relativeContainerRoot.setVisibility(View.GONE);
        ChartFragment chartFragment = ChartFragment.Companion.newInstance(mChartSymbol);
        // Forcing landscape starts a configuration change. The state set on the next line arms the
        // orientation listener, so turning the device back upright later calls hideChart.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_LANDSCAPE;
        // replace swaps out any chart already in the frame, so repeated taps keep a single
        // ChartFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainerFragment, chartFragment)
                .commit();
        getApp().getTracker().trackOpenScreen(9);
    }

    public void onPositionClosed(Position position) {
        Intent intent = new Intent();

        intent.putExtra("extra.position", position);
        // 1003 is the same code that onActivityResult forwards from child activities, so the
        // caller handles closes from either path the same way.
        setResult(1003, intent);

        finish();
    }

    public void onOrderDeleted(Position position) {
        Intent intent = new Intent();

        intent.putExtra("extra.position", position);
        // 1005 matches the code onActivityResult forwards for deleted orders.
        setResult(1005, intent);

        finish();
    }

    @Override
    public void showChartIconClick() {
        // The chart's icon closes it at once, without waiting for the orientation listener. The
        // listener state is left as it was.
        hideChart();
    }

    @Override
    public void onHeightChanged(int height) {
        // Compares where the pager content would end with where the buttons start. For example,
        // top 100 plus height 500 gives 600, past a container top of 550, so the drawable
        // background marks the overlap. At 500 or below, the plain table color is used.
        if (viewPager.getTop() + height > vgButtonsContainer.getTop()) {
            vgButtonsContainer.setBackgroundResource(R.drawable.open_positions_limit_orders_buttons_container);
        } else {
            vgButtonsContainer.setBackgroundResource(R.color.table_background_color);
        }
    }

    @Override
    protected void updateNetworkStatus() {
        super.updateNetworkStatus();
        // When offline, the chart is closed and the orientation machinery is stopped and reset.
        // Coming back online re-enables the listener, but the machine stays idle until showChart
        // arms it again.
        if (!MiscUtils.isOnline(this)) {
            hideChart();
            mOrientationEventListener.disable();
            mSensorStateChanges = SensorStateChangeActions.NO_SWITCHES;
        } else {
            mOrientationEventListener.enable();
        }
    }

    @Override
    public void onDialogDismissed(Dialog dialog) {
        // empty
    }
}
