/*
 * Holds one language entry read by Gson: code, dir, native and English names, and a display flag.
 * The getters return the stored text as received, and because mIsDisplayed is a primitive, a
 * missing isDisplayed key reads as false.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("code")
    private String mCode;

    @SerializedName("dir")
    private String mDir;

    @SerializedName("nativeName")
    private String mNativeName;

    @SerializedName("englishName")
    private String mEnglishName;

    @SerializedName("isDisplayed")
    private boolean mIsDisplayed;


    public String getCode() {
        return mCode;
    }

    public String getDir() {
        return mDir;
    }

    public String getNativeName() {
        return mNativeName;
    }

    public String getEnglishName() {
        return mEnglishName;
    }

    public boolean isDisplayed() {
        return mIsDisplayed;
    }
}
