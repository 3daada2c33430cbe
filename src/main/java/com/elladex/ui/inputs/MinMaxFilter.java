package com.elladex.ui.inputs;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text is a whole number within [min, max] (e.g. 1..12
 * for a card's expiry month), or the start of one: with 1..12, "0" is kept because "01" to "09"
 * can follow, while "00" and "13" are rejected. Deleting is always allowed, so the field can be
 * emptied.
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

        if (result.isEmpty() || start == end || canBecomeInRange(result)) {
            // null keeps the edit as typed
            return null;
        }

        // rejects the edit
        return "";
    }

    /**
     * True when the digits, as they are or with more digits typed after them (up to the length of
     * max), give a value within range.
     */
    private boolean canBecomeInRange(String text) {
        long value;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            return false;
        }

        int maxLength = String.valueOf(mMax).length();
        long factor = 1;
        for (int length = text.length(); length <= maxLength; length++) {
            long lowest = value * factor;
            long highest = lowest + factor - 1;
            if (highest >= mMin && lowest <= mMax) {
                return true;
            }
            factor *= 10;
        }
        return false;
    }
}
