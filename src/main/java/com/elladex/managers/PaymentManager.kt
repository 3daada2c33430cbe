/*
 * Holds the cashier deposit and withdrawal limits as process-wide state that only
 * loadCashierUserConfiguration replaces, readable from Java as static getters. A null
 * configuration installs fixed deposit limits and sets a 5.0 withdrawal minimum on the existing
 * withdrawal object.
 */
package com.elladex.managers

import com.elladex.api.responses.CashierUserConfigurationResponseData
import com.elladex.models.ConfiguredDepositAmounts
import com.elladex.models.ConfiguredWithdrawalAmounts

object PaymentManager {
    @JvmStatic
    var depositAmounts: ConfiguredDepositAmounts = ConfiguredDepositAmounts()
        private set
    @JvmStatic
    var configuredWithdrawalAmounts: ConfiguredWithdrawalAmounts = ConfiguredWithdrawalAmounts()
        private set

    @JvmStatic
    fun loadCashierUserConfiguration(data: CashierUserConfigurationResponseData?) {
        // The early return skips the clamping below, so those fallback values are used as given.
        data ?: run {
            depositAmounts = ConfiguredDepositAmounts(1.0, 50000.0, 0.0, 50000.0)
            configuredWithdrawalAmounts.minAmount = 5.0
            return
        }
        data.let {
            depositAmounts = it.depositAmounts
            configuredWithdrawalAmounts = it.withdrawalAmounts
        }
        depositAmounts.apply {
            if (maxEwalletAmount <= 0) maxEwalletAmount = 50000.0
            if (minAmount <= 0) minAmount = 1.0
            // Example: max 1000, total 995, minAmount 10 leaves 5 < 10, so minAmount becomes 5;
            // this runs after the default, so minAmount can end up zero or negative.
            if ((maxDepositCCAmount - totalDepositCCAmount) < minAmount) {
                minAmount = (maxDepositCCAmount - totalDepositCCAmount)
            }
        }
    }
}
