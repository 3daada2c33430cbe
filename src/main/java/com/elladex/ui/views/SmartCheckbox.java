/*
 * Check box whose three constructors each run init, which passes the layout attributes to
 * FontUtils.handleWidget; a check box built in code without attributes gets no such handling.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.elladex.utils.FontUtils;

/**
 * Check box that takes its font and text from the SmartWidget attributes.
 */
public class SmartCheckbox extends AppCompatCheckBox {

    public SmartCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartCheckbox(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // isInEditMode is true only in the layout editor's preview, where the attribute handling
        // is skipped.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) FontUtils.handleWidget(context, this, attrs);
    }
}
