/*
 * Holds a challenge type with a requirement and an achievement figure; when built through the
 * constructor both figures start at 0 and change only through their setters.
 */
package com.elladex.models;

import com.google.gson.annotations.SerializedName;

public class Challenge {

    @SerializedName("type")
    private String mType;

    @SerializedName("requirement")
    private double mRequirement;

    @SerializedName("achievement")
    private double mAchievement;

    @Override
    public boolean equals(Object obj) {
        // ret stays false unless type, requirement and achievement all match, and mType must be
        // non-null. The numbers use exact double ==, so an achievement of 0.1+0.2 does not equal a
        // requirement of 0.3.
        boolean ret = false;
        if (obj instanceof Challenge == false) {
            return ret;
        }
        Challenge serverChallenge = (Challenge) obj;

        if (serverChallenge == null) {
            return ret;
        } else if (this.mType.equals(serverChallenge.getType())) {
            if (this.mRequirement == serverChallenge.getRequirement()) {
                if (this.mAchievement == serverChallenge.getAchievement()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public Challenge(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public double getRequirement() {
        return mRequirement;
    }

    public double getAchievement() {
        return mAchievement;
    }

    public void setRequirement(double amount) {
        this.mRequirement = amount;
    }

    public void setAchievement(double achievement) {
        this.mAchievement = achievement;
    }
}
