/*
 * Updates personal info. The payload is a PersonalInfo object itself, and each of the three
 * constructors fills it differently.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.FinancialInfo;
import com.elladex.models.PersonalInfo;

import java.util.Date;

public class UpdatePersonalInfoRequest extends ConnectorRequest {

    @SerializedName("data")
    private PersonalInfo mData;

    public UpdatePersonalInfoRequest(Date date, FinancialInfo info) {
        super("v1/user/updatePersonalInfo");
        mData = new PersonalInfo();
        // Date.toString gives the default text form in the JVM's default time zone; a null date
        // throws NullPointerException here.
        mData.setDateOfBirth(date.toString());
        mData.setFinancialInfo(info);
    }

    public UpdatePersonalInfoRequest(String locale, String communicationLocale) {
        super("v1/user/updatePersonalInfo");
        mData = new PersonalInfo();
        mData.setLocale(locale);
        mData.setCommunicationLocale(communicationLocale);
    }

    public UpdatePersonalInfoRequest(PersonalInfo info) {
        super("v1/user/updatePersonalInfo");
        // Sends the given object as is, by reference, with nothing added.
        mData = info;
    }
}
