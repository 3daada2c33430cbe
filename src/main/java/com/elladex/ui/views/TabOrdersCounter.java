/*
 * A tab header view that shows an orders icon and a count badge. setOrdersCount shows the badge
 * with the number when the count is positive. For zero or negative counts it sets the badge to
 * GONE, so it takes no space. setSelected copies the tab's selected state onto the icon's enabled
 * state. In edit mode the layout is inflated but the two child fields stay unset.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;

public class TabOrdersCounter extends RelativeLayout {

    TextView ivOrdersIcon;
    TextView tvOrdersCount;

    public TabOrdersCounter(Context context) {
        this(context, null);
    }

    public TabOrdersCounter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabOrdersCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_orders_counter, this, true);

        if (isInEditMode()) {
            return;
        }

        tvOrdersCount = (TextView) findViewById(R.id.tvOrdersCount);
        ivOrdersIcon = (TextView) findViewById(R.id.ivOrdersIcon);
    }

    public void setOrdersCount(int count){

        // Zero hides the badge instead of showing "0". For example, 3 shows "3", while 0 or -1
        // hides it.
        if(count > 0){
            tvOrdersCount.setVisibility(View.VISIBLE);
            tvOrdersCount.setText(String.valueOf(count));
        }else{
            tvOrdersCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The icon is a TextView whose enabled state follows selection, so a state-based drawable
        // or colour can mark the active tab.
        ivOrdersIcon.setEnabled(selected);

    }
}
