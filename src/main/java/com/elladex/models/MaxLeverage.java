/*
 * Holds an eligibility flag and an optional user answer; Gson can fill both and setters can change
 * both.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class MaxLeverage {

    @SerializedName("isEligible")
    private boolean mIsEligible;

    @SerializedName("userAnswer")
    private Boolean mUserAnswer;

    public boolean getIsEligible() {
        return mIsEligible;
    }

    public Boolean getUserAnswer() {
        // Collapses the nullable field to a plain answer: null and false both return false, so
        // callers never get null, even after setUserAnswer(null).
        if (mUserAnswer!=null && mUserAnswer==true){
            return true;
        }
        else {
            return false;
        }
    }

    public void setIsEligible(boolean isEligible){
        mIsEligible = isEligible;
    }

    public void setUserAnswer(Boolean userAnswer){
        mUserAnswer = userAnswer;
    }

}
