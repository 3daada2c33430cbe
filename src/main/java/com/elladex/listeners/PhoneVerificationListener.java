/*
 * Callbacks for validating a phone number, and a code with its code type.
 */
package com.elladex.listeners;

public interface PhoneVerificationListener {
    void OnPhoneValidate(String sPhoneNumber);
    void OnCodeValidate(String sCode, String mCodeType);
}
