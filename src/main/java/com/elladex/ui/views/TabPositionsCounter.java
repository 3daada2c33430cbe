/*
 * A tab header view that shows a positions icon and a count badge. setPositionsCount shows the
 * badge with the number when the count is positive and sets it to GONE otherwise. setBadgePositive
 * switches the badge between a positive and a negative look. setSelected copies the tab's selected
 * state onto the icon's enabled state. In edit mode the layout is inflated but the child fields
 * stay unset.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;

public class TabPositionsCounter extends RelativeLayout {

    TextView ivPositionIcon;
    TextView tvPositionsCount;

    public TabPositionsCounter(Context context) {
        this(context, null);
    }

    public TabPositionsCounter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPositionsCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_positions_counter, this, true);

        if (isInEditMode()) {
            return;
        }

        tvPositionsCount = (TextView) findViewById(R.id.tvPositionsCount);
        ivPositionIcon = (TextView) findViewById(R.id.ivPositionIcon);
    }

    public void setPositionsCount(int count){

        // For example, 5 shows "5", while 0 or any negative count hides the badge entirely.
        if(count > 0){
            tvPositionsCount.setVisibility(View.VISIBLE);
            tvPositionsCount.setText(String.valueOf(count));
        }else{
            tvPositionsCount.setVisibility(View.GONE);
        }
    }

    public void setBadgePositive(boolean isPositive) {
        // The background and the text colour are both chosen from the same flag, so the badge
        // shape and its text always switch together.
        int backgroundRes = isPositive ? R.drawable.circle_positions_shade : R.drawable.circle_positions_negative_shade;
        int textColor = isPositive ? R.color.text_on_positive_color : R.color.text_on_negative_color;

        tvPositionsCount.setBackgroundResource(backgroundRes);
        tvPositionsCount.setTextColor(getResources().getColor(textColor));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        ivPositionIcon.setEnabled(selected);

    }
}
