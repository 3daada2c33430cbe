/*
 * Holds a user's questionnaire answers, keyed by ATField with a list of string answers per field,
 * together with a level and three flags for max leverage eligibility, locked personal info and
 * completion. It is filled either all at once by the full constructor or piece by piece through
 * the setters after the no-arg constructor.
 */
package com.elladex.api.responses;

import com.elladex.models.atest.ATField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATUserQuestionnaireResponseData implements IResponseData {

    private Map<ATField, List<String>> mUserAnswers = new HashMap<>();
    private int mUserLevel;
    private boolean mIsMaxLeverageEligible;
    private boolean mIsPersonalInfoLocked;
    private boolean isCompleted;

    /**
     * Replaces the initial empty HashMap with the caller's map, kept by reference.
     */
    public ATUserQuestionnaireResponseData(Map<ATField, List<String>> userAnswers, int userLevel, boolean isMaxLeverageEligible, boolean isPersonalInfoLocked, boolean isCompleted) {
        mUserAnswers = userAnswers;
        mUserLevel = userLevel;
        mIsMaxLeverageEligible = isMaxLeverageEligible;
        mIsPersonalInfoLocked = isPersonalInfoLocked;
        this.isCompleted = isCompleted;
    }

    /**
     * Leaves an empty answer map, level 0 and every flag false until the setters run.
     */
    public ATUserQuestionnaireResponseData() {
    }

    public Map<ATField, List<String>> getUserAnswers() {
        return mUserAnswers;
    }

    public void setUserAnswers(Map<ATField, List<String>> pages) {
        this.mUserAnswers = pages;
    }

    public int getUserLevel() {
        return mUserLevel;
    }

    public void setUserLevel(int userLevel) {
        this.mUserLevel = userLevel;
    }


    public void setIsMaxLeverageEligible(boolean isMaxLeverageEligible) {
        this.mIsMaxLeverageEligible = isMaxLeverageEligible;
    }

    public void setIsPersonalInfoLocked(boolean isPersonalInfoLocked) {
        this.mIsPersonalInfoLocked = isPersonalInfoLocked;
    }

    public boolean isMaxLeverageEligible() {
        return mIsMaxLeverageEligible;
    }

    public boolean isPersonalInfoLocked() {
        return mIsPersonalInfoLocked;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

}
