/*
 * Shows an equity level as four coloured bars plus a warning icon that blinks at level 1. setLevel
 * maps an integer level to green, yellow, red or gray bar colours and starts or stops the
 * blinking. setEmptyEquity and clearWarningAnimation reset the cached level, so the next setLevel
 * call repaints. The normal or big layout is chosen once, from a styled attribute, in init.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.utils.LayoutUtils;

public class EquityGauge extends RelativeLayout {
    /**
     * Created in init and used to inflate the chosen layout.
     */
    LayoutInflater mInflater = null;
    private ViewGroup vgContainer;
    private TextView txtLevel1;
    private TextView txtLevel2;
    private TextView txtLevel3;
    private TextView txtLevel4;
    private TextView txtErrorIcon;
    private Animation mBlinkAnimation;
    /**
     * Last level painted; Integer.MIN_VALUE means no level is cached.
     */
    private int mLevel = Integer.MIN_VALUE;
    private boolean mUseBigLayout;

    /**
     * These field initializers run after the RelativeLayout super constructor returns, so
     * getContext() is already set when the colours are resolved.
     */
    private final int mGray = ContextCompat.getColor(getContext(), R.color.gauge_empty_bar_color);
    private final int mGreen = ContextCompat.getColor(getContext(), R.color.brand_positive);
    private final int mYellow = ContextCompat.getColor(getContext(), R.color.gauge_eda1_color);
    private final int mRed = ContextCompat.getColor(getContext(), R.color.brand_negative);

    public EquityGauge(Context context) {
        super(context);
        init(context, null);
    }

    public EquityGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EquityGauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setLevel(int level) {
        // A repeated level is skipped, so methods that change the bars elsewhere reset mLevel.
        if (mLevel == level) {
            return;
        }

        mLevel = level;

        int col1;
        int col2;
        int col3;
        int col4;

        col1 = mGreen;
        txtErrorIcon.setVisibility(View.INVISIBLE);

        // level 0 shows all bars green
        if (level > 0) {
            // Bar colours by level: 1 gives red, gray, gray, gray with the icon blinking; 2 gives
            // yellow, yellow, gray, gray; 3 gives green, green, green, gray; 4 or more gives all
            // green. Tracing level 2: bars 4 and 3 turn gray because 2 is at most 3 and at most 2,
            // bar 1 becomes yellow, and bar 2 copies it.
            col4 = level <= 3 ? mGray : col1;
            col3 = level <= 2 ? mGray : col1;
            if (level <= 2) {
                col1 = mYellow;
            }
            col2 = col1;

            if (level == 1) {
                col1 = mRed;
                col2 = mGray;

                startWarningBlinking();
            } else {
                stopWarningBlinking();
            }
        } else {
            // Negative levels take this branch too and show all bars green.
            col4 = col3 = col2 = col1;
            stopWarningBlinking();
        }

        txtLevel1.setTextColor(col1);
        txtLevel2.setTextColor(col2);
        txtLevel3.setTextColor(col3);
        txtLevel4.setTextColor(col4);
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartWidget);

            // Index 2 of the SmartWidget styleable is read as a string. Only the exact value "big"
            // selects the big layout; without attributes, the normal layout is used.
            final String size = a.getString(2);
            mUseBigLayout = size != null && size.equals("big");

            a.recycle();
        }

        if (mUseBigLayout) {
            mInflater.inflate(R.layout.equity_gauge_big, this, true);
        } else {
            mInflater.inflate(R.layout.equity_gauge, this, true);
        }

        // In edit mode, init stops after inflation and leaves the views unbound.
        if (isInEditMode()) {
            return;
        }

        vgContainer = (ViewGroup) findViewById(R.id.vgContainer);

        txtLevel1 = (TextView) findViewById(R.id.txtLevel1);
        txtLevel2 = (TextView) findViewById(R.id.txtLevel2);
        txtLevel3 = (TextView) findViewById(R.id.txtLevel3);
        txtLevel4 = (TextView) findViewById(R.id.txtLevel4);
        txtErrorIcon = (TextView) findViewById(R.id.txtErrorIcon);
    }

    private void startWarningBlinking() {
        txtErrorIcon.setVisibility(View.VISIBLE);

        // The blink animation is built once and then reused. It scales the icon up to 115% around
        // a pivot at 50% of the icon's width and 75% of its height, taking 700 ms each way and
        // reversing forever.
        if (mBlinkAnimation == null) {
            mBlinkAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.75f);
            mBlinkAnimation.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
            mBlinkAnimation.setDuration(700);
            mBlinkAnimation.setStartOffset(100);
            mBlinkAnimation.setFillAfter(true);
            mBlinkAnimation.setRepeatMode(Animation.REVERSE);
            mBlinkAnimation.setRepeatCount(Animation.INFINITE);
        }

        txtErrorIcon.startAnimation(mBlinkAnimation);
    }

    /**
     * The infinite animation keeps running until it is cleared; the icon is then hidden.
     */
    private void stopWarningBlinking() {
        txtErrorIcon.clearAnimation();
        txtErrorIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike stopWarningBlinking, this leaves the icon's visibility unchanged.
     */
    public void clearWarningAnimation() {
        txtErrorIcon.clearAnimation();
        mLevel = Integer.MIN_VALUE; // Forces the next setLevel call to refresh icon and colors
    }

    public void setTransparent() {
        LayoutUtils.hideAllChildren(vgContainer);
    }

    /**
     * Grays all four bars and stops the blinking without going through setLevel.
     */
    public void setEmptyEquity() {
        txtLevel1.setTextColor(mGray);
        txtLevel2.setTextColor(mGray);
        txtLevel3.setTextColor(mGray);
        txtLevel4.setTextColor(mGray);

        stopWarningBlinking();

        mLevel = Integer.MIN_VALUE;
    }
}
