/*
 * Inflates a notification card with a headline, an explanation, a colored bottom strip and one
 * call-to-action button, and fills it from a ButtonNotificationViewModel. Outside the layout
 * editor the card starts GONE. NotificationContainerView builds it with the three-argument
 * constructor, adds it and runs an expand animation on it. The card also holds the countdown timer
 * that the container starts after expanding and cancels on removal.
 */
package com.elladex.ui.views.notification;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.notifications.ButtonNotificationViewModel;

public class ButtonNotificationView extends RelativeLayout implements TimerHolder {
    /**
     * Auto-dismiss timer set by the container; null when the notification has no timeout.
     */
    private CountDownTimer mTimer;

    public ButtonNotificationView(Context context) {
        super(context);
        init();
    }

    public ButtonNotificationView(Context context, ButtonNotificationViewModel vm, OnClickListener listener) {
        super(context);
        init();
        setNotification(vm, listener);
    }

    public ButtonNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation must run before setNotification, because the lookups there find children of this
     * inflated layout. In edit mode the GONE step is skipped so the layout editor still shows the
     * card.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_notification_layout, this, true);
        if (isInEditMode()) return;
        this.setVisibility(View.GONE);
    }

    public void setNotification(ButtonNotificationViewModel ntVM, OnClickListener listener)
    {
        final TextView notificationHeadline = findViewById(R.id.txtNotificationHeadline);
        final TextView notificationExplanation = findViewById(R.id.txtNotificationExplanation);
        final View bottomView = findViewById(R.id.notificationBottomView);

        final int mainColor = ntVM.getThemeColor();
        final String text = ntVM.getHeadlineText();

        notificationHeadline.setText(text);
        notificationHeadline.setTextColor(mainColor);

        // The explanation's text direction follows the app-wide RTL setting from the state
        // manager, not this view's own direction.
        notificationExplanation.setTextDirection(
                MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext()) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR
        );
        notificationExplanation.setText(ntVM.getExplanationText());

        bottomView.setBackgroundColor(mainColor);

        TextView btn = findViewById(R.id.notificationButton);
        btn.setBackground(ntVM.getBackgroundDrawable());
        btn.setText(ntVM.getCtaText());
        btn.setTextColor(ntVM.getCtaTextColor());
        // The container passes a listener here that first collapses this card and only afterwards
        // calls the caller's listener.
        btn.setOnClickListener(listener);
    }

    @Override
    public CountDownTimer getTimer() {
        return mTimer;
    }

    @Override
    public void setTimer(CountDownTimer timer) {
        mTimer = timer;
    }
}
