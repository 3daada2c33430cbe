/*
 * Bundles the values and callbacks for an amount input: default and maximum amounts, step size,
 * currency, validation rules, a field validation listener, an amount change listener and a click
 * listener. Each setter stores its argument and the matching getter returns it unchanged. There
 * are no checks and no defaults beyond Java's zero and null, so anything a consumer reads must
 * have been set first.
 */
package com.elladex.cashier.components;

import android.view.View;

import com.elladex.listeners.FieldValidationListener;
import com.elladex.models.ValidationRule;
import com.elladex.ui.views.AmountEditMinusPlus;

import java.util.ArrayList;

public class AmountPlusMinusViewModel {

    /**
     * The step size is a whole number kept as an int, while the default and maximum amounts it
     * relates to are doubles.
     */
    private int mAmountJump;
    private String mCurrency;
    private FieldValidationListener mFieldValidationListener;
    private AmountEditMinusPlus.AmountValueChangeListener mAmountChangeListener;
    private View.OnClickListener onClickListener;
    /**
     * Both amounts stay at 0.0 until their setters run, so a maximum of 0 cannot be told apart
     * from one that was never set.
     */
    private double mDefaultAmount;
    private double mMaxAmount;
    private ArrayList<ValidationRule> mValidationArray;

    public void setFieldValidationListener(FieldValidationListener fieldValidationListener){
        mFieldValidationListener = fieldValidationListener;
    }

    public void setAmountChangeListener(AmountEditMinusPlus.AmountValueChangeListener amountChangeListener) {
        this.mAmountChangeListener = amountChangeListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public void setDefaultAmount(double defaultAmount){
        this.mDefaultAmount = defaultAmount;
    }

    public void setAmountJump(int amountJump){
        this.mAmountJump = amountJump;
    }

    public void setCurrency(String currency){
        this.mCurrency = currency;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getValidationArray.
     */
    public void setValidationArray(ArrayList<ValidationRule> validationArray){
        this.mValidationArray = validationArray;
    }

    public ArrayList<ValidationRule> getValidationArray(){
        return mValidationArray;
    }

    public FieldValidationListener getFieldValidationListener() {
        return mFieldValidationListener;
    }

    public AmountEditMinusPlus.AmountValueChangeListener getAmountChangeListener() {
        return mAmountChangeListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public double getDefaultAmount(){
        return mDefaultAmount;
    }

    public int getAmountJump(){
        return mAmountJump;
    }

    public String getCurrency(){
        return mCurrency;
    }

    /**
     * Although this setter is named setMaximumAmount and its getter getMaxAmount, both work on the
     * same mMaxAmount field.
     */
    public void setMaximumAmount(double value){
        this.mMaxAmount = value;
    }

    public double getMaxAmount(){
        return mMaxAmount;
    }
}
