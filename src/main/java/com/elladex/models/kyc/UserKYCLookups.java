/*
 * Holds display names for the identity, residency and credit card groups. For identity and
 * residency it also keeps a code-to-name map in step with a name-to-code map. The type setters
 * fill both maps together from KYCLookupType pairs, so lookups work in either direction.
 */
package com.elladex.models.kyc;

import java.util.ArrayList;
import java.util.HashMap;

public class UserKYCLookups
{

    private String mIdentityName;
    private String mResidencyName;
    private String mCreditCardName;

    private HashMap<String ,String> mIdentityTypes;
    private HashMap<String ,String> mResidencyTypes;
    private HashMap<String ,String> mReverseIdentityTypes;
    private HashMap<String ,String> mReverseResidencyTypes;

    public UserKYCLookups()
    {
        mIdentityTypes = new HashMap<>();
        mResidencyTypes = new HashMap<>();
        mReverseIdentityTypes = new HashMap<>();
        mReverseResidencyTypes = new HashMap<>();

    }

    public String getIdentityName()
    {
        return mIdentityName;
    }

    public void setIdentityName(String IdentityName)
    {
        mIdentityName = IdentityName;
    }

    public String getResidencyName()
    {
        return mResidencyName;
    }

    public void setResidencyName(String ResidencyName)
    {
        mResidencyName = ResidencyName;
    }

    public String getCreditCardName()
    {
        return mCreditCardName;
    }

    public void setCreditCardName(String CreditCardName)
    {
        mCreditCardName = CreditCardName;
    }

    public HashMap<String, String> getIdentityTypes()
    {
        return mIdentityTypes;
    }

    /**
     * Adds to the existing entries rather than replacing them. A repeated code overwrites its
     * name. Two codes that share a name leave only the later code in the reverse map: A→N then B→N
     * gives the reverse entry N→B, while the forward map keeps both.
     */
    public void setIdentityTypes(ArrayList<KYCLookupType> identityTypes)
    {
        for (KYCLookupType identityType : identityTypes)
        {
            mIdentityTypes.put(identityType.getType(), identityType.getTypeName());
            mReverseIdentityTypes.put(identityType.getTypeName(), identityType.getType());
        }
    }

    public HashMap<String, String> getResidencyTypes()
    {
        return mResidencyTypes;
    }

    /**
     * The same merging rules as setIdentityTypes, applied to the residency maps.
     */
    public void setResidencyTypes(ArrayList<KYCLookupType> residencyTypes)
    {
        for (KYCLookupType residencyType : residencyTypes)
        {
            mResidencyTypes.put(residencyType.getType(), residencyType.getTypeName());
            mReverseResidencyTypes.put(residencyType.getTypeName(), residencyType.getType());
        }
    }

    /**
     * Returns the live field, so changes made by callers affect later lookups.
     */
    public HashMap<String, String> getReverseIdentityTypes()
    {
        return mReverseIdentityTypes;
    }

    public HashMap<String, String> getReverseResidencyTypes()
    {
        return mReverseResidencyTypes;
    }
}
