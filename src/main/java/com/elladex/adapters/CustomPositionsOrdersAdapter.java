/*
 * Binds trading positions or pending orders to swipeable list rows. getView inflates one of two
 * row layouts and caches its views in a HolderRow. It fills those views from the Position and from
 * the asset and quote that the DataManager holds under the position's symbol. Swipe (peek) state
 * is kept per display id, so it survives view recycling and list replacement through
 * setPositionsOrdersArray. Refreshes are dropped while the list scrolls or a row animates, and an
 * edited marker is cleared by a one-shot timer. Close and row taps go to the
 * DealEntryActionsListener, and chart taps go to the IShowChartListener.
 */
package com.elladex.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.listeners.DealEntryActionsListener;
import com.elladex.managers.DataManager;
import com.elladex.models.Asset;
import com.elladex.models.Position;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.trading.IShowChartListener;
import com.elladex.ui.views.PeekingLayout;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomPositionsOrdersAdapter extends BaseAdapter {

    /**
     * Countdown length in milliseconds, also passed as the tick interval; onTick does nothing, so
     * only the finish matters.
     */
    private int EDIT_POSITION_HIDE_TIME = 5000; // ms
    /**
     * Open or closed swipe state per display id; a missing or false entry is treated as closed
     * when a row is bound.
     */
    private HashMap<String, Boolean> mPeekingArray = new HashMap<>();
    private final Context mContext;
    private final LayoutInflater mInflater;
    private DataManager mDataManager;
    private OrderType mType;
    private boolean mForAsset;
    /**
     * Taken from the parent of the first getView call; it is used to cancel the list's own touch
     * handling once a row starts a swipe.
     */
    private ListView mListView;
    /**
     * Held by reference, not copied; setPositionsOrdersArray replaces it as a whole.
     */
    private ArrayList<Position> mPositionsOrdersArray;
    private final DealEntryActionsListener mDealEntryActionsListener;
    private IShowChartListener mIShowChartListener;
    /**
     * One running hide timer per display id, so an edited position never gets two timers at once.
     */
    private HashMap<String, CountDownTimer> mEditTimerMap = new HashMap<>();
    /**
     * While this flag or mIsItemAnimating is true, notifyDataSetChanged returns without
     * refreshing.
     */
    private boolean mIsScrolling = false;
    private boolean mIsItemAnimating = false;

    public static final String TAG = CustomPositionsOrdersAdapter.class.getSimpleName();

    /**
     * The peek map is seeded with every initial position closed, so setIsOpened can record state
     * for these ids.
     */
    public CustomPositionsOrdersAdapter(Context context, ArrayList<Position> positionsOrdersArray, OrderType type,
            boolean forAsset, DealEntryActionsListener dealEntryActionsListener, IShowChartListener iShowChartListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataManager = MiscUtils.getApp(mContext).getDataManager();
        this.mPositionsOrdersArray = positionsOrdersArray;
        this.mType = type;
        this.mForAsset = forAsset;
        this.mDealEntryActionsListener = dealEntryActionsListener;
        this.mIShowChartListener = iShowChartListener;
        initPeekingMap();
    }

    /**
     * While true, data-change notifications are ignored, so rows are not rebound in the middle of
     * a scroll.
     */
    public void setIsScrolling(boolean isScrolling) {
        mIsScrolling = isScrolling;
    }

    @Override
    public int getCount() {
        return mPositionsOrdersArray.size();
    }

    @Override
    public Position getItem(int position) {
        return mPositionsOrdersArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from Position.hashCode, so it is only as stable as that method.
        return mPositionsOrdersArray.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HolderRow item;
        // The layout is inflated only when no recycled view is given, and it depends on mForAsset;
        // in the asset layout the tradable-state views are not looked up and stay null, which is
        // why later code guards them with !mForAsset.
        if (row == null) {
            int resource = R.layout.position_item;
            if (mForAsset) {
                resource = R.layout.position_item_for_asset;
            }
            row = mInflater.inflate(resource, parent, false);
            item = new HolderRow();
            item.peekingLayout = (PeekingLayout) row.findViewById(R.id.positionItemPeekingLayout);
            item.vgContentRoot = (ViewGroup) row.findViewById(R.id.vgContentRoot);
            item.tvSideIcon = (TextView) row.findViewById(R.id.tvSideIcon);
            item.tvName = (TextView) row.findViewById(R.id.tvName);
            item.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            item.tvUnits = (TextView) row.findViewById(R.id.tvUnits);
            item.tvValue = (TextView) row.findViewById(R.id.tvValue);
            item.vgDateContainer = (ViewGroup) row.findViewById(R.id.dateContainer);
            item.tvOpenDate = (TextView) row.findViewById(R.id.tvOpenDate);
            item.tvOpenTime = (TextView) row.findViewById(R.id.tvOpenTime);
            item.vgOpenRateContainer = (ViewGroup) row.findViewById(R.id.openRateContainer);
            item.tvOpenRate = (TextView) row.findViewById(R.id.tvOpenRate);
            item.tvCurrentRate = (TextView) row.findViewById(R.id.tvCurrentRate);
            item.tvSL = (TextView) row.findViewById(R.id.tvSL);
            item.tvTP = (TextView) row.findViewById(R.id.tvTP);
            item.btnClosePosition = (Button) row.findViewById(R.id.btnClosePosition);
            item.vgEdited = (ViewGroup) row.findViewById(R.id.vgEdited);
            item.ivShowChart = (ImageView) row.findViewById(R.id.btnShowChart);
            if (!mForAsset) {
                item.cContainerTradable = row.findViewById(R.id.cContainerTradable);
                item.tvNotTradableLabel = row.findViewById(R.id.tvNotTradableLabel);
                item.icClock = row.findViewById(R.id.icClock);
            }
            row.setTag(item);
        } else {
            item = (HolderRow) row.getTag();
        }

        if (mListView == null) {
            // This cast requires that the adapter is attached to a ListView.
            mListView = ((ListView) parent);
        }

        final Position currentPosition = getItem(position);
        Asset currentAsset = mDataManager.getAssets().get(currentPosition.getSymbol());
        Quote quote = mDataManager.getQuotes().get(currentPosition.getSymbol());
        // A symbol with no asset counts as not tradable, which disables the swipe and row taps and
        // uses the fixed non-tradable PnL colour.
        final boolean isAssetTradable = currentAsset != null && currentAsset.getIsTradable();

        item.peekingLayout.enablePeek(isAssetTradable);
        // The current index is re-tagged on every bind, so the listener reads the index of the row
        // the view now shows, not the row it was inflated for.
        item.peekingLayout.setTag(position);
        item.peekingLayout.setOnPeekingLayoutListener(
                new PeekingLayout.OnPeekingLayoutListener() {

                    @Override
                    public void setIsAnimating(boolean isAnimating) {
                        mIsItemAnimating = isAnimating;
                    }

                    @Override
                    public void setIsOpened(PeekingLayout peekingLayout, boolean isOpened) {
                        // Only ids already in the map are updated; an id missing from the map
                        // keeps no saved swipe state.
                        int itemPositionIsOpen = (Integer) peekingLayout.getTag();
                        if (mPeekingArray.containsKey(mPositionsOrdersArray.get(itemPositionIsOpen)
                                .getDisplayId())) {
                            mPeekingArray.put(
                                    mPositionsOrdersArray.get(itemPositionIsOpen).getDisplayId(),
                                    isOpened);
                        }
                    }

                    @Override
                    public void requestDisallowInterceptTouchEvent(
                            MotionEvent motionEvent) {
                        // Once a row takes over a gesture, the list stops intercepting and is fed
                        // a cancel copy of the current event, so its own scroll or click tracking
                        // for that gesture ends; the pointer index is kept in the action bits.
                        if (mListView != null) {
                            mListView.requestDisallowInterceptTouchEvent(true);
                            MotionEvent cancelEvent =
                                    MotionEvent.obtain(motionEvent);
                            cancelEvent.setAction(
                                    MotionEvent.ACTION_CANCEL
                                            | (motionEvent.getActionIndex()
                                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                            mListView.onTouchEvent(cancelEvent);
                        }
                    }
                });

        // A recycled view may still show another row's swipe state, so the saved state for this id
        // is applied on every bind.
        Boolean isOpen = mPeekingArray.get(mPositionsOrdersArray.get(position).getDisplayId());
        if (isOpen == null || !isOpen) {
            item.peekingLayout.close(false, false);
        } else {
            item.peekingLayout.open(false, false);
        }

        // Buy shows the up triangle; any other side shows the down triangle.
        int sideIcon = currentPosition.getSide() == OrderSide.Buy ? R.string.icon_triangle_up
                : R.string.icon_triangle_down;
        item.tvSideIcon.setText(mContext.getResources().getString(sideIcon));
        if (item.tvName != null && currentAsset != null) {
            item.tvName.setText(currentAsset.getName());
        }

        item.tvAmount.setText(MiscUtils.getSimpleDisplayValue(mContext,
                currentPosition.getAmount(), MiscUtils.ValueType.None, false, true, false));
        item.tvUnits
                .setText(currentAsset != null ? currentAsset.getUnits() : mContext.getString(R.string.demo_units));
        // For market positions the value field shows the PnL (signed colour if tradable, fixed
        // colour if not) and the open rate shows the price; for other types the value field shows
        // the order price.
        if (mType == OrderType.Market) {
            if (isAssetTradable) {
                MiscUtils.setPositiveNegativeColor(item.tvValue, currentPosition.getPNL(),
                        R.color.table_positions_pnl_label_color);
            } else {
                item.tvValue.setTextColor(ContextCompat
                        .getColor(mContext, R.color.table_positions_non_tradable_pnl_label_color));
            }

            item.tvValue.setText(MiscUtils.getDisplayValue(currentPosition.getPNL(),
                    MiscUtils.ValueType.ABC, true));
            item.tvOpenRate.setText(String.valueOf(currentPosition.getPrice()));
        } else {
            item.tvValue.setTextColor(
                    ContextCompat.getColor(mContext, R.color.table_positions_pnl_label_color));
            item.tvValue.setText(String.valueOf(currentPosition.getPrice()));
        }

        if (item.tvOpenDate != null) {
            item.tvOpenDate.setText(MiscUtils.formatDate(currentPosition.getOpenDate(), true));
        }
        if (item.tvOpenTime != null) {
            item.tvOpenTime.setText(MiscUtils.formatTime(currentPosition.getOpenDate()));
        }
        // The open rate is set whenever the view exists, for every type, even though only market
        // rows keep its container visible.
        if (item.tvOpenRate != null) {
            item.tvOpenRate.setText(String.valueOf(currentPosition.getPrice()));
        }

        // A buy position reads the quote's bid and any other side reads the ask.
        String price =
                currentPosition.getSide() == OrderSide.Buy ? quote.getBid() : quote.getAsk();

        item.tvCurrentRate
                .setText(price);

        // A stop-loss or take-profit value of zero shows the no_value placeholder instead of the
        // stored string.
        String noValue = mContext.getResources().getString(R.string.no_value);
        if (item.tvSL != null) {
            item.tvSL.setText(currentPosition.getStopLossValue() == 0 ? noValue
                    : currentPosition.getStopLoss());
        }
        if (item.tvTP != null) {
            item.tvTP.setText(currentPosition.getTakeProfitValue() == 0 ? noValue
                    : currentPosition.getTakeProfit());
        }

        // The background alternates by index: 0, 2, 4 get positions_item_background_odd and 1, 3,
        // 5 get positions_item_background_even.
        int rootBackground = R.drawable.positions_item_background_even;
        if (position % 2 == 0) {
            rootBackground = R.drawable.positions_item_background_odd;
        }
        item.vgContentRoot.setBackgroundResource(rootBackground);

        // The label depends on the type: close-position text for Market, delete-order text
        // otherwise, looked up through the app's resource manager.
        int textAndroidId =
                mType == OrderType.Market ? R.string.mo_close_position_2_lines
                        : R.string.mo_delete_order_2_lines;
        item.btnClosePosition.setText(
                MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, textAndroidId));

        final HolderRow finalItem = item;
        item.btnClosePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is closed before the display id is reported, so it does not stay swiped
                // open.
                finalItem.peekingLayout.close(false, true);
                mDealEntryActionsListener.onCloseClicked(currentPosition.getDisplayId());
            }
        });

        if (item.vgDateContainer != null) {
            // The date is hidden only for market positions in the asset layout.
            item.vgDateContainer
                    .setVisibility(mForAsset && mType == OrderType.Market ? View.GONE : View.VISIBLE);
        }

        if (item.vgOpenRateContainer != null) {
            // INVISIBLE rather than GONE keeps the space, so non-market rows line up with market
            // rows.
            item.vgOpenRateContainer.setVisibility(mType == OrderType.Market ? View.VISIBLE : View.INVISIBLE);
        }

        // Only the full layout has these views: a non-tradable row hides the tradable container,
        // shows the label and clock, and disables its main texts.
        if (!mForAsset) {
            item.cContainerTradable.setVisibility(isAssetTradable ? View.VISIBLE : View.INVISIBLE);
            item.tvNotTradableLabel.setVisibility(isAssetTradable ? View.GONE : View.VISIBLE);
            item.icClock.setVisibility(isAssetTradable ? View.GONE : View.VISIBLE);
            item.tvSideIcon.setEnabled(isAssetTradable);
            item.tvName.setEnabled(isAssetTradable);
            item.tvAmount.setEnabled(isAssetTradable);
            item.tvUnits.setEnabled(isAssetTradable);
            item.tvValue.setEnabled(isAssetTradable);
        }

        // Tradability is checked again when the row is tapped, because the asset may have changed
        // since the row was bound.
        item.vgContentRoot.setOnClickListener(v -> {
            Asset asset = mDataManager.getAssets().get(currentPosition.getSymbol());
            if (asset == null || !asset.getIsTradable()) return;
            mDealEntryActionsListener.onDealClicked(currentPosition.getDisplayId());
        });

        if (item.vgEdited != null) {
            item.vgEdited.setVisibility(currentPosition.getShowEdited() ? View.VISIBLE : View.INVISIBLE);
            // Every bind of an edited row calls this, and the map check inside
            // setEditPositionTimer stops the 5000 ms count from restarting on each rebind.
            if (currentPosition.getShowEdited()) {
                setEditPositionTimer(currentPosition);
            }
        }

        if (item.ivShowChart != null) {
            // currentAsset is the one captured when the row was bound; with no asset the tap does
            // nothing.
            item.ivShowChart.setOnClickListener(v -> {
                if (mIShowChartListener != null && currentAsset != null) {
                    mIShowChartListener.showChart(currentAsset.getSymbol());
                }
            });
        }

        return row;
    }

    /**
     * Peek states of known ids are kept and new ids start closed; ids no longer in the list stay
     * in the map. The refresh is subject to the scrolling and animating check.
     */
    public void setPositionsOrdersArray(ArrayList<Position> positionsOrdersArray) {
        mPositionsOrdersArray = positionsOrdersArray;
        updatePeekingMap();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The refresh is dropped, not deferred; nothing in this class repeats it when scrolling or
        // animation stops.
        if (mIsScrolling || mIsItemAnimating) {
            return;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Does nothing for an id without a timer; otherwise it cancels the timer and forgets it, so a
     * later edit can start a new one.
     */
    public void clearEditPositionTimer(String positionId) {
        if (!mEditTimerMap.containsKey(positionId)) return;
        mEditTimerMap.get(positionId).cancel();
        mEditTimerMap.remove(positionId);
    }

    private void setEditPositionTimer(Position position) {
        if (mEditTimerMap.containsKey(position.getDisplayId())) return;
        CountDownTimer timer = new CountDownTimer(EDIT_POSITION_HIDE_TIME, EDIT_POSITION_HIDE_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The flag is cleared on the Position itself, so later binds hide the marker even
                // if this refresh is dropped while scrolling; removing the entry allows a new
                // timer for a later edit.
                position.setShowEdited(false);
                notifyDataSetChanged();
                mEditTimerMap.remove(position.getDisplayId());
            }
        };
        mEditTimerMap.put(position.getDisplayId(), timer);
        timer.start();
    }

    private void initPeekingMap() {
        for (Position currentPosition : mPositionsOrdersArray) {
            mPeekingArray.put(currentPosition.getDisplayId(), false);
        }
    }

    /**
     * Unlike initPeekingMap, this only adds missing ids and never resets an existing open state.
     */
    private void updatePeekingMap() {
        for (Position currentPosition : mPositionsOrdersArray) {
            if (!mPeekingArray.containsKey(currentPosition.getDisplayId())) {
                mPeekingArray.put(currentPosition.getDisplayId(), false);
            }
        }
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups; the asset layout
     * leaves the last three fields null.
     */
    private static class HolderRow {
        public PeekingLayout peekingLayout;
        public ViewGroup vgContentRoot;
        public ViewGroup vgDateContainer;
        public ViewGroup vgOpenRateContainer;
        public ViewGroup vgEdited;
        public TextView tvSideIcon;
        public TextView tvName;
        public TextView tvAmount;
        public TextView tvUnits;
        public TextView tvValue;
        public TextView tvOpenDate;
        public TextView tvOpenTime;
        public TextView tvOpenRate;
        public TextView tvCurrentRate;
        public TextView tvSL;
        public TextView tvTP;
        public Button btnClosePosition;
        public ImageView ivShowChart;
        public View cContainerTradable;
        public View icClock;
        public View tvNotTradableLabel;
    }
}
