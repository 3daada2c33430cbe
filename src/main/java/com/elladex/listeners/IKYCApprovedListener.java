/*
 * One no-argument callback signalling KYC approval.
 */
package com.elladex.listeners;

public interface IKYCApprovedListener {
    void onKYCApproved();
}
