/*
 * Backs a RecyclerView feed with two parts: an optional pinned row at position 0 and a row for
 * each unpinned FeedEvent after it, in a compact mode (at most two rows) or an expanded mode (all
 * rows). Each bound row gets its view holder from getItemViewType, which combines the event group
 * with the mode. The pinned row holds a looping carousel of pinned events, a horizontal
 * RecyclerView when compact or a ViewPager when expanded. A 10-second handler advances that
 * carousel, and a 60-second handler rebinds the whole feed. Both carousels share mCurrentPosition
 * and mPinnedHolder, and setExpandedMode resets the holder reference so the next pinned bind
 * registers itself and restarts the timer.
 */
package com.elladex.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elladex.R;
import com.elladex.models.Asset;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.feed.AssetActivityFeedEvent;
import com.elladex.models.feed.AssetPriceChangeFeedEvent;
import com.elladex.models.feed.AssetVolumeFeedEvent;
import com.elladex.models.feed.BuySellChangeFeedEvent;
import com.elladex.models.feed.CrowdInsightFeedEvent;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.FeedEvent;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.views.ViewPagerIndicator;
import com.elladex.ui.views.feed.Feed;
import com.elladex.ui.views.feed.FeedBasicEconomicEventView;
import com.elladex.ui.views.feed.FeedBasicTradeEventView;
import com.elladex.ui.views.feed.FeedFullEconomicEventView;
import com.elladex.ui.views.feed.FeedFullTradeEventView;
import com.elladex.ui.views.feed.PinnedEventViewPager;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holders are inner classes, so they read the adapter's lists, mode flag, context and listener
 * directly instead of receiving them.
 */
public class FeedAdapter extends RecyclerView.Adapter    <FeedAdapter.HolderRowBase>{


    /**
     * View type ids used by getItemViewType and onCreateViewHolder; 0 is returned for no match and
     * has no case, so onCreateViewHolder yields a null holder for it.
     */
    final int HOLDER_CROWD_BASIC = 1;
    final int HOLDER_CROWD_FULL = 2;

    final int HOLDER_ECONOMIC_BASIC = 3;
    final int HOLDER_ECONOMIC_FULL = 4;

    final int HOLDER_PINNED_BASIC = 5;
    /**
     * Public, unlike the other view types, so other classes can recognise the expanded pinned row
     * type.
     */
    final static public int HOLDER_PINNED_FULL = 6;
    /**
     * Row cap in compact mode, counting the pinned row if there is one (see getItemCount).
     */
    private final short MIN_FEED_ITEMS = 2;

    final int HOLDER_TRADING_SIGNALS_BASIC = 7;
    final int HOLDER_TRADING_SIGNALS_FULL = 8;



    //region properties

    private Context mContext;
    /**
     * Chooses between basic and full holders, caps the item count, and decides which pinned holder
     * type the scroll runnable casts mPinnedHolder to.
     */
    private boolean mIsExpandedMode;
    /**
     * The first pinned holder bound since the last setExpandedMode; the scroll runnable and
     * scrollPinnedFeedEventList cast it to the holder type that matches mIsExpandedMode.
     */
    private HolderRowBase mPinnedHolder;

    /**
     * Display width in pixels, read once in the constructor; the expanded pinned pager's
     * auto-advance drags by a quarter of it.
     */
    private final int mScreenWidth;
    /**
     * Both lists are replaced by reference in the setters, not copied, so holders index straight
     * into the caller's lists.
     */
    private ArrayList<FeedEvent> mUnpinnedEventList = new ArrayList<>();
    private ArrayList<FeedEvent> mPinnedEventList = new ArrayList<>();
    private Handler mScrollHandler;
    private Runnable mScrollRunnable;
    private Handler mRefreshHandler;
    private Runnable mRefreshRunnable;
    private Quote mQuote;
    private Asset mAsset;

    /**
     * Delay in milliseconds between automatic advances of the pinned carousel.
     */
    final int PINNED_SCROLL_TIMER = 10000;
    /**
     * Carousel position shared by both pinned holders; it starts at 1 because position 0 repeats
     * the last pinned event to make the loop, so 1 is the first real event.
     */
    int mCurrentPosition = 1;

    /**
     * Receives taps; every click path returns early while this is null.
     */
    protected Feed.FeedListener mListener;


    /**
     * Colour resource ids used as keys in fillCrowdInfo's colorSpans map and resolved to real
     * colours only in formatSpans.
     */
    final int COLOR_WHITE = R.color.feed_crowd_event_description_highlighted_color;
    final int COLOR_GREEN = R.color.feed_item_current_sentiment_direction_positive_color;
    final int COLOR_RED = R.color.feed_item_current_sentiment_direction_negative_color;
    final int COLOR_CYAN = R.color.feed_crowd_icon_color;

    //endregion


    //region [ public methods ]
    // region [ constructors ]

    public FeedAdapter(Context context)
    {
        mContext = context;

        //region [ setting refresh handler ]

        mRefreshHandler = new Handler();
        // Rebinds every row each minute, which recomputes time-dependent values such as the crowd
        // rows' update-time text, then posts itself again through updateRefreshHandler.
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {

                if (mContext == null)
                {
                    return;
                }

                notifyDataSetChanged();
                updateRefreshHandler();
            }
        };
        // Starts the one-minute cycle as soon as the adapter exists.
        updateRefreshHandler();

        //endregion
        mScrollHandler = new Handler();

