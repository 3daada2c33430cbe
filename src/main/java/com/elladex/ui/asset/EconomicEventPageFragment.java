/*
 * Shows one economic event and keeps it current. onCreate resolves the event from the data
 * manager, either by type or by id from the fragment arguments. onCreateView then builds the
 * static parts: flag, names, description, the related-asset list and a 50/50 buy/sell bar.
 * onResume subscribes to asset, quote and per-event notifications and redraws at once, and onPause
 * unsubscribes with the same keys. updateEvent picks the header time display by status: a
 * countdown timer, pending dots, "now", or an outdated label refreshed every minute through a
 * Handler. It also fills previous, actual and forecast values, animates the bar and chooses the
 * effect text. Every step reads the shared mEvent; when it cannot be resolved the fragment returns
 * no view and never subscribes.
 */
package com.elladex.ui.asset;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.adapters.AssetsAdapter;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.AssetBoxActionsListener;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.NotificationsManager.NotificationType;
import com.elladex.models.Asset;
import com.elladex.models.enums.PositionSource;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventStatus;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventUnit;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.views.ExpandTextView;
import com.elladex.ui.views.ShimmerLayout;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.frakbot.jumpingbeans.JumpingBeans;

public class EconomicEventPageFragment extends BaseFragment implements NotificationReceivedListener, AssetBoxActionsListener {

    /**
     * Length of the buy/sell bar animation in milliseconds; the next constant delays its start,
     * also in milliseconds.
     */
    private static final int PROGRESS_BAR_ANIMATION_DURATION = 1500;
    private static final int PROGRESS_BAR_ANIMATION_DELAY = 500;
    /**
     * Buy and sell share shown before trading stats arrive, so both labels start at 50%.
     */
    private static final int PROGRESS_BAR_DEFAULT_VALUE = 50;

    private ListView lvAssets;
    private TextView txtUpdateTime;
    private TextView txtForecast;
    private TextView txtActual;
    private TextView txtPrevious;
    private TextView txtEffect;
    private TextView txtBuyValue;
    private TextView txtSellValue;
    private ProgressBar progressSellBuy;
    private AssetsAdapter mAdapter;
    private RelativeLayout vgProgressBarContainer;
    private Handler mRefreshHandler;
    private Runnable mRefreshRunnable;
    private ScrollView vgScrollContainer;
    private View vgTopContainerBorder;
    private EconomicFeedEvent mEvent;
    private CountDownTimer mTimer;
    private JumpingBeans mJumpingBeans;

    /**
     * Scroll offset in pixels (ScrollView.getScrollY units) up to which the top border stays
     * hidden.
     */
    private final int SCROLL_DELTA = 20;
    private final int COLOR_GREEN = R.color.brand_positive;
    private final int COLOR_RED = R.color.brand_negative;


