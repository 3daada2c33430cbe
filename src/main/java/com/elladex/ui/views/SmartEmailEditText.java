/*
 * Validation field that accepts text matching Android's email address pattern and supplies the
 * localized invalid-email message.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;

import com.elladex.R;
import com.elladex.utils.MiscUtils;

public class SmartEmailEditText extends SmartValidationEditText {

    public SmartEmailEditText(Context context) {
        super(context);
    }

    public SmartEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartEmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isValid() {
        // When mShouldValidate is false, any text counts as valid, including empty text; otherwise
        // the whole text must match the pattern, not just part of it.
        return !mShouldValidate || Patterns.EMAIL_ADDRESS.matcher(getText()).matches();
    }

    public String getValidationErrorText() {
        return MiscUtils.getApp(getContext()).getResourceManager().getResource(getContext(), R.string.mo_validation_invalid_email);
    }
}
