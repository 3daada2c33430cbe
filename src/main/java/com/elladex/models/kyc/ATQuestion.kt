/*
 * Carries one test question: its ATField, its option strings and a personal flag. It reads OPTIONS
 * and IS_PERSONAL through Gson names and can be passed between components as a Parcelable. The
 * type is taken from questionId on each access, so it follows any reassignment of that var. The
 * parcel write and the parcel constructor must keep the same order: field name, options list, then
 * the personal flag as a byte.
 */
package com.elladex.models.kyc

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.elladex.models.atest.ATField
import com.elladex.models.enums.ATQuestionType

class ATQuestion(
    var questionId: ATField,
    @SerializedName("OPTIONS") val options: ArrayList<String> = arrayListOf(),
    @SerializedName("IS_PERSONAL") val isPersonal: Boolean = false
) : Parcelable {
    val type: ATQuestionType
        get() = questionId.type

    override fun toString(): String {
        return "ATQuestion{Type: ${questionId.type}, question: ${questionId.name}, options=$options}"
    }

    /**
     * Restores the field by its enum name, so a null name or an unknown one throws. A null options
     * list becomes an empty list.
     */
    constructor(parcel: Parcel) : this(
        ATField.valueOf(parcel.readString()!!),
        parcel.createStringArrayList() ?: arrayListOf(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(questionId.name)
        dest.writeStringList(options)
        dest.writeByte(if (isPersonal) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ATQuestion> {
        override fun createFromParcel(parcel: Parcel): ATQuestion {
            return ATQuestion(parcel)
        }

        override fun newArray(size: Int): Array<ATQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
