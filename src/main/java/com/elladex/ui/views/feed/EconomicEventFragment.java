/*
 * Shows one economic feed event in full and keeps it current through event notifications.
 * initFragment must supply the event before the fragment attaches, because onAttach and
 * onCreateView remove the fragment when no event is set. While attached, it listens for Event
 * notifications on the event's id and stops listening on detach. Each notification reloads the
 * event and rebinds the view if it changed, and a click on the layout reports the event id to the
 * feed listener.
 */
package com.elladex.ui.views.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elladex.R;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.ui.base.BaseFragment;

public class EconomicEventFragment extends BaseFragment implements NotificationReceivedListener {

    /**
     * Set only by initFragment and not kept in the arguments, so a fragment recreated by the
     * system has no event and removes itself.
     */
    protected EconomicFeedEvent mEvent;
    protected Feed.FeedListener mListener;

    protected FeedBasicEconomicEventView eventView;

    public static EconomicEventFragment newInstance() {
        EconomicEventFragment fragment = new EconomicEventFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    public void initFragment(EconomicFeedEvent feedEvent, Feed.FeedListener listener){
        mEvent = feedEvent;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no event there is nothing to bind, so the fragment removes itself and returns no
        // view.
        if(mEvent == null){
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;

        }

            // Inflate the layout for this fragment
        View inflaterLayout = inflater.inflate(R.layout.economic_feed_item_full, container, false);
        // The full-size event view is built on the inflated layout and must be initialized before
        // bind.
        eventView = new FeedFullEconomicEventView(getActivity(), inflaterLayout);
        eventView.initialize();
        eventView.bind(mEvent);

        inflaterLayout.setOnClickListener(view -> {
            // Clicks are ignored while no listener is set.
            if(mListener == null) return;
            mListener.onFeedEconomicEventClicked(mEvent.getId());
        });

        return inflaterLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(mEvent != null) {
            // Unsubscribes with the same type, id and listener that onAttach registered.
            getNotificationsManager().off(NotificationsManager.NotificationType.Event, mEvent.getId(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(mEvent == null){
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // Registers this fragment for Event notifications about this event's id.
        getNotificationsManager().on(NotificationsManager.NotificationType.Event, mEvent.getId(), this);
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType type) {
        switch(type) {
            case Event:
                // Rebinds only when the data manager returns a copy that is not equal to the
                // current one, so unchanged updates cause no redraw.
                EconomicFeedEvent nextEvent = (EconomicFeedEvent) getDataManager().getEvent(mEvent.getId());
                if (nextEvent != null && !mEvent.equals(nextEvent)) {
                    mEvent = nextEvent;
                    // If a notification arrives before onCreateView has built the view, the
                    // fragment removes itself instead.
                    if (eventView != null) eventView.bind(nextEvent);
                    else getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                }

                break;
        }
    }
}
