/*
 * Lists pinned and unpinned feed events in a RecyclerView backed by a FeedAdapter, and switches
 * between collapsed and expanded modes. In collapsed mode, drag moves on the list are consumed and
 * the collapse button is hidden; expanding shows the button and tells the adapter. setFeedListener
 * routes the adapter's callbacks and the collapse button's click to a FeedListener. showEvent
 * scrolls to an event and briefly highlights it. clear drops the adapter, and the delayed work
 * started by showEvent checks for that.
 */
package com.elladex.ui.views.feed;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.adapters.FeedAdapter;
import com.elladex.models.feed.FeedEvent;
import com.elladex.ui.general.CustomLinearLayoutManager;
import com.elladex.ui.general.SimpleDividerItemDecoration;
import com.elladex.ui.views.ShimmerLayout;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class Feed extends FrameLayout {

    private LayoutInflater mInflater = null;

    private RecyclerView lvFeedEvents;
    private Button btnCollapse;
    private FeedListener mListener;
    private FeedAdapter mAdapter;

    /**
     * The current mode, which starts collapsed. mShouldExpand, when true, stops the first unpinned
     * data from forcing a collapse.
     */
    private boolean mIsExpandedMode = false;
    private boolean mShouldExpand = false;
    public Feed(Context context) {
        super(context);
        init(context, null);
    }

    public Feed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Feed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * After this, mAdapter is null.
     */
    public void clear(){
        mAdapter.clear();
        mAdapter = null;
    }

    /**
     * Searches the unpinned list first, then the pinned list. Only the first match is handled, and
     * an id in neither list does nothing.
     */
    public void showEvent(String eventId) {
        ArrayList<FeedEvent> feedEventList = mAdapter.getUnpinnedFeedEventList();

        // first iterate unpinned feed to find event position
        // scroll to it and highlight that event
        for (int i = 0; i < feedEventList.size(); ++i) {
            final FeedEvent feedEvent = feedEventList.get(i);
            if (feedEvent.getId().equals(eventId)) {
                // An animator with 500 ms add and remove durations is installed so the highlight
                // change animates; the timer below removes it again.
                FeedHighlightItemAnimator animator = new FeedHighlightItemAnimator();
                animator.setRemoveDuration(500);
                animator.setAddDuration(500);
                lvFeedEvents.setItemAnimator(animator);

                // highlight row
                feedEvent.setShouldHighlight(true);
                // notify adapter
                mAdapter.notifyItemChanged(i);
                // scroll to position
                lvFeedEvents.smoothScrollToPosition(i);

                // remove highlight and reset item animator after a delay
                new CountDownTimer(5000, 5000) {
                    // The tick interval equals the total time, so only onFinish does any work.
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        // Stops if the feed was cleared during the 5 s wait.
                        if (mAdapter == null) return;
                        // Searches by id again because positions may have shifted during the wait.
                        // Every matching item is reset, and the whole list is refreshed.
                        ArrayList<FeedEvent> feedEventList = mAdapter.getUnpinnedFeedEventList();
                        for (int i = 0; i < feedEventList.size(); ++i) {
                            FeedEvent feedEvent = feedEventList.get(i);
                            if (feedEvent.getId().equals(eventId)) {
                                feedEvent.setShouldHighlight(false);
                                lvFeedEvents.setItemAnimator(null);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }.start();

                return;
            }
        }

        // then iterate pinned feed to find event position
        // and scroll the pinned list to it
        feedEventList = mAdapter.getPinnedFeedEventList();
        for (int i = 0; i < feedEventList.size(); ++i) {
            final FeedEvent feedEvent = feedEventList.get(i);
            if (feedEvent.getId().equals(eventId)) {

                FeedHighlightItemAnimator animator = new FeedHighlightItemAnimator();
                animator.setRemoveDuration(500);
                animator.setAddDuration(500);
                lvFeedEvents.setItemAnimator(animator);

                // No highlight is set for pinned events. After 500 ms, the adapter scrolls its
                // pinned events to this index and the animator is removed.
                final int pinnedPosition = i;
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {

                        if (mAdapter == null) return;
                        mAdapter.scrollPinnedFeedEventList(pinnedPosition);

                        lvFeedEvents.setItemAnimator(null);
                    }
                }.start();
                return;
            }
        }
    }

    public void addGhostElements(ShimmerLayout shimmerLayout) {
        // first is NO_POSITION when no rows are visible, and then nothing is added.
        int first = ((LinearLayoutManager) lvFeedEvents.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) lvFeedEvents.getLayoutManager()).findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return;
        for (int i = first; i <= last; i++) {
            View view;
            // view type 6 is the pinned full row hosting a pager
            if (lvFeedEvents.findViewHolderForLayoutPosition(i).getItemViewType() == 6) {
                // For the pinned row, the ghost view is the view of the fragment the pager adapter
                // returns for the current page; the page indicator is added too.
                FeedAdapter.HolderRowPinnedFull holder = (FeedAdapter.HolderRowPinnedFull) lvFeedEvents.findViewHolderForLayoutPosition(i);
                Fragment activeFragment = (Fragment) holder.mAdapter.instantiateItem(holder.mPager, holder.mPager.getCurrentItem());
                view =  activeFragment.getView();
                shimmerLayout.addGhostElement(holder.mIndicator);
            } else {
                view = lvFeedEvents.findViewHolderForLayoutPosition(i).itemView;
            }
            shimmerLayout.addGhostElement(view);
            // Also adds each child view named by the adapter's ghost resource ids. When the row
            // view is null, null is passed for each one.
            for (int resourceId : mAdapter.getGhostElementsResources()) {
                shimmerLayout.addGhostElement(view != null ? view.findViewById(resourceId) : null);
            }
        }
    }

    public void setUnpinnedEvents(ArrayList<FeedEvent> unpinnedEvents) {
        // The decision is taken before the new list replaces the old one, so only a change from an
        // empty unpinned list collapses, unless setShouldExpand(true) was called. Later updates
        // leave the mode alone.
        boolean shouldCollapse = mAdapter.getUnpinnedFeedEventList().isEmpty() && !mShouldExpand;
        mAdapter.setUnpinnedFeedEvents(unpinnedEvents);
        mAdapter.updateRefreshHandler();
        if (shouldCollapse) collapse();
    }

    public void setPinnedEvents(ArrayList<FeedEvent> rowPinnedFullEvents) {
        mAdapter.setPinnedEvents(rowPinnedFullEvents);
        mAdapter.updateRefreshHandler();
    }

    public boolean getExpandedMode() {
        return isExpanded();
    }

    public void setExpandedMode(final boolean expand) {
        // A repeated call with the same mode does nothing, so the adapter is not told again.
        if (mIsExpandedMode == expand) return;
        mAdapter.setExpandedMode(expand);
        mIsExpandedMode = expand;

        if(expand) {
            btnCollapse.setVisibility(VISIBLE);
        } else {
            btnCollapse.setVisibility(GONE);
        }
    }

    public void setFeedListener(FeedListener listener) {
        mListener = listener;
        // Each callback reads mListener when it fires, so it always reaches the listener most
        // recently set.
        mAdapter.setListener(new FeedListener() {
            @Override
            public void onFeedExpanded() {
                mListener.onFeedExpanded();
            }

            @Override
            public void onFeedCollapsed() {
                mListener.onFeedCollapsed();
            }

            @Override
            public void onFeedCrowdEventClicked(String eventId, String marketId) {
                mListener.onFeedCrowdEventClicked(eventId, marketId);
            }

            @Override
            public void onFeedEconomicEventClicked(String id) {
                mListener.onFeedEconomicEventClicked(id);
            }

            @Override
            public void onFeedTradingSignalClicked(String id) {
                mListener.onFeedTradingSignalClicked(id);
            }
        });
    }

    public boolean isExpanded() {
        return mIsExpandedMode;
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.feed, this, true);

        // In the layout editor only the layout is inflated; the button, list and adapter stay
        // unset.
        if (this.isInEditMode()) return;
        btnCollapse = (Button) this.findViewById(R.id.btnCollapse);
        btnCollapse.setVisibility(GONE);
        btnCollapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the mode switches. collapse itself notifies no
                // listener.
                mListener.onFeedCollapsed();
                collapse();
            }
        });
        lvFeedEvents = (RecyclerView) this.findViewById(R.id.lvFeedEvents);
        lvFeedEvents.setLayoutManager(new CustomLinearLayoutManager(context));
        lvFeedEvents.setHasFixedSize(false);
        lvFeedEvents.addItemDecoration(new SimpleDividerItemDecoration(context));
        mAdapter = new FeedAdapter(getContext());
        lvFeedEvents.setAdapter(mAdapter);
        lvFeedEvents.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE while collapsed consumes drags so the list cannot
                // be scrolled by hand. Taps, and all gestures in expanded mode, reach the
                // RecyclerView.
                return !mIsExpandedMode && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    public void expand() {
        setExpandedMode(true);

        // The screen is tracked on every call, even when the feed was already expanded.
        MiscUtils.getApp(getContext()).getTracker().trackOpenScreen(4);
    }

    public void collapse() {
        setExpandedMode(false);
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.mShouldExpand = shouldExpand;
    }

    public void showFeedAnimated() {
        // Animates in only when the feed is not visible. An already visible feed skips both the
        // animation and the refresh.
        if (getVisibility() == View.VISIBLE)
            return;

        LayoutUtils.expand(this, getContext());

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Callbacks from the feed to its host: mode changes, and clicks identified by event, market or
     * item ids.
     */
    public interface FeedListener {
        void onFeedExpanded();
        void onFeedCollapsed();

        void onFeedCrowdEventClicked(String eventId, String marketId);
        void onFeedEconomicEventClicked(String id);
        void onFeedTradingSignalClicked(String id);
    }
}
