/*
 * Holds the language list read from the "languages" key. The getter returns that same list
 * instance to callers.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.Language;

import java.util.ArrayList;

public class SiteLanguagesResponseData implements IResponseData{
    @SerializedName("languages") private ArrayList<Language> mLanguages;

    public ArrayList<Language> getLanguages() {
        return mLanguages;
    }
}
