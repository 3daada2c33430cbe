/*
 * Stacks notification cards vertically. Each card is built from a display type and a view model
 * and tagged with its notification type plus id. A card is added at most once per tag and expands
 * in, and its optional five-second timer starts only when that expansion ends. Removal collapses
 * the card, cancels its timer and then restarts the timer of whichever card is now first. Cards
 * can also be dismissed by an upward swipe or, for button cards, by their button.
 */
package com.elladex.ui.views.notification;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elladex.ui.enums.NotificationTimerType;
import com.elladex.ui.enums.NotificationViewDisplayType;
import com.elladex.ui.enums.NotificationViewType;
import com.elladex.utils.LayoutUtils;
import com.elladex.view_models.notifications.ButtonNotificationViewModel;
import com.elladex.view_models.notifications.IconNotificationViewModel;
import com.elladex.view_models.notifications.SimpleNotificationViewModel;

public class NotificationContainerView extends LinearLayout {
    /**
     * Auto-dismiss delay in milliseconds, used as both the timer length and its tick interval, so
     * only onFinish does work.
     */
    private final int SHOW_TIME = 5000;

    public NotificationContainerView(Context context) {
        super(context);
    }

    public NotificationContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addNotification(NotificationViewDisplayType type, NotificationTimerType timeOutType, final NotificationViewType notificationViewType,
                                final SimpleNotificationViewModel notificationVM, final OnClickListener buttonListener)
    {
        RelativeLayout view = null;
        // If the model is not the subclass that ICON or ONE_BUTTON needs, view stays null and
        // nothing is added.
        switch (type) {
            case ICON:
                if (notificationVM instanceof IconNotificationViewModel) view = new IconNotificationVIew(getContext(), (IconNotificationViewModel) notificationVM);
                break;

            case SIMPLE:
                view = new SimpleNotificationView(getContext(), notificationVM);
                break;

            case ONE_BUTTON:
                if (notificationVM instanceof ButtonNotificationViewModel) {
                    // A button click collapses this card first and calls buttonListener only once
                    // the collapse ends; if the card is already gone, removeNotification calls
                    // buttonListener at once.
                    view = new ButtonNotificationView(
                            getContext(),
                            (ButtonNotificationViewModel) notificationVM,
                            v -> removeNotification(notificationViewType.toString() + notificationVM.getNotificationId(), buttonListener)
                    );
                }
                break;
        }

        if (view != null) {
            //Init timeout timer
            CountDownTimer timer = null;
            // Only FIVE_SECONDS creates a timer; any other timeout type leaves it null, so the
            // card stays until it is removed another way.
            switch (timeOutType) {
                case FIVE_SECONDS:
                    timer = new CountDownTimer(SHOW_TIME, SHOW_TIME) {
                        @Override
                        public void onTick(long millisUntilFinished) {}
                        @Override
                        public void onFinish() {
                            removeNotification(notificationViewType.toString() + notificationVM.getNotificationId(), null);
                        }
                    };

                    break;
                default:
                    break;
            }

            //Set timer to view
            TimerHolder iTimer = (TimerHolder) view;
            iTimer.setTimer(timer);

            //Define animation end listener for starting timer
            final CountDownTimer finalTimer = timer;
            // The timer starts at the end of the expand animation rather than now, so the five
            // seconds count from when the card is fully shown.
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    if (finalTimer != null) finalTimer.start();
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            };

            addView(notificationViewType, (View) iTimer, notificationVM, animationListener);
        }
    }

    public void removeNotification(String tag, final OnClickListener buttonListener) {
        final View fView = getViewByTag(tag);
        if (fView == null) {
            // For an unknown tag, buttonListener is still called, with this container as the
            // clicked view.
            if (buttonListener != null) buttonListener.onClick(this);
            return;
        }
        LayoutUtils.collapse(
            fView,
            new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    removeView(fView);
                    // Cancelling stops any countdown still pending for the card that was just
                    // removed.
                    CountDownTimer removedTimer = ((TimerHolder) fView).getTimer();
                    if (removedTimer != null) removedTimer.cancel();
                    if (buttonListener != null) buttonListener.onClick(fView);
                    // The new first card's timer is cancelled and started again, which gives it a
                    // full SHOW_TIME. For example, a card that is 3 s into its 5 s goes back to 5
                    // s.
                    if (getChildCount() > 0) {
                        CountDownTimer timer = ((TimerHolder) getChildAt(0)).getTimer();
                        if (timer != null) {
                            timer.cancel();
                            timer.start();
                        }
                    }
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            },
            500
        );
    }

    private void addSwipeListener(View item, final String tag)
    {
        item.setOnTouchListener(new View.OnTouchListener() {

            // Minimum upward travel, in pixels between press and release, that counts as a
            // dismissing swipe.
            static final int MIN_DISTANCE = 50;
            private float y1, y2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        // A positive deltaY means the finger moved up. For example, a press at
                        // y=120 and a release at y=40 give 80, which is more than 50, so the card
                        // is removed.
                        float deltaY = y1 - y2;
                        if (deltaY > MIN_DISTANCE) removeNotification(tag, null);
                        break;
                }
                // Returning true consumes the whole gesture, so the ACTION_UP also arrives here.
                return true;
            }
        });
    }

    private void addView(NotificationViewType type, View view, SimpleNotificationViewModel viewModel, Animation.AnimationListener listener) {
        String tag = type.toString() + viewModel.getNotificationId();
        // A duplicate tag is ignored, so the same type and id never show twice; the new view is
        // dropped and its timer never starts.
        if (getViewByTag(tag) != null) return;

        if (viewModel.canSwipe()) addSwipeListener(view, tag);
        view.setTag(tag);

        // NoConnectivity cards go on top; all other cards are appended at the bottom.
        if (type == NotificationViewType.NoConnectivity) addView(view, 0); else addView(view);

        LayoutUtils.expand(view, getContext(), listener, 500);
    }

    private View getViewByTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (tag.equals(view.getTag())) return view;
        }
        return null;
    }

}
