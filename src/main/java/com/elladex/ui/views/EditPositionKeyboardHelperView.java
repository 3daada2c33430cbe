/*
 * A keyboard helper panel for editing a position. It shows a stop-loss or take-profit title and a
 * "choose between" hint built from a formatted resource. Its layout is inflated once in init, and
 * the two setters only update the text views found there.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.ui.trading.SlTpValueType;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class EditPositionKeyboardHelperView extends BaseKeyboardHelperView {
    public EditPositionKeyboardHelperView(Context context) {
        super(context);
        init();
    }

    public EditPositionKeyboardHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditPositionKeyboardHelperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private TextView txtTitle;
    private TextView txtChoose;
    private SlTpValueType slTpValueType;

    private void init() {
        mInflater.inflate(R.layout.edit_position_keyboard_helper, this, true);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtChoose = (TextView) findViewById(R.id.txtChoose);
    }

    public SlTpValueType getSlTpValueType() {
        return slTpValueType;
    }

    /**
     * The MIN_VALUE and MAX_VALUE keys fill the placeholders of R.string.mo_choose_between through
     * the resource manager. Values such as "1.10" and "1.25" are inserted exactly as given, with
     * no parsing or range check.
     */
    public void setRangeValues(final String minValue, final String maxValue) {
        final HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("MIN_VALUE", minValue);
        keyValues.put("MAX_VALUE", maxValue);

        final String stringToPrint = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), R.string.mo_choose_between, keyValues);

        txtChoose.setText(stringToPrint);
    }

    /**
     * Only STOP_LOSS selects the stop-loss title; every other value, null included, shows the
     * take-profit title.
     */
    public void setTitleType(SlTpValueType slTpValueType) {
        String title;

        if (slTpValueType == SlTpValueType.STOP_LOSS) {
            title = MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.mo_stop_loss);
        } else {
            title = MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.mo_take_profit);
        }

        txtTitle.setText(title);
    }
}
