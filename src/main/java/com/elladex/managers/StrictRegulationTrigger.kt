/*
 * Strict KYC policy where only Blocked status restricts; Pending users are ALLOWED.
 */
package com.elladex.managers

import com.elladex.models.kyc.KYCUserInfo

object StrictRegulationTrigger : KYCTrigger() {

    override fun isKYCValid(kycInfo: KYCUserInfo): KYCResult {
        // A Blocked user needing the knowledge test gets KNOWLEDGE_TEST here, unlike AuthTrigger,
        // which allows it.
        return if (kycInfo.status == KYCUserInfo.UserKYCStatus.Blocked) {
            when (kycInfo.reason) {
                KYCUserInfo.UserReason.NeedToPassKnowledgeTest -> KYCResult.KNOWLEDGE_TEST
                KYCUserInfo.UserReason.NoAppropriatenessTest -> KYCResult.AT_TEST
                KYCUserInfo.UserReason.MissingDocuments -> KYCResult.MISSING_DOCUMENTS
                else -> KYCResult.NOT_ALLOWED
            }
        } else KYCResult.ALLOWED
    }
}
