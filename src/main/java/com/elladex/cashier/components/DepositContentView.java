/*
 * Abstract RelativeLayout base for views that accept a PaymentMethod and report validity and
 * minimum and maximum amounts. Every constructor calls init once, after the superclass setup.
 */
package com.elladex.cashier.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elladex.models.PaymentMethod;

public abstract class DepositContentView extends RelativeLayout{

    public DepositContentView(Context context) {
        super(context);
        // init runs inside the constructor, before subclass field initializers execute, so any
        // field a subclass assigns in init can be overwritten by its own initializer afterwards.
        init();
    }

    public DepositContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DepositContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public abstract void setViewModel(PaymentMethod method);
    public abstract boolean isValid();
    /**
     * This method does nothing by default, so subclasses that need the listener must override it
     * to keep it.
     */
    public void setDepositComponentsListener(DepositComponentsListener listener) {}
    public abstract double getMaxAmount();
    public abstract double getMinAmount();

    public abstract void init();
}
