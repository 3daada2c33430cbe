/*
 * Callbacks for reporting an answer to one ATField and for a change of the current fragment.
 */
package com.elladex.listeners;

import com.elladex.models.atest.ATField;
import com.elladex.ui.kyc.questionnaire.fragments.AppropriatenessTestBasicFragmentKt;

public interface AppropriatenessTestFragmentListener {

    void onUserAnswerUpdated(ATField atField, String answer);

    void onCurrentFragmentChanged(AppropriatenessTestBasicFragmentKt fragment);
}
