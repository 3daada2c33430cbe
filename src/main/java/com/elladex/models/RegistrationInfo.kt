/*
 * Sign-up data mapped by Gson, so marketingCookies appears under the key "cookies". @JvmOverloads
 * lets Java callers omit telephone, which then stays null. Both private fields are reachable only
 * through serialization.
 */
package com.elladex.models

import com.google.gson.annotations.SerializedName
import com.elladex.models.enums.RegistrationType

class RegistrationInfo @JvmOverloads constructor(
    @SerializedName("registrationType")
    val registrationType: RegistrationType,

    @SerializedName("email")
    val email: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    val lastName: String,

    @SerializedName("cookies")
    private val marketingCookies: String?,

    @SerializedName("telephone")
    private var telephone: String? = null,
)
