/*
 * Supplies the presenter with dynamic values, e-wallet texts and validation messages by forwarding
 * to DataManager, ResourceManager and ResourceUtils with the stored Context.
 */
package com.elladex.cashier.components.ewallets;

import android.content.Context;

import com.elladex.managers.DataManager;
import com.elladex.managers.ResourceManager;
import com.elladex.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DepositEWalletProvider implements DepositEWalletContract.Provider {

    /**
     * Held weakly so the provider does not keep the view's Context alive. Every call dereferences
     * it again, and once the Context is collected get() yields null, which the managers then
     * receive.
     */
    private WeakReference<Context> mContextRef;

    public DepositEWalletProvider(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public String getDynamicParamValue(String paramKey) {
        return DataManager.getInstance(mContextRef.get()).getDynamicValue(mContextRef.get(),paramKey);
    }

    @Override
    public String getResourceText(String getTitleResourceId,String key, HashMap<String, String> stringParams) {
        return ResourceManager.getInstance(mContextRef.get()).getEWalletsText(mContextRef.get(), getTitleResourceId, key, stringParams);
    }

    @Override
    public String getValidationResourceText(String resourceKey, HashMap<String, String> params) {
        return ResourceManager.getInstance(mContextRef.get()).getEWalletValidationErrorText(resourceKey, params);
    }

    @Override
    public int getValidationResourceId(String resourceKey) {
        return ResourceUtils.getStringResourceId(mContextRef.get(), resourceKey);
    }

}