    /**
     * The identifier is stored under one of two keys chosen by the flag, and the flag itself is
     * stored too, so initAvailableArguments knows which key to read and which lookup to use. For
     * example, ("X", true) stores extra.eventType="X" and later calls getEconomicEvent("X").
     */
    public static EconomicEventPageFragment newInstance(final String eventIdentifier, final boolean isEventType) {
        final EconomicEventPageFragment fragment = new EconomicEventPageFragment();

        final Bundle args = new Bundle();

        args.putString(isEventType ? "extra.eventType" : "extra.eventId", eventIdentifier);
        args.putBoolean("extra.isEventType", isEventType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are resolved here so that mEvent is already set when onCreateView checks it.
        initAvailableArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		//inflate the layout
		final View view = inflater.inflate(R.layout.economic_event, container, false);

        //RTL handling
        LayoutUtils.setLayoutDirection(mContext, view);

		// With no resolvable event the fragment shows nothing; subscribe and unsubscribe also
		// return early in this case.
		if (mEvent == null) {
			return null;
		}

        registerLoadingPanel(view);

		ImageView imgFlag = (ImageView) view.findViewById(R.id.imgFlag);
		TextView txtEventName = (TextView) view.findViewById(R.id.txtEventName);
		txtUpdateTime = (TextView) view.findViewById(R.id.txtEventUpdateTime);
		TextView txtEventShortDescription = (TextView) view.findViewById(R.id.txtEventShortDescription);
        ExpandTextView txtDescription = (ExpandTextView) view.findViewById(R.id.txtDescription);
		txtForecast = (TextView) view.findViewById(R.id.txtForecast);
		txtActual = (TextView) view.findViewById(R.id.txtActual);
		txtPrevious = (TextView) view.findViewById(R.id.txtPrevious);
		txtEffect = (TextView) view.findViewById(R.id.txtEffect);
		txtBuyValue = (TextView) view.findViewById(R.id.txtBuyVolume);
		txtSellValue = (TextView) view.findViewById(R.id.txtSellVolume);
		progressSellBuy = (ProgressBar) view.findViewById(R.id.progSellBuy);
		lvAssets = (ListView) view.findViewById(R.id.lvAssets);
        TextView txtRelatedAssetsTitle = (TextView)view.findViewById(R.id.txtRelatedAssetsTitle);
        vgScrollContainer = (ScrollView) view.findViewById(R.id.vgScrollEventPage);
        vgTopContainerBorder = (View) view.findViewById(R.id.eventPageMarginView);
        vgProgressBarContainer = (RelativeLayout)view.findViewById(R.id.vgProgressBarContainer) ;

        TextView txtCurrencyAll = (TextView) view.findViewById(R.id.txtCurrencyAll);

		// Placeholder map passed to getResourceFormatted; it is cleared and reused for the
		// related-assets title further down.
		HashMap<String, String> spr = new HashMap<String, String>();
        spr.put("CURRENCY", mEvent.getCurrency());
		txtEventName.setText(getResourceManager().getResourceFormatted(mContext, R.string.mo_event_name, spr));
        txtCurrencyAll.setText(getResourceManager().getCurrencyVsAll(mEvent.getCurrency()));
		spr.clear();

		// The country is lower-cased to match a drawable resource name. getIdentifier returns 0
		// when no such drawable exists, and the flag then falls back to _unknown.
		String countryName = mEvent.getCountry().toLowerCase(Locale.ROOT);
        // The border under the top area is shown only once the page has scrolled more than
        // SCROLL_DELTA pixels, and hidden again when scrolled back near the top.
        vgScrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(vgScrollContainer.getScrollY() <= SCROLL_DELTA) {
                    vgTopContainerBorder.setVisibility(View.GONE);
                } else {
                    vgTopContainerBorder.setVisibility(View.VISIBLE);
                }
            }
        });

        int countryResId = getResources().getIdentifier(countryName, "drawable", getActivity().getPackageName());
		imgFlag.setImageResource(countryResId == 0 ? R.drawable._unknown : countryResId);
		txtEventShortDescription.setText(getResourceManager().getEconomicEventShortDescription(mEvent.getType()));

        txtDescription.makeExpandable(getResourceManager().getEconomicEventFullDescription(mEvent.getType()), 3,
                getResourceManager().getResource(mContext, R.string.mo_read_more),
                getResourceManager().getResource(mContext, R.string.mo_read_less),
                R.color.economic_event_page_event_description_expand_text_color,
                R.string.economic_event_page_event_description_expand_font_key,
                R.dimen.economic_event_page_event_description_expand_font_size);

		mAdapter = new AssetsAdapter(getActivity(), this, false);

        // Negative-impact assets are collected before positive ones, and only symbols the data
        // manager knows are kept. A symbol listed in both is added once before sorting.
        ArrayList<String> relatedAssets = new ArrayList<>();
		for (String asset : mEvent.getNegativeAssets()) {
            if (getDataManager().getAssetsSymbols().contains(asset)) {
                relatedAssets.add(asset);
            }
		}
        for (String asset : mEvent.getPositiveAssets()) {
            if (getDataManager().getAssetsSymbols().contains(asset) && !relatedAssets.contains(asset)) {
                relatedAssets.add(asset);
            }
        }
        MiscUtils.sortAssets(getDataManager(), relatedAssets);
		mAdapter.setSymbols(relatedAssets);
        lvAssets.setAdapter(mAdapter);

        // The list sits inside a ScrollView, so its height is set from its rows; this runs after
        // the adapter is attached so there are rows to measure.
        LayoutUtils.setListViewHeightBasedOnChildren(lvAssets);

        // AMOUNT is the size after filtering and de-duplication. For example, 2 negative and 3
        // positive known symbols with one shared give "4".
        spr.put("AMOUNT", String.valueOf(relatedAssets.size()));
        spr.put("CURRENCY", mEvent.getCurrency());
        txtRelatedAssetsTitle.setText(getResourceManager().getResourceFormatted(mContext, R.string.mo_related_assets, spr));

        lvAssets.setOnItemClickListener((parent, view1, position, id) -> {
            // The click position counts header rows, so they are subtracted to index the adapter's
            // filtered symbols.
            int headerCount = lvAssets.getHeaderViewsCount();
            int index = position - headerCount;
            String symbol = mAdapter.getFilteredSymbol(index);
            getAppManager().doAsset(mContext, getFragmentManager(), R.id.contentContainer, symbol, PositionSource.Economic, mEvent.getId());
        });

        // The Handler is created on the thread running onCreateView, which is the main thread, so
        // the runnable can touch views. The runnable is posted every 60 s by
        // updateOutdatedRefreshHandler.
        mRefreshHandler = new Handler();
		mRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				onTimerFinish();
			}
		};



        txtBuyValue.setText(MiscUtils.getSimpleDisplayValue(mContext, PROGRESS_BAR_DEFAULT_VALUE, MiscUtils.ValueType.Percentage, true, false));
        txtSellValue.setText(MiscUtils.getSimpleDisplayValue(mContext, PROGRESS_BAR_DEFAULT_VALUE, MiscUtils.ValueType.Percentage, true, false));
        // The values 49 and 50 match what ProgressBarAnimation sets for value 50 (99-50 and
        // 100-50), so the bar starts centred.
        progressSellBuy.setProgress(49);
        progressSellBuy.setSecondaryProgress(PROGRESS_BAR_DEFAULT_VALUE);

		return view;
	}

	/**
	 * Does nothing once the fragment is detached. It re-renders and reschedules only while the
	 * event is still Outdated, so the minute loop stops when the status changes.
	 */
	private void onTimerFinish() {
		if (!isAdded())
			return;
		
    	if (mEvent.getStatus() == EconomicEventStatus.Outdated)
    		setOutdatedTimer();
	}

    @Override
	public void onResume() {
		super.onResume();

		// Subscribing also triggers an immediate redraw, so data that changed while paused is
		// shown.
		subscribeToUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();

		unsubscribeToUpdates();
	}

	@Override
	public void onNotificationReceived(NotificationsManager.NotificationType type) {
		// Asset and quote updates only redraw the list. An Event update re-reads the event by id
		// so that mEvent refers to the latest object before updateEvent runs.
		switch (type) {
		case Assets:
		case Quotes:
			updateAssetsAndQuotes();
			break;
		case Event: 
			mEvent = (EconomicFeedEvent)getDataManager().getEvent(mEvent.getId());
			updateEvent();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The countdown is cancelled here and in onStop, so it does not keep writing to the view
		// after the page goes away.
		cancelTimer();
	}
	
	public void cancelTimer() {
		if (mTimer != null)
			mTimer.cancel();
	}
	
	private void initAvailableArguments() {
		final Bundle bundle = getArguments();
		// Without arguments mEvent stays null, and onCreateView returns no view.
		if (bundle == null) {
			return;
		}

		boolean isTypeId = bundle.getBoolean("extra.isEventType");
		if (isTypeId) {
			String id = bundle.getString("extra.eventType");
			mEvent = getDataManager().getEconomicEvent(id);
		} else {
			String id = bundle.getString("extra.eventId");
			mEvent = (EconomicFeedEvent)getDataManager().getEvent(id);
		}
	}
		
	private void subscribeToUpdates() {
        if (mEvent == null) {
            return;
        }
        getNotificationsManager().on(NotificationType.Assets, this);
        getNotificationsManager().on(NotificationType.Quotes, this);
        // The event subscription is keyed by this event's id; unsubscribeToUpdates must pass the
        // same id to remove it.
        getNotificationsManager().on(NotificationType.Event, mEvent.getId(), this);

		updateAssetsAndQuotes();
		updateEvent();
	}
	
	private void unsubscribeToUpdates() {
        if (mEvent == null) {
            return;
        }
        getNotificationsManager().off(NotificationType.Assets, this);
        getNotificationsManager().off(NotificationType.Quotes, this);
        getNotificationsManager().off(NotificationType.Event, mEvent.getId(), this);
	}

	private void updateAssetsAndQuotes() {		
		mAdapter.notifyDataSetChanged();
	}
	
	private void updateEvent() {		
		// Sets the header time first, then previous and actual, then the bar, then forecast and
		// effect. New and Soon events return once the bar is hidden, leaving forecast and effect
		// untouched.
		switch (mEvent.getStatus()) {
		case VerySoon:
			setVerySoonTime(mEvent.getDate());
			break;
		case Pending:
			setPendingText();
			break;
		case Published:
			setPublishedText();
			break;
		case Outdated:
			setOutdatedTimer();
			break;
		default:
			//all other cases are the same
			setSoonTimer();
				
		}
		
		// Percent-unit events format previous, actual and forecast as percentages; other units use
		// plain values.
		MiscUtils.ValueType type = mEvent.getUnit() == EconomicEventUnit.Percent ? MiscUtils.ValueType.Percentage : MiscUtils.ValueType.None;

		//Calculate 'Previous' value display
		String previousValue = MiscUtils.getSimpleDisplayValue(mContext, mEvent.getPrevious(), type, false, true);
		txtPrevious.setText(previousValue);

		// Statuses whose numeric value is below 4 show "stay tuned" in place of an actual value.
		if (mEvent.getStatus().getValue()  < 4) {
			//event didn't happened
			txtActual.setText(getResourceManager().getResource(mContext, R.string.mo_stay_tuned));
			txtActual.setTextColor(ContextCompat.getColor(mContext, R.color.economic_event_page_data_value_default_text_color));			
		}
		else {
			//Calculate 'actual' value display
			String actualValue = MiscUtils.getSimpleDisplayValue(mContext, mEvent.getActual(), type, false, true);
			txtActual.setText(actualValue);
			txtActual.setTextColor(ContextCompat.getColor(mContext, R.color.economic_event_page_data_value_default_text_color));

		}
		
		//calculate progressbar processes
		Integer percent = mEvent.getTradingStats().getBuyPercent();
		// A negative buy percent is replaced with 50. That centres the bar and selects the neutral
		// forecast text.
		if (percent < 0)
			percent = 50;
		
		//only if status is different from new or soon, show event data
		if (mEvent.getStatus() != EconomicEventStatus.New && mEvent.getStatus() != EconomicEventStatus.Soon) {
			vgProgressBarContainer.setVisibility(View.VISIBLE);

            // The start value is recovered from the bar because the animation stores progress as
            // 99 minus the buy value. For example, progress 49 gives a start of 50; animating to
            // 70 ends with progress 29, secondary 30, and labels 70% and 30%.
            ProgressBarAnimation anim = new ProgressBarAnimation(progressSellBuy, txtBuyValue, txtSellValue, 99 - progressSellBuy.getProgress(), percent);
            anim.setDuration(PROGRESS_BAR_ANIMATION_DURATION);
            anim.setStartOffset(PROGRESS_BAR_ANIMATION_DELAY);
            progressSellBuy.startAnimation(anim);

		}
		else {
			vgProgressBarContainer.setVisibility(View.GONE);
			return;
		}
		
		// INVISIBLE keeps the label's space in the layout while the forecast and effect texts are
		// blanked. The label is looked up through getView, which is checked for null first.
		if (!mEvent.isForecastExist()) {
			if (getView() == null)
				return;
			View txtForecastLabel = (View)getView().findViewById(R.id.txtForecastLabel);
			txtForecastLabel.setVisibility(View.INVISIBLE);
			txtEffect.setText("");
			txtForecast.setText("");
		}
		else {
			//Calculate 'forecast' value display
			String forecastValueDisplay = MiscUtils.getSimpleDisplayValue(mContext, mEvent.getForecast(), type, false, true);
			txtForecast.setText(forecastValueDisplay);
			
			boolean tmpImpactNegative = mEvent.getImpact() == EconomicFeedEvent.EconomicEventImpact.Negative; 
			
			int effectResource;
			switch (mEvent.getStatus()) {
			// Published and Outdated events compare actual with forecast, and a Negative impact
			// inverts the outcome. For example, actual 2.1 over forecast 1.9 with Negative impact
			// gives the actual_negative text in red. Equal values keep the neutral text and the
			// default colour set above.
			case Published:case Outdated:
					effectResource = R.string.mo_economic_actual_neutral;

					if (mEvent.getActual() > mEvent.getForecast()) {
						effectResource = tmpImpactNegative ? R.string.mo_economic_actual_negative : R.string.mo_economic_actual_positive;
                        txtActual.setTextColor(ContextCompat.getColor(mContext,tmpImpactNegative ? R.color.brand_negative : R.color.brand_positive));
	    			}
					else if (mEvent.getActual() < mEvent.getForecast()) {
						effectResource = tmpImpactNegative ? R.string.mo_economic_actual_positive : R.string.mo_economic_actual_negative;
                        txtActual.setTextColor(ContextCompat.getColor(mContext,tmpImpactNegative ? R.color.brand_positive : R.color.brand_negative));
					}
					HashMap<String, String> spr = new HashMap<String, String>();
					// FORECAST is taken from the already formatted forecast text, so it matches
					// the unit shown on screen.
					spr.put("FORECAST", txtForecast.getText().toString());

					String effectText = getResourceManager().getResourceFormatted(mContext, effectResource, spr);
					Spanned html = ResourceUtils.getHtmlResource(effectText);
					txtEffect.setText(html);
					
					// This return keeps execution from falling through into default, which would
					// overwrite the effect text with the forecast variant.
					return;
					
			// Statuses that get here, other than Published and Outdated, judge the effect by the
			// crowd's buy percent against 50. For example, 65 with Negative impact gives
			// forecast_negative, and exactly 50 stays neutral.
			default:
					effectResource = R.string.mo_economic_forecast_neutral;

					if (percent > 50) {
						effectResource = tmpImpactNegative ? R.string.mo_economic_forecast_negative : R.string.mo_economic_forecast_positive;
					}
					else if (percent < 50) {
						effectResource = tmpImpactNegative ? R.string.mo_economic_forecast_positive : R.string.mo_economic_forecast_negative;
	    			}
					
					effectText = getResourceManager().getResource(mContext, effectResource);
					html = ResourceUtils.getHtmlResource(effectText);
					txtEffect.setText(html);
	            			
					break;
				}
			}
		}
	
	private void setSoonTimer() {				
		 // The US locale fixes English month abbreviations; the time uses the device's default
		 // time zone.
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
		 txtUpdateTime.setText(simpleDateFormat.format(mEvent.getDate()));
		 txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.economic_event_page_status_future_color));
	}

	private void setOutdatedTimer() {
		// Text and colour come from MiscUtils; the label is then refreshed every minute through
		// the handler.
		Pair<String, Integer> textAndColor = MiscUtils.getUpdateTimeDisplayStringAndColorResource(getActivity(), mEvent, true, null);
		txtUpdateTime.setText(textAndColor.first);
		txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, textAndColor.second));
		updateOutdatedRefreshHandler();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		cancelTimer();
	}
	
	private void setVerySoonTime(Date eventTime) {
		
	    txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.economic_event_page_status_future_color));

		//calculate the left milliseconds
		Long serverTime = new Date().getTime();
		Long eventTimeInMilli = eventTime.getTime();
		Long leftMillis = eventTimeInMilli - serverTime - getDataManager().getServerTimeDelta();
		// An event time already past skips the countdown and goes straight to the pending display.
		if (leftMillis < 0) {
			this.setPendingText();
			return;
		}

				
		//create new countdown timer, with the left milliseconds
		cancelTimer();
		// Any earlier countdown is cancelled first, so only one timer writes to the label. Ticks
		// come every second, and the label changes only while the event is still VerySoon, in case
		// a notification changed its status.
		mTimer = new CountDownTimer(leftMillis,1000) {

		     public void onTick(long millisUntilFinished) {
				if (mEvent.getStatus() == EconomicEventStatus.VerySoon){
				    long seconds = millisUntilFinished / 1000;
				    long minutes = seconds / 60;
				    seconds = seconds % 60;
				    // Seconds are zero-padded, so 65 s remaining shows "1:05".
				    String text = minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
				    txtUpdateTime.setText(text);
				}
		     }

		     // When the countdown ends, it switches to the pending display only if no update has
		     // moved the event past VerySoon.
		     public void onFinish() {
					if (mEvent.getStatus() == EconomicEventStatus.VerySoon)
		    			 setPendingText();
		     }
		  }.start();
	}
	
	private void updateOutdatedRefreshHandler() {
		// Removing before posting keeps at most one refresh pending, however often this is called.
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		mRefreshHandler.postDelayed(mRefreshRunnable, 60 * 1000);
	}
	
	private void setPendingText() {
		
		// Skipped when the view is gone or not attached, since the dots animate the label's text.
		if (getView() == null || !getView().isAttachedToWindow())
			return;
		
		txtUpdateTime.setText("");
		txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.economic_event_page_status_future_color));

        // The previous dots are stopped before new ones are built on the cleared label, so
        // animations do not pile up; each loop lasts 1000 ms.
        if (mJumpingBeans != null)
            mJumpingBeans.stopJumping();
        mJumpingBeans = JumpingBeans.with(txtUpdateTime).appendJumpingDots().setLoopDuration(1000).build();
	}

	private void setPublishedText() {
		txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.economic_event_page_status_present_color));
		// The spaces around the "now" text pad it inside the label.
		txtUpdateTime.setText(" " + getResourceManager().getResource(mContext, R.string.mo_feed_time_now) + " ");
	}

    @Override
    public void onFavoriteClicked(String symbol) {
        // The symbol is looked up in the data manager's asset map; it comes from the adapter's
        // rows, which hold only symbols the data manager knows.
        Asset asset = getDataManager().getAssets().get(symbol);
        // The favourite flag is toggled locally and redrawn before the server call. The list is
        // redrawn again when the call returns, and an error reverts the flag.
        boolean favorite = !asset.getIsFavorite();
        asset.setIsFavorite(favorite);
        mAdapter.notifyDataSetChanged();

        getAppManager().setFavoriteAsset(symbol, asset.getIsFavorite(), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if ((response.getError() == null)){
                    mAdapter.notifyDataSetChanged();
                } else {
                    // favorite holds the value just set, so its negation restores the flag as it
                    // was before the click.
                    asset.setIsFavorite(!favorite);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

	@Override
	public void onAssetClicked(String symbol, PositionSource source, String id) {
		getApp().getAppManager().doAsset(getActivity(), getFragmentManager(),
				R.id.contentContainer, symbol, source, id, 0, true);
	}

    /**
     * Adds the page's views and the visible asset rows to the given ShimmerLayout as ghost elements.
     */
    public void addGhostElements(ShimmerLayout shimmerLayout) {
        // Nothing is added before the view exists. The header views are registered first, then
        // each visible asset row and its ghost sub-views.
        if (getView() != null) {
            View v;

            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtEventName));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtEventShortDescription));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtDescription));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.imgFlag));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.progSellBuy));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtEffect));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtBuyVolume));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtSellVolume));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.vgValues));
            shimmerLayout.addGhostElement(getView().findViewById(R.id.txtRelatedAssetsTitle));

            // Visible rows minus one, and the loop is inclusive, so every visible child is
            // visited. getChildAt indexes from the first visible row; for example, rows 2 to 5
            // give i = 0..3 and four children.
            int itemsCount = lvAssets.getLastVisiblePosition() - lvAssets.getFirstVisiblePosition();
            for (int i = 0; i <= itemsCount; i ++) {
                View child = lvAssets.getChildAt(i);
                shimmerLayout.addGhostElement(child);
                if (lvAssets.getAdapter() instanceof AssetsAdapter) {
                    for (int resId : ((AssetsAdapter) lvAssets.getAdapter()).getGhostElementsResources()) {
                        // A missing child passes null for each of its sub-view resources.
                        v = child != null ? child.findViewById(resId) : null;
                        shimmerLayout.addGhostElement(v);
                    }
                }
            }
        }
    }

    /**
     * Progressbar animation, from one point to another
     */
    public class ProgressBarAnimation extends Animation {
        private final ProgressBar mProgressBar;
        private final float mFrom;
        private final float mTo;
        /**
         * The buy and sell labels, rewritten on every frame from the interpolated value.
         */
        final TextView mBuy;
        final TextView mSell;

        public ProgressBarAnimation(ProgressBar progressBar, TextView buy, TextView sell, float from, float to) {
            super();
            this.mProgressBar = progressBar;
            this.mFrom = from;
            this.mTo = to;
            this.mBuy=buy;
            this.mSell = sell;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear step from mFrom to mTo. For example, from 50 to 70 at time 0.5 gives 60, so
            // the labels show 60% buy and 40% sell.
            float value = mFrom + (mTo - mFrom) * interpolatedTime;
            mProgressBar.setProgress((int) value);
            mBuy.setText(MiscUtils.getSimpleDisplayValue(mContext, value, MiscUtils.ValueType.Percentage, true , false));
            mSell.setText(MiscUtils.getSimpleDisplayValue(mContext, 100.0F - value, MiscUtils.ValueType.Percentage, true , false));
                    // These calls run after the setProgress above and replace it: primary progress
                    // becomes 99 minus the value and secondary 100 minus the value, so at 60 the
                    // bar shows 39 and 40.
                    progressSellBuy.setProgress(99-(int) value);
                    progressSellBuy.setSecondaryProgress(100-(int) value);
        }
    }

}
