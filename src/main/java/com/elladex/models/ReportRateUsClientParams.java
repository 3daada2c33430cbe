/*
 * Carries one rate-us question and the user's answer as a report, written by Gson under "question"
 * and "answer".
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class ReportRateUsClientParams extends ReportClientEventParams {

    @SerializedName("question")
    private String mQuestion;

    @SerializedName("answer")
    private String mAnswer;

    public ReportRateUsClientParams(String question, String answer) {
        mQuestion = question;
        mAnswer = answer;
    }
}
