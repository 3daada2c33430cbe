package com.elladex.managers

import com.elladex.models.kyc.KYCUserInfo.UserReason

/**
 * Reports a reason only after the same reason arrives three times in a row.
 */
object KYCResolver {

    private const val arraySize = 3
    private var kycKYCStatusArray = arrayOfNulls<UserReason?>(arraySize)

    /**
     * Example: A, A, A returns false, false, true, and each further A keeps returning true. A
     * different reason restarts the run and returns false.
     */
    fun shouldBeUpdated(newKYCSReason: UserReason): Boolean {
        var shouldBeUpdated = true
        //get last not null status
        var lastNotNullStatus = kycKYCStatusArray.indexOfLast { it != null }
        if (lastNotNullStatus == -1) {
            kycKYCStatusArray[0] = newKYCSReason
            shouldBeUpdated = false
        } else { //here lastNotNullStatus != -1
            if (kycKYCStatusArray[lastNotNullStatus] == newKYCSReason) { // here we fill array with same value for 3 elements
                if (lastNotNullStatus == kycKYCStatusArray.size - 1) { // here we update if array filled with similar values for 3 iteration
                    shouldBeUpdated = true //send status for update
                    kycKYCStatusArray[kycKYCStatusArray.size - 1] = newKYCSReason
                } else {
                    kycKYCStatusArray[lastNotNullStatus + 1] = newKYCSReason
                    shouldBeUpdated = lastNotNullStatus + 1 == kycKYCStatusArray.size - 1
                }
            } else { //reset array
                kycKYCStatusArray = arrayOfNulls(arraySize)
                kycKYCStatusArray[0] = newKYCSReason
                shouldBeUpdated = false
            }
        }
        return shouldBeUpdated
    }

}
