/*
 * Gives the custom form fields a shared RelativeLayout base whose three constructors pass straight
 * to the framework, and requires each subclass to report its current entry as a string through
 * getInputValue.
 */
package com.elladex.ui.views.ewallets.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseCustomField extends RelativeLayout implements ICustomViewContainsValue {

    public BaseCustomField(Context context) {
        super(context);
    }

    public BaseCustomField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCustomField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public abstract String getInputValue();

}
