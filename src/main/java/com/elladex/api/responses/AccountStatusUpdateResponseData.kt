/*
 * Response payload for an account status update: account and KYC info, order and position counts,
 * risk flags, bonuses and features. The class has no constructor arguments, so any key missing
 * from the JSON leaves the field at its initial value, such as 0, false or an empty collection.
 */
package com.elladex.api.responses

import com.google.gson.annotations.SerializedName
import com.elladex.models.AccountStatus
import com.elladex.models.AccountStatusFeature
import com.elladex.models.Bonus
import com.elladex.models.kyc.KYCUserInfo

class AccountStatusUpdateResponseData : IResponseData {

    @SerializedName("accountInfo")
    val accountStatus: AccountStatus? = null
    @SerializedName("hash")
    val hash: Long = 0
    @SerializedName("kycInfo")
    val kYCInfo: KYCUserInfo? = null
    /**
     * The orders key maps to a count, not a list of orders.
     */
    @SerializedName("orders")
    val orderCount: Int = 0
    @SerializedName("pgLevel")
    val pgLevel: Int = 0
    @SerializedName("pgNeedToSignRiskDisclaimer")
    val pgNeedToSignRiskDisclaimer: Boolean = false
    @SerializedName("positions")
    val positionCount: Int = 0
    @SerializedName("shouldApproveRiskStatement")
    val shouldApproveRiskStatement: Boolean = false
    var mandatorySlTp: MandatorySlTpRequirements? = null

    @SerializedName("bonuses")
    val bonuses: Array<Bonus> = arrayOf()

    @SerializedName("features")
    val accountStatusFeatures: List<AccountStatusFeature> = listOf()

    data class MandatorySlTpRequirements(
            @JvmField val minLeverage: Int,
            @JvmField val slRequired: Boolean,
            @JvmField val tpRequired: Boolean
    )

}
