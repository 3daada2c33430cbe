/*
 * Shows a placeholder copy of the main screen while the app loads: header, footer, counters, feed
 * and an asset list covered by a shimmer of mock asset boxes. It subscribes to app-wide
 * notifications in onResume, and an AppLoadingScheduler drives the loading stages through the
 * MainViewLoadingListener callbacks. As asset, quote, feed, account and connectivity notifications
 * arrive, it fills the real views, moves the progress bar and reports load-time events. When
 * FinishLoading is called, it unsubscribes, forwards the launch intent to MainActivity and
 * finishes itself. Subscriptions are added in onResume and removed in onPause, in onDestroy and
 * before the handoff.
 */
package com.elladex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.elladex.R;
import com.elladex.adapters.AssetsAdapter;
import com.elladex.factories.ViewNotificationViewModelFactory;
import com.elladex.listeners.MainViewLoadingListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.AppLoadingScheduler;
import com.elladex.managers.DataManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.AccountStatus;
import com.elladex.models.Bonus;
import com.elladex.models.Filter;
import com.elladex.models.enums.AppLoadingTrackType;
import com.elladex.models.enums.BonusStatus;
import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.views.FooterBar;
import com.elladex.ui.views.HeaderBar;
import com.elladex.ui.views.PhoneVerificationStrip;
import com.elladex.ui.views.PositionsOrdersCounter;
import com.elladex.ui.views.ShimmerLayout;
import com.elladex.ui.views.SmartTextView;
import com.elladex.ui.views.feed.Feed;
import com.elladex.ui.views.notification.NotificationContainerView;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.notifications.SimpleNotificationViewModel;

/**
 * Loading screen shown when the app is launched; hands over to MainActivity once loading finishes
 */
public class AppLoadingActivity extends FragmentActivity implements MainViewLoadingListener, NotificationReceivedListener
{
    private HeaderBar barHeader;
    private FooterBar barFooter;
    private ListView lvAssets;
    private AssetsAdapter mAdapter;
    private PhoneVerificationStrip stripPhoneVerification;
    private NotificationContainerView notificationContainer;
    private PositionsOrdersCounter counterPositionsOrders;
    private Feed feedEvents;
    /**
     * Created on the first onResume and reused afterwards, but startLoading is called on it on
     * every resume.
     */
    private AppLoadingScheduler mScheduler;
    private ShimmerLayout mShimmerLayout;
    /**
     * Set once a non-empty asset list begins fading in. It stops the first-appearance animation
     * from repeating on later Assets or QuotesSnapshot notifications, and it makes going offline
     * rebuild the shimmer.
     */
    private boolean assetStarted;
    /**
     * Progress starts at 5 in onCreate, grows by 20 per updateProgressBar and is set to 85 in
     * FinishLoading.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);

        barHeader = (HeaderBar) findViewById(R.id.barHeader);
        barFooter = (FooterBar) findViewById(R.id.barFooter);
        // Passes the visibility the layout gave the footer, as a boolean.
        barFooter.setFooterVisibility(barFooter.getVisibility() == View.VISIBLE);
        counterPositionsOrders = (PositionsOrdersCounter) findViewById(R.id.counterPositions);
        // Counters start at zero until updateUserStatusBar fills them from DataManager.
        counterPositionsOrders.setOrdersCount(0);
        counterPositionsOrders.setPositionsCount(0);
        feedEvents = (Feed) findViewById(R.id.feedEvents);
        lvAssets = (ListView) findViewById(R.id.lvAssets);
        stripPhoneVerification = (PhoneVerificationStrip) findViewById(R.id.stripPhoneVerification);
        notificationContainer = (NotificationContainerView) findViewById(R.id.notificationContainer);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(5);
        // Must run after lvAssets is looked up, because it reads the list's padding. mAdapter is
        // created afterwards, but it is used only inside the deferred layout callback, which runs
        // after onCreate returns.
        addShimmerLayout();
        lvAssets.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new AssetsAdapter(this, null, true);
        lvAssets.setAdapter(mAdapter);
        barHeader.setUserGhost();
    }

    /**
     * Starts the shimmer and seeds mock boxes from the list's top padding, so they line up with
     * where real rows will appear. This is also called again when the app goes offline after
     * assets were shown.
     */
    public void addShimmerLayout()
    {
        mShimmerLayout = findViewById(R.id.appLoadingShimmerLayout);
        mShimmerLayout.startShimmer();
        addNextAssetBoxMockForShimmer(lvAssets.getPaddingTop());
    }

