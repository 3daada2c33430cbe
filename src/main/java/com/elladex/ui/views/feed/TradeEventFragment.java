/*
 * Shows one trading signal as a pinned-feed page: a caller creates it with newInstance and then
 * hands it the event and listener through initFragment before it is attached, since neither is
 * kept in the arguments bundle. onAttach subscribes the fragment to Event notifications for that
 * event's id and onDetach unsubscribes; on each notification the stored event is reloaded from the
 * data manager and rebound to the FeedFullTradeEventView built in onCreateView. Without an event
 * the fragment removes itself.
 */
package com.elladex.ui.views.feed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elladex.R;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.ui.base.BaseFragment;

/**
 * Shows one trading signal in full as a page of the pinned events, and rebinds it when
 * notifications for that event's id arrive.
 */
public class TradeEventFragment extends BaseFragment implements NotificationReceivedListener {

    protected TradingSignalFeedEvent mEvent;
    protected Feed.FeedListener mListener;

    protected FeedFullTradeEventView eventView;

    /**
     * The arguments bundle stays empty, so when the system recreates this fragment mEvent is null
     * and the fragment removes itself in onAttach or onCreateView.
     */
    public static TradeEventFragment newInstance() {
        TradeEventFragment fragment = new TradeEventFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void initFragment(TradingSignalFeedEvent feedEvent, Feed.FeedListener listener) {
        mEvent = feedEvent;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mEvent == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }

        View inflaterLayout = inflater.inflate(R.layout.trading_signal_feed_item_full, container, false);
        eventView = new FeedFullTradeEventView(getActivity(), inflaterLayout);
        eventView.initialize();
        eventView.bind(mEvent);

        inflaterLayout.setOnClickListener(view -> {
            if (mListener == null) return;
            mListener.onFeedTradingSignalClicked(mEvent.getId());
        });

        return inflaterLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mEvent != null) {
            // Passes the same type, id and listener as onAttach, so the registration made there is
            // undone.
            getNotificationsManager().off(NotificationsManager.NotificationType.Event, mEvent.getId(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (mEvent == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        getNotificationsManager().on(NotificationsManager.NotificationType.Event, mEvent.getId(), this);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        // Other notification types fall through the switch with no effect.
        switch (type) {
            case Event:
                // The event is looked up again by the stored id; the cast expects the data manager
                // to hold a trading signal under it.
                TradingSignalFeedEvent nextEvent = (TradingSignalFeedEvent) getDataManager().getEvent(mEvent.getId());
                // Rebinds only when the stored event differs. If no view exists yet, the fragment
                // removes itself instead.
                if (nextEvent != null && !mEvent.equals(nextEvent)) {
                    mEvent = nextEvent;
                    if (eventView != null) eventView.bind(nextEvent);
                    else getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                }
                break;
        }
    }
}
