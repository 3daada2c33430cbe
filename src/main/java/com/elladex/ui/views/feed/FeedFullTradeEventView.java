/*
 * Builds the expanded trading-signal row on top of the basic one. It adds stop-loss and
 * take-profit values and a styled trend sentence. The base bind() drives everything through
 * overridden hooks. The two state hooks call super first, then set the SL/TP text and colours. The
 * trend hook builds a sentence from a string resource with a direction icon and a highlighted
 * part.
 */
package com.elladex.ui.views.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class FeedFullTradeEventView extends FeedBasicTradeEventView {
    public TextView txtStopLossValue;
    public TextView txtTakeProfitValue;
    public TextView txtInfo;

    public FeedFullTradeEventView(Context context, View view) {
        // Always passes true for expanded mode, so active signals get the expanded time string.
        super(context, view, true);
    }

    @Override
    public void initialize() {
        super.initialize();
        txtStopLossValue = mItemView.findViewById(R.id.txtStopLossValue);
        txtTakeProfitValue = mItemView.findViewById(R.id.txtTakeProfitValue);
        txtInfo = mItemView.findViewById(R.id.txtInfo);
    }

    @Override
    public void bind(TradingSignalFeedEvent event) {
        // Only delegates; the customisation happens in the hooks the base bind() calls.
        super.bind(event);
    }

    @Override
    protected void setSignalExpired() {
        super.setSignalExpired();
        txtStopLossValue.setText(mContext.getResources().getString(R.string.no_value));
        txtTakeProfitValue.setText(mContext.getResources().getString(R.string.no_value));
        txtStopLossValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_signal_inactive_color));
        txtTakeProfitValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_signal_inactive_color));
        vgFeedItemContainer.setBackgroundResource(R.color.feed_item_background_color);
    }

    @Override
    protected void setSignalActive(TradingSignalFeedEvent event) {
        super.setSignalActive(event);
        txtStopLossValue.setText(event.getStopLoss());
        txtTakeProfitValue.setText(event.getTakeProfit());
        txtStopLossValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_signal_sl_tp_value_active_color));
        txtTakeProfitValue.setTextColor(ContextCompat.getColor(mContext, R.color.feed_signal_sl_tp_value_active_color));
        // Replaces the plain background colour set by the base method with the "now" drawable.
        vgFeedItemContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.feed_item_now_background));
    }

    @Override
    protected void setTrendText(TradingSignalFeedEvent event) {
        String icon = mContext.getString((event.getAction() == OrderSide.Buy) ? R.string.icon_triangle_up : R.string.icon_triangle_down);
        HashMap<String, String> params = new HashMap<>();
        params.put("DIRECTION", icon);
        String feedSignalExpectedKey = "mo_trading_signals_expected_trend";
        String feedSignalString = MiscUtils.getApp(mContext).getResourceManager().getResource(feedSignalExpectedKey, "");
        // The resource must contain a <span>…</span> pair; the text between the tags (6 being the
        // length of "<span>") is highlighted. For "A <span>B</span> %%DIRECTION%%", the
        // highlighted text is "B", the stripped string is "A B %%DIRECTION%%" and the icon
        // position is 4.
        String highlighted = feedSignalString.substring(feedSignalString.indexOf("<span>") + 6, feedSignalString.indexOf("</span>"));
        feedSignalString = feedSignalString.replace("<span>", "");
        feedSignalString = feedSignalString.replace("</span>", "");
        // The icon position is taken before the placeholder is substituted, and the icon span
        // starts there and runs for the icon's length.
        int iconPosition = feedSignalString.indexOf("%%DIRECTION%%");
        feedSignalString = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(feedSignalString, params);
        SpannableString spanString = new SpannableString(feedSignalString);

        Typeface iconTypeFace = FontUtils.getIconFont(mContext);
        // The icon gets the icon font at 11 dip, since true marks the size as dip.
        spanString.setSpan(new CustomTypefaceSpan(iconTypeFace), iconPosition, iconPosition + icon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(11, true), iconPosition, iconPosition + icon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        String fontKey = mItemView.getResources().getString(R.string.feed_signal_expected_font_key);
        Typeface typeface = FontUtils.getFont(mContext, fontKey);

        // The highlighted text is found by its first occurrence in the formatted string. It gets
        // the configured font and a size in pixels from getDimension, since false marks the size
        // as pixels.
        spanString.setSpan(new CustomTypefaceSpan(typeface), feedSignalString.indexOf(highlighted), feedSignalString.indexOf(highlighted) + highlighted.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(R.dimen.feed_signal_expected_font_size), false), feedSignalString.indexOf(highlighted), feedSignalString.indexOf(highlighted) + highlighted.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtTrend.setText(spanString);
    }
}
