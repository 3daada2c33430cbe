/*
 * Lenient KYC policy: a Blocked or Pending user is denied only for Fraud.
 */
package com.elladex.managers

import com.elladex.models.kyc.KYCUserInfo

object NotStrictRegulationTrigger : KYCTrigger() {

    override fun isKYCValid(kycInfo: KYCUserInfo): KYCResult {
        if (kycInfo.status == KYCUserInfo.UserKYCStatus.Blocked || kycInfo.status == KYCUserInfo.UserKYCStatus.Pending) {
            return when (kycInfo.reason) {
                // Every other reason, such as MissingDocuments, still returns ALLOWED.
                KYCUserInfo.UserReason.Fraud -> KYCResult.NOT_ALLOWED
                else -> KYCResult.ALLOWED
            }
        }
        return KYCResult.ALLOWED
    }
}
