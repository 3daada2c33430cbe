/*
 * A feature flag in an account's status, matched by id, with isAvailable true only when status is
 * 1. compareTo orders by id alone, but equals also compares name and status.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName

class AccountStatusFeature(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("status")
    val status: Int
) : Comparable<AccountStatusFeature> {
    val isAvailable: Boolean get() = status == 1

    override fun compareTo(other: AccountStatusFeature) = when {
        id > other.id -> 1
        id < other.id -> -1
        else -> 0
    }

    override fun equals(other: Any?) = when {
        other is AccountStatusFeature -> id == other.id && name == other.name && status == other.status
        else -> false
    }

    /**
     * A parsed feature with id 5 equals TradingCentral only if its name is empty and its status is
     * 0. compareTo returns 0 for any feature with id 5.
     */
    companion object {
        @JvmField
        val TradingCentral = AccountStatusFeature(5, "", 0)
        @JvmField
        val AllowCryptoSymbols = AccountStatusFeature(7, "", 0)
    }
}
