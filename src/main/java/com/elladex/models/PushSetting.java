/*
 * Holds one push notification category setting: its id, text resource key, icon code and selected
 * flag. It is read from JSON by Gson and passed between Android components as a Parcelable. The
 * only constructor reads from a Parcel, and setSelected changes the flag in place.
 */
package com.elladex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushSetting implements Parcelable {

    @SerializedName("categoryId")
    private int mCategoryId;
    @SerializedName("resourceKey")
    private String mResourceKey;
    @SerializedName("iconCode")
    private String mIconCode;
    @SerializedName("isSelected")
    private boolean mIsSelected;

    public PushSetting(Parcel in) {
        mCategoryId = in.readInt();
        mResourceKey = in.readString();
        mIconCode = in.readString();
        // Reads follow the write order in writeToParcel. The flag travels as an int, 1 for
        // selected and 0 otherwise, so any value other than 1 reads back as false.
        mIsSelected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCategoryId);
        dest.writeString(mResourceKey);
        dest.writeString(mIconCode);
        dest.writeInt(mIsSelected ? 1 : 0);
    }

    public String getResourceKey() {
        return mResourceKey;
    }

    public String getIconCode() {
        return mIconCode;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public static final Parcelable.Creator<PushSetting> CREATOR = new Parcelable.Creator<PushSetting>() {
        @Override
        public PushSetting createFromParcel(Parcel source) {
            return new PushSetting(source);
        }

        @Override
        public PushSetting[] newArray(int size) {
            return new PushSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
