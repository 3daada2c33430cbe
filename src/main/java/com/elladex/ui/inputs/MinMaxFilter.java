package com.elladex.ui.inputs;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole resulting text is a whole number within [min, max]
 * (e.g. 1..12 for a card's expiry month). Deleting is always allowed, so the field can be emptied.
 */
public class MinMaxFilter implements InputFilter {

    private final int mMin;
    private final int mMax;

    public MinMaxFilter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        if (result.isEmpty()) {
            return null;
        }

        try {
            int value = Integer.parseInt(result);
            if (isInRange(value)) {
                // null keeps the edit as typed
                return null;
            }
        } catch (NumberFormatException ignore) {
        }

        // rejects the edit
        return "";
    }

    private boolean isInRange(int value) {
        return value >= mMin && value <= mMax;
    }
}
