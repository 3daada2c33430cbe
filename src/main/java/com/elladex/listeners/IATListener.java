/*
 * Questionnaire callbacks: filled, finished, closed, and moving to the knowledge test. Two update
 * callbacks carry the max-leverage flag, one of them also with the answers keyed by ATField.
 */
package com.elladex.listeners;

import com.elladex.models.atest.ATField;

import java.util.List;
import java.util.Map;

public interface IATListener {
    void onTestFilled();

    void onTestFinished();

    void onUpdateUserQuestionnaire(boolean isMaxLeverageEligible, Map<ATField, List<String>> answersMap);

    void goToKnowledgeTest();

    void onCloseClicked();

    void onMaxLeverageUpdated(boolean isMaxLeverageEligible);
}
