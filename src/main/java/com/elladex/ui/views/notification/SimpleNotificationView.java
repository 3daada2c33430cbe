/*
 * Inflates the basic notification card, with a headline, an explanation and a colored bottom strip
 * filled from a SimpleNotificationViewModel. It also holds the card's auto-dismiss timer for
 * NotificationContainerView. Outside the layout editor the card starts GONE until the container
 * adds it and runs its expand animation.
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
import com.elladex.view_models.notifications.SimpleNotificationViewModel;

public class SimpleNotificationView extends RelativeLayout implements TimerHolder {
    /**
     * Null when the container gave this card no timeout.
     */
    CountDownTimer mTimer;

    public SimpleNotificationView(Context context) {
        super(context);
        init();
    }

    public SimpleNotificationView(Context context, SimpleNotificationViewModel vm) {
        super(context);
        init();
        setNotification(vm);
    }

    public SimpleNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.simple_notification_layout, this, true);
        if (isInEditMode()) return;
        this.setVisibility(View.GONE);
    }

    public void setNotification(SimpleNotificationViewModel ntVM)
    {
        final TextView notificationHeadline = findViewById(R.id.txtNotificationHeadline);
        final TextView notificationExplanation = findViewById(R.id.txtNotificationExplanation);
        final View bottomView = findViewById(R.id.notificationBottomView);

        final int mainColor = ntVM.getThemeColor();
        final String text = ntVM.getHeadlineText();

        notificationHeadline.setText(text);
        // The headline and explanation are set to GONE when empty, with a null explanation counted
        // as empty, so the card shrinks to the text it has.
        notificationHeadline.setVisibility(ntVM.getHeadlineText().isEmpty() ? GONE : VISIBLE);

        notificationExplanation.setText(ntVM.getExplanationText());
        notificationExplanation.setVisibility(ntVM.getExplanationText() == null || ntVM.getExplanationText().toString().isEmpty() ? GONE : VISIBLE);

        notificationHeadline.setTextColor(mainColor);

        // The theme color tints both the headline and the bottom strip.
        bottomView.setBackgroundColor(mainColor);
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
