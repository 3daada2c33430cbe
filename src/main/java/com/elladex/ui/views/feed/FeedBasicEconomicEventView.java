/*
 * Fills one economic-event feed row from an EconomicFeedEvent. initialize() must run once before
 * any bind(): it looks up the row's views and moves the update-time label into a newly created
 * ShimmerFrameLayout. bind() can then run again and again on the same row. Each call sets the
 * flag, the currency label and the actual-or-forecast value. It then chooses a timing indicator
 * from the event status: a one-second countdown, animated dots, a shimmering "now" label or a
 * relative time. The timer and dots are held in fields so a rebind can stop the previous animation
 * first. The full subclass reuses this flow and is told apart with instanceof.
 */
package com.elladex.ui.views.feed;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.elladex.R;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventImpact;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventStatus;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventUnit;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.MiscUtils.ValueType;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.frakbot.jumpingbeans.JumpingBeans;

public class FeedBasicEconomicEventView {
    final int COLOR_WHITE = R.color.feed_item_current_sentiment_default_color;
    final int COLOR_GREEN = R.color.feed_item_current_sentiment_direction_positive_color;
    final int COLOR_RED = R.color.feed_item_current_sentiment_direction_negative_color;
    protected Context mContext;
    protected TextView txtValueStatus;
    protected TextView txtValue;
    protected TextView txtCurrencyName;
    protected TextView txtUpdateTime;
    protected ViewGroup vgFeedItemContainer;
    protected View mItemView;
    protected int mPublishDuration;
    private ViewGroup vgInfoIconContainer;
    private ShimmerFrameLayout mContainer;
    private CountDownTimer mTimer;
    private boolean mIsImpactNegative;
    private JumpingBeans mJumpingBeans;


    public FeedBasicEconomicEventView(Context context, View itemView) {
        mContext = context;
        mItemView = itemView;
    }

    public void initialize() {
        // The full subclass's layout uses a different container id, so the id is chosen by the
        // runtime type.
        vgFeedItemContainer = mItemView.findViewById(this instanceof FeedFullEconomicEventView ? R.id.vgFeedFullItemContainer : R.id.vgFeedItemContainer);
        vgInfoIconContainer = mItemView.findViewById(R.id.vgInfoIconContainer);
        txtCurrencyName = mItemView.findViewById(R.id.txtAssetName);
        txtUpdateTime = mItemView.findViewById(R.id.txtUpdateTime);
        txtValueStatus = mItemView.findViewById(R.id.txtSide);
        txtValueStatus.setTextColor(ContextCompat.getColor(mContext, R.color.feed_economic_current_sentiment_status_color));
        txtValue = mItemView.findViewById(R.id.txtPercentage);
        // The update-time label is taken out of the layout's container and placed in a new
        // ShimmerFrameLayout. That layout takes over the old container's LinearLayout params and
        // its slot in the parent, and the old container is then removed. The cast assumes the
        // container's parent is a LinearLayout.
        FrameLayout shimmer_view_container = mItemView.findViewById(R.id.shimmer_view_container);
        shimmer_view_container.removeView(txtUpdateTime);
        mContainer = new ShimmerFrameLayout(mContext);
        mContainer.addView(txtUpdateTime);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shimmer_view_container.getLayoutParams();
        mContainer.setLayoutParams(params);
        ViewGroup parent = (ViewGroup) shimmer_view_container.getParent();
        int index = parent.indexOfChild(shimmer_view_container);
        // Inserting at the old index before removing the original keeps the order of the sibling
        // views unchanged.
        parent.addView(mContainer, index);
        parent.removeView(shimmer_view_container);
    }

