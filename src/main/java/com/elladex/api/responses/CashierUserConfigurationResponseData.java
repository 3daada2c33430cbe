/*
 * Pairs the configured deposit amounts and withdrawal amounts read from the "depositAmounts" and
 * "withdrawalAmounts" keys; either getter returns null when its key is missing from the JSON.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.ConfiguredDepositAmounts;
import com.elladex.models.ConfiguredWithdrawalAmounts;

public class CashierUserConfigurationResponseData implements IResponseData {

    @SerializedName("depositAmounts")
    private ConfiguredDepositAmounts mDepositAmounts;

    @SerializedName("withdrawalAmounts")
    private ConfiguredWithdrawalAmounts mWithdrawalAmounts;

    public ConfiguredDepositAmounts getDepositAmounts() {
        return mDepositAmounts;
    }

    public ConfiguredWithdrawalAmounts getWithdrawalAmounts() {
        return mWithdrawalAmounts;
    }
}
