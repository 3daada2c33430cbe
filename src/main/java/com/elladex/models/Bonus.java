/*
 * Describes one bonus read by Gson: its id, type, status, amount, grant date string, expiration
 * date, optional challenge, extension flag and coefficient. equals compares two bonuses field by
 * field and hands the challenge to Challenge.equals, while two setters let the expiration date and
 * challenge be replaced.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.enums.BonusStatus;
import com.elladex.models.enums.BonusType;

import java.util.Date;

public class Bonus {

    @SerializedName("id")
    private String mId;

    @SerializedName("type")
    private BonusType mType;

    @SerializedName("status")
    private BonusStatus mStatus;

    @SerializedName("amount")
    private float mAmount;

    @SerializedName("grantDate")
    private String mGrantDate;

    @SerializedName("expirationDate")
    private Date mExpirationDate;

    @SerializedName("challenge")
    private Challenge mChallenge;

    @SerializedName("canExtend")
    private boolean mCanExtend;

    @SerializedName("bonusCoefficient")
    private float mCoefficient;

    @Override
    public boolean equals(Object obj) {

        // There is no identity shortcut, so even x.equals(x) walks every comparison below.
        if ((obj instanceof Bonus) == false) {
            return false;
        }
        Bonus serverBonus = (Bonus) obj;

        // Id and grant date are compared with String.equals on this object's values, so both must
        // be non-null here; amount and coefficient use exact float !=.
        if (mId.equals(serverBonus.getId()) == false) {
            return false;
        } else if (mType != serverBonus.getType()) {
            return false;
        } else if (mStatus != serverBonus.getStatus()) {
            return false;
        } else if (mAmount != serverBonus.getAmount()) {
            return false;
        } else if (mGrantDate.equals(serverBonus.getGrantDate()) == false) {
            return false;
        } else if (mExpirationDate != null) {
            if (mExpirationDate.equals(serverBonus.getExpirationDate()) == false) {
                return false;
            }
        } else if (serverBonus.getExpirationDate() != null) {
            return false;
        }
        if (mCoefficient != serverBonus.getCoefficient()) {
            return false;
        }
        // The challenge check runs last and its result is returned directly; mCanExtend is never
        // compared.
        if (mChallenge != null) {
            return mChallenge.equals(serverBonus.getChallenge());
        } else if (serverBonus.getChallenge() != null) {
            return false;
        } else {
            return true;
        }
    }

    public String getId() {
        return mId;
    }

    public BonusType getType() {
        return mType;
    }

    public BonusStatus getStatus() {
        return mStatus;
    }

    public float getAmount() {
        return mAmount;
    }

    public String getGrantDate() {
        return mGrantDate;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date newExpirationDate) {
        mExpirationDate = newExpirationDate;
    }

    public Challenge getChallenge() {
        return mChallenge;
    }

    public void setChallenge(Challenge challenge) {
        mChallenge = challenge;
    }

    public boolean canExtend() {
        return mCanExtend;
    }

    public float getCoefficient() {
        return mCoefficient;
    }
}
