/*
 * Lists the reasons a withdrawal can be blocked, and OK carries an empty reason string.
 */
package com.elladex.models

enum class UnableToWithdrawReason(val reason: String) {
    OK(""),
    NotDeposited("NotDeposited"),
    MinimumAmountNotMet("MinimumAmountNotMet"),
    ActiveAccountBonusesFound("ActiveAccountBonusesFound")
}
