/*
 * Exposes isKYCValid as checkKYCStatus, a Java static taking the trigger first.
 */
@file:JvmName("KYCResolverKt")

package com.elladex.managers

import com.elladex.models.kyc.KYCUserInfo

fun KYCTrigger.checkKYCStatus(kycInfo: KYCUserInfo): KYCResult {

    return isKYCValid(kycInfo)
}
