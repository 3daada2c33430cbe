/*
 * Maps the card detail fields to their camelCase string names.
 */
package com.elladex.models.detailedfield

enum class DetailedFieldKey(val stringName: String) {
    CARD_NUMBER("cardNumber"),
    EXPIRATION_DATE("expirationDate"),
    CVV("cvv")
}
