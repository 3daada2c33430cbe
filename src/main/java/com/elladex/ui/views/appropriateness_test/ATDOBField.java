/*
 * A date-of-birth question in the appropriateness test form. On the read-only path, initField
 * shows the stored answer as text. Otherwise it inflates an edit field with a dropdown arrow and
 * assigns the ids from the view model. It fills the field from the stored timestamp, or shows a
 * hint when there is none. Tapping or focusing the field opens a date picker whose latest date is
 * 18 years before today. A picked date is shown in the device's short date format and reported in
 * a timestamp pattern ending in a literal Z. While dates are parsed and while the picker is open,
 * an Arabic app locale is switched to en-GB and then restored.
 */
package com.elladex.ui.views.appropriateness_test;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.models.atest.ATField;
import com.elladex.ui.views.FieldError;
import com.elladex.ui.views.SmartEditText;
import com.elladex.utils.DateISOUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.ATFieldViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ATDOBField extends ATBasicField {

    private SmartEditText editDOB;
    private View spinnerDropdown;

    public ATDOBField(Context context) {
        super(context);
    }

    @Override
    public void initField(AppropriatenessTestFragmentListener atListener, ATFieldViewModel vm) {

        super.initField(atListener, vm);

        if(isNonEditable) {
            // getAnswer gives an empty string when there is no answer, else it parses the first one.
            setNonEditableFiled(getAnswer());
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.at_dob_field_layout, this, true);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        editDOB = (SmartEditText) findViewById(R.id.editDOB);
        fieldErr = (FieldError) findViewById(R.id.fieldErr);
        spinnerDropdown = findViewById(R.id.dropSownArrow);

        setLayoutViewIds();
        setDOBField();
    }

    /**
     * Gives the title, edit field and error view the ids from the view model. The edit field goes
     * below the title. The dropdown arrow and the error view are aligned with the edit field's end
     * and top.
     */
    private void setLayoutViewIds() {
        // set txtTitle view/layout ids
        txtTitle.setId(mViewModel.getTitleId());

        // set editDOB view/layout ids
        editDOB.setId(mViewModel.getFieldId());

        // set fieldErr view/layout ids
        fieldErr.setId(mViewModel.getErrorViewId());
        fieldErr.resetBottomPadding();

        RelativeLayout.LayoutParams dobParams = (RelativeLayout.LayoutParams) editDOB.getLayoutParams();
        dobParams.addRule(BELOW, mViewModel.getTitleId());
        editDOB.setLayoutParams(dobParams);

        RelativeLayout.LayoutParams dropDownParams = (RelativeLayout.LayoutParams) spinnerDropdown.getLayoutParams();
        dropDownParams.addRule(ALIGN_END, mViewModel.getFieldId());
        dropDownParams.addRule(ALIGN_TOP, mViewModel.getFieldId());

        RelativeLayout.LayoutParams fieldErrorParams = (RelativeLayout.LayoutParams) fieldErr.getLayoutParams();
        fieldErrorParams.addRule(ALIGN_END, mViewModel.getFieldId());
        fieldErrorParams.addRule(ALIGN_TOP, mViewModel.getFieldId());
        fieldErr.setLayoutParams(fieldErrorParams);
    }

    private void setDOBField() {

        final ATField questionId = mViewModel.getQuestion().getQuestionId();
        txtTitle.setText(getTitleForField(questionId));
        editDOB.setTag(questionId);
        // A default error text is set here. isFieldValid later replaces it with the required-field
        // message when validation fails.
        fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getATValidationErrorRequired());

        // This one calendar is shared by the whole flow. It holds the stored date, seeds the
        // picker and receives each picked date, so reopening the picker starts from the last
        // choice.
        final Calendar calender = Calendar.getInstance();
        // The original locale is captured before any switch, so the same value can be restored
        // after parsing and after the picker closes.
        final Locale locale = MiscUtils.getApp(getContext()).getStateManager().getLocale(getContext());

        // If the app language is Arabic, date fields are handled in English
        if (locale.getLanguage().equals("ar")) {
            MiscUtils.getApp(getContext()).getStateManager().setLocale(getContext(), "en-GB");
        }
        // The formatter is built after the switch, so for Arabic it uses the en-GB locale. It also
        // formats every answer reported later.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                MiscUtils.getApp(getContext()).getStateManager().getLocale(getContext()));

        if (mViewModel.getUserAnswers() != null && !mViewModel.getUserAnswers().isEmpty()) {
            String date = mViewModel.getUserAnswers().get(0);
            Date myDate;
            try {
                myDate = formatter.parse(date);
                calender.setTime(myDate);
            } catch (ParseException | java.text.ParseException e) {
                // Fallback pattern without the zone marker. The fraction is cut to three digits,
                // since SimpleDateFormat would read six digits as a millisecond count.
                SimpleDateFormat fallbackFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                        MiscUtils.getApp(getContext()).getStateManager().getLocale(getContext()));
                try {
                    // For example, "2000-05-17T10:20:30.123456" is cut to
                    // "2000-05-17T10:20:30.123" and then parsed. A string shorter than 23
                    // characters is passed whole.
                    myDate = fallbackFormatter.parse(date.substring(0, Math.min(date.length(), 23)));
                    calender.setTime(myDate);
                } catch (ParseException | java.text.ParseException e2) {
                    // If both patterns fail, the calendar moves to 1 January eighteen years back.
                    // For example, a current year Y gives 1 January of Y-18.
                    myDate = setCalenderDefault(calender);
                }
            }

            // Later answers are written with the first pattern, whichever pattern parsed here.
            updateDOB(myDate, editDOB, formatter, false);
        } else {
            // With no stored answer the hint text is shown. isFieldValid compares the field with
            // this same string to find an unanswered field.
            editDOB.setText(MiscUtils.getApp(getContext()).getResourceManager()
                    .getResource(getContext(), R.string.appropriateness_test_general_dummy_option_hint));
        }

        // Restore the original locale
        MiscUtils.getApp(getContext()).getStateManager().setLocale(getContext(), locale.toString());

        final SimpleDateFormat finalFormatter = formatter;
        editDOB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the picker clears the error state first: the message is hidden and the
                // normal background is restored.
                fieldErr.hide();
                LayoutUtils.setBackgroundResourceFixPadding(editDOB, R.drawable.input_field_background);

                // The picker opens on the date held in calender. That is the stored answer, the
                // last picked date, the fallback default, or today when nothing was stored.
                int year = calender.get(Calendar.YEAR);
                int month = calender.get(Calendar.MONTH);
                int day = calender.get(Calendar.DAY_OF_MONTH);

                // The same switch as during parsing. onDateSet or onCancel sets the original
                // locale back.
                if (locale.getLanguage().equals("ar")) {
                    MiscUtils.getApp(getContext()).getStateManager().setLocale(getContext(), "en-GB");
                }

                DatePickerDialog dp = new DatePickerDialog(getContext(), R.style.Widget_DatePicker, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, like Calendar.MONTH, so it is stored
                        // unchanged. The time of day keeps whatever calender already held.
                        calender.set(Calendar.YEAR, year);
                        calender.set(Calendar.MONTH, monthOfYear);
                        calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Passing true makes updateDOB report the new value through
                        // onValueChanged.
                        updateDOB(calender.getTime(), editDOB, finalFormatter, true);
                        MiscUtils.getApp(getContext()).getStateManager().setLocale(getContext(), locale.toString());
                    }
                }, year, month, day);

                dp.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MiscUtils.getApp(getContext()).getStateManager().setLocale(getContext(), locale.toString());
                    }
                });

                // The latest selectable day is exactly 18 years before now, so later dates cannot
                // be picked.
                Calendar calenderWithOffset = Calendar.getInstance();
                calenderWithOffset.add(Calendar.YEAR, -18);
                dp.getDatePicker().setMaxDate(calenderWithOffset.getTime().getTime());
                dp.show();
            }
        });
        // Gaining focus opens the picker through the click listener and hides the soft keyboard
        // that focus would otherwise bring up.
        editDOB.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editDOB.callOnClick();
                    LayoutUtils.hideSoftKeyboard(getContext(), v);
                }
            }
        });
    }

    /**
     * Changes the given calendar itself, not a copy, to 1 January of the year 18 years before its
     * current year. The time of day is kept, and the caller goes on to use that calendar to seed
     * the picker.
     */
    private Date setCalenderDefault(Calendar calender) {
        Date myDate;
        calender.add(Calendar.YEAR, -18);
        calender.set(Calendar.MONTH, 0);
        calender.set(Calendar.DAY_OF_MONTH, 1);
        myDate = calender.getTime();
        return myDate;
    }

    /**
     * Shows the date in the device's short date format and also formats it with mask. The value is
     * only reported when valueChanged is true, so loading a stored answer does not count as a
     * change.
     */
    private void updateDOB(Date dateTime, EditText dateText, DateFormat mask, boolean valueChanged) {

        dateText.setText(android.text.format.DateFormat.getDateFormat(getContext()).format(dateTime));

        String dob = mask.format(dateTime);
        if (valueChanged) {
            onValueChanged(dob);
        }
    }

    @Override
    public boolean isFieldValid() {
        if(isNonEditable) {
            return true;
        }

        // An unanswered field is found by comparing the displayed text with the hint. On failure
        // the field gets the errored background and the required-field message.
        if (editDOB.getText().toString().equals(MiscUtils.getApp(getContext()).getResourceManager()
                .getResource(getContext(), R.string.appropriateness_test_general_dummy_option_hint))) {
            LayoutUtils.setBackgroundResourceFixPadding(editDOB, R.drawable.input_field_errored_text_background);
            fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager()
                    .getResource(getContext(), R.string.appropriateness_test_general_validation_error_required), true);
            fieldErr.show();
            return false;
        }
        return true;
    }

    @Override
    protected String getAnswer() {
        // Returns an empty string when there is no answer; assumes DateISOUtils can parse it.
        if (mViewModel.getUserAnswers() == null || mViewModel.getUserAnswers().isEmpty()) {
            return "";
        }
        Date parsedDate = DateISOUtils.parse(mViewModel.getUserAnswers().get(0));
        // The answer is shown in the same short date format the edit field uses.
        return android.text.format.DateFormat.getDateFormat(getContext()).format(parsedDate);
    }
}
