/*
 * Builds a single-choice appropriateness-test question on an Android Spinner. The option ids come
 * from the question, except on COUNTRY and NATIONALITY questions, which list countries from the
 * data manager's code-to-name mapping. Both paths fill a list of display texts and a map from
 * display text back to its id or code. A hint item is then inserted at position 0, and any stored
 * answer is preselected by its display text. Selecting a real item sends its id back through
 * onValueChanged. Selecting the hint, and calling isFieldValid while it is still selected, shows
 * the required error.
 */
package com.elladex.ui.views.appropriateness_test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.elladex.R;
import com.elladex.adapters.SpinnerAppropriatenessAdapter;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.models.atest.ATField;
import com.elladex.models.kyc.ATQuestion;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.ATFieldViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATSpinnerField extends ATBasicField {

    private Spinner spnrField;
    private View spinnerDropdown;
    /**
     * Set in initField before the read-only check, because getAnswer needs it even when no views
     * are inflated.
     */
    private boolean mIsCountrySpinner;

    public ATSpinnerField(Context context) {
        super(context);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void initField(AppropriatenessTestFragmentListener listener, ATFieldViewModel fieldViewModel) {
        super.initField(listener,  fieldViewModel);

        mIsCountrySpinner = ((mViewModel.getQuestion().getQuestionId().equals(ATField.COUNTRY)) ||
                (mViewModel.getQuestion().getQuestionId().equals(ATField.NATIONALITY)));

        // Read-only fields skip inflation and show the display text of the stored answer.
        if(isNonEditable){
            setNonEditableFiled(getAnswer());
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.at_spinner_field_layout, this, true);

        txtTitle  = findViewById(R.id.txtTitle);
        spnrField = findViewById(R.id.spnrField);
        fieldErr = findViewById(R.id.fieldErr);
        spinnerDropdown = findViewById(R.id.spinnerDropdown);

        setLayoutViewIds();
        setSpinnerField();
    }

    @SuppressWarnings("ConstantConditions")
    private void setLayoutViewIds(){
        txtTitle.setId(mViewModel.getTitleId());
        spnrField.setId(mViewModel.getFieldId());
        fieldErr.setId(mViewModel.getErrorViewId());

        fieldErr.resetBottomPadding();

        RelativeLayout.LayoutParams paramsField = (RelativeLayout.LayoutParams) spnrField.getLayoutParams();
        paramsField.addRule(RelativeLayout.BELOW, mViewModel.getTitleId());
        spnrField.setLayoutParams(paramsField);

        RelativeLayout.LayoutParams paramsDropdown = (RelativeLayout.LayoutParams) spinnerDropdown.getLayoutParams();
        // The dropdown arrow is drawn over the end of the spinner by aligning it to the spinner's
        // end and top edges.
        paramsDropdown.addRule(RelativeLayout.ALIGN_END, mViewModel.getFieldId());
        paramsDropdown.addRule(RelativeLayout.ALIGN_TOP, mViewModel.getFieldId());
        spinnerDropdown.setLayoutParams(paramsDropdown);

        RelativeLayout.LayoutParams paramsFieldErr = (RelativeLayout.LayoutParams) fieldErr.getLayoutParams();
        paramsFieldErr.addRule(RelativeLayout.ALIGN_END, mViewModel.getFieldId());
        paramsFieldErr.addRule(RelativeLayout.ALIGN_TOP, mViewModel.getFieldId());
        fieldErr.setLayoutParams(paramsFieldErr);
    }

    @SuppressWarnings("rawtypes")
    private void setSpinnerField() {
        ATQuestion question = mViewModel.getQuestion();
        ATField fieldId = question.getQuestionId();

        txtTitle.setText(getTitleForField(fieldId));
        spnrField.setTag(fieldId);

        ArrayList<String> optionIds = question.getOptions();
        HashMap<String, String> options = new HashMap<>();
        ArrayList<String> answersList = new ArrayList<>();

        // Both branches fill the same two collections: answersList holds the texts in display
        // order, and options maps each text back to its option id or country code.
        if (mIsCountrySpinner)
            setCountriesSpinnerList(options, answersList);
        else
            setSpinnerList(fieldId, optionIds, options, answersList);

        // The adapter step adds the hint at index 0, so every real option moves down one position.
        setSpinnerAdapter(spnrField, options, answersList);

        String selectedOption;
        List<String> userAnswers = mViewModel.getUserAnswers();

        if (!userAnswers.isEmpty() && userAnswers.get(0) != null) {
            String userAnswer = userAnswers.get(0);
            // The stored value is an id or a country code; it is turned back into its display
            // text, and that text's position in answersList, which now includes the hint, is
            // selected.
            selectedOption = mIsCountrySpinner? getCountryUserAnswer(userAnswer) : getUserAnswer(fieldId,userAnswer);
            spnrField.setSelection(answersList.indexOf(selectedOption));}

        spnrField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the hint item. Choosing it shows the required error and a red
                // background, unless the adapter's isDefault() returns true.
                if(spnrField.getSelectedItemPosition() == 0 && !(((SpinnerAppropriatenessAdapter) spnrField.getAdapter()).isDefault())){
                    LayoutUtils.setBackgroundResourceFixPadding(spnrField, R.drawable.input_field_errored_text_background);
                    fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getATValidationErrorRequired(), true);
                    fieldErr.show();
                }
                else {
                    fieldErr.hide();
                    LayoutUtils.setBackgroundResourceFixPadding(spnrField, R.drawable.input_field_background);

                    String text = parent.getItemAtPosition(position).toString();
                    SpinnerAppropriatenessAdapter adapter = (SpinnerAppropriatenessAdapter) parent.getAdapter();
                    Map<String, String> reverseArray = adapter.getReverseArray();
                    // The shown text is mapped back through the adapter's reverse map, so the
                    // model receives the option id or country code, never the display text.
                    text = reverseArray.get(text);
                    onValueChanged(text);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Making the spinner focusable lets focus moves reach it. The focus listener then opens
        // the dropdown and hides the soft keyboard, because the spinner takes no typed input.
        spnrField.setFocusable(true);
        spnrField.setFocusableInTouchMode(true);

        spnrField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    spnrField.performClick();
                    LayoutUtils.hideSoftKeyboard(getContext(),v);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setSpinnerAdapter(Spinner spnrField, HashMap<String, String> options, ArrayList<String> answersList) {
        // The hint goes in after any sorting, so it always stays first and lines up with the
        // position-0 checks.
        answersList.add(0, MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.appropriateness_test_general_dummy_option_hint));
        SpinnerAppropriatenessAdapter spinnerAdapter = new SpinnerAppropriatenessAdapter(getContext(), R.layout.input_simple_spinner_item, answersList, options);
        spinnerAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
        spnrField.setAdapter(spinnerAdapter);
    }

    @SuppressWarnings("unchecked")
    private void setCountriesSpinnerList(HashMap<String, String> options, ArrayList<String> answersList) {
        // The mapping is copied into a new HashMap, so the removals below change only this local
        // copy.
        HashMap<String, String> countries = new HashMap<>(MiscUtils.getApp(getContext()).getDataManager().getCountryMappings());

        // These three country codes are left out of the choices.
        countries.remove("US");
        countries.remove("VI");
        countries.remove("UM");

        for (String key : countries.keySet()) {
            String value = countries.get(key);
            answersList.add(value);
            // options maps each country name to its code; if two codes share a name, the later one
            // wins the map entry, but both names stay in the list.
            options.put(value,  key);
        }
        // Sorts by name in natural String order. The hint is added afterwards, so it is not
        // sorted.
        Collections.sort(answersList);
    }

    @SuppressWarnings("unchecked")
    private void setSpinnerList(ATField fieldId, ArrayList<String> optionIds, HashMap<String, String> options, ArrayList<String> answersList) {
        for (String id : optionIds) {
            String answerText = MiscUtils.getApp(getContext()).getResourceManager().getATFieldOption(fieldId,id);
            answersList.add(answerText);
            // Maps each option's display text back to its id, which onItemSelected later sends on.
            options.put(answerText, id);
        }
    }

    private  String getCountryUserAnswer(String key){
        // Reads the full mapping, so the three codes removed from the choices still resolve to a
        // name here.
        HashMap<String, String> countries = new HashMap<>(MiscUtils.getApp(getContext()).getDataManager().getCountryMappings());
        return countries.get(key);
    }

    private String getUserAnswer(ATField fieldId, String optionId) {
        return MiscUtils.getApp(getContext()).getResourceManager().getATFieldOption(fieldId,optionId);
    }

    @Override
    public boolean isFieldValid() {

        if(isNonEditable)
            return true;

        // Position 0 is the hint, so it counts as no answer. Unlike the listener, this check does
        // not consult isDefault().
        if (spnrField.getSelectedItemPosition() == 0 ) {
            LayoutUtils.setBackgroundResourceFixPadding(spnrField, R.drawable.input_field_errored_text_background);
            fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getATValidationErrorRequired(), true);
            fieldErr.show();
            return false;
        }
        return true;
    }

    @Override
    protected String getAnswer() {
        // Returns the display text of the first stored answer, a country name or an option text,
        // or "" when nothing is stored.
        if (mViewModel.getUserAnswers().isEmpty()) return "";
        return mIsCountrySpinner ? getCountryUserAnswer(mViewModel.getUserAnswers().get(0)) : getUserAnswer(mViewModel.getQuestion().getQuestionId(),mViewModel.getUserAnswers().get(0));
    }

}