    public void bind(EconomicFeedEvent eventData) {
        // A rebound row still holds the previous flag, so the container is cleared before a new
        // flag view is inflated; without this, flags would pile up.
        vgInfoIconContainer.removeAllViews();
        View.inflate(mContext, R.layout.feed_item_flag, vgInfoIconContainer);
        String flagName = eventData.getCountry().toLowerCase(Locale.ROOT);
        // The lower-cased country string is looked up as a drawable name. getIdentifier returns 0
        // when no such drawable exists, which falls back to the _unknown drawable.
        int flagId = mContext.getResources().getIdentifier(flagName, "drawable", mContext.getPackageName());
        if (flagId == 0) flagId = R.drawable._unknown;
        ((ImageView) vgInfoIconContainer.findViewById(R.id.feedItemFlagImage)).setImageResource(flagId);

        int resColor = R.color.feed_item_current_sentiment_direction_negative_color;

        // This colour comes from impact alone. The status branches below set the colour again
        // whenever a value is shown.
        switch (eventData.getImpact()) {
            case Positive:
                txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_item_current_sentiment_direction_positive_color));
                break;
            case Negative:
                txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_item_current_sentiment_direction_negative_color));
                break;
            default:
                txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_item_current_sentiment_default_color));
        }

        String currencyName = eventData.getCurrency();
        HashMap<String, String> params = new HashMap<>();
        params.put("CURRENCY", currencyName);
        String text = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_event_name, params);
        txtCurrencyName.setText(text);

        // A negative impact inverts the comparison colouring. With actual 2.5 against forecast
        // 2.0, a positive-impact event is green and a negative-impact one gets resColor, the
        // negative colour.
        mIsImpactNegative = (eventData.getImpact() == EconomicEventImpact.Negative);
        int statusValue = eventData.getStatus().getValue();
        ValueType type = ValueType.None;
        if (eventData.getUnit() == EconomicEventUnit.Percent) {
            type = ValueType.Percentage;
        }
        // Status values of 4 and above show the actual figure, coloured by how it compares with
        // the forecast. Lower values show the forecast in the default colour, or clear both texts
        // when there is no forecast.
        if (statusValue >= 4) {
            String valueStatusText = MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_actual);
            double valueToDisplay = eventData.getActual();
            if (!eventData.isForecastExist()) {
                txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_item_current_sentiment_default_color));
            } else if (valueToDisplay > eventData.getForecast()) {
                txtValue.setTextColor(ContextCompat.getColor(mContext, !mIsImpactNegative ? R.color.feed_item_current_sentiment_direction_positive_color : resColor));
            } else if (valueToDisplay < eventData.getForecast()) {
                txtValue.setTextColor(ContextCompat.getColor(mContext, mIsImpactNegative ? R.color.feed_item_current_sentiment_direction_positive_color : resColor));
            } else if (valueToDisplay == eventData.getForecast()) {
                txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_item_current_sentiment_default_color));
            }
            txtValue.setText(MiscUtils.getSimpleDisplayValue(mContext, valueToDisplay, type, false, true));
            txtValueStatus.setText(valueStatusText);
        } else {
            if (eventData.isForecastExist()) {
                String forecastText = MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_forecast);
                double valueToDisplay = eventData.getForecast();
                txtValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_item_current_sentiment_default_color));
                txtValue.setText(MiscUtils.getSimpleDisplayValue(mContext, valueToDisplay, type, false, true));
                txtValueStatus.setText(forecastText);
            } else {
                txtValue.setText("");
                txtValueStatus.setText("");
            }

        }

        int backId = (this instanceof FeedFullEconomicEventView) ? R.drawable.feed_item_background : R.color.feed_item_background_color;
        LayoutUtils.setBackgroundResourceFixPadding(vgFeedItemContainer, backId);

        // The previous timer and dots must be stopped; otherwise an old countdown or animation
        // keeps writing into txtUpdateTime after the row shows another event.
        if (mTimer != null)
            mTimer.cancel();
        if (mJumpingBeans != null) {
            mJumpingBeans.stopJumping();
            mJumpingBeans = null;
        }
        // Shimmer runs only for Published events. setPublishedText starts it only when it is not
        // already running, so rebinding a published row does not restart it.
        if (eventData.getStatus() != EconomicEventStatus.Published)
            mContainer.stopShimmerAnimation();

        final EconomicFeedEvent event = eventData;
        switch (eventData.getStatus()) {
            case VerySoon:
                setVerySoonTime(event);
                break;
            case Pending:
                setPendingText();
                break;
            case Published:
                setPublishedText();
                break;
            case Outdated:
                mContainer.setAlpha(1.0f);
                boolean showTime = this instanceof FeedFullEconomicEventView;
                Pair<String, Integer> updateTime = MiscUtils.getUpdateTimeDisplayStringAndColorResource(mContext, event, showTime, vgFeedItemContainer);
                // When the formatted time contains a '-', the "now" string is shown instead.
                String displayName = updateTime.first.contains("-") ? MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_feed_time_now) : updateTime.first;
                txtUpdateTime.setText(displayName);
                txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, updateTime.second));
                break;
            default:
                // Any other status shows the enum constant's own name.
                txtUpdateTime.setText(eventData.getStatus().toString());
        }
    }

    /**
     * Starts a one-second countdown to the event time, corrected by the server time delta. For
     * example, with an event 90000 ms away and a delta of 0, the label reads 1:30 at the start. If
     * that time has already passed, the pending dots are shown instead and no timer starts.
     */
    protected void setVerySoonTime(final EconomicFeedEvent event) {
        mContainer.setAlpha(1.0f);
        txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.feed_economic_status_very_soon_color));
        Long eventTime = event.getDate().getTime();
        Long timeNow = (new Date()).getTime();
        long timeToFinish = eventTime.longValue() - timeNow.longValue() - MiscUtils.getApp(mContext).getDataManager().getServerTimeDelta();
        if (timeToFinish < 0) {
            setPendingText();
            return;
        }
        mTimer = new CountDownTimer(timeToFinish, 1000) {

            @Override
            public void onFinish() {
                // Both callbacks act only while this event object still reports VerySoon, so a
                // status change on it stops further label updates.
                if (event.getStatus() == EconomicEventStatus.VerySoon) {
                    setPendingText();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (event.getStatus() == EconomicEventStatus.VerySoon) {
                    // Renders the remaining time as minutes:seconds with the seconds padded to two
                    // digits. For example, 65432 ms gives 65 s, which shows as 1:05.
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    long restSeconds = seconds % 60;
                    String minutesText = minutes + ":";
                    if (restSeconds < 10) {
                        minutesText += ("0" + restSeconds);
                    } else {
                        minutesText += restSeconds;
                    }
                    txtUpdateTime.setText(minutesText);
                }
            }
        };
        mTimer.start();
    }

    /**
     * Clears the label and starts animated dots on it with a 750 ms loop. Any dots already running
     * are stopped first, so two animations never drive the same view.
     */
    protected void setPendingText() {
        mContainer.setAlpha(1.0f);
        txtUpdateTime.setText("");
        txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.feed_economic_status_very_soon_color));
        if (mJumpingBeans != null)
            mJumpingBeans.stopJumping();
        mJumpingBeans = JumpingBeans.with(txtUpdateTime).appendJumpingDots().setLoopDuration(750).build();
    }

    /**
     * Shimmer settings are applied and the animation started only when it is not already running.
     * The label is set to the "now" text on every call.
     */
    protected void setPublishedText() {
        if (!mContainer.isAnimationStarted()) {
            mContainer.setDuration(1400);
            mContainer.setAlpha(0.8f);
            mContainer.setRepeatDelay(100);
            mContainer.startShimmerAnimation();
        }
        txtUpdateTime.setTextColor(ContextCompat.getColor(mContext, R.color.feed_status_now_color));
        txtUpdateTime.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_feed_time_now));
    }
}
