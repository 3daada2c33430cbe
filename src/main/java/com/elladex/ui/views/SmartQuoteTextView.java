/*
 * Shows one price from a quote (ask, bid or mid, chosen by an XML attribute), formatted with the
 * asset's precision, a larger font size and a custom font. When a quote arrives marked increased
 * or decreased, the text is drawn in the positive or negative color. A reset is then posted half a
 * second later to redraw it in the default color from the latest quote and asset. Unchanged quotes
 * are drawn in the default color straight away. The reset uses a Handler created on first use with
 * the calling thread's Looper, so updateQuotes has to run on a thread that has one, normally the
 * main thread.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.models.Asset;
import com.elladex.models.Quote;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

public class SmartQuoteTextView extends SmartTextView {

    /**
     * Built once in init and reused, so removeCallbacks can find a pending reset.
     */
    private Runnable mChangeColorRunnable;
    private Handler mChangeColorHandler;
    /**
     * Stays Mid unless the XML attribute selects ask or bid.
     */
    private QuoteType mQuoteType = QuoteType.Mid;
    private Typeface mFont;
    private float mDimension;
    private Quote mQuote;
    private Asset mAsset;
    private int mDefaultQuoteColor;
    private int mPositiveQuoteColor;
    private int mNegativeQuoteColor;

    public SmartQuoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartQuoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartQuoteTextView(Context context) {
        super(context);
        init(context, null);
    }


    protected void init(Context context, AttributeSet attrs) {
        setQuoteType(context, attrs);
        mDefaultQuoteColor = ContextCompat.getColor(context, R.color.asset_current_rate_under_button_text_color);
        mPositiveQuoteColor = ContextCompat.getColor(context, R.color.asset_current_rate_under_button_positive_text_color);
        mNegativeQuoteColor = ContextCompat.getColor(context, R.color.asset_current_rate_under_button_negative_text_color);
        mDimension = context.getResources().getDimension(R.dimen.asset_current_rates_bigger_font_size);
        mFont = FontUtils.getFont(context, R.string.asset_current_rates_bigger_font_key);
        // Redraws with whatever mQuote and mAsset hold when it runs.
        mChangeColorRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the redraw if updateQuotes has since been called with a null quote or
                // asset.
                if (mQuote != null && mAsset != null) {
                    setText(MiscUtils.quoteValueToSpannableString(
                            getQuoteValue(),
                            mAsset.getQuotePrecision(),
                            mDimension,
                            mFont,
                            mDefaultQuoteColor));
                }
            }
        };
    }

    /**
     * Both values are stored even when one is null, which turns any pending reset into a no-op.
     */
    public void updateQuotes(Asset asset, Quote quote) {
        mQuote = quote;
        mAsset = asset;
        if (quote != null && asset != null) {
            int color;
            // Example: an INCREASED quote is drawn in mPositiveQuoteColor now and in
            // mDefaultQuoteColor 500 ms later.
            switch (quote.getChangingState()) {
                case INCREASED:
                    color = mPositiveQuoteColor;
                    break;
                case DECREASED:
                    color = mNegativeQuoteColor;
                    break;
                case NO_CHANGES:
                default:
                    color = mDefaultQuoteColor;
                    break;
            }
            // Each colored update posts its own reset. An earlier pending reset is cancelled.
            if (color != mDefaultQuoteColor) {
                launchTimerForChangingColor();
            }
            setText(MiscUtils.quoteValueToSpannableString(getQuoteValue(),
                    mAsset.getQuotePrecision(),
                    mDimension,
                    mFont,
                    color));
        }
    }

    private void launchTimerForChangingColor() {
        // Created lazily on the first colored update and bound to that thread's Looper.
        if (mChangeColorHandler == null) {
            mChangeColorHandler = new Handler();
        }
        mChangeColorHandler.removeCallbacks(mChangeColorRunnable);
        // 500 ms is how long the up or down color stays on screen.
        mChangeColorHandler.postDelayed(mChangeColorRunnable, 500);
    }

    private void setQuoteType(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SmartQuoteTextView);
            if (a != null) {
                // Reads the first attribute of the SmartQuoteTextView styleable; it returns -1
                // when absent, which falls through to Mid.
                int type = a.getInt(0, -1);
                switch (type) {
                    case 0:
                        mQuoteType = QuoteType.Ask;
                        break;
                    case 1:
                        mQuoteType = QuoteType.Bid;
                        break;
                    case 2:
                        mQuoteType = QuoteType.Mid;
                        break;
                    default:
                        mQuoteType = QuoteType.Mid;
                }
                a.recycle();
            }
        }

    }

    private String getQuoteValue() {
        // Returns an empty string when there is no quote.
        if (mQuote != null && mQuoteType != null) {
            switch (mQuoteType) {
                case Ask:
                    return mQuote.getAsk();
                case Bid:
                    return mQuote.getBid();
                case Mid:
                    return mQuote.getMid();
            }
        }
        return "";
    }

    private enum QuoteType {
        Ask,
        Bid,
        Mid
    }
}
