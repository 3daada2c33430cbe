/*
 * Lets the container store, restart and cancel each card's dismiss timer.
 */
package com.elladex.ui.views.notification;

import android.os.CountDownTimer;

interface TimerHolder {
    CountDownTimer getTimer();
    void setTimer(CountDownTimer timer);
}
