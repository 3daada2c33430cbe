package com.elladex.listeners;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Reduces the sensor's degrees to portrait or landscape and reports only changes between the two:
 * {@link Configuration#ORIENTATION_PORTRAIT} (1) or {@link Configuration#ORIENTATION_LANDSCAPE} (2).
 * 315 to 45 and 135 to 225 degrees count as portrait, the two quarters between them as landscape.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;

    public SimpleOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        int simpleOrientation;
        if (orientation >= 315 || orientation < 45 || (orientation >= 135 && orientation < 225)) {
            simpleOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            simpleOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        if (simpleOrientation != mCurrentOrientation) {
            mCurrentOrientation = simpleOrientation;
            onSimpleOrientationChanged(simpleOrientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
