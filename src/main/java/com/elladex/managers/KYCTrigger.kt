/*
 * Sealed base, so each policy object maps KYCUserInfo to KYCResult.
 */
package com.elladex.managers

import com.elladex.models.kyc.KYCUserInfo

sealed class KYCTrigger {

    abstract fun isKYCValid(kycInfo: KYCUserInfo): KYCResult
}