    // Adds mock asset boxes one below another until the shimmer layout is filled
    private void addNextAssetBoxMockForShimmer(int top)
    {
        // Inflating against mShimmerLayout without attaching gives the view layout params from
        // that parent, which are then cast to FrameLayout.LayoutParams.
        final View view = LayoutInflater.from(this).inflate(R.layout.asset_box, mShimmerLayout, false);
        final SmartTextView txtChange = view.findViewById(R.id.txtChange);
        txtChange.setText(R.string.demo_percentage);
        SmartTextView txtName = view.findViewById(R.id.txtName);
        txtName.setText(R.string.demo_asset);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Horizontal margins are copied from the list's RelativeLayout params. The top margin is
        // the running offset, so each mock sits below the previous one.
        layoutParams.setMargins(((RelativeLayout.LayoutParams) lvAssets.getLayoutParams()).leftMargin, top, ((RelativeLayout.LayoutParams) lvAssets.getLayoutParams()).rightMargin, 0);
        mShimmerLayout.addView(view);
        // The rest waits for a layout pass, because the box's top and bottom are only known after
        // it has been laid out.
        mShimmerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The whole box, and each child whose id the adapter lists, are registered as
                // ghost elements before the box is removed from the layout.
                mShimmerLayout.addGhostElement(view);
                for (int g : mAdapter.getGhostElementsResources())
                {
                    mShimmerLayout.addGhostElement(view.findViewById(g));
                }
                mShimmerLayout.removeView(view);
                // Mocks keep being added until one starts at or below the shimmer's bottom. For
                // example, a 60px box at top 8 with a 2px divider ends at 68, so the next box is
                // placed at 70.
                if (view.getTop() < mShimmerLayout.getBottom())
                {
                    addNextAssetBoxMockForShimmer(view.getBottom() + lvAssets.getDividerHeight());
                }
            }
        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Notifications are not handled while paused; onResume subscribes again.
        unsubscribeForNotifications();
    }

    private void unsubscribeForNotifications()
    {
        getNotificationsManager().off(NotificationsManager.NotificationType.NetworkStatus, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.OnSystemConnected, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Assets, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Quotes, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.StartFeed, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.UnpinnedFeedEvents, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.PinnedFeedEvents, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Filter, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.RemoteResourcesReady, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.QuotesSnapshot, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.AccountStatusSnapShot, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.OnSystemConnected, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Assets, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Quotes, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.StartFeed, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.UnpinnedFeedEvents, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.PinnedFeedEvents, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Filter, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.RemoteResourcesReady, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.QuotesSnapshot, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.AccountStatusSnapShot, this);
        if (mScheduler == null)
        {
            mScheduler = new AppLoadingScheduler();
        }
        mScheduler.startLoading(this, this);
        // Applied on every resume, so the adapter matches the stored filter even if no Filter
        // notification arrives.
        updateFilter();
        // Only the offline state is pushed here. Coming back online is left to NetworkStatus
        // notifications.
        if (!MiscUtils.isOnline(this))
        {
            updateNetworkStatus();
        }
    }


    @Override
    public void showUserStatusBar()
    {
        // Keeps the ghost header. Real account values arrive later through updateUserStatusBar.
        barHeader.setUserGhost();
    }

    @Override
    public void showGuestStatusBar()
    {
        barHeader.setUser(true, false);
    }

    @Override
    public void updateUserStatusBar()
    {
        // The account status is used for PNL without a null check, so DataManager must already
        // hold one when the scheduler calls this method.
        AccountStatus accountStatus = getDataManager().getAccountStatus();
        barHeader.setAccountStatus(accountStatus);
        counterPositionsOrders.setPositionsCount(getDataManager().getOpenPositionsCount());
        counterPositionsOrders.setOrdersCount(getDataManager().getOrdersCount());
        counterPositionsOrders.setPNL(accountStatus.getOpenPNL());
        sendEventLoadingEvent(AppLoadingTrackType.STATUS_BAR_LOAD_TIME);
    }

    @Override
    public void showBonuses()
    {
        showCashbackBonus();
        updatePhoneVerificationBonus();
    }

    public void showCashbackBonus()
    {
        Bonus bonus = getDataManager().getCashbackBonus();
        // With no cashback bonus, the footer is shown only when the teaser feature is on and the
        // user has not stopped the teaser animation; otherwise it is left as it was.
        if (bonus == null)
        {
            if (MiscUtils.getApp(this).getFeaturesManager().getCashbackTeaser(this)
                    && !MiscUtils.getApp(this).getStateManager().isUserStopedTeaserAnimation())
            {
                barFooter.setVisibility(View.VISIBLE);
            }

        }
        else
            barFooter.setCashbackBonus(bonus, false, 0);
    }

    @Override
    public void showFeed()
    {
        // The feed animates in at most once: only when there are assets and it is not already
        // visible. The scheduler is told the feed is ready either way, so loading still advances
        // with an empty asset list.
        if (!getDataManager().getAssetsSymbols().isEmpty() && feedEvents.getVisibility() != View.VISIBLE)
        {
            feedEvents.showFeedAnimated();
            sendEventLoadingEvent(AppLoadingTrackType.FEED_LOAD_TIME);
            mScheduler.onFeedReady();
        }
        else
            mScheduler.onFeedReady();
    }

    @Override
    public void FinishLoading()
    {
        // Set just before the handoff, because MainActivity is started immediately and this
        // activity finishes.
        progressBar.setProgress(85);
        startMainActivity();
    }

    @Override
    public void updateProgressBar()
    {
        // Starting from 5, four calls give 25, 45, 65 and 85. ProgressBar clamps any value above
        // its maximum.
        int progress = progressBar.getProgress() + 20;
        progressBar.setProgress(progress);
    }


    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType)
    {
        switch (notificationType)
        {
            case NetworkStatus:
                updateNetworkStatus();
                break;
            case OnSystemConnected:
                onSystemConnected();
                break;
            case Assets:
                // New symbols are pushed on every Assets notification, but the fade-in runs only
                // the first time.
                mAdapter.setSymbols(getDataManager().getAssetsSymbols());
                if (!assetStarted)
                {
                    startFirstAssetAppearance();
                }
                break;
            case Quotes:
                mAdapter.notifyDataSetChanged();
                break;
            case Filter:
                updateFilter();
                break;
            case StartFeed:
                showFeed();
                // Unsubscribes after the first StartFeed, so the feed is handled once per resume;
                // onResume subscribes again.
                getNotificationsManager().off(NotificationsManager.NotificationType.StartFeed, this);
                break;
            case PinnedFeedEvents:
                updatePinnedFeed();
                break;
            case UnpinnedFeedEvents:
                updateUnpinnedFeed();
                break;
            case PhoneVerificationBonus:
                updatePhoneVerificationBonus();
                break;
            case RemoteResourcesReady:
                onRemoteResourcesReady();
                break;
            case QuotesSnapshot:
                // A quotes snapshot that arrives before any asset appearance also fills the list
                // and starts it, giving a second path to the first display.
                if (!assetStarted)
                    showFirstAssets();
                break;
            case AccountStatusSnapShot:
                mScheduler.onUserDataUpdated();
                break;
        }
    }

    private void updateUnpinnedFeed()
    {
        feedEvents.setUnpinnedEvents(getDataManager().getFeedEvents());
    }

    private void updatePinnedFeed()
    {
        feedEvents.setPinnedEvents(getDataManager().getPinnedFeedEvents());
    }

    private void updateFilter()
    {
        Filter filter = getDataManager().getFilter(this);
        mAdapter.updateFilter(filter);
    }

    private void updateNetworkStatus()
    {
        // Skips view updates once the activity is finishing, such as after the handoff to
        // MainActivity.
        if (isFinishing())
            return;
        if (MiscUtils.isOnline(this))
        {
            // When online, the NoConnectivity notification is removed. The listener handed to
            // removeNotification adds a ConnectivityBack notification when clicked.
            onRemoveNotification(NotificationViewType.NoConnectivity.toString(), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    notificationContainer.addNotification(NotificationViewDisplayType.ICON, NotificationTimerType.NONE, NotificationViewType.ConnectivityBack, ViewNotificationViewModelFactory.generateConnectivityBackViewModel(AppLoadingActivity.this), null);
                }
            });

        }
        else
        {
            // When offline after assets were shown, the shimmer is rebuilt over the list. The
            // header and counters switch to offline and ghost modes, and a persistent
            // NoConnectivity icon notification is added.
            if (assetStarted)
                addShimmerLayout();
            barHeader.setOfflineMode();
            counterPositionsOrders.setGhostMode();
            onAddNotification(NotificationViewDisplayType.ICON, NotificationTimerType.NONE, NotificationViewType.NoConnectivity, ViewNotificationViewModelFactory.generateNoConnectivityViewModel(this), null);
        }
    }

    private void onSystemConnected()
    {
        // Clears the ConnectivityBack notice, lets the scheduler react to the new connection and
        // resets the shimmer.
        onRemoveNotification(NotificationViewType.ConnectivityBack.toString(), null);
        mScheduler.updateConnectivity(this);
        mShimmerLayout.resetShimmer();
        barHeader.onSystemConnected();
    }

    public void onAddNotification(NotificationViewDisplayType displayType, NotificationTimerType timerType, NotificationViewType notificationViewType, SimpleNotificationViewModel simpleBackgroundNotificationViewModel, View.OnClickListener listener)
    {
        notificationContainer.addNotification(displayType, timerType, notificationViewType, simpleBackgroundNotificationViewModel, listener);
    }

    private void onRemoveNotification(String type, View.OnClickListener listener)
    {
        notificationContainer.removeNotification(type, listener);
    }

    private void updatePhoneVerificationBonus()
    {
        boolean displayStrip;

        Bonus bonus = getDataManager().getPhoneVerificationBonus();
        if (bonus != null && bonus.getStatus() == BonusStatus.Active)
            displayStrip = true;
        else
            displayStrip = false;
        // The strip is shown only for an Active bonus. The amount is the active account's currency
        // symbol followed by the amount truncated to an int, so 25.9 with "$" gives "$25".
        if (displayStrip)
        {
            String amount = MiscUtils.getApp(AppLoadingActivity.this).getStateManager().getActiveAccountCurrencySymbol(AppLoadingActivity.this) + (int) bonus.getAmount();
            stripPhoneVerification.setAmount(amount);
        }
        // Visibility is set in both cases, so the strip hides again when the bonus is gone or no
        // longer active.
        stripPhoneVerification.setStripVisibility(displayStrip);
    }

    private void startFirstAssetAppearance()
    {
        // Bonuses are started even when there are no symbols. In that case the method returns
        // before setting assetStarted, so a later Assets or QuotesSnapshot notification retries
        // and calls startBonuses again.
        mScheduler.startBonuses(AppLoadingActivity.this);
        if (getDataManager().getAssetsSymbols().isEmpty())
            return;
        assetStarted = true;
        mShimmerLayout.resetShimmer();
        // A 500 ms fade from 0 to 1 alpha. The list is made visible when the fade starts, and the
        // all-assets load time is reported when it ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                if (lvAssets != null)
                    lvAssets.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                sendEventLoadingEvent(AppLoadingTrackType.ALL_ASSETS_LOAD_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        lvAssets.startAnimation(alphaAnimation);
    }

    private void showFirstAssets()
    {
        mAdapter.setSymbols(getDataManager().getAssetsSymbols());
        startFirstAssetAppearance();
    }

    private void onRemoteResourcesReady()
    {
        Log.w("xxx", "remote resources ready");
        // Reports the remote-resource stage with DataManager's own measured time rather than the
        // app-wide loading time, then requests the push buttons set and reloads local data
        // resources.
        MiscUtils.getApp(this).getAppManager().sendAppLoadingReportClientEvent(AppLoadingTrackType.REMOTE_RESOURCE_LOAD_TIME, getDataManager().getRemoteResourcesLoadTime(), MiscUtils.getApp(this).getConnectionType());
        MiscUtils.getApp(this).getAppManager().getPushButtonsSet(this, null);
        getDataManager().reloadLocalDataResources(this);
    }

    private void sendEventLoadingEvent(AppLoadingTrackType type)
    {
        // Every stage reports the app's cumulative loading time together with the current
        // connection type.
        MiscUtils.getApp(this).getAppManager().sendAppLoadingReportClientEvent(type, MiscUtils.getApp(this).getLoadingTime(), MiscUtils.getApp(this).getConnectionType());
    }

    private void startMainActivity()
    {
        sendEventLoadingEvent(AppLoadingTrackType.TOUCH_ENABLED_LOAD_TIME);
        // Unsubscribes before starting MainActivity, so no notification reaches this screen during
        // the transition.
        unsubscribeForNotifications();
        Intent nextIntent = new Intent(AppLoadingActivity.this, MainActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = getIntent();
        nextIntent.setAction(intent.getAction());
        nextIntent.setData(intent.getData());
        // Extras are forwarded only when the launch intent had some. The autoLogin flag is added
        // to that bundle and is true for a non-guest user; without extras, the flag is not sent.
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            bundle.putBoolean("extra.autoLogin", !MiscUtils.getApp(this).getStateManager().getIsGuest());
            nextIntent.putExtras(bundle);
        }
        startActivity(nextIntent);
        // Uses the no_slide animation for both directions, and finish removes the loading screen
        // from the back stack.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        finish();
    }


    private DataManager getDataManager()
    {
        return MiscUtils.getApp(this).getDataManager();
    }

    private NotificationsManager getNotificationsManager()
    {
        return MiscUtils.getApp(this).getNotificationsManager();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the feed and footer, drops the subscriptions and resets the shimmer when the
        // activity is destroyed.
        feedEvents.clear();
        barFooter.clear();
        unsubscribeForNotifications();
        mShimmerLayout.resetShimmer();
    }
}
