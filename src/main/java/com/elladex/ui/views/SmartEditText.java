package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

/**
 * Edit text that takes its font and hint from the SmartWidget attributes and can refresh its hint
 * for a new locale.
 */
public class SmartEditText extends AppCompatEditText {

    public SmartEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartEditText(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // In the layout editor, skips font handling.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) FontUtils.handleWidget(context, this, attrs);
    }

    public void updateResourceLocale() {
        // FontUtils puts the looked-up text of an EditText into its hint, so the hint is what is
        // refreshed here. The resource key is the tag stored under the view's own id.
        String resourceKey = (String) getTag(getId());

        if (resourceKey == null) {
            return;
        }

        String oldValue = getHint() != null ? getHint().toString() : null;
        String newValue = MiscUtils.getApp(getContext()).getResourceManager().getResource(resourceKey, oldValue);
        setHint(newValue);
        invalidate();
    }
}
