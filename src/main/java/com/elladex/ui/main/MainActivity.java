/*
 * Hosts the main trading screen: a content fragment, a slide-in menu drawer, header and footer
 * bars, a positions/orders counter and an in-app notification strip. It subscribes to app-wide
 * notifications between onResume and onPause and routes each one to a view refresh, dialog or
 * screen. On every resume, handleRouteFlow chooses the startup path in a fixed order: the guest
 * auth flow, then the statistics consent dialog, then system messages, the launch intent or push,
 * deep links and a one-time KYC check. Deep links and push payloads that need an account are held
 * in mNeedToFinishIntent and replayed by finishIntent once login succeeds. A heartbeat runs on the
 * main looper from creation until destruction.
 */
package com.elladex.ui.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.api.ConnectorError;
import com.elladex.api.responses.CancelWithdrawalResponseData;
import com.elladex.api.responses.CheckAppVersionResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.LastTransactionResponseData;
import com.elladex.factories.ViewNotificationViewModelFactory;
import com.elladex.listeners.ChangePasswordDialogListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DialogButtonClickListener;
import com.elladex.listeners.DialogDismissedExtendedListener;
import com.elladex.listeners.LoadingListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.listeners.NotificationViewListener;
import com.elladex.listeners.WithdrawalDialogListener;
import com.elladex.listeners.socket.CollectStatisticsDialogListener;
import com.elladex.managers.AppManager;
import com.elladex.managers.AuthTrigger;
import com.elladex.managers.DialogManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.AccountStatus;
import com.elladex.models.Bonus;
import com.elladex.models.DeepLink;
import com.elladex.models.Position;
import com.elladex.models.PriceAlert;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.AppLoadingTrackType;
import com.elladex.models.enums.DeeplinkScreens;
import com.elladex.models.enums.FilterType;
import com.elladex.models.enums.OpenDealType;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.models.enums.PositionSource;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.systemmessage.ReferAFriendModalSystemMessage;
import com.elladex.models.systemmessage.ReferAFriendReleasedSystemMessage;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.ui.asset.AssetFragment;
import com.elladex.ui.asset.EconomicEventPageFragment;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.base.dialogs.EnterPromoCodeDialogFragment;
import com.elladex.ui.base.dialogs.ErrorDialogFragment;
import com.elladex.ui.cashier.WithdrawalErrorDialog;
import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.ui.trading.TradingHistoryActivity;
import com.elladex.ui.trading.positions.EditPositionActivity;
import com.elladex.ui.views.BaseSpinner;
import com.elladex.ui.views.FooterBar;
import com.elladex.ui.views.HeaderBar;
import com.elladex.ui.views.PositionsOrdersCounter;
import com.elladex.ui.views.ShimmerLayout;
import com.elladex.ui.views.SmartButton;
import com.elladex.ui.views.SmartEditText;
import com.elladex.ui.views.SmartTextView;
import com.elladex.ui.views.layout.KeyboardAwaredRelativeLayout;
import com.elladex.ui.views.notification.NotificationContainerView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.notifications.ButtonNotificationViewModel;
import com.elladex.view_models.notifications.SimpleNotificationViewModel;
import com.uxcam.UXCam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MainFragment.MainActionsListener,
		LeftMenuFragment.LeftMenuListener, SettingsFragment.SettingsActionsListener,
		MyAccountFragment.MyAccountActionsListener, ConnectorCallListener, NotificationReceivedListener,
		LoginDialogListener, WithdrawalDialogListener, WithdrawalErrorDialog.WithdrawalErrorDialogListener,
		LoadingListener, ErrorDialogFragment.RetryButtonListener,
		EnterPromoCodeDialogFragment.OnApplyResultReturnListener, HeaderBar.HeaderBarActionsListener,
		FooterBar.FooterBarActionsListener, PositionsOrdersCounter.PositionsOrdersListener,
		PushNotificationsFragment.PushNotificationsListener, NotificationViewListener, CollectStatisticsDialogListener {

	/**
	 * Interval in milliseconds between connector heartbeats, so one is sent every 30 seconds.
	 */
	private static final int HEARTBEAT_DELAY = 30000;
	/**
	 * Bundle keys that carry mNeedToHandleIntent and mShouldReturnToTradingHistory across
	 * recreation, so a recreated activity does not handle its launch intent a second time.
	 */
	private static final String HANDLE_INTENT = "HANDLE_INTENT";
	private static final String RETURN_TO_TRADING_HISTORY = "RETURN_TO_TRADING_HISTORY";
	/**
	 * Set when a push or deep link needs a logged-in user. finishIntent or doDeepLink runs it
	 * later, once handleRouteFlow sees the user is no longer a guest.
	 */
	private boolean mNeedToFinishIntent = false;
	/**
	 * Starts true so the first resume processes the launch intent. handleIntent clears it before
	 * doing any work.
	 */
	private boolean mNeedToHandleIntent = true;
	private DrawerLayout mDrawerLayout;
	private MainFragment mContentFragment;
	private KeyboardAwaredRelativeLayout vgRoot;
	private HeaderBar barHeader;
	private FooterBar barFooter;
	private PositionsOrdersCounter counterPositionsOrders;
	/**
	 * True while the drawer shows LeftMenuFragment. It is false after a settings, account or push
	 * screen replaces it, and closing the drawer then puts the menu back.
	 */
	private boolean mIsLeftShowing = true;
	/**
	 * Set from outside through setIsFragmentDialogShowing. While true, regaining window focus
	 * while offline does not redraw the offline state.
	 */
	private boolean mFragmentDialogShowing;
	private boolean mShouldReturnToTradingHistory;
	/**
	 * The KYC check runs once per login. It is cleared when the check starts and set again on
	 * logout.
	 */
	private boolean needToCheckKYCStatus = true;
	private NotificationContainerView notificationContainer;
	/**
	 * A cashback screen requested by a deep link. It is held until a cashback bonus is known and
	 * then consumed by checkCashbackBonusStatus.
	 */
	private DeeplinkScreens mDLScreen = DeeplinkScreens.None;
	/**
	 * Decided once in onCreate from whether consent was ever given. It is cleared when the dialog
	 * is dismissed, so later resumes skip it.
	 */
	private boolean mNeedToShowCollectStatisticsDialogThisTime;
	/**
	 * Created on the main thread, so heartbeat runnables run on the UI looper. onDestroy removes
	 * every pending callback.
	 */
	private final Handler mHeartbeatHandler = new Handler();


	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ChartFragment", "MainActivity onCreate savedInstanceState = " + savedInstanceState);
		// Reports the launch deep-link data to AppsFlyer before any view is built.
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
		getIntent().getExtras();
		setContentView(R.layout.content_frame);
		LayoutUtils.setLayoutDirection(this, getRootView());
		mDrawerLayout = findViewById(R.id.drawerLayout);
		vgRoot = findViewById(R.id.vgRoot);
		LayoutUtils.registerLoadingPanel(this, vgRoot);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		barHeader = findViewById(R.id.barHeader);
		notificationContainer = findViewById(R.id.notificationContainer);
		barFooter = findViewById(R.id.barFooter);
		counterPositionsOrders = findViewById(R.id.counterPositions);
		AccountStatus accountStatus = getApp().getDataManager().getAccountStatus();
		// Seeds the counter from the cached account status so it shows values before the first
		// notification arrives.
		counterPositionsOrders.setPositionsCount(accountStatus.getPositionCount());
		counterPositionsOrders.setOrdersCount(accountStatus.getOrderCount());
		counterPositionsOrders.setPNL(accountStatus.getOpenPNL());
		// Hiding-navigation layout flags need API 21 or higher, so older devices keep the default
		// system UI.
		if (Build.VERSION.SDK_INT >= 21) {
			getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
		// After recreation, restore the intent-handling flag. Without this the launch deep link or
		// push would run again.
		if (savedInstanceState != null) {
			mNeedToHandleIntent = savedInstanceState.getBoolean(HANDLE_INTENT, true);
			mShouldReturnToTradingHistory = savedInstanceState.getBoolean(RETURN_TO_TRADING_HISTORY, false);
		}
		if (mContentFragment == null) {
			mContentFragment = MainFragment.newInstance();
		}
		// The content and menu fragments are replaced, not added, so recreation never stacks
		// duplicates. The menu is tagged so it can be found later.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, mContentFragment).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, LeftMenuFragment.newInstance(),
				"LeftMenuFragment").commit();

		// Keeps the header button and drawer in step with the back stack. With any entry, the
		// button shows as back and the drawer is locked closed. At zero entries the drawer stays
		// locked while the feed is expanded, and the back arrow remains while the feed is open.
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				barHeader.setMenuAsBack(true, true);
				MiscUtils.getApp(MainActivity.this).getStateManager().setShouldShowArrowInMenuButton(true);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				mDrawerLayout.setDrawerLockMode(mContentFragment.isFeedExpanded() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
				if (!mContentFragment.isFeedExpanded()) {
					barHeader.setMenuAsBack(false, true);
					MiscUtils.getApp(MainActivity.this).getStateManager().setShouldShowArrowInMenuButton(false);
				}
			}
		});
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The content fragment stops its live updates while the drawer covers it and
				// resumes them on close.
				getApp().getTracker().trackOpenScreen(2);
				mContentFragment.unSubscribeToUpdates();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// If a secondary menu screen was left showing, swap LeftMenuFragment back in
				// without animation so the next open starts at the main menu.
				if (!mIsLeftShowing) {
					switchToLeftMenu(false);
				}
				mContentFragment.subscribeToUpdates();
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		// Startup order: the heartbeat starts first, then the asynchronous version check, then
		// cashback state and popups, header and account refresh, and an initial data load whose
		// callback refreshes the menu's trading central entry if the menu fragment exists.
		startHeartbeating();
		checkIfNeedForceUpdate();
		checkCashbackBonusStatus();
		checkCahsbackPopups(getApp().getDataManager().getCashbackBonus(), false);
		updateUser();
		updateAccountStatus();
		AppManager.getInstance(this).getInitialAppData(this, response -> {
			Fragment leftMenuFragment = getSupportFragmentManager().findFragmentByTag("LeftMenuFragment");
			if (leftMenuFragment != null) {
				((LeftMenuFragment) leftMenuFragment).updateTradingCentralVisibility();
			}

		});

		mNeedToShowCollectStatisticsDialogThisTime = isNeedToShowCollectStatisticsDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 1000:
				// A deal type of "Market" means a position was opened. Any other value is treated
				// as an order, and the id is looked up in the matching map.
				OpenDealType dealType = data.getStringExtra("extra.dealType").equals("Market") ? OpenDealType.Trading : OpenDealType.OrderOpened;
				switch (dealType) {
					case Trading:
						onPositionOpened(getApp().getDataManager().getOpenPositions().get(data.getStringExtra("extra.positionId")));
						break;
					case OrderOpened:
						onOrderOpened(getApp().getDataManager().getOrders().get(data.getStringExtra("extra.positionId")));
						break;
				}
				break;
			case 1001:
				onPositionEdited();
				break;
			case 1003:
				onPositionClosed((Position) data.getSerializableExtra("extra.position"));
				break;
			case 1005:
				onOrderDeleted((Position) data.getSerializableExtra("extra.position"));
				break;
			case 1006:
				onOrderEdited();
				break;
			case 1007:
				getApp().getAppManager().doAuth(MainActivity.this, MainActivity.this);
				break;
			case 1008:
				showCashier();
				break;
			case 1009:
				// Opening an asset from trading history sets the return flag, so the next back or
				// menu press reopens trading history. The amount extra defaults to 0.
				mShouldReturnToTradingHistory = true;
				String symbol = data.getStringExtra("extra.symbol");
				getApp().getAppManager().doAsset(this, getSupportFragmentManager(), R.id.contentContainer, symbol, PositionSource.AssetList, null, data.getDoubleExtra("extra.amount", 0), false);
				break;
			case 1010:
				onAssetClicked(data.getStringExtra("extra.symbol"), PositionSource.AssetList, "", false);
				break;
			case 1011:
				// Only an AssetFragment already on screen under the "Asset" tag can open a
				// position. Otherwise the result is ignored.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("Asset");
				if (fragment instanceof AssetFragment) {
					((AssetFragment) fragment).openPosition();
				}
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getApp().getStateManager().setOnActivityPaused();
		// Unsubscribes everything onResume subscribed except RemoteResourcesReady. That
		// subscription lasts until onRemoteResourcesReady or onDestroy.
		NotificationsManager notifier = getApp().getNotificationsManager();
		notifier.off(NotificationsManager.NotificationType.EDA, this);
		notifier.off(NotificationsManager.NotificationType.TradeOut, this);
		notifier.off(NotificationsManager.NotificationType.SystemMessages, this);
		notifier.off(NotificationsManager.NotificationType.CashbackBonus, this);
		notifier.off(NotificationsManager.NotificationType.CashbackBonusExpired, this);
		notifier.off(NotificationsManager.NotificationType.CashbackBonusAchieved, this);
		notifier.off(NotificationsManager.NotificationType.CashbackBonusAmountChanged, this);
		notifier.off(NotificationsManager.NotificationType.ShowPopUp, this);
		notifier.off(NotificationsManager.NotificationType.User, this);
		notifier.off(NotificationsManager.NotificationType.AccountStatus, this);
		notifier.off(NotificationsManager.NotificationType.PositionsCount, this);
		notifier.off(NotificationsManager.NotificationType.OrdersCount, this);
		notifier.off(NotificationsManager.NotificationType.MenuButtonChange, this);
		notifier.off(NotificationsManager.NotificationType.ConversionDataReady, this);
		notifier.off(NotificationsManager.NotificationType.ReachedAlerts, this);
		notifier.off(NotificationsManager.NotificationType.OpenedAlerts, this);
		Log.i("ChartFragment", "MainActivity onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending restart, for example after a language change, takes priority. The
		// subscriptions below still run in this call.
		if (getApp().IsRestartNeeded()) {
			MiscUtils.restartApp(this);
		}
		NotificationsManager notifier = getApp().getNotificationsManager();
		notifier.on(NotificationsManager.NotificationType.EDA, this);
		notifier.on(NotificationsManager.NotificationType.TradeOut, this);
		notifier.on(NotificationsManager.NotificationType.SystemMessages, this);
		notifier.on(NotificationsManager.NotificationType.CashbackBonus, this);
		notifier.on(NotificationsManager.NotificationType.CashbackBonusExpired, this);
		notifier.on(NotificationsManager.NotificationType.CashbackBonusAchieved, this);
		notifier.on(NotificationsManager.NotificationType.CashbackBonusAmountChanged, this);
		notifier.on(NotificationsManager.NotificationType.ShowPopUp, this);
		notifier.on(NotificationsManager.NotificationType.User, this);
		notifier.on(NotificationsManager.NotificationType.AccountStatus, this);
		notifier.on(NotificationsManager.NotificationType.PositionsCount, this);
		notifier.on(NotificationsManager.NotificationType.OrdersCount, this);
		notifier.on(NotificationsManager.NotificationType.MenuButtonChange, this);
		notifier.on(NotificationsManager.NotificationType.ConversionDataReady, this);
		notifier.on(NotificationsManager.NotificationType.RemoteResourcesReady, this);
		notifier.on(NotificationsManager.NotificationType.ReachedAlerts, this);
		notifier.on(NotificationsManager.NotificationType.OpenedAlerts, this);

		// Subscriptions are in place before the refreshes below, so changes that arrive during
		// them are not missed. handleRouteFlow runs last, after the UI reflects current data.
		getApp().getStateManager().setOnActivityResumed(this);
		updateUser();
		updateAccountStatus();
		checkCashbackBonusStatus();
		updateCashbackBar(2000);
		updatePositions();
		updateOrders();
		handleRouteFlow();
		Log.i("ChartFragment", "MainActivity onPause");
	}

	/**
	 * This method decides how to start the app and shows the required dialogs in needed case.
	 */
	private void handleRouteFlow() {
		// Re-entry guard. While the auth flow or the consent dialog is on screen, a resume does
		// nothing. Their completion callbacks, onLoginSuccess and
		// collectStatisticsDialogDismissed, call this method again.
		if (getApp().getDialogManager().isAuthFlowIsGoing() ||
				getApp().getDialogManager().isCollectStatisticsDialogIsShown(getSupportFragmentManager())) {
			return;
		}

		// Order of precedence: a guest gets the auth flow (or its link's own handling), then a
		// first-time user gets the statistics consent. Only after both does tracking start and
		// system messages, other intents, deep links and the KYC check run.
		if (isNeedToShowAuthFlow()) {
			// A guest's link goes to handleIntent; doDeepLink shows the auth dialog itself.
			if (mNeedToHandleIntent && Intent.ACTION_VIEW.equals(getIntent().getAction()))
				handleIntent();
			else
				showAuthScreenForGuestUser();
			startTrackingIfAllowed();
		} else if (mNeedToShowCollectStatisticsDialogThisTime) {
			showCollectStatisticsDialog();
		} else {
			startTrackingIfAllowed();
			handleSystemMessages();
			if (mNeedToHandleIntent) {
				handleIntent();
			} else if (mNeedToFinishIntent) {
				finishIntent();
			} else {
				handleDeepLinkUri(getApp().getDataManager().getConversionData());
			}
			// Example: after login this runs once and clears the flag. Later resumes skip the
			// check until handleLogout sets the flag again.
			if (needToCheckKYCStatus) {
				needToCheckKYCStatus = false;
				getApp().getAppManager().checkKYCStatus(this, AuthTrigger.INSTANCE, this, null);
			}
		}
	}

	private void startTrackingIfAllowed() {
		// Analytics and UXCam sessions start only when the user has allowed statistics collection.
		if (getApp().getSettingsUtils().iCollectStatisticsEnabled()) {
			getApp().startTrackingSession();
			UXCam.startNewSession();
		}
	}

	private boolean isNeedToShowAuthFlow() {
		return getApp().getStateManager().getIsGuest();
	}

	private void showAuthScreenForGuestUser() {
		// Returning users, or callers that pass extra.show.login as true, get the login form.
		// Everyone else gets registration.
		if (getApp().getSettingsUtils().isOnceLoggedIn() || (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra.show.login") && getIntent().getExtras().getBoolean("extra.show.login", false))) {
			onLoginClicked();
		} else {
			onSignupClicked();
		}
	}

	private boolean isNeedToShowCollectStatisticsDialog() {
		return !getApp().getSettingsUtils().isCollectStatisticsAgreedOnce();
	}

	private void showCollectStatisticsDialog() {
		getApp().getDialogManager().showCollectStatisticsDialog(getSupportFragmentManager(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// RemoteResourcesReady is also dropped here because onPause does not remove it. The
		// heartbeat loop is stopped by clearing the handler.
		getApp().getNotificationsManager().off(NotificationsManager.NotificationType.RemoteResourcesReady, this);
		getApp().getDialogManager().clearDialogs();
		barFooter.clear();
		mHeartbeatHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super, so the flags are part of the state the framework saves.
		outState.putBoolean(HANDLE_INTENT, mNeedToHandleIntent);
		outState.putBoolean(RETURN_TO_TRADING_HISTORY, mShouldReturnToTradingHistory);
		Log.i("ChartFragment", "MainActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		//ignore onBackPressed if we are offline
		if (!MiscUtils.isOnline(this))
			return;

		// Back is handled in this order: close the open drawer, pop a back-stack entry, collapse
		// the expanded feed, hide navigation, and only then offer the exit dialog.
		if (mDrawerLayout.isDrawerOpen(Gravity.START))
			mDrawerLayout.closeDrawer(Gravity.START);
		else {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				// Any margin-validation notice belongs to the screen being popped, so it is
				// removed first.
				notificationContainer.removeNotification(
						NotificationViewType.MarginValidation.toString(), null);
				fm.popBackStack();
				if (mShouldReturnToTradingHistory) {
					mShouldReturnToTradingHistory = false;
					getApp().getDialogManager().showTradingHistoryScreen(this, true);
				}
				// popBackStack is asynchronous, so the count read here is still the pre-pop value.
				// A count of 1 means the stack is becoming empty, and navigation is shown again.
				if (fm.getBackStackEntryCount() == 1)
					mContentFragment.showNavigation();
			} else {
				if (mContentFragment.isFeedExpanded()) {
					mContentFragment.collapseFeed();
				} else if (mContentFragment.isNavigationShowing()) {
					mContentFragment.hideNavigation();
				} else {
					getApp().getDialogManager().showExitDialog(this);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {

		// The asset screen's sensor runs only while the window has focus.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
		if (fragment instanceof AssetFragment) {
			((AssetFragment) fragment).setSensorEnable(hasFocus);
		}

		super.onWindowFocusChanged(hasFocus);
		NotificationsManager notifier = getApp().getNotificationsManager();
		// Network and reconnection notifications are received only while the window has focus. On
		// regaining focus while offline, the offline UI is applied at once instead of waiting for
		// a status change.
		if (hasFocus) {
			notifier.on(NotificationsManager.NotificationType.NetworkStatus, this);
			notifier.on(NotificationsManager.NotificationType.OnSystemConnected, this);
			if (!MiscUtils.isOnline(this)) {
				if (!mFragmentDialogShowing)
					updateNetworkStatus();
			}
		} else {
			notifier.off(NotificationsManager.NotificationType.NetworkStatus, this);
			notifier.off(NotificationsManager.NotificationType.OnSystemConnected, this);
		}
	}

	public void setIsFragmentDialogShowing(boolean showing) {
		mFragmentDialogShowing = showing;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("ChartFragment", "MainActivity onConfigurationChanged");
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Asset");
		// An "Asset" fragment in landscape gets the full screen by hiding all chrome. Any other
		// case restores the chrome and refreshes counts that may have changed while it was hidden.
		if (fragment != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			barHeader.setVisibility(View.GONE);
			barFooter.setVisibility(View.GONE);
			notificationContainer.setVisibility(View.GONE);
			counterPositionsOrders.setVisibility(View.GONE);
		} else {
			barHeader.setVisibility(View.VISIBLE);
			barFooter.setVisibility(View.VISIBLE);
			notificationContainer.setVisibility(View.VISIBLE);
			counterPositionsOrders.setVisibility(View.VISIBLE);
			updatePositions();
			updateOrders();

		}
	}

	@Override
	public void onMenuClicked() {

		LayoutUtils.hideSoftKeyboard(this);
		FragmentManager fm = getSupportFragmentManager();
		// Unlike onBackPressed, this pops after reopening trading history. With an empty back
		// stack it collapses an expanded feed or toggles the drawer, and it never shows the exit
		// dialog.
		if (fm.getBackStackEntryCount() > 0) {
			notificationContainer.removeNotification(
					NotificationViewType.MarginValidation.toString(), null);
			if (mShouldReturnToTradingHistory) {
				mShouldReturnToTradingHistory = false;
				getApp().getDialogManager().showTradingHistoryScreen(this, true);
			}
			fm.popBackStack();
			if (fm.getBackStackEntryCount() == 1)
				mContentFragment.showNavigation();
		} else {
			if (mContentFragment.isFeedExpanded()) {
				mContentFragment.collapseFeed();
			} else {
				if (mDrawerLayout.isDrawerOpen(Gravity.START))
					mDrawerLayout.closeDrawer(Gravity.START);
				else
					mDrawerLayout.openDrawer(Gravity.START);
			}

		}
	}

	@Override
	public void onAssetClicked(String symbol, PositionSource positionSource, String signalUserId, boolean forceFullScreenOnStart) {
		// The drawer is locked before the asset screen opens. The back-stack listener unlocks it
		// once the stack is empty again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		getApp().getAppManager().doAsset(this, getSupportFragmentManager(), R.id.contentContainer, symbol, positionSource, signalUserId, 0, forceFullScreenOnStart);
	}


	@Override
	public void onEventClicked(String extra, boolean isEventId) {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		getApp().getAppManager().doEventPage(this, getSupportFragmentManager(), R.id.contentContainer, extra, isEventId);
	}

	@Override
	public void onTradingSignalClicked(String signalUserId) {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		getApp().getAppManager().doAsset(this, getSupportFragmentManager(), R.id.contentContainer, null, PositionSource.Signal, signalUserId);
	}

	@Override
	public void setMenuAsBack(boolean menuAsBack, boolean animate) {
		barHeader.setMenuAsBack(menuAsBack, animate);
	}

	@Override
	public void onLoginClicked() {
		getApp().getAppManager().doAuth(this, this, AuthenticationDialog.AuthenticationType.Login);
	}

	@Override
	public void onSignupClicked() {
		getApp().getAppManager().doAuth(this, this, AuthenticationDialog.AuthenticationType.Register);
	}

	@Override
	public void onPNLClicked() {
		showOpenPositions();
	}

	@Override
	public void onBalanceClicked() {
		showCashier();
	}

	@Override
	public void onEquityClicked() {
		AccountStatus accountStatus = getApp().getDataManager().getAccountStatus();
		int equityLevel = accountStatus.getEquityLevel();
		// Equity levels 0 to 2 go to the EDA flow. Any other level, such as 3 or -1, opens the
		// cashier through onBalanceClicked.
		if (equityLevel >= 0 && equityLevel <= 2) {
			getApp().getAppManager().doEDA(this, this);
		} else {
			onBalanceClicked();
		}
	}

	@Override
	public void onPracticeClicked() {
		switchAccount();
	}

	@Override
	public void onPositionsClicked() {
		getApp().getDialogManager().showOpenPositionsScreen(this);
	}

	@Override
	public void onOrdersClicked() {
		getApp().getDialogManager().showLimitOrders(this);

	}

	@Override
	public void onFooterClicked() {
		getApp().getDialogManager().showCashbackExplainer(this);
	}

	@Override
	public void onClaimCashbackClicked() {
		getApp().getDialogManager().showCashbackClaim(this, false);
	}

	@Override
	public void onAddFundsClicked() {
		// The menu-item handlers call onMenuClicked first. With an empty back stack and a
		// collapsed feed it toggles the drawer, which closes it while it is open.
		onMenuClicked();
		showCashier();
	}

	@Override
	public void onKYCDocumentsClicked() {
		onMenuClicked();
		getUserDocuments();
	}

	@Override
	public void onCancelWithdrawalClicked() {
		onMenuClicked();
		cancelWithdrawal();
	}

	@Override
	public void onOpenPositionsClicked() {
		onMenuClicked();
		showOpenPositions();
	}

	@Override
	public void onLimitOrdersClicked() {
		onMenuClicked();
		showLimitOrders();
	}

	@Override
	public void onWithdrawFundsClicked() {
		onMenuClicked();
		openWithdraw();
	}

	@Override
	public void onMassInsightsClicked() {
		onMenuClicked();
		mContentFragment.expandFeed();
	}

	@Override
	public void onMyAccountClicked() {
		switchLeftToMyAccount();
	}

	@Override
	public void onSettingsClicked() {
		switchLeftToSettings();
	}

	@Override
	public void onInviteFriendsClicked() {
		onMenuClicked();
		// The loading panel covers the fetch of the refer-a-friend message. The dialog is shown
		// when the call returns, whatever the response holds.
		setLoadingPanelVisibility(true);
		getApp().getAppManager().getSystemMessage(SystemMessageType.REFER_A_FRIEND_MODAL, false, new ConnectorCallListener() {
			@Override
			public void onConnectorCallDone(ConnectorResponse response) {
				setLoadingPanelVisibility(false);
				getApp().getDialogManager().showReferAFriendModalDialog(MainActivity.this, true);
			}
		});
	}

	@Override
	public void onLoginSuccess() {
		handleRouteFlow();
	}

	@Override
	public void onForgotPasswordClicked(String email) {
		// The auth dialog is hidden rather than dismissed and its reference is kept. Going back
		// from the forgot-password dialog shows it again, while closing leaves it hidden.
		AuthenticationDialog dAuth = getApp().getDialogManager().getAuthenticationDialog();
		getApp().getDialogManager().hideAuthenticationDialog();
		getApp().getDialogManager().showForgotPasswordDialog(this, email, new DialogDismissedExtendedListener() {
			@Override
			public void onDialogDismissedBack(Dialog dialog) {
				getApp().getDialogManager().showHiddenDialog(dAuth);
			}

			@Override
			public void onDialogDismissedClose(Dialog dialog) {
			}
		});
	}

	@Override
	public void onEnterPromoCodeClicked() {
		getApp().getDialogManager().hideAuthenticationDialog();
		DialogManager.getInstance().showEnterPromoCodeApplyDialog(
				this,
				getSupportFragmentManager(),
				getApp().getResourceManager(),
				this
		);
	}

	@Override
	public void onPositiveResult(String result) {
		// A promo code applied in its own dialog is handed back to the hidden auth dialog, which
		// is shown again first.
		AuthenticationDialog authenticationDialog = getApp().getDialogManager().getAuthenticationDialog();
		getApp().getDialogManager().showHiddenDialog(authenticationDialog);
		authenticationDialog.onPositiveResult(result);
	}

	@Override
	public void onDismissDialog() {
		AuthenticationDialog authenticationDialog = getApp().getDialogManager().getAuthenticationDialog();
		getApp().getDialogManager().showHiddenDialog(authenticationDialog);
	}

	@Override
	public void onSwitchAuthenticationType(AuthenticationDialog.AuthenticationType type) {
		getApp().getDialogManager().showAuthenticationDialog(this, type, this);
	}

	@Override
	public void onSettingsDone() {
		switchToLeftMenu(true);
	}

	@Override
	public void onToggleAccountClicked() {
		onMenuClicked();
		switchAccount();
	}

	@Override
	public void onLanguageChanged() {
		MiscUtils.restartApp(this);
	}

	@Override
	public void onContactUsClicked() {
		onMenuClicked();
		String title = getApp().getResourceManager().getResource(this, R.string.mo_contact_us);
		String url = getApp().getResourceManager().getResource(this, R.string.mo_url_contact_us);
		// With no contact-us URL in resources, an email intent is used instead. The
		// ActivityNotFoundException is caught so the tap does nothing rather than crashing.
		if (MiscUtils.isEmpty(url)) {
			Intent intent = MiscUtils.getSupportEmailIntent(this, "");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No email app is installed, so there is nothing to open.
			}
		} else {
			getApp().getDialogManager().showOpenUrl(this, title, url);
		}
	}

	@Override
	public void onLogoutDone() {
		onMenuClicked();
		handleLogout();
	}

	@Override
	public void onPushNotificationsClicked() {
		switchLeftToPushNotificationsSettings();
	}

	@Override
	public void onCollectionStatisticsSwitched(boolean isChecked) {
		getApp().getSettingsUtils().setCollectStatisticsEnabled(isChecked);
	}

	@Override
	public void onMyAssetsClicked() {
		onMenuClicked();
		getApp().getDataManager().setFilterCategory(this, FilterType.MyAsset, null);
	}

	@Override
	public void onMyAccountDone() {
		switchToLeftMenu(true);
	}

	@Override
	public void onTradingHistoryClicked() {
		onMenuClicked();
		getApp().getDialogManager().showTradingHistoryScreen(this, false);
	}

	@Override
	public void onTradingProfileClicked() {
		onMenuClicked();
		getApp().getAppManager().showAppropriatenessTest(this, this);
	}

	@Override
	public void onUpgradeLeverageClicked() {
		onMenuClicked();
		// The request is sent with no listener, and the local user's answer is set to accepted at
		// once without waiting for a response.
		getApp().getAppManager().sendMaxLeverageAcceptanceRequest(true, null);
		getApp().getDataManager().getUser().getMaxLeverage().setUserAnswer(true);
	}

	@Override
	public void onPushNotificationsDone() {
		// Returns from push settings to the settings screen. switchRight slides the other way from
		// switchLeft.
		switchRight(SettingsFragment.newInstance());

	}

	@Override
	public void onWithdrawlSuccess(double amount, String transactionId) {
		getApp().getDialogManager().showWithdrawalSuccessDialog(this, amount, transactionId, this);
	}

	@Override
	public void onWithdrawlError(ConnectorError error) {
		getApp().getDialogManager().showWithdrawalErrorDialog(this, this);
	}

	@Override
	public void onWithdrawalErrorRetried() {
		openWithdraw();
	}

	@Override
	public void onConnectorCallDone(final ConnectorResponse response) {
		// Shared callback for connector calls started with this activity as listener. Only a
		// failed call needs handling here: it hides the loader, translates the error and shows it
		// as a toast.
		if (response.getError() != null) {
			setLoadingPanelVisibility(false);
			getApp().getResourceManager().translateError(response.getError());
			Toast.makeText(this, response.getError().getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
		switch (notificationType) {
			case NetworkStatus:
				updateNetworkStatus();
				break;
			case OnSystemConnected:
				onSystemConnected();
				break;
			case EDA:
				getApp().getAppManager().doEDA(this, this);
				break;
			case TradeOut:
				getApp().getAppManager().doTradeout(this, getSupportFragmentManager(), null);
				break;
			case SystemMessages:
				handleSystemMessages();
				break;
			// Each notification type maps to one reaction. A CashbackBonus change rechecks status
			// and redraws the footer bar with no delay.
			case CashbackBonusExpired:
				getApp().getDialogManager().showCashbackExpiring(this, true);
				break;
			case CashbackBonusAchieved:
				getApp().getDialogManager().showCashbackClaim(this, true);
				break;
			case CashbackBonusAmountChanged:
				getApp().getAppManager().doCashbackTutorial(this);
				break;
			case CashbackBonus:
				checkCashbackBonusStatus();
				updateCashbackBar(0);
				break;
			case ShowPopUp:
				getApp().getDialogManager().UnpausePopups(this);
				break;
			case PositionsCount:
				updatePositions();
				break;
			case OrdersCount:
				updateOrders();
				break;
			case User:
				updateUser();
				break;
			case AccountStatus:
				updateAccountStatus();
				break;
			case ConversionDataReady:
				handleDeepLinkUri(getApp().getDataManager().getConversionData());
				break;
			case RemoteResourcesReady:
				onRemoteResourcesReady();
				break;
			case ReachedAlerts:
				updateReachedPriceAlerts();
				break;
			case OpenedAlerts:
				updateOpenedPriceAlerts();
				break;
		}
	}

	@Override
	public void onSetLoadingPanelVisibility(boolean visible) {
		setLoadingPanelVisibility(visible);
	}

	@Override
	public void onRetryButtonClick() {
		FragmentManager fm = getSupportFragmentManager();

		// One retry handler serves two dialogs. The tag of the one that is open decides the
		// action, and the cancel-withdrawal error is checked first.
		if (fm.findFragmentByTag("CancelWithdrawalErrorDialog") != null) {
			cancelWithdrawal();
		} else if (fm.findFragmentByTag("ForceUpdateDialog") != null) {
			showAppInGooglePlay();
		}
	}

	@Override
	public void onAddNotification(NotificationViewDisplayType viewType,
								  NotificationTimerType tagetType,
								  NotificationViewType type,
								  SimpleNotificationViewModel viewModel,
								  View.OnClickListener onClickListener) {
		notificationContainer.addNotification(viewType,
				tagetType,
				type,
				viewModel,
				onClickListener);
	}

	@Override
	public void onRemoveNotification(String type) {
		// A public single-argument form that passes no follow-up listener to the container.
		onRemoveNotification(type, null);
	}

	private void onRemoveNotification(String type, View.OnClickListener clickListener) {
		notificationContainer.removeNotification(type, clickListener);
	}

	@Override
	public void collectStatisticsDialogDismissed() {
		mNeedToShowCollectStatisticsDialogThisTime = false;
		handleRouteFlow();
	}



	private Trade360App getApp() {
		return MiscUtils.getApp(this);
	}

	private void updateUser() {
		if (!MiscUtils.isOnline(this))
			return;
		barHeader.setUser(getApp().getStateManager().getIsGuest(), getApp().getStateManager().getActiveAccountType(this).equals(AccountType.Demo));
		barHeader.setHeaderActionsListener(this);
		barFooter.setActionsListener(this);
		counterPositionsOrders.setListener(this);
		barFooter.setIsGuest(getApp().getStateManager().getIsGuest());
	}

	private void updateAccountStatus() {
		AccountStatus accountStatus = getApp().getDataManager().getAccountStatus();
		barHeader.setAccountStatus(accountStatus);
		counterPositionsOrders.setPNL(accountStatus.getOpenPNL());
	}

	public void updateNetworkStatus() {
		boolean isOnline = MiscUtils.isOnline(this);
		// Acts only when the state manager names this class as the current activity. That keeps a
		// backgrounded instance from redrawing.
		if (!this.getClass().getSimpleName().equals(getApp().getStateManager().getCurrentActivity()))
			return;

		if (isOnline) {
			updateAccountStatus();
			updatePositions();
			updateOrders();
			// Online: counts are refreshed, and the no-connectivity notice is removed with a
			// listener that adds the connectivity-back notice.
			onRemoveNotification(NotificationViewType.NoConnectivity.toString(), (view) -> notificationContainer.addNotification(NotificationViewDisplayType.ICON,
					NotificationTimerType.NONE,
					NotificationViewType.ConnectivityBack,
					ViewNotificationViewModelFactory.generateConnectivityBackViewModel(this),
					null));

		} else {
			setLoadingPanelVisibility(false);
			closeSpinnerDialogs(getRootView());
			barHeader.setOfflineMode();
			counterPositionsOrders.setGhostMode();
			// Offline: loaders and open spinner popups are closed, and the header and counter
			// switch to placeholder modes. The connectivity-back notice is swapped for the
			// no-connectivity one.
			onRemoveNotification(NotificationViewType.ConnectivityBack.toString(), (view) -> onAddNotification(NotificationViewDisplayType.ICON,
					NotificationTimerType.NONE,
					NotificationViewType.NoConnectivity,
					ViewNotificationViewModelFactory.generateNoConnectivityViewModel(this),
					null));
			barFooter.setVisibility(View.GONE);
			// The shimmer starts in a post, after the footer has been hidden and layout has run,
			// so ghost views are measured against the final layout.
			barFooter.post(() -> startShimmerLayout());
		}
		mDrawerLayout.setDrawerLockMode(isOnline ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	private void startShimmerLayout() {
		ShimmerLayout shimmerMainLayout = findViewById(R.id.mainShimmerLayout);
		// Ghost views from an earlier offline period are cleared before the current content
		// fragment adds its own. Only asset, event page and main fragments add any.
		shimmerMainLayout.clearDynamicAddedGhostViews();
		Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
		if (contentFragment instanceof AssetFragment) {
			((AssetFragment) contentFragment).addGhostElements(shimmerMainLayout);
		} else if (contentFragment instanceof EconomicEventPageFragment) {
			((EconomicEventPageFragment) contentFragment).addGhostElements(shimmerMainLayout);
		} else if (contentFragment instanceof MainFragment) {
			((MainFragment) contentFragment).addGhostElements(shimmerMainLayout);
		}
		shimmerMainLayout.startShimmer();
	}

	private void onSystemConnected() {
		ShimmerLayout shimmerMainLayout = findViewById(R.id.mainShimmerLayout);
		shimmerMainLayout.resetShimmer();
		barHeader.onSystemConnected();
		updateCashbackBar(0);
		// On reconnection the no-connectivity notice is removed with a listener that removes the
		// connectivity-back notice as well.
		onRemoveNotification(NotificationViewType.NoConnectivity.toString(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRemoveNotification(NotificationViewType.ConnectivityBack.toString());
			}
		});
	}

	private void updatePositions() {
		int positionsCount = getApp().getDataManager().getOpenPositionsCount();
		counterPositionsOrders.setPositionsCount(positionsCount);
	}

	private void updateOrders() {
		int ordersCount = getApp().getDataManager().getOrdersCount();
		counterPositionsOrders.setOrdersCount(ordersCount);
	}


	private void setLoadingPanelVisibility(boolean isVisible) {
		LayoutUtils.setLoadingPanelVisibility(vgRoot, isVisible);
	}

	private void handleLogout() {
		// Logout marks the user as a guest and wipes user data before reloading initial data. It
		// re-arms the KYC check so it runs after the next login, then shows the auth screen.
		getApp().getStateManager().setIsGuest(true);
		getApp().getDataManager().clearUserData();
		getApp().getAppManager().getInitialAppData(this, this);
		needToCheckKYCStatus = true;
		showAuthScreenForGuestUser();
	}

	private void showOpenPositions() {
		getApp().getDialogManager().showOpenPositionsScreen(this);
	}

	private void showCashier(int amount) {
		// An amount of 0 means no preset deposit amount.
		getApp().getAppManager().doDeposit(amount, this, this);
	}

	private void showCashier() {
		showCashier(0);
	}

	private void cancelWithdrawal() {
		setLoadingPanelVisibility(true);
		// Popups are paused while the request runs. The result dialog is a fragment that
		// onRetryButtonClick finds by tag to retry.
		getApp().getDialogManager().setPausePopups(this, true);
		getApp().getAppManager().cancelWithdrawal(response -> {
			setLoadingPanelVisibility(false);
			if (response.getError() != null) {
				DialogManager.getInstance().showCancelWithdrawalErrorDialog(
						MainActivity.this,
						getSupportFragmentManager(),
						getApp().getResourceManager()
				);
			} else {
				CancelWithdrawalResponseData responseData = (CancelWithdrawalResponseData) response.getData();
				DialogManager.getInstance().showCancelWithdrawalSuccessDialog(
						MainActivity.this,
						getSupportFragmentManager(),
						getApp().getResourceManager(),
						responseData.getCanceledAmount()
				);
			}
		});
	}

	private void showLimitOrders() {
		getApp().getDialogManager().showLimitOrders(this);
	}

	private void checkIfNeedForceUpdate() {
		getApp().getAppManager().checkIfNeedForceUpdate(this, response -> {
			// A response with no data is ignored. An "Expired" status forces an update and takes
			// priority over the what's-new dialog.
			if (response.getData() != null) {
				CheckAppVersionResponseData responseData = (CheckAppVersionResponseData) response.getData();
				final String status = responseData.getStatus();
				final boolean showWhatsNew = responseData.getShowWhatsNew();

				if (status.equals("Expired")) {
					getApp().getDialogManager().showForceUpdateDialog(getApplication(), getSupportFragmentManager());
				} else if (checkIfWhatsNewDialogNeeded(showWhatsNew)) {
					getApp().getDialogManager().showWhatsNewDialog(getApplicationContext(), getSupportFragmentManager());
				}
			}
		});
	}

	private boolean checkIfWhatsNewDialogNeeded(boolean showWhatsNew) {
		// The version check runs first, so the stored version is updated even when the server does
		// not ask for what's-new.
		return checkIfFirstLaunchVersionAfterUpdate() && showWhatsNew;
	}

	private boolean checkIfFirstLaunchVersionAfterUpdate() {
		final String savedVersion = MiscUtils.getApp(this).getSettingsUtils().getAppVersion();
		boolean result = false;
		// When the stored version differs from the one compiled here, the new one is saved. Only a
		// non-empty old value counts as an update and is reported to AppsFlyer, so an empty stored
		// value gives false. The next launch finds the versions equal and also gives false.
		if (!savedVersion.equals("6.9.9.3")) {
			if (!TextUtils.isEmpty(savedVersion)) {
				AppsFlyerLib.getInstance().trackEvent(this, "af_update", new HashMap<>());
				result = true;
			}
			MiscUtils.getApp(this).getSettingsUtils().setAppVersion("6.9.9.3");
		}
		return result;
	}

	private void switchAccount() {
		getApp().getAppManager().doSwitchAccount(this, this);
	}

	private void switchLeftToSettings() {
		switchLeft(SettingsFragment.newInstance());
	}

	private void switchLeftToPushNotificationsSettings() {
		switchLeft(PushNotificationsFragment.newInstance());
	}

	private void switchLeftToMyAccount() {
		switchLeft(MyAccountFragment.newInstance());
	}

	/**
	 * Enter and exit animations are mirrored for right-to-left layouts. switchLeft uses the
	 * reverse pair.
	 */
	private void switchRight(BaseFragment to) {
		boolean rtl = getApp().getStateManager().getLayoutDirectionRTL(this);
		int from = rtl ? R.anim.slide_in_left_animator : R.anim.slide_in_right_animator;
		int toAnim = rtl ? R.anim.slide_out_left_animator : R.anim.slide_out_right_animator;
		changeMenuContainerFragment(to, from, toAnim);
	}

	private void switchLeft(BaseFragment to) {
		boolean rtl = getApp().getStateManager().getLayoutDirectionRTL(this);
		int from = rtl ? R.anim.slide_in_right_animator : R.anim.slide_in_left_animator;
		int toAnim = rtl ? R.anim.slide_out_right_animator : R.anim.slide_out_left_animator;
		changeMenuContainerFragment(to, from, toAnim);
	}

	private void changeMenuContainerFragment(BaseFragment to, int from, int toAnim) {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(from, toAnim).replace(R.id.menuContainer, to).commit();
		// Marks that a secondary screen replaced the menu, so onDrawerClosed restores
		// LeftMenuFragment.
		mIsLeftShowing = false;
	}

	private void switchToLeftMenu(boolean animate) {
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		if (animate) {
			if (getApp().getStateManager().getLayoutDirectionRTL(this))
				tran.setCustomAnimations(R.animator.slide_in_left_animator, R.animator.slide_out_left_animator);
			else
				tran.setCustomAnimations(R.animator.slide_in_right_animator, R.animator.slide_out_right_animator);
		}
		// Uses the same tag as onCreate, so the initial-data callback can still find the menu.
		tran.replace(R.id.menuContainer, LeftMenuFragment.newInstance(), "LeftMenuFragment");
		tran.commit();
		mIsLeftShowing = true;
	}

	private void handleIntent() {
		Intent intent = getIntent();
		// An intent without an action is left pending, and the flag stays set. Otherwise the flag
		// is cleared first, so the intent is processed at most once.
		if (intent.getAction() == null)
			return;
		mNeedToHandleIntent = false;

		if (intent.getExtras() != null) {
			// The push payload in extra "u" is reported as opened before any routing, including
			// for guests.
			String pushMessageData = intent.getExtras().getString("u");
			if (pushMessageData != null)
				prepareTrackPush(pushMessageData);
		}

		// A VIEW intent is treated as a deep link. For any other action, a "u" payload is run at
		// once for a logged-in user. For a guest it is deferred behind the login dialog, and
		// finishIntent runs it after login.
		if (intent.getAction().equals(Intent.ACTION_VIEW)) {
			if (intent.getDataString() == null)
				return;
			handleDeepLinkUri(intent.getDataString());
		} else {
			if (intent.getExtras() != null) {
				if (intent.getExtras().getString("u") != null) {
					mNeedToFinishIntent = true;
					if (getApp().getStateManager().getIsGuest()) {
						getApp().getDialogManager().showAuthenticationDialog(this, AuthenticationDialog.AuthenticationType.Login, this);
					} else {
						finishIntent();
					}
				}
			}
		}
	}

	private void handleDeepLinkUri(String deepLinkUri) {
		if (deepLinkUri == null)
			return;
		Uri deepLink = Uri.parse(deepLinkUri);
		// Links whose query string does not contain "view" anywhere are ignored. The parsed link
		// is stored before its view value is checked.
		if (deepLink.getQuery() == null || !deepLink.getQuery().contains("view"))
			return;
		DeepLink dl = new DeepLink(deepLink);
		getApp().getDataManager().setDeepLink(dl);
		String view = dl.getView();
		if (view == null)
			return;

		// Each view value is routed here. eventPage needs an eventKey and assetPage needs a
		// symbol, and either one missing ends handling. Unknown views do nothing.
		switch (view) {
			case "TradingHistory":
			case "trading":
				doDeepLink(dl);
				break;
			case "eventPage": {
				String paramValue = dl.getParameter("eventKey");
				if (paramValue == null || paramValue.isEmpty())
					return;
				setLoadingPanelVisibility(true);
				// The event is fetched before its page opens. On error only the loader is hidden
				// and the link's action is not run.
				getApp().getAppManager().getEconomicEvent(paramValue, response -> {
					setLoadingPanelVisibility(false);
					if (response.getError() == null) {
						onEventClicked(paramValue, true);
						doDeepLink(dl);
					}
				});
				break;
			}
			case "assetPage": {
				String paramValue = dl.getParameter("symbol");
				if (paramValue == null || paramValue.isEmpty())
					return;
				getApp().getAppManager().doAsset(this, getSupportFragmentManager(), R.id.contentContainer, paramValue, PositionSource.AssetList, null);
				doDeepLink(dl);
				break;
			}
			default:
				break;
		}

	}

	private void finishIntent() {
		mNeedToFinishIntent = false;
		Intent intent = getIntent();
		// A pending push payload takes priority over a stored deep link.
		if (intent.getExtras() != null && intent.getExtras().getString("u") != null) {
			handlePush(intent.getExtras().getString("u"));
		} else {
			if (getApp().getDataManager().getDeepLink() != null)
				doDeepLink(getApp().getDataManager().getDeepLink());
		}
	}

	private void handlePush(String pushMessageData) {
		try {
			Log.w("xxx", "push data : " + pushMessageData);
			JSONObject pushData = new JSONObject(pushMessageData);
			// getString throws JSONException when a key is missing, and the catch below logs it.
			// The intent extras are then cleared, so the same push is not handled again on a later
			// resume.
			String eventType = pushData.getString("eventType");
			getIntent().removeExtra("eventType");
			logPushExtras(getIntent());
			getIntent().replaceExtras((Bundle) null);
			if (eventType == null)
				return;
			if (eventType.equals("OrderExecuted")) {
				String displayId = pushData.getString("dealId");
				// If the executed order is not yet among the open positions, initial data is
				// reloaded and the lookup is repeated in the callback. onOrderExecuted ignores a
				// position that is still missing.
				if (getApp().getDataManager().getOpenPositions().get(displayId) == null)
					getApp().getAppManager().getInitialAppData(this, response -> onOrderExecuted(getApp().getDataManager().getOpenPositions().get(displayId)));
				else
					onOrderExecuted(getApp().getDataManager().getOpenPositions().get(displayId));
			} else if (eventType.equals("EquityDropping") || eventType.equals("EquityLimit")) {
				onEquityClicked();
			} else if (eventType.equals("TradeOutReached")) {
				// The count of closed positions arrives as a string and is stored before the
				// trade-out screen opens.
				int numOfClosedPositions = Integer.valueOf(pushData.getString("numberOfPositionsClosed"));
				getApp().getDataManager().setTradeoutClosedPositionCount(numOfClosedPositions);
				getApp().getAppManager().doTradeout(this, getSupportFragmentManager(), null);
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	private void prepareTrackPush(String pushMessageData) {
		if (pushMessageData == null)
			return;

		try {
			// The payload is parsed twice: once as a JsonObject for the push-opened client event,
			// and once as a map for AppsFlyer. Any exception is caught, so a malformed payload
			// only skips the reporting.
			JsonObject jObject = new Gson().fromJson(pushMessageData, JsonObject.class);
			getApp().getAppManager().sendPushOpenedReportClientEvent(jObject, getApp().getStateManager().getAndroidId());

			Map<String, Object> map = new Gson().fromJson(pushMessageData,
					new TypeToken<HashMap<String, Object>>() {
					}.getType()
			);

			AppsFlyerLib.getInstance().trackEvent(
					this,
					"af_opened_from_push_notification",
					map
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doDeepLink(final DeepLink deepLink) {
		// A link without an action only clears the stored link data.
		if (deepLink == null || deepLink.getAction() == null) {
			clearDeepLinkData();
			return;
		}
		String action = deepLink.getAction();
		String view = deepLink.getView();

		if (action.equals("openfeed")) {
			String eventId = deepLink.getParameter("eventID");
			// An openfeed link whose event is no longer in the feed shows a not-relevant dialog:
			// group "1" for signals and "4" for crowd. Other groups show nothing. Either way the
			// feed is not opened, and the link data is not cleared.
			if (eventId != null && !getApp().getDataManager().isEventInFeed(eventId)) {
				String crowdType = deepLink.getParameter("crowdType");
				String symbol = deepLink.getParameter("symbol");
				String group = deepLink.getParameter("group");
				switch (group == null ? "" : group) {
					case "1":
						getApp().getDialogManager().showSignalNotRelevantDialog(this,
								getSupportFragmentManager(),
								crowdType,
								symbol);
						break;
					case "4":
						getApp().getDialogManager().showCrowdNotRelevantDialog(this,
								getSupportFragmentManager(),
								crowdType,
								symbol);
						break;
				}
				return;
			}
			mContentFragment.setOpenFeed(eventId);
		}
		// A filter parameter is applied to the asset list whatever the action.
		if (deepLink.getParameters().containsKey("filter")) {
			mContentFragment.setAssetFilter(deepLink.getParameter("filter"));
		}
		if (action.equals("resetpassword")) {
			// Password reset is handled only for guests. For a logged-in user the action continues
			// through the checks below.
			if (getApp().getStateManager().getIsGuest()) {
				final String token = deepLink.getParameter("token");
				final String email = deepLink.getParameter("email");
				getApp().getDialogManager().showChangePasswordDialog(this, token, email, new ChangePasswordDialogListener() {

					@Override
					public void onLoginClicked() {
						MainActivity.this.onLoginClicked();
					}

					@Override
					public void onDialogDismissed(Dialog dialog) {

					}
				});
				return;
			}
		}

		// Must run before the CBTeaser check, so the flag is set even when the teaser returns
		// early.
		mNeedToFinishIntent = checkAuthNeeded(action, view);

		if (action.equals("CBTeaser")) {
			boolean teaser = getApp().getFeaturesManager().getCashbackTeaser(this);
			if (teaser) {
				getApp().getDialogManager().showCashbackExplainer(this);
				return;
			}
		}
		// When login is needed the stored link is kept, so finishIntent can replay it after login.
		// First-time users get registration and others get login.
		if (mNeedToFinishIntent) {
			AuthenticationDialog.AuthenticationType type = (getApp().getStateManager().getFirstTimeUser(this)) ? AuthenticationDialog.AuthenticationType.Register : AuthenticationDialog.AuthenticationType.Login;
			getApp().getDialogManager().showAuthenticationDialog(this, type, this);
		} else {
			// The link is consumed here. Each action below runs once, and the intent data and
			// conversion data are cleared at the end.
			getApp().getDataManager().clearDeeplink();
			if (view.equals("TradingHistory")) {
				getApp().getDialogManager().showTradingHistoryScreen(this, false);
				clearDeepLinkData();
				return;
			}

			switch (action) {
				case "depositConfirmation":
					getApp().getDialogManager().showDepositConfirmationDialog(
							this, getSupportFragmentManager(), getApp().getResourceManager(),
							deepLink.getParameter("amount"),
							deepLink.getParameter("currency"),
							String.valueOf(getApp().getDataManager().getAccountStatus().getBalance()));
					break;
				case "withdrawFinished":
					getApp().getDialogManager().showWithdrawProcessFinalizedDialog(
							this, getSupportFragmentManager(), getApp().getResourceManager(),
							deepLink.getParameter("amount"),
							deepLink.getParameter("currency"));
					break;
				case "priceAlert":
					// A priceAlert link whose symbol is missing from the asset or quote map shows nothing.
					if (!getApp().getDataManager().getAssets().containsKey(deepLink.getParameter("symbol"))
							|| !getApp().getDataManager().getQuotes().containsKey(deepLink.getParameter("symbol")))
						break;
					String assetName = getApp().getDataManager().getAssets().get(deepLink.getParameter("symbol")).getName();
					String assetPrice = getApp().getDataManager().getQuotes().get(deepLink.getParameter("symbol")).getMid();
					onAddNotification(
							NotificationViewDisplayType.SIMPLE,
							NotificationTimerType.FIVE_SECONDS,
							NotificationViewType.PriceAlertPushNotification,
							ViewNotificationViewModelFactory.generateSimplePriceAlertViewModel(this, assetPrice, assetName),
							null);
					break;
				case "orders":
					showLimitOrders();
					break;
				case "openpositions":
					showOpenPositions();
					break;
				case "maxleverage":
					ConnectorCallListener listener = null;
					getApp().getAppManager().getSystemMessage(SystemMessageType.MaxLeverageWaiverEligibility, true, listener);
					break;
				case "rafInvite":
					onInviteFriendsClicked();
					break;

				case "kyc":
					getUserDocuments();
					break;
				case "cashier":
					// The depamount parameter is parsed as an integer and falls back to 0 when it
					// cannot be.
					showCashier(MiscUtils.valueOfInteger(deepLink.getParameter("depamount"), 0));
					break;
				case "CBTutorial":
					setCBScreen(DeeplinkScreens.CBTutorial);
					break;
				case "cancelwithdraw":
					// Cancellation is offered only when a pending withdrawal amount is greater
					// than zero.
					if (getApp().getDataManager().getAccountStatus().getPendingWithdrawalAmount() > 0)
						cancelWithdrawal();
					break;
				case "apprStopLoss":
					DialogButtonClickListener dialogButtonClickListener = new DialogButtonClickListener() {
						@Override
						public void acceptButtonCLick() {
							// The display id is read from the link when the user accepts, and the
							// matching position opens for editing.
							getApp().getDialogManager().showEditPosition(MainActivity.this, deepLink.getParameter("displayID"));
						}
					};

					String symbol = deepLink.getParameter("symbol");
					String name = getApp().getResourceManager().getAssetName(symbol);

					getApp().getDialogManager().showApproachingStopLossDialog(this, name, getSupportFragmentManager(), getApp().getResourceManager(), dialogButtonClickListener);


					break;
				case "autodebit": {
					String amount = deepLink.getParameter("equity");
					String currency = deepLink.getParameter("currency");
					String days = deepLink.getParameter("days");
					getApp().getDialogManager().showAutoDebitDialog(this, getSupportFragmentManager(), getApp().getResourceManager(), amount, currency, days);
					break;
				}
				case "CBStatus":
					setCBScreen(DeeplinkScreens.CBStatus);
					break;
				default:
					// Unknown actions matter only for guests. "join" opens registration, "login"
					// opens login, and anything else chooses by the first-time-user flag.
					if (getApp().getStateManager().getIsGuest()) {
						AuthenticationDialog.AuthenticationType type = null;
						if (action.equals("join"))
							type = AuthenticationDialog.AuthenticationType.Register;
						else if (action.equals("login"))
							type = AuthenticationDialog.AuthenticationType.Login;
						if (type == null)
							type = (getApp().getStateManager().getFirstTimeUser(this)) ? AuthenticationDialog.AuthenticationType.Register : AuthenticationDialog.AuthenticationType.Login;
						getApp().getDialogManager().showAuthenticationDialog(this, type, this);
					}
					break;
			}

			clearDeepLinkData();
		}
	}

	private void clearDeepLinkData() {
		getIntent().setData(null);
		getApp().getDataManager().clearConversionData();
	}

	private boolean checkAuthNeeded(String action, String view) {
		// True only for guests whose link action or view needs an account. For example, a guest
		// opening "cashier" gets true, while a logged-in user always gets false.
		return (getApp().getStateManager().getIsGuest() && (action.equals("cashier") || action.equals("CBTutorial") || action.equals("CBStatus") || action.equals("autodebit") || action.equals("priceAlert") || action.equals("kyc") || action.equals("cancelwithdraw") || action.equals("apprStopLoss")
				|| action.equals("depositConfirmation") || action.equals("withdrawFinished") || action.equals("openpositions") || action.equals("orders")
				|| view.equals("TradingHistory") || action.equals("maxleverage") || action.equals("rafInvite")));
	}

	public void setCBScreen(DeeplinkScreens toScreen) {
		// The screen is remembered even without a bonus. A later checkCashbackBonusStatus, on
		// resume or on a CashbackBonus notification, consumes it once a bonus exists.
		mDLScreen = toScreen;
		Bonus cashbackBonus = getApp().getDataManager().getCashbackBonus();
		if (cashbackBonus == null)
			return;
		checkCashbackBonusStatus();
	}

	private void checkCashbackBonusStatus() {
		Bonus cashbackBonus = getApp().getDataManager().getCashbackBonus();
		// With no bonus, the footer is shown for the teaser only if the feature is on and the user
		// has not stopped its animation.
		if (cashbackBonus == null) {
			if (getApp().getFeaturesManager().getCashbackTeaser(this) && !getApp().getStateManager().isUserStopedTeaserAnimation()) {
				barFooter.setVisibility(View.VISIBLE);
			}
			return;
		}
		// A pending CBStatus link forces the status popup, with the explainer included for an
		// active bonus, and is cleared first.
		if (mDLScreen == DeeplinkScreens.CBStatus) {
			mDLScreen = DeeplinkScreens.None;
			checkCahsbackPopups(cashbackBonus, true);
		}
		if (cashbackBonus.getAmount() > 0)
			getApp().getAppManager().doCashbackTutorial(this);

		// A pending tutorial link is shown and then cleared, so it appears once.
		if (mDLScreen == DeeplinkScreens.CBTutorial) {
			getApp().getDialogManager().showCashbackTutorial(this, false, true);
			mDLScreen = DeeplinkScreens.None;
		}
	}

	private void checkCahsbackPopups(Bonus cashbackBonus, boolean active) {
		if (cashbackBonus == null)
			return;
		// The active flag affects only the Active status. Achieved and Expired always show their
		// dialogs, and any other status shows nothing.
		switch (cashbackBonus.getStatus()) {
			case Active:
				if (active)
					getApp().getDialogManager().showCashbackExplainer(this);
				break;
			case Achieved:
				getApp().getDialogManager().showCashbackClaim(this, true);
				break;
			case Expired:
				getApp().getDialogManager().showCashbackExpiring(this, true);
				break;
			default:
				break;
		}
	}

	private void logPushExtras(Intent onCreateIntent) {
		if (onCreateIntent.getExtras() == null)
			return;

		Log.w("Push Action", onCreateIntent.getAction());
		for (String key : onCreateIntent.getExtras().keySet()) {
			Log.w("Push Extra", "[" + key + " : " + onCreateIntent.getStringExtra(key) + "]");
		}
	}

	private void startHeartbeating() {
		final Handler h = mHeartbeatHandler;
		// The runnable reposts itself in finally, so a heartbeat that throws does not end the
		// loop. The first send happens one interval after creation.
		h.postDelayed(new Runnable() {

			public void run() {
				try {
					getApp().getAppManager().sendConnectorHeartbeat();
				} finally {
					h.postDelayed(this, HEARTBEAT_DELAY);
				}
			}
		}, HEARTBEAT_DELAY);
	}

	private void handleSystemMessages() {
		Map<SystemMessageType, HashMap<String, SystemMessage>> messages = getApp().getDataManager().getSystemMessagesMap();
		// Each message type in the map is handled unless that type is locked. Most handled types
		// are flagged as read with the lock time from resources. The refer-a-friend modal and the
		// waiver eligibility message are not flagged here.
		for (SystemMessageType type : messages.keySet()) {
			if (!getApp().getDataManager().isSystemMessageTypeUnlocked(type)) {
				continue;
			}
			SystemMessage systemMessage;
			switch (type) {
				case REFER_A_FRIEND_MODAL:
					systemMessage = getApp().getDataManager().getSystemMessage(SystemMessageType.REFER_A_FRIEND_MODAL);
					if (systemMessage != null) {
						if (systemMessage instanceof ReferAFriendModalSystemMessage) {
							getApp().getDialogManager().showReferAFriendModalDialog(this,false);
						}
					}
					break;
				case BONUS_WELCOME:
					systemMessage = getApp().getDataManager().getSystemMessage(SystemMessageType.BONUS_WELCOME);
					if (systemMessage != null) {
						showReferAFriendBonusWelcomeNotification();
						getApp().getAppManager().flagSystemMessageAsRead(systemMessage.getType(),
								systemMessage.getId(), true, getResources().getInteger(R.integer.system_message_lock_time), null);
					}
					break;
				case BonusReleased:
					systemMessage = getApp().getDataManager().getSystemMessage(SystemMessageType.BonusReleased);
					if (systemMessage != null) {
						String amount = "";
						if (systemMessage instanceof ReferAFriendReleasedSystemMessage) {
							amount = MiscUtils.getSimpleDisplayValue(this, ((ReferAFriendReleasedSystemMessage) systemMessage).getAmount(),
									MiscUtils.ValueType.None, false, true);
						}

						String currencySymbol = getApp().getStateManager().getActiveAccountCurrencySymbol(this);
						showReferAFriendBonusReleasedNotification(amount, currencySymbol);
						getApp().getAppManager().flagSystemMessageAsRead(systemMessage.getType(),
								systemMessage.getId(), true, getResources().getInteger(R.integer.system_message_lock_time), null);
					}
					break;
				case WelcomePracticeWithRealAccount:
					systemMessage = getApp().getDataManager().getSystemMessage(SystemMessageType.WelcomePracticeWithRealAccount);
					if (systemMessage != null) {
						getApp().getDialogManager().showPracticeWelcome(this, null);
						getApp().getAppManager().flagSystemMessageAsRead(systemMessage.getType(),
								systemMessage.getId(), true, getResources().getInteger(R.integer.system_message_lock_time), null);
					}
					break;
				case MaxLeverageWaiverEligibility:
					if (getApp().getDataManager().getSystemMessage(SystemMessageType.MaxLeverageWaiverEligibility) != null)
						getApp().getDialogManager().showWaiverModalActivity(this);
					break;
				case MAX_LEVERAGE_WAIVED:
					systemMessage = getApp().getDataManager().getSystemMessage(SystemMessageType.MAX_LEVERAGE_WAIVED);
					if (systemMessage != null) {
						showMaxLeverageWaivedNotification();
						getApp().getAppManager().flagSystemMessageAsRead(systemMessage.getType(),
								systemMessage.getId(), true, getResources().getInteger(R.integer.system_message_lock_time), null);
					}
					break;
			}
		}
	}

	private void openWithdraw() {
		setLoadingPanelVisibility(true);
		getApp().getAppManager().doOpenWithdrawFunds(new ConnectorCallListener() {
			@Override
			public void onConnectorCallDone(ConnectorResponse response) {
				setLoadingPanelVisibility(false);
				PaymentMethodType paymentMethodType = PaymentMethodType.Other;
				// The withdrawal dialog opens even when the lookup fails. A failed lookup, or no
				// last transaction, falls back to PaymentMethodType.Other.
				if (response.getError() == null) {
					LastTransactionResponseData lastTransactionResponseData = (LastTransactionResponseData) response.getData();
					paymentMethodType = lastTransactionResponseData.getTransaction() != null ? lastTransactionResponseData.getTransaction().getMethodType() : PaymentMethodType.Other;
				}
				getApp().getDialogManager().showWithdrawalRequestDialog(MainActivity.this, paymentMethodType, MainActivity.this);
			}
		});
	}

	private void getUserDocuments() {
		setLoadingPanelVisibility(true);
		getApp().getAppManager().getUserKYCDocuments(this, this, true);
	}

	/**
	 * The delay is passed to the footer bar, for example 2000 on resume and 0 when reacting to a
	 * notification.
	 */
	private void updateCashbackBar(int delay) {
		Bonus cashbackBonus = getApp().getDataManager().getCashbackBonus();
		barFooter.setCashbackBonus(cashbackBonus, delay);
	}

	private ViewGroup getRootView() {
		return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

	}

	@Override
	public void setBottomViewVisibility(boolean isVisible) {
		barFooter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void onRemoteResourcesReady() {

		MiscUtils.getApp(this).getAppManager().sendAppLoadingReportClientEvent(AppLoadingTrackType.REMOTE_RESOURCE_LOAD_TIME, MiscUtils.getApp(this).getDataManager().getRemoteResourcesLoadTime(), getApp().getConnectionType());
		MiscUtils.getApp(this).getAppManager().getPushButtonsSet(this, null);
		MiscUtils.getApp(this).getDataManager().reloadLocalDataResources(this);
		updateViewsTranslatedResources(getRootView());
		updateCashbackBar(0);
		mContentFragment.updateViews();
		// Unsubscribes after the first delivery, so the reload and the view-tree locale refresh
		// run once.
		getApp().getNotificationsManager().off(NotificationsManager.NotificationType.RemoteResourcesReady, this);
	}

	private void updateViewsTranslatedResources(View view) {

		// Recurses depth-first. Containers pass the call to their children, and the three custom
		// text views refresh their localized text. Every visited view is invalidated.
		if (view instanceof ViewGroup) {

			ViewGroup vMainView = (ViewGroup) view;
			int childCount = vMainView.getChildCount();

			for (int i = 0; i < childCount; i++) {

				View vChild = vMainView.getChildAt(i);
				updateViewsTranslatedResources(vChild);
			}
		} else if (view instanceof SmartTextView) {
			((SmartTextView) view).updateResourceLocale();
		} else if (view instanceof SmartEditText) {
			((SmartEditText) view).updateResourceLocale();
		} else if (view instanceof SmartButton) {
			((SmartButton) view).updateResourceLocale();
		}
		view.invalidate();
	}

	void closeSpinnerDialogs(View rootView) {
		// Spinners are checked before the ViewGroup branch, so a spinner is detached but its
		// children are not visited.
		if (rootView instanceof BaseSpinner) {
			BaseSpinner spinner = (BaseSpinner) rootView;
			spinner.onDetachedFromWindow();
		} else if (rootView instanceof ViewGroup) {
			ViewGroup vMainView = (ViewGroup) rootView;
			int childCount = vMainView.getChildCount();
			for (int i = 0; i < childCount; i++)
				closeSpinnerDialogs(vMainView.getChildAt(i));
		}
	}

	private void showAppInGooglePlay() {
		String appPackageName = getPackageName();
		try {
			// If the Play Store package is installed, a market link is used. Otherwise the lookup
			// throws and a web link is used instead.
			getPackageManager().getPackageInfo("com.android.vending", 0);
			appPackageName = "market://details?id=" + appPackageName;
		} catch (final Exception e) {
			appPackageName = "https://play.google.com/store/apps/details?id=" + appPackageName;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(appPackageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		startActivity(intent);
	}

	private void updateOpenedPriceAlerts() {
		// Shows only the oldest confirmed alert per notification and leaves the rest queued. For
		// example, 3 queued alerts produce 1 notice and leave 2.
		if (getApp().getDataManager().getOpenedPricesAlerts().size() > 0) {
			showPriceAlertNotification(getApp().getDataManager().getOpenedPricesAlerts().remove(0));
		}
	}

	private void updateReachedPriceAlerts() {
		// Drains the whole reached-alert queue, so 3 queued alerts produce 3 notices.
		while (getApp().getDataManager().getReachedPricesAlerts().size() > 0) {
			showPriceAlertButtonNotification(getApp().getDataManager().getReachedPricesAlerts().remove(0));
		}
	}

	private void showPriceAlertNotification(PriceAlert alert) {
		onAddNotification(
				NotificationViewDisplayType.SIMPLE,
				NotificationTimerType.FIVE_SECONDS,
				NotificationViewType.PriceAlertInnerNotification,
				ViewNotificationViewModelFactory.generateConfirmationPriceAlertViewModel(this, alert.getSymbol() + alert.getDirection()),
				null);
	}

	private void showPriceAlertButtonNotification(PriceAlert alert) {
		String itemId = alert.getSymbol();
		String assetPrice = String.valueOf(alert.getAlertRate());
		// Tapping the notice opens the alert's asset with full screen forced.
		View.OnClickListener onClickListener = view -> onAssetClicked(itemId, PositionSource.AssetList, null, true);
		onAddNotification(
				NotificationViewDisplayType.ONE_BUTTON,
				NotificationTimerType.NONE,
				NotificationViewType.PriceAlertInnerNotification,
				ViewNotificationViewModelFactory.generateButtonPriceAlertViewModel(this, assetPrice, itemId, alert.getDirection()),
				onClickListener);
	}

	private void showMaxLeverageWaivedNotification() {
		onAddNotification(
				NotificationViewDisplayType.SIMPLE,
				NotificationTimerType.FIVE_SECONDS,
				NotificationViewType.MaxLeverageWaived,
				ViewNotificationViewModelFactory.generateMaxLeverageWaivedViewModel(this),
				null
		);
	}

	private void showReferAFriendBonusWelcomeNotification() {
		onAddNotification(
				NotificationViewDisplayType.SIMPLE,
				NotificationTimerType.FIVE_SECONDS,
				NotificationViewType.ReferAFriendBonusWelcome,
				ViewNotificationViewModelFactory.generateReferAFriendBonusWelcomeViewModel(this),
				null
		);
	}

	private void showReferAFriendBonusReleasedNotification(String amount, String currency) {
		onAddNotification(
				NotificationViewDisplayType.SIMPLE,
				NotificationTimerType.FIVE_SECONDS,
				NotificationViewType.ReferAFriendBonusReleased,
				ViewNotificationViewModelFactory.generateReferAFriendBonusReleasedViewModel(this, currency, amount),
				null
		);
	}

	public void onPositionOpened(final Position position) {
		if (position != null) {
			String positionId = position.getDisplayId();

			// The edit screen for the new position opens before the confirmation notice. A null
			// position, such as an id missing from the map, shows neither.
			DialogManager.getInstance().showEditNewPosition(this, positionId);

			onAddNotification(
					NotificationViewDisplayType.SIMPLE,
					NotificationTimerType.FIVE_SECONDS,
					NotificationViewType.OpenPosition,
					ViewNotificationViewModelFactory.generateOpenPositionViewModel(this, position),
					null);
		}
	}

	public void onPositionEdited() {
		SimpleNotificationViewModel viewModel = ViewNotificationViewModelFactory.generatePositionEditedViewModel(this);
		onAddNotification(
				NotificationViewDisplayType.SIMPLE,
				NotificationTimerType.FIVE_SECONDS,
				NotificationViewType.EditPosition,
				viewModel,
				null);
	}

	public void onOrderEdited() {
		SimpleNotificationViewModel viewModel = ViewNotificationViewModelFactory.generateOrderEditedViewModel(this);

		onAddNotification(
				NotificationViewDisplayType.SIMPLE,
				NotificationTimerType.FIVE_SECONDS,
				NotificationViewType.EditPosition,
				viewModel,
				null);
	}

	public void onPositionClosed(Position position) {
		if (position != null) {
			android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The notice's button opens trading history as a separate activity.
					startActivity(new Intent(MainActivity.this, TradingHistoryActivity.class));
				}
			};

			ButtonNotificationViewModel viewModel = ViewNotificationViewModelFactory.generateClosedPositionViewModel(this, position);
			onAddNotification(
					NotificationViewDisplayType.ONE_BUTTON,
					NotificationTimerType.FIVE_SECONDS,
					NotificationViewType.ClosePosition,
					viewModel,
					onClickListener);
		}
	}

	public void onOrderOpened(final Position order) {
		if (order != null) {
			String positionId = order.getDisplayId();
			DialogManager.getInstance().showEditOrder(this, positionId, true);

			onAddNotification(
					NotificationViewDisplayType.SIMPLE,
					NotificationTimerType.FIVE_SECONDS,
					NotificationViewType.OpenOrder,
					ViewNotificationViewModelFactory.generateOpenOrderViewModel(this, order),
					null);

		}
	}

	public void onOrderDeleted(Position order) {
		if (order != null) {
			SimpleNotificationViewModel viewModel = ViewNotificationViewModelFactory.generateDeleteOrderViewModel(this, order);
			onAddNotification(
					NotificationViewDisplayType.SIMPLE,
					NotificationTimerType.FIVE_SECONDS,
					NotificationViewType.DeleteOrder,
					viewModel,
					null);
		}
	}

	public void onOrderExecuted(final Position order) {
		if (order != null) {
			android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is looked up again when the button is tapped, because it may
					// have closed since the notice appeared. Nothing opens if it is gone.
					Position freshPosition = getApp().getDataManager().getOpenPositions().get(order.getDisplayId());
					if (freshPosition != null) {
						Intent i = new Intent(MainActivity.this, EditPositionActivity.class);
						i.putExtra("extra.positionId", freshPosition.getDisplayId());
						startActivityForResult(i, 1);
					}
				}
			};

			ButtonNotificationViewModel viewModel = ViewNotificationViewModelFactory.generateOrderExecutedViewModel(this, order);
			onAddNotification(
					NotificationViewDisplayType.ONE_BUTTON,
					NotificationTimerType.FIVE_SECONDS,
					NotificationViewType.OrderExecuted,
					viewModel,
					onClickListener);
		}
	}

	@Override
	public void onDialogDismissed(Dialog dialog) {
	}

	@Override
	public void onLoginError() {
	}

}
