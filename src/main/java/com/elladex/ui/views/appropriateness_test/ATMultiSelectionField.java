/*
 * Builds one appropriateness-test question as a set of checkboxes, one per option id of the
 * question, with the option texts taken from the resource manager. initField first lets the base
 * class set up the shared state (mViewModel, isNonEditable). A read-only field shows only the
 * chosen answers as a joined string. Otherwise it inflates the layout, gives its views the ids
 * from the view model, and fills the list with the stored answers pre-checked. Each change is
 * passed to onValueChanged, and isFieldValid flags a selection that is empty.
 */
package com.elladex.ui.views.appropriateness_test;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.listeners.MultiChoiceListener;
import com.elladex.models.MultipleChoiceAnswer;
import com.elladex.models.atest.ATField;
import com.elladex.models.kyc.ATQuestion;
import com.elladex.ui.views.SmartMultiSelectionView;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.ATFieldViewModel;

import java.util.ArrayList;
import java.util.List;

public class ATMultiSelectionField extends ATBasicField {

    private SmartMultiSelectionView multiField;


    public ATMultiSelectionField(Context context) {
        super(context);
    }

    @Override
    public void initField(AppropriatenessTestFragmentListener listener, ATFieldViewModel fieldViewModel) {
        super.initField(listener,  fieldViewModel);

        // Read-only fields skip inflation entirely, so txtTitle, multiField and fieldErr stay
        // unset; every later method must check isNonEditable before touching them.
        if(isNonEditable){
            setNonEditableFiled(getAnswer());
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.at_multi_selection_field_layout, this, true);

        txtTitle  = findViewById(R.id.txtTitle);
        multiField = findViewById(R.id.multiField);
        fieldErr = findViewById(R.id.fieldErr);

        // Ids must be assigned before setMultiField and before any layout rule, because the
        // RelativeLayout rules refer to views by these view-model ids.
        setLayoutViewIds();
        setMultiField();

    }

    @SuppressWarnings("ConstantConditions")
    private void setLayoutViewIds(){
        txtTitle.setId(mViewModel.getTitleId());
        multiField.setId(mViewModel.getFieldId());
        fieldErr.setId(mViewModel.getErrorViewId());

        fieldErr.resetBottomPadding();

        RelativeLayout.LayoutParams paramsField = (RelativeLayout.LayoutParams) multiField.getLayoutParams();
        // The rule uses the title's new id, so the list sits under the title even when several
        // fields share one parent layout.
        paramsField.addRule(RelativeLayout.BELOW, mViewModel.getTitleId());
        multiField.setLayoutParams(paramsField);

        RelativeLayout.LayoutParams paramsFieldErr = (RelativeLayout.LayoutParams) fieldErr.getLayoutParams();
        paramsFieldErr.addRule(RelativeLayout.ALIGN_END, mViewModel.getTitleId());
        paramsFieldErr.addRule(RelativeLayout.ALIGN_TOP, mViewModel.getTitleId());
        fieldErr.setLayoutParams(paramsFieldErr);
    }

    private void setMultiField(){
        ATQuestion question = mViewModel.getQuestion();
        ATField fieldId = question.getQuestionId();

        txtTitle.setText(getTitleForField(fieldId));
        multiField.setTag(fieldId);

        multiField.setListener(new MultiChoiceListener() {
            @Override
            public void onMultiChoiceListener(boolean isNewSelection, String recentAnswerId) {
                // When the last box is unchecked, the error is shown and nothing is sent on, so
                // the model is not told the selection became empty.
                if(multiField.isCleared()){
                    fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getATValidationErrorRequired(), true);
                    fieldErr.show();
                }else{
                    fieldErr.hide();
                    // Only the id of the option just toggled is passed on, not the whole
                    // selection.
                    onValueChanged(recentAnswerId);
                }
            }
        });

        ArrayList<String> optionIds = question.getOptions();
        ArrayList<MultipleChoiceAnswer> answers = new ArrayList<>();

        List<String> userAnswers = mViewModel.getUserAnswers();
        // A null answer list is treated as no answers, leaving every box unchecked.
        boolean isAnswers = !((userAnswers == null));

        for (String id : optionIds) {
            String answerText = MiscUtils.getApp(getContext()).getResourceManager().getATFieldOption(fieldId,id);
            // An option is pre-checked only if its id appears in the stored answers; stored ids
            // that are not options are ignored.
            boolean isChecked = isAnswers && userAnswers.contains(id);
            MultipleChoiceAnswer tempAnswer = new MultipleChoiceAnswer(answerText, isChecked, id);
            answers.add(tempAnswer);
        }

        multiField.setAnswersList(answers);
    }

    @Override
    public boolean isFieldValid() {

        if(isNonEditable)
            return true;

        // Same required check as the listener, but the message comes from a string resource rather
        // than getATValidationErrorRequired.
        if (multiField.isCleared()) {
            fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.appropriateness_test_general_validation_error_required), true);
            fieldErr.show();
            return false;
        }

        return true;
    }

    @Override
    protected String getAnswer() {
        StringBuilder str = new StringBuilder();
        List<String> userAnswers = mViewModel.getUserAnswers();
        // Null and empty lists both yield "", so the substring below never runs on an empty
        // builder.
        if(userAnswers == null || userAnswers.isEmpty())
            return "";
        for(String id : userAnswers){
            str.append(MiscUtils.getApp(getContext()).getResourceManager().getATFieldOption(mViewModel.getQuestion().getQuestionId(),id) + " , ");
        }
        // Drops the trailing " , " separator: for answers whose texts are "X" and "Y", the builder
        // holds "X , Y , " and the result is "X , Y".
        return  str.substring(0,str.length() - 3);
    }
}
