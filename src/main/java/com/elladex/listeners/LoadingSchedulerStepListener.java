/*
 * One callback for a finished login, given a Context.
 */
package com.elladex.listeners;

import android.content.Context;

public interface LoadingSchedulerStepListener {
    void onLoginFinished(Context mContext);
}
