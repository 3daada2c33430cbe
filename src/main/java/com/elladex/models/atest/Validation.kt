/*
 * Validates an Icelandic tax number. It must be 10 ASCII digits, end in 9 or 0, and carry a
 * weighted mod-11 check digit at index 8.
 */
package com.elladex.models.atest

fun String.validateIcelandTaxNumber(): Boolean {
    // Ensure right length
    if (this.length != 10) {
        return false
    }
    // Ensure only digits
    if (!this.all { character -> character in '0'..'9' }) {
        return false
    }
    val chars: CharArray = this.toCharArray()
    // Last digit must be '9' or '0'
    if (chars[9] != '9' && chars[9] != '0') {
        return false
    }
    // Checksum validation
    val modulusCheck = (chars[0].toString().toInt() * 3 + chars[1].toString()
        .toInt() * 2 + chars[2].toString().toInt() * 7 + chars[3].toString()
        .toInt() * 6 + chars[4].toString().toInt() * 5 + chars[5].toString()
        .toInt() * 4 + chars[6].toString().toInt() * 3 + chars[7].toString()
        .toInt() * 2) % 11
    // A remainder of 0 needs a check digit of 0, and any other remainder r needs 11 − r. A
    // remainder of 1 would need 10, which no digit can match, so such numbers always fail.
    val validCheckSum = if (modulusCheck != 0) 11 - modulusCheck else modulusCheck
    return chars[8].toString().toInt() == validCheckSum
}