        // Advances the pinned carousel only when there are at least two pinned events. The two
        // modes reschedule in different ways: the basic holder re-arms the timer here, while the
        // full holder re-arms it from its animator's end listener.
        mScrollRunnable = new Runnable() {
            @Override
            public void run () {
                if (mPinnedEventList.size() > 1)
                {
                    if(mContext == null)
                        return;

                    // Relies on mPinnedHolder having been bound in the current mode;
                    // setExpandedMode clears it and removes pending callbacks so that a stale
                    // holder of the other type is not cast.
                    if (mIsExpandedMode)
                    {
                        ((HolderRowPinnedFull)mPinnedHolder).onTimerFinish();
                    }
                    else
                    {
                        ((HolderRowPinnedBasic)mPinnedHolder).onTimerFinish();
                        setScrollTimer();
                    }

                }
            }
        };

        // Uses getDefaultDisplay().getSize, which measures the app's usable display area in the
        // current orientation.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        mScreenWidth = size.x;

        setHasStableIds(false);
    }
    //endregion
    protected void setScrollTimer()
    {
        // Removes any pending advance first so that repeated calls never queue two runnables, then
        // reschedules only if there is something to loop through.
        mScrollHandler.removeCallbacks(mScrollRunnable);
        if (mPinnedEventList.size() > 1) {
            mScrollHandler.postDelayed(mScrollRunnable, PINNED_SCROLL_TIMER);
        }
    }

    /**
     * Cancels both timers and drops the handlers and runnables. setScrollTimer,
     * updateRefreshHandler and setExpandedMode use these handlers directly, so call this only when
     * the adapter is being discarded.
     */
    public void clear()
    {
        mScrollHandler.removeCallbacks(mScrollRunnable);
        mRefreshHandler.removeCallbacks(mRefreshRunnable);

        mScrollHandler = null;
        mScrollRunnable = null;
        mRefreshHandler = null;
        mRefreshRunnable = null;
    }

    public ArrayList<FeedEvent> getUnpinnedFeedEventList()
    {
        return mUnpinnedEventList;
    }

    /**
     * Takes a 0-based pinned event index and requires mPinnedHolder to be a HolderRowPinnedFull,
     * which is true only in expanded mode after the pinned row has been bound.
     */
    public void scrollPinnedFeedEventList(int position)
    {
        ((HolderRowPinnedFull) mPinnedHolder).scrollToPosition(position);
    }

    public ArrayList<FeedEvent> getPinnedFeedEventList()
    {
        return mPinnedEventList;
    }

    /**
     * Stores the caller's list itself and rebinds all rows; later edits to that list appear on the
     * next rebind.
     */
    public void setUnpinnedFeedEvents(ArrayList<FeedEvent> feedEvents)
    {
        mUnpinnedEventList = feedEvents;
        notifyDataSetChanged();
    }

    public void setPinnedEvents(ArrayList<FeedEvent> pinnedFeedEvents)
    {
        mPinnedEventList = pinnedFeedEvents;
        notifyDataSetChanged();
    }

    public void setListener(Feed.FeedListener listener)
    {
        mListener = listener;
    }

    // endregion

    // region [ override methods ]

    @Override
    public HolderRowBase onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        View view = null;
        HolderRowBase holder = null;

        // Inflates the layout for the view type and wraps it in the matching holder; pinned flags
        // are false here because only the compact pinned carousel creates pinned economic and
        // signal holders.
        switch (viewType)
        {
            case HOLDER_CROWD_BASIC:
                 view = LayoutInflater.from(mContext).inflate(R.layout.crowd_feed_item_basic, parent, false);
                holder = new HolderRowCrowdBasic(view);
                break;
            case HOLDER_CROWD_FULL:
                view = LayoutInflater.from(mContext).inflate(R.layout.crowd_feed_item_full, parent, false);
                holder = new HolderRowCrowdFull(view);
                break;
            case HOLDER_ECONOMIC_BASIC:
                view = LayoutInflater.from(mContext).inflate(R.layout.economic_feed_item_basic, parent, false);
                holder = new HolderRowEconomicBasic(view, false);
                break;
            case HOLDER_ECONOMIC_FULL:
                view = LayoutInflater.from(mContext).inflate(R.layout.economic_feed_item_full, parent, false);
                holder = new HolderRowEconomicFull(view, false);
                break;
            case HOLDER_PINNED_BASIC:
                view = LayoutInflater.from(mContext).inflate(R.layout.feed_item_pinned_basic, parent, false);
                holder = new HolderRowPinnedBasic(view);
                break;
            case HOLDER_PINNED_FULL:
                view = LayoutInflater.from(mContext).inflate(R.layout.feed_item_pinned_full, parent, false);
                holder = new HolderRowPinnedFull(view);
                break;
            case HOLDER_TRADING_SIGNALS_BASIC:
                view = LayoutInflater.from(mContext).inflate(R.layout.trading_signal_feed_item_basic, parent, false);
                holder = new HolderRowTradingSignalsBasic(view, false);
                break;
            case HOLDER_TRADING_SIGNALS_FULL:
                view = LayoutInflater.from(mContext).inflate(R.layout.trading_signal_feed_item_full, parent, false);
                holder = new HolderRowTradingSignalsFull(view, false);

        }

        // initializeHolder looks up the child views and attaches the click listener, so a holder
        // is ready only after this call.
        if (holder != null) {
            holder.initializeHolder();
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final HolderRowBase holder, final int position)
    {
        // Converts an adapter position to an unpinned-list index by subtracting the pinned row.
        // For example, with pinned events present, position 3 binds unpinned index 2; at position
        // 0 the pinned holders ignore the index.
        holder.bindHolder(position == 0 || mPinnedEventList.isEmpty() ? position : position - 1);
    }

    @Override
    public int getItemViewType(final int position) {
        // Position 0 is the pinned row whenever pinned events exist.
        if (position == 0 && !mPinnedEventList.isEmpty())
        {  // we increase by 1 for the pinned view
            return mIsExpandedMode ? HOLDER_PINNED_FULL : HOLDER_PINNED_BASIC;
        }
        else if (mUnpinnedEventList.isEmpty())
            return 0;
        else
        {
            // Applies the same shift as onBindViewHolder. The position == 0 case can only be
            // reached here when there are no pinned events, so index 0 is the first unpinned
            // event.
            FeedEvent event = mUnpinnedEventList.get(mPinnedEventList.isEmpty() || position == 0 ? position : position - 1); //if we have pinned events we decrease by 1

            switch (event.getGroup()) {
                case CrowdInsight:
                    return !mIsExpandedMode ? HOLDER_CROWD_BASIC : HOLDER_CROWD_FULL;
                case EconomicEvents:
                    return mIsExpandedMode ? HOLDER_ECONOMIC_FULL : HOLDER_ECONOMIC_BASIC;
                case TradingSignals:
                    return mIsExpandedMode ? HOLDER_TRADING_SIGNALS_FULL : HOLDER_TRADING_SIGNALS_BASIC;
            }
            return 0;
        }
    }



    @Override
    public int getItemCount()
    {
        // Compact mode shows at most two rows. For example, with 5 unpinned events and some pinned
        // ones this gives min(2, 6) = 2, the pinned row and one event. Expanded mode shows all of
        // them: 5 + 1 = 6.
        int result = !mIsExpandedMode ?  Math.min(MIN_FEED_ITEMS, (mUnpinnedEventList.size() + (mPinnedEventList.isEmpty() ? 0 : 1))) :
        (mPinnedEventList.isEmpty() ? mUnpinnedEventList.size() : mUnpinnedEventList.size() + 1);

        return result;
    }

    /**
     * Returns a new array of view ids on each call; the ids belong to views in the crowd and event
     * item layouts.
     */
    public int[] getGhostElementsResources()
    {
        return new int[] {R.id.vgInfoIcon,
                R.id.txtAssetName,R.id.txtInfo, R.id.txtEventDescription,
                R.id.txtPercentage, R.id.txtBuyVolume, R.id.txtSellVolume, R.id.progSellBuy,
                R.id.txtUpdateTime   };
    }

    // endregion

    public void updateRefreshHandler()
    {
        // Restarts the one-minute countdown from now, so a call in the middle of a cycle delays
        // the next refresh rather than adding a second one.
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mRefreshHandler.postDelayed(mRefreshRunnable, 60000);
    }

    public void setExpandedMode(boolean expandedMode)
    {
        // Clearing mPinnedHolder lets the next pinned bind register the new holder type and
        // restart the timer. The cast requires mContext to be MainActivity; the side drawer is
        // locked closed while the feed is expanded.
        mIsExpandedMode = expandedMode;
        mPinnedHolder = null;

        ((MainActivity)mContext).getDrawerLayout().setDrawerLockMode(!mIsExpandedMode ?
                DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Stops the pending advance so the runnable cannot cast the old holder to the new mode's
        // type before the rebind registers a new one.
        mScrollHandler.removeCallbacks(mScrollRunnable);
        notifyDataSetChanged();
    }


    //region [ view holders ]

    public class HolderRowBase extends RecyclerView.ViewHolder
    {
        /**
         * The root item view, and the event last bound into this holder, which the click listener
         * reads.
         */
        protected View mView;
        protected FeedEvent mEvent;

        public HolderRowBase(final View view)
        {
            super(view);
            mView = view;
        }

        public void initializeHolder()
        {
            // Compact mode: any tap on a row asks the listener to expand the feed. Expanded mode:
            // the tap goes to a group-specific callback for the event currently bound.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null)
                    {
                        return;
                    }

                    // The expand request takes priority, so in compact mode the event itself is
                    // never opened.
                    if (!mIsExpandedMode)
                    {
                        mListener.onFeedExpanded();
                        return;
                    }

                    if (mEvent == null)
                    {
                        return;
                    }
                    switch (mEvent.getGroup()) {
                        case CrowdInsight:
                            mListener.onFeedCrowdEventClicked(((CrowdInsightFeedEvent) mEvent).getSymbol(), mEvent.getId());
                            break;
                        case EconomicEvents:
                            mListener.onFeedEconomicEventClicked(mEvent.getId());
                            break;
                        case TradingSignals:
                            // A tap on an inactive trading signal does nothing.
                            if (((TradingSignalFeedEvent) mEvent).isActive())
                                mListener.onFeedTradingSignalClicked(mEvent.getId());
                            break;
                    }
                }
            });
        }

        /**
         * Empty base implementation; subclasses set mEvent and fill their views.
         */
        public void bindHolder(int position)
        {
        }
    }

    /**
     * Used for crowd rows in expanded mode. fillCrowdInfo casts the holder to this type when
     * mIsExpandedMode is true and fills the two extra text fields.
     */
    public class HolderRowCrowdFull extends HolderRowCrowdBasic
    {

       /**
        * Assigned by fillCrowdInfo on each expanded bind, not by initializeHolder.
        */
       public TextView txtInfo;
        public TextView txtEventDescription;

        public HolderRowCrowdFull(View itemView) {
            super(itemView);
        }

        @Override
        public void bindHolder(final int position) {

            super.bindHolder(position);

        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();
        }

    }

    // CLASS FOR CROWD BASIC
    public class HolderRowCrowdBasic extends HolderRowBase {

        public ViewGroup vgFeedItemContainer;
        public ViewGroup vgInfoIconContainer;
        public TextView txtAssetName;
        public TextView txtUpdateTime;
        public TextView txtSide;
        public TextView txtPercentage;

        public HolderRowCrowdBasic(View itemView) {
            super(itemView);
        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();

            vgFeedItemContainer = (ViewGroup) mView.findViewById(R.id.vgFeedItemContainer);
            vgInfoIconContainer = (ViewGroup) mView.findViewById(R.id.vgInfoIconContainer);
            txtAssetName = (TextView) mView.findViewById(R.id.txtAssetName);
            txtUpdateTime = (TextView) mView.findViewById(R.id.txtUpdateTime);
            txtSide = (TextView) mView.findViewById(R.id.txtSide);
            txtPercentage = (TextView) mView.findViewById(R.id.txtPercentage);
        }

        @Override
        public void bindHolder(final int position)
        {
            // Reads the unpinned list only; crowd events do not appear in the pinned carousels.
            mEvent = mUnpinnedEventList.get(position);

            // mAsset and mQuote are adapter fields shared by all holders, so each crowd bind
            // overwrites them with its own symbol's data.
            mAsset = MiscUtils.getApp(mContext).getDataManager().getAssets().get(((CrowdInsightFeedEvent) mEvent).getSymbol());
            mQuote = MiscUtils.getApp(mContext).getDataManager().getQuotes().get(((CrowdInsightFeedEvent) mEvent).getSymbol());

            txtAssetName.setText(mAsset.getName());

            // A zero trend percentage is filled in from the live quote and stored on the event, so
            // later binds reuse it. For example, short volume 62 gives Sell at 62%; short volume
            // 40 gives Buy with the long volume as the percentage.
            if ( ((CrowdInsightFeedEvent) mEvent).getTrendPercentage() == 0)
            {
                OrderSide oSide = mQuote.getShortVolume() > 50 ? OrderSide.Sell : OrderSide.Buy;
                int percentage = mQuote.getShortVolume() > 50 ? mQuote.getShortVolume() : mQuote.getLongVolume();

                ((CrowdInsightFeedEvent) mEvent).setTrendPercentage(percentage);
                ((CrowdInsightFeedEvent) mEvent).setTrendDirection(oSide);
            }
            // Sell is shown in the negative colour and label; every other direction is shown as
            // Buy in the positive colour.
            int color = ((CrowdInsightFeedEvent) mEvent).getTrendDirection().equals(OrderSide.Sell) ?
                    R.color.feed_item_current_sentiment_direction_negative_color :
                    R.color.feed_item_current_sentiment_direction_positive_color;

            int side = ((CrowdInsightFeedEvent) mEvent).getTrendDirection().equals(OrderSide.Sell) ?
                    R.string.mo_sell : R.string.mo_buy;

            txtSide.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, side).toUpperCase() );
            txtSide.setTextColor(mContext.getResources().getColor(color));
            txtPercentage.setText(MiscUtils.getDisplayValue(((CrowdInsightFeedEvent) mEvent).getTrendPercentage(),
                    MiscUtils.ValueType.Percentage, false, true));

            // The helper returns both the text and a colour resource, and also receives the
            // container and mode.
            Pair<String, Integer> dateString = MiscUtils.getUpdateTimeDisplayStringAndColorResource(mContext, mEvent, mIsExpandedMode, vgFeedItemContainer);
            txtUpdateTime.setText(dateString.first);
            txtUpdateTime.setTextColor(mView.getResources().getColor(dateString.second));

            fillCrowdInfo((CrowdInsightFeedEvent) mEvent, mAsset, mView);

            // The highlight is applied on one bind only: the flag is cleared and the event written
            // back so later binds show the normal background. The background is a drawable when
            // expanded and a plain colour when compact.
            if (mEvent.shouldHighlight())
            {
                LayoutUtils.setBackgroundResourceFixPadding(mView, mIsExpandedMode ? R.drawable.feed_item_now_background : R.color.feed_item_now_background_color);
                mEvent.setShouldHighlight(false);
                mUnpinnedEventList.set(position, mEvent);
            }
        }

        // region [ crowd feed items population ]

        private void fillCrowdInfo(CrowdInsightFeedEvent event, Asset asset, View view)
        {
            // replacements fills the title template, and replacementsForSpans fills the
            // description template. colorSpans maps each colour resource to the placeholder keys
            // whose substituted values are coloured afterwards in formatSpans.
            HashMap<String, String> replacements = new HashMap<>();
            HashMap<String, String> replacementsForSpans = new HashMap<>();
            HashMap<Integer, ArrayList<String>> colorSpans = new HashMap<>();
            colorSpans.put(COLOR_WHITE, new ArrayList<>());
            colorSpans.put(COLOR_GREEN, new ArrayList<>());
            colorSpans.put(COLOR_RED, new ArrayList<>());
            colorSpans.put(COLOR_CYAN, new ArrayList<>());
            int infoLayout;
            int replacementString;
            int replacementStringForSpans;
            int directionString;
            // Asset name and period are set for every event type, whatever the switch below adds.
            replacementsForSpans.put("ASSET_NAME", asset.getName());
            colorSpans.get(COLOR_WHITE).add("ASSET_NAME");
            replacementsForSpans.put("PERIOD", getTimeFrameDisplayString(event));

            switch (event.getType()) {
                case BuySellChanged:

                    BuySellChangeFeedEvent buySellEvent = (BuySellChangeFeedEvent) event;
                    // A trend reversal uses the reversal layout with no DIRECTION in the title
                    // map. Otherwise the icon and the up/down title word follow the trend
                    // direction.
                    replacementStringForSpans = buySellEvent.getTrendReversal() ? R.string.mo_feed_trend_reversal : R.string.mo_feed_trend_spotting_with_direction;

                    infoLayout = R.layout.feed_trend_reversal;
                    if (!buySellEvent.getTrendReversal()) {
                        infoLayout = buySellEvent.getTrendDirection().equals(OrderSide.Buy) ? R.layout.feed_trend_spotting_up : R.layout.feed_trend_spotting_down;
                        directionString = buySellEvent.getTrendDirection().equals(OrderSide.Buy) ? R.string.mo_up : R.string.mo_down;
                        replacements.put("DIRECTION", MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, directionString));
                    }

                    replacementString = buySellEvent.getTrendReversal() ? R.string.mo_feed_trend_reversal_info : R.string.mo_feed_trend_spotting_info;

                    replacementsForSpans.put("PERCENTAGE", MiscUtils.getDisplayValue(event.getTrendPercentage(),
                            MiscUtils.ValueType.Percentage, false, true));
                    colorSpans.get(COLOR_CYAN).add("PERCENTAGE");
                    directionString = buySellEvent.getTrendDirection().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy;
                    replacementsForSpans.put("DIRECTION", MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, directionString).toUpperCase());
                    colorSpans.get(buySellEvent.getTrendDirection().equals(OrderSide.Sell) ? COLOR_RED : COLOR_GREEN).add("DIRECTION");

                    break;

                case AssetActivity:
                    AssetActivityFeedEvent assetActivityEvent = (AssetActivityFeedEvent) event;
                    infoLayout = R.layout.feed_surge_in_openings;
                    replacementStringForSpans = R.string.mo_feed_surge_in_openings;
                    replacementString = R.string.mo_feed_surge_in_openings_info;
                    // AMOUNT is the percent change divided by 100 and rounded up, for example 250
                    // gives 2.5, which becomes 3. It is put into the map before TIMES is
                    // formatted, because TIMES is built from that same map.
                    replacementsForSpans.put("AMOUNT", String.valueOf((int) Math.ceil(assetActivityEvent.getPercentChange() / 100f)));
                    // The formatted TIMES text is then coloured white in the description, rather
                    // than AMOUNT.
                    replacementsForSpans.put("TIMES", MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_feed_times_amount, replacementsForSpans));
                    colorSpans.get(COLOR_WHITE).add("TIMES");
                    replacementsForSpans.put("PERCENTAGE", MiscUtils.getDisplayValue(event.getTrendPercentage(), MiscUtils.ValueType.Percentage, false, true));
                    colorSpans.get(COLOR_CYAN).add("PERCENTAGE");
                    directionString = assetActivityEvent.getTrendDirection().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy;
                    replacementsForSpans.put("DIRECTION", MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, directionString).toUpperCase());
                    colorSpans.get(assetActivityEvent.getTrendDirection().equals(OrderSide.Sell) ? COLOR_RED : COLOR_GREEN).add("DIRECTION");
                    break;

                case AssetVolume:
                    AssetVolumeFeedEvent assetVolumeFeedEvent = (AssetVolumeFeedEvent) event;
                    infoLayout = R.layout.feed_growth_in_trading;
                    replacementStringForSpans = R.string.mo_feed_growth_in_trading;
                    replacementString = R.string.mo_feed_growth_in_trading_info;
                    replacementsForSpans.put("AMOUNT", String.valueOf((int)Math.ceil(assetVolumeFeedEvent.getPercentChange() / 100f)));
                    replacementsForSpans.put("TIMES", MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_feed_times_amount, replacementsForSpans));
                    colorSpans.get(COLOR_WHITE).add("TIMES");
                    replacementsForSpans.put("PERCENTAGE", MiscUtils.getDisplayValue(event.getTrendPercentage(), MiscUtils.ValueType.Percentage, false, true));
                    colorSpans.get(COLOR_CYAN).add("PERCENTAGE");
                    directionString = event.getTrendDirection().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy;
                    replacementsForSpans.put("DIRECTION", MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, directionString).toUpperCase());
                    colorSpans.get(event.getTrendDirection().equals(OrderSide.Sell) ? COLOR_RED : COLOR_GREEN).add("DIRECTION");
                    break;

                case AssetPriceChange:
                    AssetPriceChangeFeedEvent assetPriceChangeEvent = (AssetPriceChangeFeedEvent) event;
                    // The sign of the percent change chooses the template, the icon and the
                    // colour; the shown percentage is its absolute value, so -4.2 and 4.2 both
                    // show the same number.
                    replacementStringForSpans = assetPriceChangeEvent.getPercentChange() < 0 ? R.string.mo_feed_possible_downtrend : R.string.mo_feed_possible_uptrend;
                    infoLayout = assetPriceChangeEvent.getPercentChange() < 0 ? R.layout.feed_possible_downtrend : R.layout.feed_possible_uptrend;
                    replacementsForSpans.put("PERCENTAGE", MiscUtils.getDisplayValue(Math.abs(assetPriceChangeEvent.getPercentChange()), MiscUtils.ValueType.Percentage, false, false));
                    colorSpans.get(COLOR_WHITE).add("PERCENTAGE");
                    // replacementString briefly holds the up/down word resource to fill DIRECTION,
                    // and is then set to the info template below.
                    replacementString = assetPriceChangeEvent.getPercentChange() < 0 ? R.string.mo_down : R.string.mo_up;
                    replacementsForSpans.put("DIRECTION", MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, replacementString).toUpperCase());
                    colorSpans.get(assetPriceChangeEvent.getPercentChange() < 0 ? COLOR_RED : COLOR_GREEN).add("DIRECTION");
                    // Any other crowd type falls to the default case, which sets only the template
                    // and layout and adds no extra placeholders or colours.
                    replacementString = R.string.mo_feed_possible_trend_info;
                    break;

                default:
                    replacementStringForSpans = R.string.mo_feed_moving_fast;
                    infoLayout = R.layout.feed_moving_fast;
                    replacementString = R.string.mo_feed_moving_fast_info;
            }

            // Title and description text exist only in the full layout; in compact mode only the
            // icon below is updated.
            if (mIsExpandedMode) {
                // Safe only because expanded mode gives crowd rows the HOLDER_CROWD_FULL view
                // type, whose holder is a HolderRowCrowdFull.
                HolderRowCrowdFull crowdFullHolder = (HolderRowCrowdFull) this;
                crowdFullHolder.txtInfo = LayoutUtils.extract(view, R.id.txtInfo, MiscUtils.getApp(mContext)
                        .getResourceManager().getResourceFormatted(mContext, replacementStringForSpans, replacements));

                crowdFullHolder.txtEventDescription = LayoutUtils.extract(view, R.id.txtEventDescription, MiscUtils.getApp(mContext)
                        .getResourceManager().getResourceFormatted(mContext, replacementString, replacementsForSpans));

                // Colours are applied after placeholders are filled, by searching the final text
                // for each substituted value.
                SpannableString spannable = formatSpans(crowdFullHolder.txtEventDescription.getText().toString(), colorSpans, replacementsForSpans);
                crowdFullHolder.txtEventDescription.setText(spannable);
            }

            // Clears the container before inflating so that rebinding a recycled holder replaces
            // the icon instead of stacking another one.
            vgInfoIconContainer.removeAllViews();
            View.inflate(mContext, infoLayout, vgInfoIconContainer);
        }

        private String getTimeFrameDisplayString(CrowdInsightFeedEvent event) {
            // Rounds the time frame up to a whole number. Values of 60 or more are divided by 60
            // and use the hour strings: 90 becomes 1 (singular), 150 becomes 2 (plural), 45 stays
            // 45 with the plural non-hour string.
            int timeFrame = (int) Math.ceil(event.getTimeframe());
            int resourceValue;
            HashMap<String, String> replacements = new HashMap<>();

            if (timeFrame >= 60) {
                timeFrame = timeFrame / 60;
                resourceValue = timeFrame > 1 ? R.string.mo_time_hours : R.string.mo_time_hour;
            } else {
                resourceValue = timeFrame > 1 ? R.string.mo_time_minutes : R.string.mo_time_minute;
            }

            replacements.put("AMOUNT", String.valueOf(timeFrame));
            return MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, resourceValue, replacements);
        }

        /**
         * For each colour and each key, colours only the first occurrence of that key's value in
         * the text. A value that does not appear, for example one whose placeholder is missing
         * from the template, is skipped.
         */
        private SpannableString formatSpans(String text, HashMap<Integer, ArrayList<String>> colorSpans, HashMap<String, String> spansValues) {
            SpannableString string = new SpannableString(text);
            for (Map.Entry<Integer, ArrayList<String>> entry : colorSpans.entrySet()) {
                final int colorResource = entry.getKey();
                int color = mContext.getResources().getColor(colorResource);
                for (String replacementKey : entry.getValue()) {
                    String replacementValue = spansValues.get(replacementKey);
                    int start = text.indexOf(replacementValue);
                    if (start != -1)
                        string.setSpan(new ForegroundColorSpan(color), start, start + replacementValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return string;
        }

        // endregion
    }

    public class HolderRowEconomicBasic extends HolderRowBase {

        /**
         * True only for holders created by the compact pinned carousel; it selects which list
         * bindHolder reads from.
         */
        protected boolean mIsPinned;

        protected FeedBasicEconomicEventView eventView;

        public HolderRowEconomicBasic(View itemView, boolean pinned) {
            super(itemView);

            eventView = new FeedBasicEconomicEventView(mContext, itemView);
            mIsPinned = pinned;
        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();

            eventView.initialize();
        }

        @Override
        public void bindHolder(int position) {
            // The index is already list-relative: the main adapter has removed the pinned-row
            // offset, and the pinned carousel has undone its wrap positions.
            mEvent = mIsPinned ? mPinnedEventList.get(position) : mUnpinnedEventList.get(position);

            EconomicFeedEvent ecoEvent = (EconomicFeedEvent) mEvent;
            eventView.bind(ecoEvent);
        }
    }

    public class HolderRowEconomicFull extends HolderRowBase {

        protected boolean mIsPinned;

        private FeedFullEconomicEventView mEventView;

        public HolderRowEconomicFull(View itemView, boolean pinned) {
            super(itemView);

            mEventView = new FeedFullEconomicEventView(mContext, itemView);
            mIsPinned = pinned;
        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();

            mEventView.initialize();
        }

        @Override
        public void bindHolder(int position) {
            super.bindHolder(position);

            mEvent = mIsPinned ? mPinnedEventList.get(position) : mUnpinnedEventList.get(position);
            EconomicFeedEvent ecoEvent = (EconomicFeedEvent) mEvent;
            mEventView.bind(ecoEvent);
        }
    }

    public class HolderRowTradingSignalsBasic extends HolderRowBase {

        protected boolean mIsPinned;

        protected FeedBasicTradeEventView eventView;

        public HolderRowTradingSignalsBasic(View itemView, boolean pinned) {
            super(itemView);

            // The mode flag is read once when the holder is created; a mode change gives new view
            // types and therefore new holders.
            eventView = new FeedBasicTradeEventView(mContext, itemView, mIsExpandedMode);
            mIsPinned = pinned;
        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();

            eventView.initialize();
        }

        @Override
        public void bindHolder(int position) {
            mEvent = mIsPinned ? mPinnedEventList.get(position) : mUnpinnedEventList.get(position);

            TradingSignalFeedEvent signalEvent = (TradingSignalFeedEvent) mEvent;
            eventView.bind(signalEvent);
        }
    }

    public class HolderRowTradingSignalsFull extends HolderRowBase {

        protected boolean mIsPinned;

        private FeedFullTradeEventView mEventView;

        public HolderRowTradingSignalsFull(View itemView, boolean pinned) {
            super(itemView);

            mEventView = new FeedFullTradeEventView(mContext, itemView);
            mIsPinned = pinned;
        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();

            mEventView.initialize();
        }

        @Override
        public void bindHolder(int position) {
            super.bindHolder(position);

            mEvent = mIsPinned ? mPinnedEventList.get(position) : mUnpinnedEventList.get(position);
            TradingSignalFeedEvent signalEvent = (TradingSignalFeedEvent) mEvent;
            mEventView.bind(signalEvent);
        }
    }

    // FOR PINNED FEED BASIC
    public class HolderRowPinnedBasic extends HolderRowBase {

        /**
         * A new inner adapter is built on every bind, so it always reads the current pinned list.
         */
        private RecyclerView mList;
        RecyclerView.Adapter mAdapter;

        public HolderRowPinnedBasic(View itemView) {
            super(itemView);
        }


        @Override
        public void initializeHolder() {
            super.initializeHolder();

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mList = (RecyclerView) mView.findViewById(R.id.pinnedRecycleView);
            mList.setLayoutManager(layoutManager);
            // Swallows every touch so the carousel moves only from the timer.
            mList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // the pinned list is not scrolled by the user
                }
            });
        }

        @Override
        public void bindHolder(final int position)
        {
            super.bindHolder(position);
            // The first pinned bind after a mode change becomes the holder the scroll runnable
            // drives, and starts its timer.
            if (mPinnedHolder == null)
            {
                mPinnedHolder = this;
                setScrollTimer();
            }

            // with more than one pinned event, an extra item at each end lets the list loop
            mAdapter = new RecyclerView.Adapter<HolderRowBase>()
            {
                @Override
                public HolderRowBase onCreateViewHolder(final ViewGroup parent, final int viewType)
                {
                    HolderRowBase holder = null;
                    View view = null;
                    switch (viewType)
                    {
                        case HOLDER_ECONOMIC_BASIC:
                            view = LayoutInflater.from(mContext).inflate(R.layout.economic_feed_item_basic, parent, false);
                            holder = new HolderRowEconomicBasic(view, true);
                            break;
                        case HOLDER_TRADING_SIGNALS_BASIC:
                            view = LayoutInflater.from(mContext).inflate(R.layout.trading_signal_feed_item_basic, parent, false);
                            holder = new HolderRowTradingSignalsBasic(view, true);
                            break;
                    }

                    if (holder != null) {
                        holder.initializeHolder();
                    }

                    if (view != null)
                    {
                        // Replaces the click listener set in initializeHolder, so tapping a pinned
                        // item in compact mode always expands the feed instead of opening the
                        // event.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener == null)
                                    return;

                                mListener.onFeedExpanded();
                            }
                        });
                    }

                    return holder;
                }


                @Override
                public void onBindViewHolder(final HolderRowBase holder, final int position) {
                    int pos = position;

                    // With n pinned events and n > 1, there are n + 2 items: position 0 repeats
                    // the last event and position n + 1 repeats the first. For n = 3, positions 0
                    // to 4 bind indices 2, 0, 1, 2, 0; with n = 1, position 0 binds index 0.
                    if (position == mPinnedEventList.size() + 1)
                        pos = 1;
                    else if (position == 0)
                        pos = mPinnedEventList.size();

                    holder.bindHolder(pos - 1);
                }

                @Override
                public int getItemCount() {
                    // The two wrap items are added only when there is more than one event to loop;
                    // a single event is one plain item, and an empty list gives none.
                    return mPinnedEventList.size() + (mPinnedEventList.size() > 1 ? 2 : 0);
                }

                @Override
                public int getItemViewType(final int position) {
                    // Uses the same wrap mapping as onBindViewHolder so that each position's view
                    // type matches the event it binds.
                    int pos = position;

                    if (position == mPinnedEventList.size() + 1)
                        pos = 1;
                    else if (position == 0)
                        pos = mPinnedEventList.size();

                    FeedEvent event = mPinnedEventList.get(pos - 1);

                    switch (event.getGroup()) {
                        case EconomicEvents:
                            return HOLDER_ECONOMIC_BASIC;
                        case TradingSignals:
                            return HOLDER_TRADING_SIGNALS_BASIC;
                    }
                    return 0;
                }
            };

            // Restores the shared carousel position after the new adapter is attached, so a rebind
            // does not jump back to the start.
            mList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
                    mList.scrollToPosition(mCurrentPosition);
        }


        protected void onTimerFinish() {
            // With n events, the position moves smoothly from 1 up to n + 1, which shows the first
            // event again. The next tick then jumps without animation to 1, which shows the same
            // event, so the loop looks continuous. For n = 3 the sequence is 1, 2, 3, 4, then 1.
            if (mCurrentPosition >= mPinnedEventList.size() + 1) {
                mCurrentPosition = 1;
                mList.scrollToPosition(mCurrentPosition);
            } else {
                mCurrentPosition++;
                mList.smoothScrollToPosition(mCurrentPosition);
            }
        }
    }

    // FOR PINNED FEED FULL
    public class HolderRowPinnedFull extends HolderRowBase {

        /**
         * Pager, its fragment adapter and the dot indicator are found or created in
         * initializeHolder and bindHolder.
         */
        public PinnedEventViewPager mPager;
        public PinnedEventViewpagerAdapter mAdapter;
        public ViewPagerIndicator mIndicator;


        /**
         * Drives the automatic page advance; each holder has its own animator, configured once in
         * the constructor.
         */
        private ValueAnimator animator = new ValueAnimator();

        public HolderRowPinnedFull(View itemView) {
            super(itemView);
            // Runs in the constructor, and depends on mScreenWidth, which the adapter constructor
            // has already set.
            setViewPagerAnimation(100);
        }

        @Override
        public void initializeHolder() {
            super.initializeHolder();
            mPager = (PinnedEventViewPager) mView.findViewById(R.id.pinnnedViewPager);
            mIndicator = (ViewPagerIndicator) mView.findViewById(R.id.indicator);
            mIndicator.setDotCount(mPinnedEventList.size());

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    int pos = position;

                    // Pages 0 and n + 1 are treated as wrap pages: landing on either jumps without
                    // animation to the matching real page (n or 1). The indicator gets a 0-based
                    // index, so page 1 lights dot 0.
                    if (position == 0)
                    {
                        pos = mPinnedEventList.size();
                        mPager.setCurrentItem(pos, false);
                    }
                    else if (position == mPinnedEventList.size() + 1)
                    {
                        pos = 1;
                        mPager.setCurrentItem(pos, false);
                    }

                    mIndicator.setCurrentPage(pos-1);

                    if (mCurrentPosition != pos)
                    {
                        mCurrentPosition = pos;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A user drag cancels the pending automatic advance, and the timer restarts
                    // only once the pager is idle again.
                    if (state == PinnedEventViewPager.SCROLL_STATE_DRAGGING) {
                        mScrollHandler.removeCallbacks(mScrollRunnable);
                    } else if (state == PinnedEventViewPager.SCROLL_STATE_IDLE) {
                        setScrollTimer();
                    }
                }
            });
        }


        @Override
        public void bindHolder(final int position) {
            if (mPinnedHolder == null)
            {
                setScrollTimer();
                mPinnedHolder = this;
            }

            // With one pinned event or none there is nothing to page through, so the dots are
            // hidden.
            if (mPinnedEventList.size() <= 1)
            {
                mIndicator.setVisibility(View.GONE);
            }
            else
            {
                mIndicator.setVisibility(View.VISIBLE);
            }

            super.bindHolder(position);

            // Requires mContext to be a FragmentActivity, because the pager's adapter needs the
            // support fragment manager.
            FragmentActivity activity = (FragmentActivity) mContext;
            FragmentManager fm = activity.getSupportFragmentManager();

            mAdapter = new PinnedEventViewpagerAdapter(fm, mPinnedEventList, mListener);
            mPager.setAdapter(mAdapter);
            mIndicator.setDotCount(mPinnedEventList.size());
            mAdapter.notifyDataSetChanged();
            // Reopens the pager at the shared position without animation, and shows dot
            // mCurrentPosition - 1 to match.
            mPager.setCurrentItem(mCurrentPosition, false);
            mIndicator.setCurrentPage(mCurrentPosition - 1);
        }

        private void setViewPagerAnimation(int duration) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            // Animates from 0 to minus a quarter of the screen width over the given duration, for
            // example 0 to -270 on a 1080-pixel-wide screen over 100 ms. The negative drag moves
            // toward the next page.
            animator.setIntValues(0, -mScreenWidth / 4);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // Each frame passes the current animated value to fakeDragBy, so the drag is
                    // driven frame by frame instead of by a separate swipe. An empty adapter skips
                    // the frame, and an IndexOutOfBoundsException is printed and that frame
                    // dropped.
                    Integer animatedValue = (Integer) animation.getAnimatedValue();

                    try {
                        if (mPager.getAdapter().getCount() == 0) {
                            return;
                        }

                        if (mPager.getAdapter().getCount() != 0) {
                            mPager.beginFakeDrag();
                        }
                        if (mPager.getAdapter().getCount() != 0) {
                            mPager.fakeDragBy(animatedValue);
                        }
                        // Keeps the shared position in step with whatever page the drag has
                        // reached.
                        int newPos = mPager.getCurrentItem();
                        if (newPos != mCurrentPosition)
                        {
                            mCurrentPosition = newPos;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending the fake drag lets the pager settle on a page. The wrap handling in
                    // onPageSelected then moves it off a wrap page if needed.
                    if (mPager.isFakeDragging()) {

                        try {
                            mPager.endFakeDrag();
                        } catch (NullPointerException e) {
                        }
                    }
                    // Moves the shared position forward only, never back.
                    int newPos = mPager.getCurrentItem();
                    if (newPos > mCurrentPosition)
                    {
                        mCurrentPosition = newPos;
                    }


                    // Re-arms the timer here, because the scroll runnable does not reschedule
                    // itself in expanded mode.
                    setScrollTimer();
                }
            });
        }

        /**
         * Ignores ticks that arrive while a previous advance is still animating, so advances never
         * overlap.
         */
        protected void onTimerFinish() {
            if (!animator.isRunning()) {
                mPager.beginFakeDrag();
                animator.start();
            }
        }

        public void scrollToPosition(int position)
        {
            // Adds 1 to skip the leading wrap page; for example, event index 2 opens page 3.
            mCurrentPosition = position + 1;
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(mCurrentPosition, false);
        }

    }

    //endregion
}
