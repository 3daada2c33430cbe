/*
 * Shows two round badges, one counting positions and one counting orders, and forwards taps on
 * either to an optional listener. A badge is visible only while its count is above zero, and the
 * positions badge switches between positive and negative colours by the sign of the profit and
 * loss.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;

public class PositionsOrdersCounter extends LinearLayout {
    TextView txtPositionsCount;
    TextView txtOrdersCount;
    PositionsOrdersListener mListener;

    /**
     * Both shorter constructors delegate to the three-argument one with defStyleAttr 0.
     */
    public PositionsOrdersCounter(Context context) {
        this(context, null);
    }

    public PositionsOrdersCounter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionsOrdersCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.positions_orders_counter, this, true);

        // In the layout editor it returns before the badges and click handlers are set up.
        if (isInEditMode()) {
            return;
        }

        txtPositionsCount = (TextView)findViewById(R.id.txtPositionsCount);
        txtOrdersCount = (TextView)findViewById(R.id.txtOrdersCount);

        txtPositionsCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set.
                if (mListener != null) {
                    mListener.onPositionsClicked();
                }
            }
        });

        txtOrdersCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOrdersClicked();
                }
            }
        });
    }

    public void setListener(PositionsOrdersListener listener) {
        mListener = listener;
    }

    /**
     * Zero and negative counts hide the badge; for example 3 shows "3" and 0 hides it.
     */
    public void setPositionsCount(int count) {
        txtPositionsCount.setText(String.valueOf(count));
        txtPositionsCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setOrdersCount(int count) {
        txtOrdersCount.setText(String.valueOf(count));
        txtOrdersCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * The comparison is inclusive, so a zero value uses the positive background and text colour.
     */
    public void setPNL(double pnl) {
        int bg = pnl >= 0 ? R.drawable.circle_positions : R.drawable.circle_positions_negative;
        int textColor = pnl >= 0 ? R.color.text_on_positive_color : R.color.text_on_negative_color;
        txtPositionsCount.setTextColor(getResources().getColor(textColor));
        txtPositionsCount.setBackgroundResource(bg);
    }

    /**
     * Hides both badges and gives the positions badge its positive styling, since setPNL(0) counts
     * as non-negative.
     */
    public void setGhostMode() {
        setPositionsCount(0);
        setOrdersCount(0);
        setPNL(0);
    }

    public interface PositionsOrdersListener {
        void onPositionsClicked();
        void onOrdersClicked();
    }
}
