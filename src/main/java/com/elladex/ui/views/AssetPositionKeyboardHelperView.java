/*
 * Shows trading hints beside the keyboard for the current symbol, in one of two modes chosen by
 * mType. In AMOUNT mode it shows free margin, minimum and maximum line, and the contract expiry.
 * In LIMIT_ORDER mode it shows the allowed sell and buy limit-rate ranges, worked out from the
 * last quote. setKeyboardType stores the mode, redraws account data and then symbol data, and then
 * swaps the titles and hides or shows rows. The base class supplies the shared state: mSymbol,
 * mAccountStatus and mDataManager. When mIsActive is false, every refresh entry point returns
 * without touching the views.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.managers.ResourceManager;
import com.elladex.models.Asset;
import com.elladex.models.Quote;
import com.elladex.models.enums.EditBoxType;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * Displays account details at a left bottom keyboard side to help user with an input
 */
public class AssetPositionKeyboardHelperView extends BaseKeyboardHelperView {

    // view units
    private TextView txtMargin, txtMaxLine, txtContractExpiration, txtMinLine, txtMainTitle;
    private TextView txtMaxTitle, txtMarginTitle;
    private LinearLayout vMinLineLayout;
    private View vMinLineDivider;

    /**
     * Mode used until setKeyboardType is called. It picks which branch the update methods draw.
     */
    private EditBoxType mType = EditBoxType.AMOUNT;

    /**
     * When false, updateWithSymbolData, updateWithAccountData and setKeyboardType return at once,
     * so the views keep whatever they last showed.
     */
    private boolean mIsActive = true;


    //region Constructors

    public AssetPositionKeyboardHelperView(Context context) {
        super(context);
        // The base constructor has already run its own init by now, so mInflater is set before
        // this init inflates the layout.
        init(context, null);
    }

    public AssetPositionKeyboardHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AssetPositionKeyboardHelperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //endregion

    //region Public Methods

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public boolean isIsActive() {
        return mIsActive;
    }

    //endregion

    //region Private Methods

    private void init(Context context, AttributeSet attrs) {
        mInflater.inflate(R.layout.keyboard_helper, this, true);

        // In the layout editor the view lookups are skipped, so every view field stays null there.
        if (isInEditMode()) {
            return;
        }

        // find units
        txtMargin = (TextView) findViewById(R.id.txtMargin);
        txtMaxLine = (TextView) findViewById(R.id.txtMaxLine);
        txtMinLine = (TextView) findViewById(R.id.txtMinLine);
        txtContractExpiration = (TextView) findViewById(R.id.txtContractExpiration);

        vMinLineLayout = (LinearLayout) findViewById(R.id.minLineLayout);
        vMinLineDivider = findViewById(R.id.minLineDivider);

        txtMainTitle = (TextView) findViewById(R.id.mainTitle);
        txtMaxTitle = (TextView) findViewById(R.id.txtMaxTitle);
        txtMarginTitle = (TextView) findViewById(R.id.txtMarginTitle);
    }

