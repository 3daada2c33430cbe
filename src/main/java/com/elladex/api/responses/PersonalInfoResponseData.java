/*
 * Wraps one PersonalInfo value. The setter stores it, and getPersonalIfo returns it unchanged,
 * with no checks.
 */
package com.elladex.api.responses;

import com.elladex.models.PersonalInfo;

public class PersonalInfoResponseData implements IResponseData{
    private PersonalInfo mPersonalInfo;

    public void setPersonalInfo(PersonalInfo personalInfo) {
        this.mPersonalInfo = personalInfo;
    }

    public PersonalInfo getPersonalIfo() {
        return mPersonalInfo;
    }
}
