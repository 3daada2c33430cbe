/*
 * Returns the document record from the "document" key after an upload, or null if the key is
 * absent.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.kyc.KYCExistingDocument;

public class KYCUploadDocumentResponseData implements IResponseData {

    @SerializedName("document")
    private KYCExistingDocument mDocument;

    public KYCExistingDocument getDocument() {
        return mDocument;
    }

}
