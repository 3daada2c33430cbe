/*
 * Abstract RelativeLayout that holds the state shared by keyboard helper views: the inflater, the
 * context, the data manager, the cached account status and the current symbol. setSymbol stores
 * the symbol and then calls the account hook and the symbol hook in that order. Both hooks do
 * nothing here, and subclasses override them to draw.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elladex.managers.DataManager;
import com.elladex.models.AccountStatus;
import com.elladex.utils.MiscUtils;

/**
 * Displays asset/account details at a left bottom keyboard side to help user with an input
 */
abstract public class BaseKeyboardHelperView extends RelativeLayout {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected DataManager mDataManager;
    /**
     * Starts as an empty AccountStatus rather than null, so a subclass's null check only fires if
     * the field is later set to null.
     */
    protected AccountStatus mAccountStatus = new AccountStatus();
    protected String mSymbol;

    //region Constructors

    public BaseKeyboardHelperView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseKeyboardHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseKeyboardHelperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //endregion

    //region Public Methods

    public void setSymbol(String symbol) {
        mSymbol = symbol;
        // Account data is refreshed before symbol data so the symbol redraw sees a current account
        // status.
        updateWithAccountData();
        updateWithSymbolData();
    }

    //endregion

    //region Private Methods

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // In the layout editor mDataManager stays null, so subclasses must not reach data calls in
        // that mode.
        if (isInEditMode()) {
            return;
        }

        mDataManager = MiscUtils.getApp(context).getDataManager();
    }

    public void updateWithAccountData() {
    }
    public void updateWithSymbolData() {}
    //endregion
}
