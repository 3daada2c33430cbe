/*
 * Withdrawal limits read by Gson, where the getters adjust the raw values before returning them.
 * The max check compares against the already adjusted minimum. A missing unableToWithdrawReason
 * key leaves it at OK.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

class ConfiguredWithdrawalAmounts {


    // A negative minimum falls back to 5.0
    @SerializedName("min")
    var minAmount: Double= 0.0
        get() {
            return if(field<0.0){
                5.0
            }else{
                field
            }
        }

    // A maximum below the minimum is reported as 0.0
    @SerializedName("max")
    var maxAmount: Double= 0.0
        get() {
            // minAmount here is the adjusted getter value. For example, a raw min of -1 and a max
            // of 3 give minAmount 5.0, so maxAmount reports 0.0.
            return if(field<minAmount){
                0.0
            }else{
                field
            }
        }


    @SerializedName("currency")
    private var currency: String? = null


    @SerializedName("unableToWithdrawReason")
    val unableToWithdrawReason: UnableToWithdrawReason = UnableToWithdrawReason.OK

}
