/*
 * Material text input field that right-aligns its text in right-to-left layouts, applies font
 * attributes from XML, and can swap its hint for a localized value. All setup is skipped in the
 * layout editor, and focus handling is gated on connectivity.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

public class SmartTextInputEditText extends TextInputEditText {

    public SmartTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartTextInputEditText(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if (attrs != null) FontUtils.handleWidget(context, this, attrs);
    }

    public void updateResourceLocale() {
        // Localizes the hint rather than the text; a hint has to be set, because toString is
        // called on it before the key is checked.
        String oldValue = getHint().toString();
        // The key is a tag stored under the view's own id.
        String resourceKey = (String) getTag(getId());

        if (resourceKey == null) {
            return;
        }

        String newValue = MiscUtils.getApp(getContext()).getResourceManager().getResource(resourceKey, oldValue);
        setHint(newValue);
        invalidate();
    }

    // Focus changes are only handled while the device is online
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Skipping super also skips the view's own focus-change listener, so, for example,
        // SmartPasswordEditText's blur validation runs only while online.
        if (MiscUtils.isOnline(getContext())) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

}
