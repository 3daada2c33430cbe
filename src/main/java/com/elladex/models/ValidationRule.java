/*
 * Describes one validation check for a view's input. It is either a regex with an error string, or
 * a numeric range with a comparison mode, a timing for when to run, and error texts or ids for the
 * low and high side. The three public constructors fill different subsets, and fields a
 * constructor leaves out keep Java defaults (null, 0, false). So a regex rule has no range, and a
 * range rule has no regex. No method here applies the rule; callers read it through the getters.
 */
package com.elladex.models;

import java.util.HashMap;
import java.util.Locale;

/**
 * Validator for various String values of Android views.
 */

public class ValidationRule {

    private ValidationName mName;

    private String         mValidationRegex;
    private double         mMinValue;
    private double         mMaxValue;

    private String         mErrorValue;

    private String         mMinErrorValue;
    private String         mMaxErrorValue;

    private ValidationAct  mAct;
    private ValidationTiming mTiming;

    private int mMinErrorId;
    private int mMaxErrorId;

    /**
     * Free-form key-value extras, null until setParams is called.
     */
    private HashMap<String,String> mParams;

    /**
     * Set only by the full constructor; the two simple constructors leave it false.
     */
    private boolean        mShouldFix;

    /**
     * Private, so outside code must build rules through one of the constructors below.
     */
    private ValidationRule() {

    }

    // Simple constructor in case of Regex check usage
    public ValidationRule(ValidationName validationName, String validationRegex, String errorResourceId) {
        mName = validationName;
        mValidationRegex = validationRegex;
        mErrorValue = errorResourceId;

        // The regex rule still gets BETWEEN and ON_END, so getAct and getTiming do not return null
        // for it.
        mAct = ValidationAct.BETWEEN;
        mTiming = ValidationTiming.ON_END;
    }

    // Simple constructor of comparison values rule
    public ValidationRule(final ValidationName name, final double minValue,
            final double maxValue, final String minErrorValue,
            final String maxErrorValue) {
        mName = name;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mMinErrorValue = minErrorValue;
        mMaxErrorValue = maxErrorValue;

        mAct = ValidationAct.BETWEEN;
        mTiming = ValidationTiming.ON_END;
    }

    /**
     * Full form, used when the range errors come as int ids rather than strings. The min and max
     * error strings stay null here, and their getters turn null into an empty string.
     */
    public ValidationRule(final ValidationName name, final double minValue, final double maxValue,
            final ValidationAct act, final ValidationTiming timing, final int minErrorId,
            final int maxErrorId, boolean shouldFix) {
        mName = name;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mAct = act;
        mTiming = timing;
        mMinErrorId = minErrorId;
        mMaxErrorId = maxErrorId;
        mShouldFix = shouldFix;
    }

    public ValidationName getName() {
        return mName;
    }

    public String getValidationRegex() {
        return mValidationRegex;
    }

    public double getMinValue() {
        return mMinValue;
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    public ValidationAct getAct() {
        return mAct;
    }

    public ValidationTiming getTiming() {
        return mTiming;
    }

    public int getMaxErrorId() {
        return mMaxErrorId;
    }

    public int getMinErrorId() {
        return mMinErrorId;
    }

    public String getErrorValue() {
        return mErrorValue;
    }

    public String getMinErrorValue() {
        // Null is replaced by "" and stored, so this getter does not return null, even after
        // setMinErrorValue(null). getMaxErrorValue does the same.
        if(mMinErrorValue == null) {
            mMinErrorValue = "";
        }

        return mMinErrorValue;
    }

    public String getMaxErrorValue() {
        if(mMaxErrorValue == null) {
            mMaxErrorValue = "";
        }
        return mMaxErrorValue;
    }

    public boolean shouldFix() {
        return mShouldFix;
    }

    public void setMinValue(final double minValue) {
        mMinValue = minValue;
    }

    public void setMinErrorValue(final String minErrorValue) {
        mMinErrorValue = minErrorValue;
    }

    public void setMaxValue(final double maxValue) {
        mMaxValue = maxValue;
    }

    public void setMaxErrorValue(final String maxErrorValue) {
        mMaxErrorValue = maxErrorValue;
    }

    @Override
    public String toString() {
        // Produces text such as AMOUNT BETWEEN [1.00..100.00]}. A bound that equals
        // Double.MIN_VALUE or Double.MAX_VALUE is shown as Double.MIN or Double.MAX. Numbers use
        // the default locale, so the decimal separator may be a comma.
        return mName.toString() +
                " " + mAct + " " + "["+
                ((mMinValue == Double.MIN_VALUE)? "Double.MIN" : String.format(Locale.getDefault(), "%.2f", mMinValue)) + ".."+
                ((mMaxValue == Double.MAX_VALUE)? "Double.MAX" : String.format(Locale.getDefault(), "%.2f", mMaxValue)) + "]"+
                '}';
    }

    public void setParams(HashMap<String,String> params) {
        mParams = params;
    }

    public HashMap<String,String> getParams() {
        return mParams;
    }

    public void setMinErrorId(int id) {
        mMinErrorId = id;
    }

    public void setMaxErrorId(int id) {
        mMaxErrorId = id;
    }

    /**
     * When a rule is checked; both simple constructors choose ON_END.
     */
    public enum ValidationTiming {
        ALWAYS, ON_END, ON_REQUEST
    }

    public enum ValidationAct {
        BETWEEN, OUTSIDE, BETWEEN_EXCLUSIVE
    }

    public enum ValidationName {
        AMOUNT, BUY, SELL, RATE, EMPTY, LENGTH, NUMBER_INVALID, LAND_LINE, PRICE_ALERT, REGEX
    }

}
