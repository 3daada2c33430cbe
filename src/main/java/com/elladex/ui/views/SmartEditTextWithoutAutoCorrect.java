/*
 * Variant of SmartEditText that reports suggestions as disabled and its text as not selectable,
 * while keeping all three parent constructors.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class SmartEditTextWithoutAutoCorrect extends SmartEditText {

    public SmartEditTextWithoutAutoCorrect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartEditTextWithoutAutoCorrect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartEditTextWithoutAutoCorrect(Context context) {
        super(context);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // TextView consults this when deciding whether to offer spelling suggestions.
        return false;
    }

    @Override
    public boolean isTextSelectable() {
        return false;
    }
}
