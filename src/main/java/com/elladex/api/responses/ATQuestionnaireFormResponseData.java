/*
 * Holds a form as a list of pages, each a map from ATField to ATQuestion.
 */
package com.elladex.api.responses;

import com.elladex.models.atest.ATField;
import com.elladex.models.kyc.ATQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ATQuestionnaireFormResponseData implements IResponseData {

    private List<Map<ATField, ATQuestion>> mPages = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, so getPages returns that same list.
     */
    public ATQuestionnaireFormResponseData(List<Map<ATField, ATQuestion>> pages) {
        mPages = pages;
    }

    public List<Map<ATField, ATQuestion>> getPages() {
        return mPages;
    }

    public void setPages(List<Map<ATField, ATQuestion>> pages) {
        this.mPages = pages;
    }

}
