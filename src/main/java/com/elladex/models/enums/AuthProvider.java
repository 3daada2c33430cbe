/*
 * A single constant whose JSON form under Gson is the string pxlegacy rather than Legacy.
 */
package com.elladex.models.enums;

import com.google.gson.annotations.SerializedName;

public enum AuthProvider
{
    @SerializedName("pxlegacy")
    Legacy
}
