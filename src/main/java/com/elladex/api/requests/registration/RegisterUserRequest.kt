/*
 * Registration request for v1/registration/registerUser that is also a SecuredRequest. The
 * constructor folds the sign-up fields into a RegistrationInfo, then wraps that together with the
 * optional marketing info and hardware id in one object under the data key.
 */
package com.elladex.api.requests.registration

import com.google.gson.annotations.SerializedName
import com.elladex.api.requests.ConnectorRequest
import com.elladex.api.requests.SecuredRequest
import com.elladex.models.MarketingInfo
import com.elladex.models.RegistrationInfo
import com.elladex.models.enums.RegistrationType

class RegisterUserRequest @JvmOverloads constructor(type: RegistrationType,
                          email: String,
                          password: String,
                          firstName: String,
                          lastName: String,
                          marketingCookie: String?,
                          hwId: String?,
                          marketingInfo: MarketingInfo?,
                          telephone: String? = null) : ConnectorRequest("v1/registration/registerUser"), SecuredRequest {

    @SerializedName("data")
    private var mData: LocalData = LocalData(RegistrationInfo(type, email, password, firstName, lastName, marketingCookie, telephone), marketingInfo, hwId)

    /**
     * Each field defaults to null, and the hardware id is written under the key hardwareId rather
     * than hwId.
     */
    private inner class LocalData(@SerializedName("registrationInfo") val registrationInfo: RegistrationInfo? = null,
                                  @SerializedName("marketingInfo") val marketingInfo: MarketingInfo? = null,
                                  @SerializedName("hardwareId") val hwId: String? = null)
}