    @Override
    public void updateWithSymbolData() {
        if (!isIsActive()) {
            return;
        }

        // Loads the account status before drawing if none is held, because the AMOUNT branch reads
        // free margin from it.
        if (mAccountStatus == null) {
            updateWithAccountData();
        }

        // retrieve active asset
        Asset activeAsset = mDataManager.getAssets().get(mSymbol);
        Quote lastQuote = mDataManager.getQuotes().get(mSymbol);

        // If the symbol has no asset or no quote in the data manager, nothing is redrawn and the
        // previous text stays.
        if (activeAsset != null && lastQuote != null) {

            switch (mType) {

                case AMOUNT:
                    // update view units
                    txtMinLine.setText(mDataManager.getMinimumLine(getContext(), mSymbol));
                    txtMaxLine.setText(mDataManager.getMaximumLine(getContext(), mSymbol, true));
                    txtMargin.setText(MiscUtils.getDisplayValue(mAccountStatus.getFreeMargin(), MiscUtils.ValueType.ABC, false));

                    // Size and typeface are reset here because the LIMIT_ORDER branch changes them
                    // on these same TextViews.
                    txtMargin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.keyboard_helper_font_size));
                    txtMaxLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.keyboard_helper_font_size));

                    Typeface regularFont = FontUtils.getFont(getContext(), R.string.font_default_regular);
                    txtMargin.setTypeface(regularFont);
                    txtMaxLine.setTypeface(regularFont);

                    // An empty expiration string hides the row. Otherwise the formatted date fills
                    // the EXPIRATION_DATE placeholder of the localized template.
                    if ((activeAsset == null) || activeAsset.getContractExpiration().length() == 0) {

                        txtContractExpiration.setVisibility(GONE);
                    } else {

                        txtContractExpiration.setVisibility(VISIBLE);
                        String date = MiscUtils.formatDate(activeAsset.getContractExpiration(), false);
                        HashMap<String, String> data = new HashMap<>();
                        data.put("EXPIRATION_DATE", date);

                        String text = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(
                                getContext(),
                                R.string.mo_contract_expires,
                                data);

                        txtContractExpiration.setText(text);
                    }

                    break;
                case LIMIT_ORDER:
                    txtMargin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.asset_spec_title_font_size));
                    txtMaxLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.asset_spec_title_font_size));

                    HashMap<String, String> map = new HashMap<>();

                    // The setting is a percentage, so a rate of 0.5 gives delta 0.005.
                    float delta = mDataManager.getTradingSettings().getLimitMinDistanceRate() / 100f;
                    // Sell range: max is the larger of bid*(1+delta) and mid, and min is
                    // bid*(1-delta). For example, bid 100, mid 100.1 and delta 0.005 give
                    // max(100.5, 100.1) = 100.5 and min 99.5. Double.parseDouble throws
                    // NumberFormatException if a quote string is not numeric.
                    String bid = String.valueOf(Math.max(Double.parseDouble(lastQuote.getBid()) * (1 + delta), Double.parseDouble(lastQuote.getMid())));
                    String min = String.valueOf(Double.parseDouble(lastQuote.getBid()) * (1 - delta));

                    // Rounds to the asset's quote precision with HALF_EVEN. BigDecimal(String)
                    // also accepts the exponent form that String.valueOf(double) gives for very
                    // small or large values.
                    String bidS = new BigDecimal(bid).setScale(activeAsset.getQuotePrecision(), RoundingMode.HALF_EVEN).toString();
                    String minS = new BigDecimal(min).setScale(activeAsset.getQuotePrecision(), RoundingMode.HALF_EVEN).toString();
                    map.put("MAX_VALUE", bidS);
                    map.put("MIN_VALUE", minS);

                    String limitTextBid = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(
                            getContext(),
                            R.string.mo_limit_rate_text,
                            map);

                    // The map is cleared so it can be reused for the buy template. The sell
                    // strings are saved because bidS and minS are overwritten below.
                    map.clear();
                    String sellMaxS = bidS, sellMinS = minS;

                    // Buy range: max is ask*(1+delta), and min is the smaller of ask*(1-delta) and
                    // mid. For example, ask 100.2, mid 100.1 and delta 0.005 give max about
                    // 100.701 and min(about 99.699, 100.1). At precision 2 these round to 100.70
                    // and 99.70.
                    String ask = String.valueOf(Double.parseDouble(lastQuote.getAsk()) * (1 + delta));
                    min = String.valueOf(Math.min(Double.parseDouble(lastQuote.getAsk()) * (1 - delta), Double.parseDouble(lastQuote.getMid())));
                    bidS = new BigDecimal(ask).setScale(activeAsset.getQuotePrecision(), RoundingMode.HALF_EVEN).toString();
                    minS = new BigDecimal(min).setScale(activeAsset.getQuotePrecision(), RoundingMode.HALF_EVEN).toString();
                    map.put("MAX_VALUE", bidS);
                    map.put("MIN_VALUE", minS);

                    String limitTextAsk = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(
                            getContext(),
                            R.string.mo_limit_rate_text,
                            map);

                    //Set spannable for SELL
                    SpannableString str = new SpannableString(limitTextBid);

                    // Finds each number by its first occurrence in the formatted text. If max and
                    // min format to the same string, both spans cover that same first occurrence.
                    int sIndex = limitTextBid.indexOf(sellMaxS);
                    int eIndex = sIndex + sellMaxS.length();

                    int sIndex0 = limitTextBid.indexOf(sellMinS);
                    int eIndex0 = sIndex0 + sellMinS.length();

                    // The whole label is set bold, and only the two numbers are switched back to
                    // the regular font by the spans.
                    txtMargin.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_bold));

                    Typeface amountFont = FontUtils.getFont(getContext(), R.string.font_default_regular);
                    str.setSpan(new CustomTypefaceSpan(amountFont), sIndex, eIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    str.setSpan(new CustomTypefaceSpan(amountFont), sIndex0, eIndex0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    txtMargin.setText(str);

                    //Set spannable for BUY
                    txtMaxLine.setTypeface(FontUtils.getFont(getContext(), R.string.font_default_bold));
                    SpannableString str1 = new SpannableString(limitTextAsk);

                    sIndex = limitTextAsk.indexOf(bidS);
                    eIndex = sIndex + bidS.length();

                    sIndex0 = limitTextAsk.indexOf(minS);
                    eIndex0 = sIndex0 + minS.length();

                    str1.setSpan(new CustomTypefaceSpan(amountFont), sIndex, eIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    str1.setSpan(new CustomTypefaceSpan(amountFont), sIndex0, eIndex0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    txtMaxLine.setText(str1);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void updateWithAccountData() {
        if (!isIsActive()) {
            return;
        }

        // Re-reads the account status on every call, even in modes that draw nothing from it, so
        // the cached copy stays current for updateWithSymbolData.
        mAccountStatus = mDataManager.getAccountStatus();

        switch (mType) {
            case AMOUNT:
                // update free margin amount
                txtMargin.setText(MiscUtils.getDisplayValue(mAccountStatus.getFreeMargin(), MiscUtils.ValueType.ABC, false));

                // update maximum line view
                txtMaxLine.setText(mDataManager.getMaximumLine(getContext(), mSymbol, true));
                break;

            default:
                break;
        }

    }

    //endregion

    public void setKeyboardType(EditBoxType type) {
        if (!mIsActive) {
            return;
        }

        // The type is stored before the two refreshes so they draw for the new mode. Account data
        // goes first because the symbol refresh reads mAccountStatus.
        mType = type;
        updateWithAccountData();
        updateWithSymbolData();

        ResourceManager resourceManager = MiscUtils.getApp(getContext()).getResourceManager();

        switch (mType) {
            case AMOUNT:
                vMinLineLayout.setVisibility(VISIBLE);
                vMinLineDivider.setVisibility(VISIBLE);

                // Each title comes from the resource manager by key, with the bundled string
                // resource passed as the fallback.
                String amount = resourceManager.getResource("mo_amount", getResources().getString(R.string.mo_amount));
                txtMainTitle.setText(amount);

                String maxLine = resourceManager.getResource("mo_max_line", getResources().getString(R.string.mo_max_line));
                txtMaxTitle.setText(maxLine);

                String freeMargin = resourceManager.getResource("mo_free_margin", getResources().getString(R.string.mo_free_margin));
                txtMarginTitle.setText(freeMargin);


                break;

            case LIMIT_ORDER:
                // Only LIMIT_ORDER hides the expiration row here. In AMOUNT mode,
                // updateWithSymbolData decides its visibility.
                txtContractExpiration.setVisibility(GONE);

                vMinLineLayout.setVisibility(GONE);
                vMinLineDivider.setVisibility(GONE);

                String limitRate = resourceManager.getResource("mo_limit_rate", getResources().getString(R.string.mo_limit_rate));
                txtMainTitle.setText(limitRate);

                String buy = resourceManager.getResource("mo_buy", getResources().getString(R.string.mo_buy));
                txtMaxTitle.setText(buy);

                String sell = resourceManager.getResource("mo_sell", getResources().getString(R.string.mo_sell));
                txtMarginTitle.setText(sell);
                break;

            default:
                break;
        }
    }
}
