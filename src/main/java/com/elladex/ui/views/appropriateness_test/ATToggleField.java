/*
 * Builds a two-way toggle question for the appropriateness test on a SmartToggleButton. The left
 * box means true and the right box means false. After the base initField, a read-only field shows
 * the raw first stored answer. Otherwise the layout is inflated, its views get ids from the view
 * model, and the toggle is set from the stored answer. Each tap sends the new value to
 * onValueChanged, and isFieldValid requires that a side has been picked.
 */
package com.elladex.ui.views.appropriateness_test;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.models.atest.ATField;
import com.elladex.ui.views.SmartToggleButton;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.ATFieldViewModel;

public class ATToggleField extends ATBasicField {

    private SmartToggleButton toggleBtn;

    public ATToggleField(Context context) {
        super(context);
    }

    @Override
    public void initField(AppropriatenessTestFragmentListener listener, ATFieldViewModel fieldViewModel) {
        super.initField(listener, fieldViewModel);

            // Read-only fields show the stored string as it is, without turning it into a toggle
            // side.
            if(isNonEditable){
            setNonEditableFiled(mViewModel.getUserAnswers().isEmpty() ? "" : mViewModel.getUserAnswers().get(0));
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.at_toggle_field_layout, this, true);

        txtTitle  = findViewById(R.id.txtTitle);
        toggleBtn = findViewById(R.id.toggleBtn);
        fieldErr = findViewById(R.id.fieldErr);

        setLayoutViewIds();
        setToggleField();
    }

    @SuppressWarnings("ConstantConditions")
    private void setLayoutViewIds(){
        txtTitle.setId(mViewModel.getTitleId());
        toggleBtn.setId(mViewModel.getFieldId());
        fieldErr.setId(mViewModel.getErrorViewId());

        fieldErr.resetBottomPadding();

        RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        // Here the title sits to the start of the toggle on the same row, instead of above the
        // control as in the other fields.
        paramsTitle.addRule(RelativeLayout.START_OF, mViewModel.getFieldId());
        txtTitle.setLayoutParams(paramsTitle);

        RelativeLayout.LayoutParams paramsFieldErr = (RelativeLayout.LayoutParams) fieldErr.getLayoutParams();
        paramsFieldErr.addRule(RelativeLayout.ALIGN_END, mViewModel.getFieldId());
        paramsFieldErr.addRule(RelativeLayout.ALIGN_TOP, mViewModel.getFieldId());
        fieldErr.setLayoutParams(paramsFieldErr);
    }

    private void setToggleField(){
        ATField fieldId = mViewModel.getQuestion().getQuestionId();

        txtTitle.setText(getTitleForField(fieldId));
        toggleBtn.setTag(fieldId);

        String errorMessageStr = MiscUtils.getApp(getContext()).getResourceManager().getATValidationErrorRequired();
        // Only the message is set here; the error label is not shown until isFieldValid fails.
        fieldErr.setErrorMessage(errorMessageStr);

        if (!mViewModel.getUserAnswers().isEmpty()) {
            boolean isChecked = convertStringToBool(mViewModel.getUserAnswers().get(0));
            // A stored value that converts to true selects the Left box; anything else selects
            // Right. With no stored answer, the toggle is left unset.
            SmartToggleButton.BoxType type = isChecked ? SmartToggleButton.BoxType.Left : SmartToggleButton.BoxType.Right;
            toggleBtn.setValue(type);
        }

        toggleBtn.setListener(type -> {

            // Any tap hides the error, since picking either side satisfies the required check.
            fieldErr.hide();

            boolean isChecked = type == SmartToggleButton.BoxType.Left;
            // US_CITIZEN is sent as "true" or "false" via Boolean.toString; every other question
            // uses the base class's convertBoolToString format.
            if (fieldId == ATField.US_CITIZEN) {
                onValueChanged(Boolean.toString(isChecked));

            } else {
                onValueChanged(convertBoolToString(isChecked));
            }
        });
    }

    @Override
    public boolean isFieldValid() {

        if(isNonEditable)
            return true;

        // isCleared means no side has been picked yet, for example when there was no stored answer
        // and the user has not tapped.
        if (toggleBtn.isCleared()) {
            fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getATValidationErrorRequired(), true);
            fieldErr.show();
            return false;
        }

        return true;
    }
}
