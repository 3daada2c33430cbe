/*
 * Pages pinned feed events in a ViewPager, building an economic or trading-signal fragment for
 * each page and handing each the shared feed listener. When there are two or more events, getCount
 * adds one extra page at each end, and getItem maps those edge pages back to the last and first
 * events so the pager can loop.
 */
package com.elladex.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.FeedEvent;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.ui.views.feed.EconomicEventFragment;
import com.elladex.ui.views.feed.Feed;
import com.elladex.ui.views.feed.TradeEventFragment;

import java.util.ArrayList;

public class PinnedEventViewpagerAdapter extends FragmentPagerAdapter {

	ArrayList<FeedEvent> mPinnedEventList;
	private Feed.FeedListener mListener;

	public PinnedEventViewpagerAdapter(FragmentManager fm, ArrayList<FeedEvent> pinnedEventList, Feed.FeedListener listener) {
		super(fm);
		this.mPinnedEventList = pinnedEventList;
		this.mListener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		// Edge pages wrap around to the opposite end of the list for endless paging
		if (position == 0)
			position = mPinnedEventList.size();
		else if(position == (mPinnedEventList.size() + 1))
			position = 1;

		// After remapping, position runs from 1 to size, so position - 1 indexes the list. With
		// three events there are five pages: page 0 shows event 3, pages 1 to 3 show events 1 to
		// 3, and page 4 shows event 1.
		if (mPinnedEventList.get(position - 1) instanceof EconomicFeedEvent) {
			EconomicEventFragment economicFragment = EconomicEventFragment.newInstance();
			EconomicFeedEvent economicFeedEvent = (EconomicFeedEvent)mPinnedEventList.get(position - 1);
			economicFragment.initFragment(economicFeedEvent, mListener);
			return economicFragment;
		} else if (mPinnedEventList.get(position - 1) instanceof TradingSignalFeedEvent) {
			TradeEventFragment tradeFragment = TradeEventFragment.newInstance();
			TradingSignalFeedEvent tradingSignalFeedEvent = (TradingSignalFeedEvent) mPinnedEventList.get(position - 1);
			tradeFragment.initFragment(tradingSignalFeedEvent, mListener);
			return tradeFragment;
		}
		// Events of any other type produce no fragment.
		return null;
	}

	@Override
	public int getCount() {
		// A single event gets one page with no extra edges; getItem then remaps position 0 to 1,
		// which still shows that event.
		return mPinnedEventList.size() > 1 ? mPinnedEventList.size() + 2 : mPinnedEventList.size();
	}
}
