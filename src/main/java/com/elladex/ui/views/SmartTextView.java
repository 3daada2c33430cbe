/*
 * Text view that applies font attributes from XML and can replace its text with a localized value
 * looked up by a key tag. Setup is skipped in the layout editor, and SmartQuoteTextView builds on
 * this class.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;

public class SmartTextView extends AppCompatTextView {
    /**
     * Holds the attributes given at construction; stays null when none were passed or in the
     * layout editor.
     */
    private AttributeSet set;

    public SmartTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartTextView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            this.set = attrs;
            FontUtils.handleWidget(context, this, attrs);
        }
    }

    public void updateResourceLocale() {
        String oldValue = getText().toString();
        // The key is a tag stored under the view's own id; with no key the text is left as is.
        String resourceKey = (String) getTag(getId());

        if (resourceKey == null) {
            return;
        }

        // The current text is passed along with the key, and invalidate requests a redraw with the
        // new value.
        String newValue = MiscUtils.getApp(getContext()).getResourceManager().getResource(resourceKey, oldValue);
        setText(newValue);
        invalidate();
    }
}
