/*
 * Submits questionnaire answers as a map from each ATField key to its list of answer strings. The
 * map is passed through unchanged and stored by reference under "answers" inside "data".
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.atest.ATField;

import java.util.List;
import java.util.Map;

public class SetUserQuestionnaireRequest extends ConnectorRequest {
    private class LocalData {

        @SerializedName("answers")
        private Map<ATField, List<String>> mAnswers;

        public LocalData(Map<ATField, List<String>> answers) {
            mAnswers = answers;
        }

    }

    @SerializedName("data")
    private LocalData mData;

    public SetUserQuestionnaireRequest(Map<ATField, List<String>> questionnaires){
        super("v1/kyc/setUserQuestionnaire");
        mData = new LocalData(questionnaires);
    }

}
