/*
 * Reads two lists of document entries, one from the "existing" key and one from the "missing" key,
 * and exposes each list through its own getter.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.kyc.KYCExistingDocument;

import java.util.ArrayList;

public class UserDocumentsResponseData implements IResponseData {

    @SerializedName("existing") private ArrayList<KYCExistingDocument> mExistingDocuments;
    /**
     * Missing entries reuse the KYCExistingDocument type, so both lists hold the same kind of item
     * and differ only by the key they came from.
     */
    @SerializedName("missing") private ArrayList<KYCExistingDocument> mMissingDocuments;

    public ArrayList<KYCExistingDocument> getExistingDocuments() {
        return mExistingDocuments;
    }

    public ArrayList<KYCExistingDocument> getMissingDocuments() {
        return mMissingDocuments;
    }
}
