/*
 * Inflates a notification card whose headline, explanation and bottom strip come from an
 * IconNotificationViewModel. It adds an icon child, chosen by the model's type, into the layout's
 * icon container. Like the other notification cards, it starts GONE and holds the auto-dismiss
 * timer that NotificationContainerView sets.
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
import com.elladex.ui.views.notification.Iconviews.IconAnimatedImageView;
import com.elladex.ui.views.notification.Iconviews.IconImageView;
import com.elladex.ui.views.notification.Iconviews.IconNotificationView;
import com.elladex.ui.views.notification.Iconviews.IconProgressBarView;
import com.elladex.view_models.notifications.IconNotificationViewModel;

public class IconNotificationVIew extends RelativeLayout implements TimerHolder {
    CountDownTimer mTimer;
    /**
     * Parent of the icon child from the inflated layout; looked up again on each setNotification
     * call.
     */
    private RelativeLayout iconContainer;

    public IconNotificationVIew(Context context, IconNotificationViewModel vm) {
        super(context);
        init();
        setNotification(vm);
    }

    public IconNotificationVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.icon_notification_layout, this, true);
        if (isInEditMode()) return;
        this.setVisibility(View.GONE);
    }

    public void setNotification(IconNotificationViewModel ntVM)
    {
        final TextView notificationHeadline = findViewById(R.id.txtNotificationHeadline);
        final TextView notificationExplanation = findViewById(R.id.txtNotificationExplanation);
        final View bottomView = findViewById(R.id.notificationBottomView);

        // The theme color tints the headline text and the bottom strip, and it is also passed to
        // the icon.
        final int mainColor = ntVM.getThemeColor();
        final String text = ntVM.getHeadlineText();

        notificationHeadline.setText(text);
        // An empty headline or explanation is set to GONE so it takes no space; a null explanation
        // counts as empty.
        notificationHeadline.setVisibility(ntVM.getHeadlineText().isEmpty() ? GONE : VISIBLE);

        notificationExplanation.setText(ntVM.getExplanationText());
        notificationExplanation.setVisibility(ntVM.getExplanationText() == null || ntVM.getExplanationText().toString().isEmpty() ? GONE : VISIBLE);

        notificationHeadline.setTextColor(mainColor);

        bottomView.setBackgroundColor(mainColor);

        iconContainer = (RelativeLayout) findViewById(R.id.iconContainer);

        IconNotificationView view = null;
        // Each type maps to its own icon view: IMAGE, PROGRESS_BAR or ANIMATED_IMAGE.
        switch (ntVM.getType()) {
            case IMAGE:
                view = new IconImageView(getContext());
                break;
            case PROGRESS_BAR:
                view = new IconProgressBarView(getContext());
                break;
            case ANIMATED_IMAGE:
                view = new IconAnimatedImageView(getContext());
                break;
        }

        // The icon is attached to the container first and only then given its resource id and the
        // theme color.
        iconContainer.addView((View) view);
        view.setResourceId(ntVM.getResourceId(), ntVM.getThemeColor());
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
