/*
 * A checkbox question in the appropriateness test form, built on ATBasicField. On the read-only
 * path, initField shows the stored answer as text. Otherwise it inflates the checkbox layout,
 * gives its views the ids from the view model, points the layout rules at those ids and restores
 * the saved value. Checking the box hides the error and reports a true answer, while unchecking
 * reports nothing. For the terms-and-conditions question, the HTML links in the title become
 * underlined clickable spans that open through the app's dialog manager. isFieldValid requires the
 * box to be checked unless the field is read-only.
 */
package com.elladex.ui.views.appropriateness_test;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.listeners.AppropriatenessTestFragmentListener;
import com.elladex.models.atest.ATField;
import com.elladex.ui.views.FieldError;
import com.elladex.ui.views.SmartCheckbox;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;
import com.elladex.view_models.ATFieldViewModel;

public class ATCheckBoxField extends ATBasicField {

    private SmartCheckbox chkField;

    public ATCheckBoxField(Context context) {
        super(context);
    }

    @Override
    public void initField(AppropriatenessTestFragmentListener atListener, ATFieldViewModel vm) {

        super.initField(atListener, vm);

        if(isNonEditable) {
            // Shows the first answer, or nothing when there is none.
            setNonEditableFiled(mViewModel.getUserAnswers().isEmpty() ? "" : mViewModel.getUserAnswers().get(0));
            if(mViewModel.getQuestion().getQuestionId() == ATField.AGREE_WITH_TERMS_AND_CONDITIONS) {
                // The checkbox layout is not inflated on this path, so the title is looked up by
                // the view model's title id before its links are set up.
                txtTitle = findViewById(mViewModel.getTitleId());
                setDeclarationText();
            }
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.at_check_box_field_layout, this, true);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        chkField = (SmartCheckbox) findViewById(R.id.chkField);
        fieldErr = (FieldError) findViewById(R.id.fieldErr);

        setLayoutViewIds();
        setCheckField();
    }

    /**
     * Replaces the layout's ids with the ids from the view model and then adds relative rules that
     * use those new ids. The title is placed to the end of the checkbox and aligned with its top.
     * The error view is aligned with the title's end and top.
     */
    private void setLayoutViewIds() {
        // set txtTitle view/layout ids
        txtTitle.setId(mViewModel.getTitleId());

        // set chkField view/layout ids
        chkField.setId(mViewModel.getFieldId());

        // set fieldErr view/layout ids
        fieldErr.setId(mViewModel.getErrorViewId());
        fieldErr.resetBottomPadding();

        RelativeLayout.LayoutParams titleTxtParams = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        titleTxtParams.addRule(END_OF, mViewModel.getFieldId());
        titleTxtParams.addRule(ALIGN_TOP, mViewModel.getFieldId());
        // Setting the params again makes the view lay itself out with the new rules.
        txtTitle.setLayoutParams(titleTxtParams);

        RelativeLayout.LayoutParams fieldErrorParams = (RelativeLayout.LayoutParams) fieldErr.getLayoutParams();
        fieldErrorParams.addRule(ALIGN_END, mViewModel.getTitleId());
        fieldErrorParams.addRule(ALIGN_TOP, mViewModel.getTitleId());
        fieldErr.setLayoutParams(fieldErrorParams);
    }

    private void setCheckField() {

        final ATField questionId = mViewModel.getQuestion().getQuestionId();
        txtTitle.setText(getTitleForField(questionId));
        chkField.setTag(questionId);

        if (mViewModel.getUserAnswers() != null && !mViewModel.getUserAnswers().isEmpty()) {
            // Only the first stored answer is read, and convertStringToBool decides which string
            // counts as checked.
            boolean value = ATBasicField.convertStringToBool(mViewModel.getUserAnswers().get(0));
            chkField.setChecked(value);
        }
        // Only a change to checked is reported. Unchecking leaves the last reported answer as it
        // was, and isFieldValid then fails for this field.
        chkField.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (fieldErr != null) {
                    fieldErr.hide();
                }

                // US_CITIZEN is answered with a plain boolean string
                if(questionId == ATField.US_CITIZEN) {
                    onValueChanged(Boolean.toString(true));
                } else {
                    onValueChanged(convertBoolToString(true));
                }
            }
        });

        if (questionId == ATField.AGREE_WITH_TERMS_AND_CONDITIONS) {
            setDeclarationText();
        }
    }

    private void setDeclarationText() {
        // The current title text goes through ResourceUtils.getHtmlResource, and the result is
        // searched for URLSpans across its whole length.
        SpannableString htmlSpanned = new SpannableString(ResourceUtils.getHtmlResource(txtTitle.getText().toString()));
        URLSpan[] urls = htmlSpanned.getSpans(0, htmlSpanned.length(), URLSpan.class);

        final int HighLightColor = ContextCompat.getColor(getContext(), R.color.label_title_color);

        // Each URLSpan is swapped for an underline and a ClickableSpan over the same range. A tap
        // passes the link text, and the URL with "?device=wv" appended, to the dialog manager's
        // showOpenUrl.
        for (final URLSpan span : urls) {
            int start = htmlSpanned.getSpanStart(span);
            int end = htmlSpanned.getSpanEnd(span);
            final String content = htmlSpanned.subSequence(start, end).toString();
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    MiscUtils.getApp(getContext()).getDialogManager().showOpenUrl(getContext(), content, span.getURL() + "?device=wv");
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(HighLightColor);
                }
            };
            UnderlineSpan underlineSpan = new UnderlineSpan();

            // The URLSpan is removed, so only the new ClickableSpan handles taps on this range.
            htmlSpanned.removeSpan(span);
            htmlSpanned.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            htmlSpanned.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtTitle.setText(htmlSpanned);
        // LinkMovementMethod makes the clickable spans in the TextView respond to taps.
        txtTitle.setMovementMethod(LinkMovementMethod.getInstance());

        // chkField is null on the read-only path, which also calls this method.
        if(chkField != null) {
            chkField.setText("");
        }
    }

    @Override
    public boolean isFieldValid() {
        if(isNonEditable) {
            return true;
        }

        // An unchecked box counts as unanswered: the required-field message is shown and
        // validation fails.
        if (!chkField.isChecked()) {
            fieldErr.setErrorMessage(MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.appropriateness_test_general_validation_error_required), true);
            fieldErr.show();
            return false;
        }
        return true;
    }
}
