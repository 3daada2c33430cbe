/*
 * Client-side holder of a user's documents: one identity slot, one residency slot, a list of
 * credit card documents and a map of Bitmap images by string key. updateDocuments folds each
 * upload response into these slots. It keeps one resource of the opposite side from the document
 * it replaces, so a two-sided document keeps both sides after one side is uploaded again.
 */
package com.elladex.models.kyc;

import android.graphics.Bitmap;

import com.elladex.api.responses.KYCUploadDocumentResponseData;

import java.util.ArrayList;
import java.util.HashMap;

public class UserKYCDocuments
{
    private KYCExistingDocument mIdentityDocument; //POI
    private KYCExistingDocument mResidencyDocument; //POR
    private ArrayList<KYCExistingDocument> mCreditCardDocuments; //CC
    private HashMap<String, Bitmap> mImageDocDictionary;

    public UserKYCDocuments()
    {
        mCreditCardDocuments = new ArrayList<>();
        mImageDocDictionary = new HashMap<>();
    }

    public ArrayList<KYCExistingDocument> getCreditCardDocuments()
    {
        return mCreditCardDocuments;
    }

    public void addCreditCardDocuments(KYCExistingDocument creditCardDocument)
    {
        mCreditCardDocuments.add(creditCardDocument);
    }

    public KYCExistingDocument getIdentityDocument()
    {
        return mIdentityDocument;
    }

    public void setIdentityDocument(KYCExistingDocument PoidDocument)
    {
        mIdentityDocument = PoidDocument;
    }

    public KYCExistingDocument getResidencyDocument()
    {
        return mResidencyDocument;
    }

    public void setResidencyDocument(KYCExistingDocument PorDocument)
    {
        mResidencyDocument = PorDocument;
    }

    public HashMap<String, Bitmap> getImageDocDictionary()
    {
        return mImageDocDictionary;
    }

    /**
     * Swaps in a new map instead of clearing the old one, so a map obtained earlier from
     * getImageDocDictionary keeps its entries.
     */
    public void clearUserImages()
    {
        mImageDocDictionary = new HashMap<>();
    }

    // Replaces the stored document with the uploaded one, keeping one resource of the other side
    public void updateDocuments(KYCUploadDocumentResponseData data)
    {
        KYCExistingDocument uploadedDoc = data.getDocument();
        // The upload's side comes from its first resource, so the response must hold at least one
        // resource or the get call throws.
        KYCResource.ResourceScanSide side = uploadedDoc.getResources().get(0).getSide();

        // A null class makes the switch throw; class Other has no case and leaves every slot
        // unchanged.
        switch (uploadedDoc.getDocumentClass())
        {
            case CreditCard:

                // creditCards refers to the same list as the field, so the remove and add below
                // change the stored list directly.
                ArrayList<KYCExistingDocument> creditCards = mCreditCardDocuments;

                for (KYCExistingDocument currDoc : mCreditCardDocuments)
                {
                    // Only a card already stored under the same id is replaced; an upload whose id
                    // matches none leaves the list unchanged.
                    if (uploadedDoc.getId().equals(currDoc.getId()))
                    {
                        for (KYCResource res : currDoc.getResources())
                        {
                            // Copies the first stored resource of the other side. With a new Front
                            // upload and stored [Front, Back], Back is appended, giving [new
                            // Front, Back].
                            if (res.getSide() != side)
                            {
                                uploadedDoc.getResources().add(res);
                                break;
                            }
                        }
                        creditCards.remove(currDoc);
                        creditCards.add(uploadedDoc);
                        mCreditCardDocuments = creditCards;
                        // Leaving the loop right after the list changes stops the iteration over
                        // the modified ArrayList, which would otherwise throw.
                        break;
                    }
                }
                break;

            case ResidencyProof:

                if (mResidencyDocument == null)
                {
                    mResidencyDocument = uploadedDoc;
                }
                else
                {
                    // Unlike credit cards, the residency and identity slots are replaced without
                    // comparing ids.
                    for (KYCResource res : mResidencyDocument.getResources())
                    {
                        if (res.getSide() != side)
                        {
                            uploadedDoc.getResources().add(res);
                            break;
                        }
                    }
                    mResidencyDocument = uploadedDoc;
                }
                break;

            case Identification:
                if (mIdentityDocument == null)
                {
                    mIdentityDocument = uploadedDoc;
                }
                else
                {
                    for (KYCResource res : mIdentityDocument.getResources())
                    {
                        if (res.getSide() != side)
                        {
                            uploadedDoc.getResources().add(res);
                            break;
                        }
                    }
                    mIdentityDocument = uploadedDoc;
                }
                break;
        }
    }
}
