/*
 * Extends the basic economic row with a buy/sell crowd split, a currency-versus-all label, a
 * headline and an effect sentence. Both overrides call super first, so the inherited views and
 * status display exist before the extra fields are filled. The effect sentence is chosen by
 * status. Published or Outdated events compare actual with forecast; other statuses compare the
 * crowd buy percent with 50. A negative impact swaps the positive and negative wording.
 */
package com.elladex.ui.views.feed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.models.feed.EconomicFeedEvent;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventImpact;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventStatus;
import com.elladex.models.feed.EconomicFeedEvent.EconomicEventUnit;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.MiscUtils.ValueType;

import java.util.HashMap;

public class FeedFullEconomicEventView extends FeedBasicEconomicEventView {
    private ProgressBar vgProgress;
    private TextView txtBuyValue;
    private TextView txtSellValue;
    private TextView txtTitle;
    private TextView txtTitleEffect;
    private TextView txtCurrencyAll;

    public FeedFullEconomicEventView(Context _context, View _viewContainer) {
        super(_context, _viewContainer);
    }

    @Override
    public void initialize() {
        super.initialize();
        vgProgress = mItemView.findViewById(R.id.progSellBuy);
        txtBuyValue = mItemView.findViewById(R.id.txtBuyVolume);
        txtSellValue = mItemView.findViewById(R.id.txtSellVolume);

        txtTitle = mItemView.findViewById(R.id.txtInfo);
        txtTitleEffect = mItemView.findViewById(R.id.txtEventDescription);
        txtCurrencyAll = mItemView.findViewById(R.id.txtCurrencyAll);
        ((LinearLayout) mItemView.findViewById(R.id.vgContainerLeft)).setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()), 0, 0);
        mPublishDuration = 1500;
    }

    @Override
    public void bind(EconomicFeedEvent eventData) {
        super.bind(eventData);
        int buy = eventData.getTradingStats().getBuyPercent();
        // A negative buy percent is shown as a 50/50 split. Otherwise, for example, buy 70 gives
        // sell 30.
        if (buy < 0) buy = 50;
        int sell = 100 - buy;
        txtBuyValue.setText(MiscUtils.getDisplayValue(buy, MiscUtils.ValueType.Percentage, false, true));
        txtSellValue.setText(MiscUtils.getDisplayValue(sell, MiscUtils.ValueType.Percentage, false, true));

        int currentProgress = buy;
        // In right-to-left layouts the mirrored drawable is used and the sell share drives the
        // bar. With buy 70 left-to-right, progress is 29 and secondary progress 30.
        if (MiscUtils.getApp(mItemView.getContext()).getStateManager().getLayoutDirectionRTL(mContext)) {
            vgProgress.setProgressDrawable(mItemView.getContext().getResources().getDrawable(R.drawable.feed_green_red_progressbar_rtl));
            currentProgress = sell;
        }
        vgProgress.setProgress(99 - currentProgress);
        vgProgress.setSecondaryProgress(100 - currentProgress);

        txtCurrencyAll.setText(MiscUtils.getApp(mContext).getResourceManager().getCurrencyVsAll(eventData.getCurrency()));

        txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.feed_economic_headline_color));
        txtTitle.setText(MiscUtils.getApp(mContext).getResourceManager().getEconomicEventShortDescription(eventData.getType()));

        // Without a forecast the effect sentence is cleared and the method returns. Everything
        // after this relies on a forecast existing.
        if (!eventData.isForecastExist()) {
            txtTitleEffect.setText("");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        double valueForecast = eventData.getForecast();

        ValueType type = ValueType.None;
        if (eventData.getUnit() == EconomicEventUnit.Percent) {
            type = ValueType.Percentage;
        }

        String forecastValue = MiscUtils.getSimpleDisplayValue(mContext, valueForecast, type, false, true);
        params.put("FORECAST", forecastValue);
        EconomicEventStatus status = eventData.getStatus();
        boolean negative = (eventData.getImpact() == EconomicEventImpact.Negative);

        int resId;
        // Actual 3.1 against forecast 3.0 selects actual_positive, or actual_negative for a
        // negative-impact event. Equal values keep the neutral text.
        if (status == EconomicEventStatus.Published || status == EconomicEventStatus.Outdated) {
            resId = R.string.mo_economic_actual_neutral;
            if (eventData.getActual() > eventData.getForecast()) {
                resId = (!negative ? R.string.mo_economic_actual_positive : R.string.mo_economic_actual_negative);
            } else if (eventData.getActual() < eventData.getForecast()) {
                resId = (!negative ? R.string.mo_economic_actual_negative : R.string.mo_economic_actual_positive);
            }

            HashMap<String, String> paramsReal = new HashMap<>();
            // The forecast is wrapped in font tags. The formatted string then passes through
            // colorSpansWithColorResource with the highlight colour before it is parsed as HTML.
            paramsReal.put("FORECAST", "<font>" + MiscUtils.getSimpleDisplayValue(mContext, eventData.getForecast(), type, false, true) + "</font>");

            String value = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, resId, paramsReal);
            value = MiscUtils.getApp(mContext).getResourceManager().colorSpansWithColorResource(mContext, value, R.color.feed_crowd_event_description_highlighted_color);
            Spanned header = Html.fromHtml(value);
            txtTitleEffect.setText(header);
        } else {
            resId = R.string.mo_economic_forecast_neutral;
            // Uses the raw buy percent rather than the adjusted one above. A value over 50 selects
            // the positive forecast text, or the negative one under negative impact. Exactly 50
            // keeps the neutral text.
            if (eventData.getTradingStats().getBuyPercent() > 50) {
                resId = (!negative ? R.string.mo_economic_forecast_positive : R.string.mo_economic_forecast_negative);
            } else if (eventData.getTradingStats().getBuyPercent() < 50) {
                resId = (!negative ? R.string.mo_economic_forecast_negative : R.string.mo_economic_forecast_positive);
            }
            String value = MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, resId);
            Spanned header = Html.fromHtml(value);
            txtTitleEffect.setText(header);
        }
    }
}
