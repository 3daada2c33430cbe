/*
 * Runs the main asset-list screen: a scrolling list of assets under a filter/search bar that hides
 * itself after a delay, a navigation menu for categories and quick search, an events feed that can
 * expand over the list, a phone-verification bonus strip with an expandable box, and a dim overlay
 * behind whichever panel is open. Data comes in as NotificationsManager notifications, which
 * onNotificationReceived routes to update methods that pull fresh values from the data manager
 * into the adapter, feed and views. User actions go out through the host's MainActionsListener, or
 * as app manager requests whose responses return through onConnectorCallDone. Feed subscriptions
 * last from onCreateView to onDestroy, while the other notification types are registered in
 * onResume and removed in onPause. While the list scrolls, asset and quote updates are held back
 * by flags and applied once when scrolling stops. Soft-keyboard changes hide or restore the feed
 * and the host's bottom views.
 */
package com.elladex.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.adapters.AssetsAdapter;
import com.elladex.api.responses.ConfirmPhoneValidationResponseData;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.factories.ViewNotificationViewModelFactory;
import com.elladex.listeners.AssetBoxActionsListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.HideKeyboardListener;
import com.elladex.listeners.KeyboardHideListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.listeners.NotificationViewListener;
import com.elladex.listeners.PhoneVerificationListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.AssetCategory;
import com.elladex.models.Bonus;
import com.elladex.models.Filter;
import com.elladex.models.Position;
import com.elladex.models.enums.BonusStatus;
import com.elladex.models.enums.FilterType;
import com.elladex.models.enums.OpenDealType;
import com.elladex.models.enums.OpenReason;
import com.elladex.models.enums.PositionSource;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.ui.views.FilterSearchBar;
import com.elladex.ui.views.MenuNavigation;
import com.elladex.ui.views.PhoneVerificationExpandBox;
import com.elladex.ui.views.PhoneVerificationStrip;
import com.elladex.ui.views.ShimmerLayout;
import com.elladex.ui.views.feed.Feed;
import com.elladex.ui.views.layout.KeyboardAwaredRelativeLayout;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.ListViewHelper;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.SearchUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment
	implements AssetBoxActionsListener, MenuNavigation.NavigationListener, NotificationReceivedListener, PhoneVerificationListener,
        ConnectorCallListener, Feed.FeedListener, KeyboardAwaredRelativeLayout.SoftKeyboardVisibilityChangeListener,
        HideKeyboardListener {
	
	/**
	 * Duration in milliseconds that animateOverlay sets on both the fade-in and the fade-out,
	 * overriding any duration in the animation resources.
	 */
	private static final int		ALPHA_ANIM_DURATION = 300;
	/**
	 * Delay in milliseconds before restartFilterHideTimer checks whether the list can scroll, so
	 * the check runs after the list has applied a new filter or selection.
	 */
	private static final int        WAIT_TOO_SHOW_RUNNABLE_TIME = 800;
	/**
	 * Idle time in milliseconds after scrolling stops before mFilterHideRunnable hides the
	 * filter/search bar.
	 */
	private static final int        WAIT_TO_HIDE_MODIFIERS_TIME = 5000;

	/**
	 * Root layout that reports soft keyboard show and hide to this fragment, and the root passed
	 * to the tap-to-hide-keyboard setup.
	 */
	private KeyboardAwaredRelativeLayout vgRoot;
	/**
	 * Set true only when the keyboard appears while no main-fragment dialog is showing; the
	 * delayed runnable in setBottomViewsVisibility reads it again when it fires, so the latest
	 * value decides.
	 */
	private boolean					    mIsSoftKeyboardShown;

	private PhoneVerificationStrip  stripPhoneVerification;
    private PhoneVerificationExpandBox boxPhoneVerification;
	private ListView				lvAssets;
	private AssetsAdapter			mAdapter;
	private MenuNavigation			navMenu;
	private FilterSearchBar			barFilterSearch;
	private Feed				    feedEvents;

	/**
	 * Dim layer positioned below whichever panel is open; showOverlay replaces its click listener
	 * each time so that a tap closes the current panel.
	 */
	private View                    vOverlay;
	/**
	 * Fixed-height spacer inside the list's header; it is shown only when the list cannot scroll,
	 * which is also the case where the filter bar stays visible instead of auto-hiding.
	 */
	private View					mockHeader;
	/**
	 * Owns the pending auto-hide runnable, so pauseFilterHideTimer can cancel it; the other
	 * one-shot delays in this class post to fresh Handlers and cannot be cancelled through this
	 * one.
	 */
	private Handler					touchListenerHandler;
	/**
	 * Category requested by setAssetFilter before the view existed; onCreateView applies it to the
	 * menu and then clears it.
	 */
	private AssetCategory			mAssetCategory;
	/**
	 * Set when asset or quote updates arrive during a scroll; onScrollStop clears it after
	 * reloading symbols and refreshing once.
	 */
	private boolean					mHasChanges;
	/**
	 * True from the first scroll-up or scroll-down callback until onScrollStop.
	 */
	private boolean					mScrollingBusy;
	/**
	 * Set by setOpenFeed before the feed view exists; the next updateUnpinnedFeed expands the feed
	 * and clears the flag.
	 */
	private boolean					mShouldOpenFeed;

	/**
	 * Host activity cast in onAttach; every action meant for the host goes through it.
	 */
	private MainActionsListener mCallback;

	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}

    /**
     * Casts the host to MainActionsListener; if the host does not implement it, the exception is
     * only printed and mCallback is not assigned.
     */
    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mCallback = (MainActionsListener) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

    /**
     * Performs the same cast as the Context overload for the Activity form of the callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (MainActionsListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content, container, false);

	    // layout direction
        LayoutUtils.setLayoutDirection(mContext, view);

		// Created on the main thread, where onCreateView runs, so its posted runnables touch views
		// on that thread.
		touchListenerHandler = new Handler();
        barFilterSearch = (FilterSearchBar) view.findViewById(R.id.barFilterSearch);
        // Tapping the bar opens or closes the navigation menu.
        barFilterSearch.setOnClickListener(v -> navMenu.toggle());

		vgRoot = (KeyboardAwaredRelativeLayout) view.findViewById(R.id.vgRoot);

		navMenu = (MenuNavigation) view.findViewById(R.id.navMenu);
		navMenu.setNavigationListener(this);
		// Categories are loaded before changeCategory so that the pending category has something
		// to match.
		navMenu.setCategories(getDataManager().getAssetCategories());
		// Applies a category that setAssetFilter stored before the view existed, then clears it so
		// a later view recreation does not apply it again.
		if (mAssetCategory != null) {
			navMenu.changeCategory(mAssetCategory);
			mAssetCategory = null;
		}

		feedEvents = (Feed) view.findViewById(R.id.feedEvents);
		feedEvents.setFeedListener(this);

		lvAssets = (ListView) view.findViewById(R.id.lvAssets);
		lvAssets.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The spacer sits inside a FrameLayout so it can be set to GONE while the header container
		// stays; the container uses AbsListView.LayoutParams because ListView requires that type
		// for its children.
		mockHeader = new View(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			mContext.getResources().getDimensionPixelSize(R.dimen.mock_asset_list_header)
		);
		mockHeader.setLayoutParams(params);
		FrameLayout mockHeaderContainer = new FrameLayout(mContext);
		mockHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mockHeaderContainer.addView(mockHeader);
		// Added as a non-selectable header with no data, so taps on it select nothing.
		lvAssets.addHeaderView(mockHeaderContainer, null, false);
		mockHeader.setVisibility(View.GONE);

		// The adapter gets this fragment as its AssetBoxActionsListener, so favorite, click and
		// expand events from rows arrive in the methods below.
		mAdapter = new AssetsAdapter(mContext, this, true);
        mAdapter.setSymbols(getDataManager().getAssetsSymbols());
        mAdapter.updateFilter(getDataManager().getFilter(mContext));
		lvAssets.setAdapter(mAdapter);

		ListViewHelper helper = new ListViewHelper(lvAssets);
		helper.setOnListViewHelperListener(new ListViewHelper.OnListViewHelperListener() {
			// Scrolling up shows the bar and scrolling down hides it; in both directions the
			// auto-hide timer is cancelled while the scroll lasts.
			@Override
			public void onScrollUp() {
				mScrollingBusy = true;
				setSearchFilterVisibility(true);
				pauseFilterHideTimer();
			}

			@Override
			public void onScrollDown() {
				mScrollingBusy = true;
				setSearchFilterVisibility(false);
				pauseFilterHideTimer();
			}

			@Override
			public void onScrollStop() {
				// Applies updates held back during the scroll in one pass: reloading the symbols
				// and refreshing also covers any quote changes.
				if (mHasChanges) {
					mHasChanges = false;
					mAdapter.setSymbols(getDataManager().getAssetsSymbols());
					mAdapter.notifyDataSetChanged();
				}
				mScrollingBusy = false;
				// The auto-hide timer is armed only for a scrollable list, so a short list keeps
				// its bar visible.
				if (LayoutUtils.listViewCanScroll(lvAssets)) {
					startFilterHideTimer();
				}
			}
		});
        vOverlay = view.findViewById(R.id.vOverlay);

		stripPhoneVerification = (PhoneVerificationStrip) view.findViewById(R.id.stripPhoneVerification);
        // The strip flips its own expanded state first and the box follows it; other code closes
        // the box by calling callOnClick on the strip, which keeps the two in step.
        stripPhoneVerification.setOnClickListener(v -> {
            stripPhoneVerification.onToggle();
            togglePhoneVerificationBox(stripPhoneVerification.isExpanded());
        });
        boxPhoneVerification = (PhoneVerificationExpandBox) view.findViewById(R.id.phoneVerExpandBox);
		boxPhoneVerification.setListener(this);
		// Passes the user's country code along with the country list.
		boxPhoneVerification.setCountries(getDataManager().getCountries(), getDataManager().getUser().getCountryCode());

		navMenu.hide(true);
        // Initial order: fill the feed, show the bonus strip if it applies, subscribe (which also
        // pulls the filter, the bonus and queued positions), then reset the list to the top and
        // show the bar.
        updatePinnedFeed();
        updateUnpinnedFeed();
        setPhoneVerificationVisibility();
		// These feed subscriptions are removed only in onDestroy, so the feed keeps updating while
		// the fragment is paused.
		subscribeToConsistentUpdates();
		subscribeToUpdates();
		// With true, this scrolls to the first row and shows the bar before deciding whether to
		// auto-hide.
		restartFilterHideTimer(true);
        // Needs vgRoot, which was looked up above.
        setKeyboardHiding();
        // Also hides the overlay and the keyboard, so the screen starts with no panel open.
        hideNavigation();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers the resume-scoped types again and pulls the filter, the bonus and any
		// positions queued while the fragment was paused.
		subscribeToUpdates();

		// Restores the overlay only if the menu is still open.
		showNavigation();

        // The host menu button shows as back, without animation, when the state manager asks for
        // the arrow; otherwise it follows whether the feed is expanded, with animation.
        if (getApp().getStateManager().shouldShowArrowInMenuButton()) {
            mCallback.setMenuAsBack(true, false);
        } else {
            mCallback.setMenuAsBack(feedEvents.isExpanded(), true);
        }
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes only the resume-scoped types; the feed types stay registered until onDestroy.
		unSubscribeToUpdates();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records a screen view each time the fragment becomes visible to the user.
            getApp().getTracker().trackOpenScreen(1);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// feedEvents exists only if onCreateView ran.
		if (feedEvents != null) {
			feedEvents.clear();
		}

        unSubscribeToUpdates();

        getNotificationsManager().off(NotificationsManager.NotificationType.UnpinnedFeedEvents, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.PinnedFeedEvents, this);
	}

    /**
     * Registers both feed types, then fills both feeds so events published before registration
     * also appear.
     */
    private void subscribeToConsistentUpdates() {
        getNotificationsManager().on(NotificationsManager.NotificationType.UnpinnedFeedEvents, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.PinnedFeedEvents, this);
        updatePinnedFeed();
        updateUnpinnedFeed();
    }
    
    /**
     * Registers the resume-scoped types, then pulls the current filter, bonus and positions;
     * assets, quotes, network status and user data refresh only when their next notification
     * arrives.
     */
    public void subscribeToUpdates(){
        getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Assets, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Quotes, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.Filter, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.PhoneVerificationBonus, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.NewPositions, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.User, this);

        updateFilter();
        updatePhoneVerificationBonus();
        updateNewPositions();
    }
    
    /**
     * Must list the same types as subscribeToUpdates; a type missing here would keep reaching
     * onNotificationReceived while the fragment is paused.
     */
    public void unSubscribeToUpdates(){
        getNotificationsManager().off(NotificationsManager.NotificationType.NetworkStatus, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Assets, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Quotes, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.Filter, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.PhoneVerificationBonus, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.NewPositions, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.User, this);
    }
    
    /* Navigation */

    public boolean isNavigationShowing() {
        return navMenu.isShown();
    }

	/**
	 * Closes the menu, fades out the overlay and dismisses the keyboard.
	 */
	public void hideNavigation() {
		navMenu.hide(true);
		hideOverlay();
        LayoutUtils.hideSoftKeyboard(getContext());
	}

	/**
	 * Called on resume: if the menu was left open, makes it visible again and places the overlay
	 * below it.
	 */
	public void showNavigation() {
		if (navMenu.isShown()) {
            navMenu.setVisibility(View.VISIBLE);
			showOverlay(R.id.navMenu);
		}
	}


	/* Main Feed & Overlay */

    public boolean isFeedExpanded() {
        return feedEvents.getExpandedMode();
    }

    /**
     * Both public entry points go through the Feed listener callbacks, so the layout rule, the bar
     * and the host menu button change together.
     */
    public void expandFeed() {
        onFeedExpanded();
    }

    public void collapseFeed() {
        onFeedCollapsed();
    }

    /* PhoneVerification */

    public void togglePhoneVerificationBox(final boolean toggle) {
        // Opening expands the box, and only when the expand animation ends does it show the
        // overlay, hide the menu and record the screen view; closing collapses the box only if it
        // is not already GONE.
        if (toggle) {
            LayoutUtils.expand(boxPhoneVerification, mContext, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showOverlay(R.id.phoneVerExpandBox);
                    navMenu.hide(false);
                    getApp().getTracker().trackOpenScreen(36);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }, 0);
            // Bound at once so that a tap during the expand animation closes the box through the
            // strip; showOverlay later replaces it with a listener that also hides the keyboard.
            vOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stripPhoneVerification.callOnClick();
                }
            });
        } else if (boxPhoneVerification.getVisibility() != View.GONE) {
            LayoutUtils.collapse(boxPhoneVerification);
            hideOverlay();
        }
    }

    /* Animations */

    private void showOverlay(final int belowViewId) {
        ((RelativeLayout.LayoutParams) vOverlay.getLayoutParams()).addRule(RelativeLayout.BELOW, belowViewId);
        vOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the menu and the phone box ids close something on tap; for any other id,
                // such as one passed from onViewExpanded, the tap does nothing.
                switch (belowViewId) {
                    case R.id.navMenu:
                        navMenu.hide(true);
                        break;
                    case R.id.phoneVerExpandBox:
                        stripPhoneVerification.callOnClick();
                        LayoutUtils.hideSoftKeyboard(getContext());
                        break;
                }
            }
        });
        if (vOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the animation starts, so the fade-in can be seen.
                vOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the animation once it ends; with fillAfter set, the final alpha would
                // otherwise stay applied to the view.
                vOverlay.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animateOverlay(anim);
    }

    /**
     * Does nothing if the overlay is already GONE.
     */
    private void hideOverlay() {
        if (vOverlay.getVisibility() == View.GONE) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The visibility becomes GONE as soon as the fade-out starts, so the overlay stops
                // taking taps at that moment.
                vOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vOverlay.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animateOverlay(anim);
    }

    private void animateOverlay(Animation anim) {
        anim.setDuration(ALPHA_ANIM_DURATION);
        // Fill before and fill after keep the starting alpha before the run and the ending alpha
        // after it.
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        vOverlay.startAnimation(anim);
    }
	
	/* Events */

	@Override
	public void onNotificationReceived(final NotificationsManager.NotificationType notificationType) {
		// Notifications can arrive while the fragment is detached, and updateNetworkStatus
		// dereferences getActivity(), so nothing runs without a host.
		if (getActivity() == null){
			return;
		}

		// Each type maps to one update method; types not listed here are ignored.
		switch (notificationType){
            case NetworkStatus:
                updateNetworkStatus();
                break;
            case Assets:
                updateAssets();
                break;
            case Quotes:
                updateQuotes();
                break;
            case Filter:
                updateFilter();
                break;
			case PhoneVerificationBonus:
				updatePhoneVerificationBonus();
				break;
            case UnpinnedFeedEvents:
				updateUnpinnedFeed();
				break;
            case PinnedFeedEvents:
                updatePinnedFeed();
                break;
            case NewPositions:
                updateNewPositions();
                break;
			case User:
				updateUser();
        }
	}
	
	@Override
	public void onFavoriteClicked(String symbolKey) {
		// The favorite flag is flipped locally before the request, and an error reverts it;
		// SetAssetAsFavoriteResponse then reloads the adapter's symbols.
		Asset asset = getDataManager().getAssets().get(symbolKey);
        asset.setIsFavorite(!asset.getIsFavorite());
        getAppManager().setFavoriteAsset(symbolKey, asset.getIsFavorite(), response -> {
            // The lambda holds the same asset object, so an error flips back exactly the flag that
            // was set above; the response goes on to onConnectorCallDone whether or not it has an
            // error.
            if (response.getError() != null) asset.setIsFavorite(!asset.getIsFavorite());
            onConnectorCallDone(response);
        });
	}

	@Override
	public void onAssetClicked(String assetKey, PositionSource openSource, String eventId) {
        // Forwards to the host with changeToReturn set to true.
        mCallback.onAssetClicked(assetKey, openSource, eventId, true);
	}

	@Override
	public void onViewExpanded(View parent) {
		// An expanded row gets the overlay placed below it, using the row's view id.
		showOverlay(parent.getId());
	}

	@Override
	public void onViewCollapsed(View parentView) {
		hideOverlay();
	}

	@Override
	public void onFilterChanged(FilterType filterType, AssetCategory category, boolean shouldClose) {
		// Only stores the new category filter; the adapter is updated by updateFilter.
		getDataManager().setFilterCategory(mContext, filterType, category);
		if (shouldClose) {
			hideNavigation();
		}
        LayoutUtils.hideSoftKeyboard(getContext());
        mCallback.setBottomViewVisibility(true);
		// Scrolls back to the first row and shows the bar for the new filter.
		restartFilterHideTimer(true);

        /* Tracking */
        trackFilterType(category);
	}

    /**
     * Category keys are compared without regard to case; a key not listed here records no screen
     * view.
     */
    private void trackFilterType(AssetCategory category) {
        String categoryName = category.getKey();
        if (categoryName.equalsIgnoreCase("my-assets")) {
            getApp().getTracker().trackOpenScreen(30);
        } else if (categoryName.equalsIgnoreCase("all-assets")) {
            getApp().getTracker().trackOpenScreen(29);
        } else if (categoryName.equalsIgnoreCase("currencies")) {
            getApp().getTracker().trackOpenScreen(31);
        } else if (categoryName.equalsIgnoreCase("commodities")) {
            getApp().getTracker().trackOpenScreen(32);
        } else if (categoryName.equalsIgnoreCase("indices")) {
            getApp().getTracker().trackOpenScreen(33);
        } else if (categoryName.equalsIgnoreCase("stocks")) {
            getApp().getTracker().trackOpenScreen(34);
        } else if (categoryName.equalsIgnoreCase("etf")) {
            getApp().getTracker().trackOpenScreen(35);
        }
    }

	@Override
	public void onQuickFind(String text) {
		// Searches the sorted symbols against the asset map and shows the matches in the menu.
		ArrayList<String> symbols = getDataManager().getSortedSymbols();
        Map<String, Asset> assets = getDataManager().getAssets();
		List<String> results = SearchUtils.search(assets, symbols, text);
		navMenu.setResults(results);
	}

	@Override
	public void onQuery(String query) {
        mCallback.setBottomViewVisibility(true);
		// Stores the query as the active filter, then closes the menu and keyboard and resets the
		// list to the top.
		getDataManager().setQuery(mContext, query);
		hideNavigation();
        LayoutUtils.hideSoftKeyboard(getContext());
        mCallback.setBottomViewVisibility(true);
		restartFilterHideTimer(true);
	}

	@Override
	public void onResultClicked(String assetKey) {
        LayoutUtils.hideSoftKeyboard(getContext());
        mCallback.setBottomViewVisibility(true);
		hideOverlay();
        // Opens the asset with the AssetList source and no event id.
        mCallback.onAssetClicked(assetKey, PositionSource.AssetList, null, true);
	}

	@Override
	public void onQueryCleared() {
		// Clears only the stored query; the bar and list change when updateFilter runs.
		getDataManager().clearQuery(mContext);
	}

	@Override
	public void onFeedExpanded() {
		// Aligning the feed to the parent top lets it cover the list; the bar is hidden and the
		// host menu button becomes back.
		setSearchFilterVisibility(false);
		((RelativeLayout.LayoutParams) feedEvents.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		feedEvents.expand();
        mCallback.setMenuAsBack(true, true);

        // Track feed opened
        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.Feed);
	}

	@Override
	public void onFeedCollapsed() {
		setSearchFilterVisibility(true);
		((RelativeLayout.LayoutParams) feedEvents.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
		feedEvents.collapse();
        mCallback.setMenuAsBack(false, true);
	}

	@Override
	public void onFeedCrowdEventClicked(String assetKey, String eventId) {
		// Crowd events open their asset with the Crowd source and keep the event id.
		onAssetClicked(assetKey, PositionSource.Crowd, eventId);
	}

	@Override
	public void onFeedEconomicEventClicked(String eventId) {
		mCallback.onEventClicked(eventId, false);
	}

	@Override
	public void onFeedTradingSignalClicked(String tradingSignalId) {
        mCallback.onTradingSignalClicked(tradingSignalId);
	}

	/* Calls */

	@Override
	public void onConnectorCallDone(ConnectorResponse response) {
        // The loading panel is hidden for every response, including favorite responses that never
        // showed it.
        LayoutUtils.setLoadingPanelVisibility(boxPhoneVerification, false);
		switch (response.getQualifier()) {
            case ValidatePhoneResponse:
                if (response.getError() == null) {
                    boxPhoneVerification.onPhoneNumberValidated();
                } else {
                    boxPhoneVerification.OnPhoneNumberValidateError(response.getError());
                }
                break;
            case ConfirmPhoneValidationResponse:
                if (response.getError() == null) {
                    // For this qualifier the response data is cast to
                    // ConfirmPhoneValidationResponseData.
                    ConfirmPhoneValidationResponseData data = (ConfirmPhoneValidationResponseData) response.getData();
                    // Clicking the strip flips its state, which here closes the open box and the
                    // overlay through togglePhoneVerificationBox.
                    stripPhoneVerification.callOnClick();
                    LayoutUtils.hideSoftKeyboard(getContext());
                    mCallback.setBottomViewVisibility(true);
                    // The currency symbol is joined to the bonus amount as returned, with no int
                    // cast, unlike updatePhoneVerificationBonus.
                    String bonusString = getApp().getStateManager().getActiveAccountCurrencySymbol(mContext) + data.getBonusAmount();
                    mCallback.onAddNotification(NotificationViewDisplayType.SIMPLE, NotificationTimerType.FIVE_SECONDS,
                            NotificationViewType.PhoneVerificationReceived,
                            ViewNotificationViewModelFactory.generatePhoneVerificationReceivedViewModel(mContext, bonusString),
                            null);
                } else {
                    boxPhoneVerification.OnCodeValidateError(response.getError());
                }
                break;
            case SetAssetAsFavoriteResponse:
                // Symbols are reloaded whether or not the request failed; under the MyAsset filter
                // the rows can change, so the timer is restarted with false, which keeps the
                // scroll position.
                mAdapter.setSymbols(getDataManager().getAssetsSymbols());
                if (getDataManager().getFilter(mContext).getFilterType() == FilterType.MyAsset) {
                    restartFilterHideTimer(false);
                }
                break;
        }
	}

	/* PhoneVerification */

	@Override
	public void OnPhoneValidate(String phoneNumber) {
        // Shows the loading panel; the result comes back to onConnectorCallDone as
        // ValidatePhoneResponse.
        LayoutUtils.setLoadingPanelVisibility(boxPhoneVerification, true);
        getAppManager().sendPhoneValidation(phoneNumber, this);
	}

	@Override
	public void OnCodeValidate(String phoneNumber, String code) {
        // Same flow for the code check; the result comes back as ConfirmPhoneValidationResponse.
        LayoutUtils.setLoadingPanelVisibility(boxPhoneVerification, true);
        getAppManager().sendCodeValidation(phoneNumber, code, this);
	}

	/**
	 * Contract the host activity must implement; setBottomViewVisibility and onAddNotification are
	 * called on mCallback but not declared here, so they come from the two extended interfaces.
	 */
	public interface MainActionsListener extends KeyboardHideListener, NotificationViewListener{

		void setMenuAsBack(boolean isBack, boolean animate);
		void onAssetClicked(String assetkey, PositionSource positionSource, String eventId, boolean changeToReturn);
		void onEventClicked(String eventId, boolean changeToReturn);
		void onTradingSignalClicked(String tradingSignalId);
	}

    /**
     * One shared instance, so removeCallbacks in pauseFilterHideTimer can find and cancel it.
     */
    private Runnable mFilterHideRunnable = new Runnable() {
        @Override
        public void run() {
            setSearchFilterVisibility(false);
        }
    };

    public void setOpenFeed(String itemId) {
		// With the view in place, the feed expands now and moves to the item; otherwise the flag
		// lets the next feed load expand it.
		if (feedEvents != null) {
			navMenu.hide(false);
			feedEvents.setShouldExpand(true);
            onFeedExpanded();
            feedEvents.showEvent(itemId);
		} else {
			mShouldOpenFeed = true;
		}
	}

    public void setAssetFilter(String assetFilter) {
        // assetFilter must already be lowercase, because only the category key is lowercased
        // before the exact comparison.
        Iterator<AssetCategory> categoryIterator = getDataManager().getAssetCategories().iterator();
        AssetCategory category = null;
        while (categoryIterator.hasNext()) {
            category = categoryIterator.next();
            if (assetFilter.equals(category.getKey().toLowerCase())) {
                break;
            }
            // Reset after each miss, so a full pass without a match ends with null rather than the
            // last category.
            category = null;
        }
        // navMenu is null before onCreateView; the category is then kept for onCreateView to
        // apply.
        if (navMenu != null) {
            navMenu.changeCategory(category);
        } else {
            mAssetCategory = category;
        }
    }

	/* Updates */

    private void updateAssets() {
    	// While the list scrolls, reloading is held back and done in onScrollStop.
    	if (mScrollingBusy) {
			mHasChanges = true;
		} else {
			mAdapter.setSymbols(getDataManager().getAssetsSymbols());
		}
    }

    /**
     * Quote changes need only a redraw; while scrolling, it is held back like asset updates.
     */
    private void updateQuotes() {
		if (mScrollingBusy) {
			mHasChanges = true;
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void updateFilter() {
		Filter filter = getDataManager().getFilter(mContext);
		// A query filter shows its text in the bar, and a category filter shows the category and
		// syncs the menu; the adapter receives the filter in both cases.
		if (filter.getFilterType().equals(FilterType.Query)) {
			barFilterSearch.setQuery(filter.getQueryValue());
		} else {
			barFilterSearch.setCategory(filter.getCategory());
			navMenu.updateCategory();
		}
		mAdapter.updateFilter(filter);
	}

    private void updateUser() {
        mAdapter.updateUser();
        // Resets the phone box so it reflects the current user's data.
        if (boxPhoneVerification != null) {
            boxPhoneVerification.resetBox();
        }
    }

	private void updateUnpinnedFeed() {
		feedEvents.setUnpinnedEvents(getDataManager().getFeedEvents());

		// Handles an open request made by setOpenFeed before the view existed: the feed expands,
		// then shouldExpand is set back to false.
		if (mShouldOpenFeed) {
			mShouldOpenFeed = false;
			onFeedExpanded();
            feedEvents.setShouldExpand(false);
		}

		feedEvents.setUnpinnedEvents(getDataManager().getFeedEvents());
	}

    private void updatePinnedFeed() {
		feedEvents.setPinnedEvents(getDataManager().getPinnedFeedEvents());
	}

	private void updatePhoneVerificationBonus() {
		Bonus phoneVerificationBonus = getDataManager().getPhoneVerificationBonus();

		// The bonus shows only if it exists and is Active; the int cast drops the fraction, so an
		// amount of 25.9 becomes the symbol followed by "25".
		boolean shouldShowBonus = phoneVerificationBonus != null && phoneVerificationBonus.getStatus() == BonusStatus.Active;
        if (shouldShowBonus) {
            String amount = getApp().getStateManager().getActiveAccountCurrencySymbol(mContext) + (int)phoneVerificationBonus.getAmount();
            stripPhoneVerification.setAmount(amount);
            boxPhoneVerification.setAmount(amount);
        } else {
            // Without an active bonus the box is closed and hidden and the strip reset; the
            // strip's visibility then follows shouldShowBonus in both branches.
            togglePhoneVerificationBox(false);
            stripPhoneVerification.reset();
            boxPhoneVerification.setVisibility(View.GONE);
        }

        stripPhoneVerification.setStripVisibility(shouldShowBonus);
	}

    /**
     * Used once at creation: it can only show the strip, never hide it; hiding is left to
     * updatePhoneVerificationBonus.
     */
    private void setPhoneVerificationVisibility() {
        Bonus phoneVerificationBonus = getDataManager().getPhoneVerificationBonus();

        boolean shouldShowBonus = phoneVerificationBonus != null && phoneVerificationBonus.getStatus() == BonusStatus.Active;
        if (shouldShowBonus) {
            String amount = getApp().getStateManager().getActiveAccountCurrencySymbol(mContext) + (int)phoneVerificationBonus.getAmount();
            stripPhoneVerification.setAmount(amount);
            boxPhoneVerification.setAmount(amount);
            stripPhoneVerification.setVisibility(View.VISIBLE);
        }
    }

    private void updateNewPositions() {
        // Handles one queued position per call; the rest wait for the next NewPositions
        // notification or resume.
        if (getDataManager().getPositionQueue().size() > 0) {
            Position position = getDataManager().getPositionQueue().get(0);
            getDataManager().getPositionQueue().remove(0);
            OpenDealType dialogType;
            // A Limit open reason is reported as an order execution, and any other reason as a
            // newly opened position.
            if (position.getOpenReason().equals(OpenReason.Limit)) {
                dialogType = OpenDealType.OrderExecuted;
            } else {
                dialogType = OpenDealType.Trading;
            }
            if (dialogType == OpenDealType.Trading) {
                // If the host is not MainActivity, the position has already been removed from the
                // queue and nothing is shown.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onPositionOpened(position);
                }
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onOrderExecuted(position);
                }
            }
        }
    }

	/* Search & Filter */

    private void setSearchFilterVisibility(boolean isVisible) {
        if (isVisible){
            barFilterSearch.show();
        } else {
            barFilterSearch.hide();
        }
    }

	private void startFilterHideTimer() {
		// Cancelling first keeps at most one pending hide.
		pauseFilterHideTimer();
		touchListenerHandler.postDelayed(mFilterHideRunnable, WAIT_TO_HIDE_MODIFIERS_TIME);
	}

	private void pauseFilterHideTimer() {
		touchListenerHandler.removeCallbacks(mFilterHideRunnable);
	}

	private void restartFilterHideTimer(boolean ignoreVisibility) {
        // With true, the spacer is hidden, the list jumps to the first row and the bar is shown
        // before the delayed check.
        if (ignoreVisibility) {
            mockHeader.setVisibility(View.GONE);
            lvAssets.setSelection(0);
            setSearchFilterVisibility(true);
        }
		pauseFilterHideTimer();
		// After 800 ms a scrollable list hides the spacer and arms the 5000 ms hide, so with no
		// scrolling the bar disappears about 5.8 s after the call; a list that cannot scroll shows
		// the spacer and keeps the bar. This delay uses a new Handler, so pauseFilterHideTimer
		// cannot cancel it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                if (LayoutUtils.listViewCanScroll(lvAssets)) {
					mockHeader.setVisibility(View.GONE);
                    startFilterHideTimer();
                } else {
					mockHeader.setVisibility(View.VISIBLE);
                    setSearchFilterVisibility(true);
                }
            }
		}, WAIT_TOO_SHOW_RUNNABLE_TIME);
    }

    /* Feed visibility & soft keyboard */

    private void SetFeedVisibility(boolean shouldBeHidden) {
        feedEvents.setVisibility(shouldBeHidden ? View.GONE : View.VISIBLE);
    }

    private void setKeyboardHiding() {
        // The send-phone button and the search field are passed as exclusions to
        // setupFormKeyboardHiding; the value 1 only marks them as present.
        SparseIntArray excludeViewMap = new SparseIntArray();
        excludeViewMap.put(R.id.btnSendPhone, 1);
        excludeViewMap.put(R.id.editSearch, 1);
        LayoutUtils.setupFormKeyboardHiding(vgRoot, getContext(), excludeViewMap, this);
        vgRoot.setOnSoftKeyboardVisibilityChangeListener(this);
    }

    @Override
    public void onBeforeKeyboardHidden() {

    }

    @Override
    public void onSoftKeyboardShow(int keyboardHeight) {
        // Ignored while a main-fragment dialog is showing, so the feed and the bottom views stay
        // as they are.
        if (!getApp().getDialogManager().isMainFragmentDialogShowing()) {
            mIsSoftKeyboardShown = true;
            setBottomViewsVisibility();
        }
    }

    @Override
    public void onSoftKeyboardHide() {
        mIsSoftKeyboardShown = false;
        setBottomViewsVisibility();
    }

    @Override
    public void onAfterKeyboardHidden() {
        // Acts only if a keyboard show was recorded; if onSoftKeyboardHide already cleared the
        // flag, nothing is repeated.
        if (mIsSoftKeyboardShown) {
            mIsSoftKeyboardShown = false;
            setBottomViewsVisibility();
        }
    }

    private void setBottomViewsVisibility() {
        // Keyboard shown: hide the feed and bottom views at once; hidden: after 400 ms, set the
        // feed from the flag's value at that moment and always show the bottom views.
        if (mIsSoftKeyboardShown) {
            SetFeedVisibility(true);
            mCallback.setBottomViewVisibility(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SetFeedVisibility(mIsSoftKeyboardShown);
                    mCallback.setBottomViewVisibility(true);
                }
            }, 400);
        }
    }

    /* Network Status */

    private void updateNetworkStatus() {
        // Skipped unless the activity window has focus.
        if (!getActivity().hasWindowFocus()) {
            return;
        }
        boolean isOnline = MiscUtils.isOnline(mContext);
        // Back online, the feed is shown and the bonus is checked again, which can bring the strip
        // back; offline, the keyboard, bar and menu are hidden, the feed stays only if expanded,
        // and an open strip is closed through its click before being hidden.
        if (isOnline) {
            feedEvents.setVisibility(View.VISIBLE);
            updatePhoneVerificationBonus();
        } else {
            LayoutUtils.hideSoftKeyboard(getContext());
            barFilterSearch.hide();
            navMenu.hide(true);
            feedEvents.setVisibility(!isFeedExpanded() ? View.GONE : View.VISIBLE);
            if (stripPhoneVerification.isExpanded()) {
				stripPhoneVerification.callOnClick();
			}
			stripPhoneVerification.setStripVisibility(false);
        }
    }

	/**
	 * Full refresh called from outside: the list redraws, the categories reload, the feed
	 * collapses and is filled again, and the bonus is checked again.
	 */
	public void updateViews() {
		mAdapter.notifyDataSetChanged();
		navMenu.setCategories(getApp().getDataManager().getAssetCategories());
		feedEvents.collapse();
		feedEvents.setUnpinnedEvents(getDataManager().getFeedEvents());
        feedEvents.setPinnedEvents(getDataManager().getPinnedFeedEvents());
		updatePhoneVerificationBonus();
	}

    /* Ghost layers */

    public void addGhostElements(ShimmerLayout shimmerLayout) {
        // An expanded feed supplies its own ghost elements; otherwise the visible list rows are
        // used.
        if (feedEvents.isExpanded()) {
            feedEvents.addGhostElements(shimmerLayout);
        } else {
            int firstElement = lvAssets.getFirstVisiblePosition();
            int lastElement = lvAssets.getLastVisiblePosition();
            int runningIndex = 0;
            // Child indexes are relative to the first visible row: with positions 3 to 7 visible,
            // children 0 to 4 are added, and a visible header counts as a row.
            while (runningIndex <= lastElement - firstElement) {
                View assetView = lvAssets.getChildAt(runningIndex);
                shimmerLayout.addGhostElement(assetView);
                for (int resId : mAdapter.getGhostElementsResources()) {
                    // A missing row gives null for each of its sub-elements as well.
                    shimmerLayout.addGhostElement(assetView == null ? null : assetView.findViewById(resId));
                }
                runningIndex++;
            }
        }
    }
}
