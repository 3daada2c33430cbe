/*
 * Fills one trading-signal feed row from a TradingSignalFeedEvent. initialize() looks up the row's
 * views and must run before bind(). bind() sets the asset name and the side text. It then calls
 * setTrendText and either setSignalActive or setSignalExpired, protected hooks that the full
 * subclass overrides to add fields. The expanded-mode flag is passed on to the time formatter.
 */
package com.elladex.ui.views.feed;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.models.Asset;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.feed.TradingSignalFeedEvent;
import com.elladex.utils.MiscUtils;

public class FeedBasicTradeEventView {
    protected Context mContext;
    public ViewGroup vgFeedItemContainer;
    public TextView txtAssetName;
    public TextView txtUpdateTime;
    public TextView txtSide;
    public TextView txtTrend;
    protected View mItemView;
    protected boolean mIsExpandedMode;

    public FeedBasicTradeEventView(Context context, View view, boolean isExpandedMode) {
        mContext = context;
        mItemView = view;
        mIsExpandedMode = isExpandedMode;
    }

    public void initialize() {
        vgFeedItemContainer = ((mItemView.findViewById(this instanceof FeedFullTradeEventView ? R.id.vgFeedFullItemContainer : R.id.vgFeedItemContainer)));
        txtAssetName = mItemView.findViewById(R.id.txtAssetName);
        txtUpdateTime = mItemView.findViewById(R.id.txtUpdateTime);
        txtSide = mItemView.findViewById(R.id.txtSide);
        txtTrend = mItemView.findViewById(R.id.txtTrend);
    }

    public void bind(TradingSignalFeedEvent event) {
        // The asset is looked up in the data manager's map by the event symbol, and its name is
        // read at once, so the symbol needs a matching asset.
        Asset asset = MiscUtils.getApp(mContext).getDataManager().getAssets().get(event.getSymbol());
        String displaySymbol = asset.getName();
        txtAssetName.setText(displaySymbol);
        // Buy maps to mo_buy and every other side maps to mo_sell, shown in upper case.
        String side = MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, (event.getAction() == OrderSide.Buy) ? R.string.mo_buy : R.string.mo_sell).toUpperCase();
        txtSide.setText(side);

        // The trend hook runs before the state hook, and both go through virtual dispatch, so the
        // subclass versions run from here.
        setTrendText(event);
        if (event.isActive()) {
            setSignalActive(event);
        } else {
            setSignalExpired();
        }
    }

    protected void setTrendText(TradingSignalFeedEvent event) {
        txtTrend.setText((event.getAction() == OrderSide.Buy) ? R.string.icon_triangle_up : R.string.icon_triangle_down);
    }

    protected void setSignalExpired() {
        txtSide.setTextColor(ContextCompat.getColor(mContext, R.color.feed_signal_inactive_color));

        String updateTime = MiscUtils.getApp(mContext).getResourceManager().getResource("events_trading_signals_general_expired", "");
        txtUpdateTime.setText(updateTime);

        vgFeedItemContainer.setBackgroundResource(R.color.feed_item_background_color);
    }

    protected void setSignalActive(TradingSignalFeedEvent event) {
        // Only the string half of the pair is used here. The side is green for Buy and red for any
        // other side, on the "now" background.
        Pair<String, Integer> updateTime = MiscUtils.getUpdateTimeDisplayStringAndColorResource(mContext, event, mIsExpandedMode, vgFeedItemContainer);
        txtUpdateTime.setText(updateTime.first);
        txtSide.setTextColor(ContextCompat.getColor(mContext, (event.getAction() == OrderSide.Buy) ? R.color.feed_item_current_sentiment_direction_positive_color : R.color.feed_item_current_sentiment_direction_negative_color));
        vgFeedItemContainer.setBackgroundResource(R.color.feed_item_now_background_color);
    }
}
