/*
 * Button that applies font styling from its XML attributes, can swap its text for a localized
 * value, and dims itself when disabled.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elladex.R;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

public class SmartButton extends AppCompatButton {

    public SmartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartButton(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor the styled attributes go straight to FontUtils, and the usual
        // widget handling is skipped.
        if (isInEditMode() && attrs != null) {
            FontUtils.setButtonResources(context, this, context.obtainStyledAttributes(attrs, R.styleable.SmartWidget));
            return;
        }
        if (attrs != null) FontUtils.handleWidget(context, this, attrs);
    }

    public void updateResourceLocale() {
        String oldValue = getText().toString();
        // The localization key is stored as a tag under the view's own id; without it the text
        // stays unchanged.
        String resourceKey = (String) getTag(getId());

        if (resourceKey == null) {
            return;
        }

        // The current text is passed to the resource manager together with the key.
        String newValue = MiscUtils.getApp(getContext()).getResourceManager().getResource(resourceKey, oldValue);
        setText(newValue);
        invalidate();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so enabling or disabling updates the alpha: full
        // when enabled, half when disabled.
        setAlpha(isEnabled() ? 1f : 0.5f);
    }
}
