/*
 * KYC policy where only Blocked or Pending status restricts the user, and a knowledge-test reason
 * still counts as ALLOWED.
 */
package com.elladex.managers

import com.elladex.models.kyc.KYCUserInfo

object AuthTrigger : KYCTrigger() {

    override fun isKYCValid(kycInfo: KYCUserInfo): KYCResult {
        // Any other reason, including a null one, lands in else and returns NOT_ALLOWED; every
        // other status returns ALLOWED.
        if (kycInfo.status == KYCUserInfo.UserKYCStatus.Blocked || kycInfo.status == KYCUserInfo.UserKYCStatus.Pending) {
            return when (kycInfo.reason) {
                KYCUserInfo.UserReason.NeedToPassKnowledgeTest -> KYCResult.ALLOWED
                KYCUserInfo.UserReason.NoAppropriatenessTest -> KYCResult.AT_TEST
                KYCUserInfo.UserReason.MissingDocuments -> KYCResult.MISSING_DOCUMENTS
                else -> KYCResult.NOT_ALLOWED
            }
        }
        return KYCResult.ALLOWED
    }
}
