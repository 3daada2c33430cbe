/*
 * Draws a row of dot characters that marks the pages of a pager. setDotCount rebuilds the row from
 * scratch with one text view per page, each in the default colour. setCurrentPage recolours every
 * dot and gives the selected colour only to the dot at the given index. Before any setDotCount
 * call the count is zero, so setCurrentPage does nothing.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;

public class ViewPagerIndicator extends LinearLayout {

    private Context mContext;
    private int dotCount;
    private TextView[] dots;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setDotCount(int dotCount) {
        // Old dots are removed first, so calling this again replaces the row instead of adding to
        // it.
        removeAllViews();
        this.dotCount = dotCount;
        dots = new TextView[this.dotCount];
        for (int i = 0; i < this.dotCount; i++) {
            dots[i] = new TextView(mContext);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(getResources().getColor(R.color.feed_pager_indicator_default));
            addView(dots[i]);
        }
    }

    public void setCurrentPage(int currentPage) {
        for (int i = 0; i < dotCount; i++) {
            // An index outside 0..dotCount-1 matches no dot, so every dot shows the default
            // colour. For example, with 3 dots and page 1, dot 1 is selected and dots 0 and 2 use
            // the default.
            dots[i].setTextColor(getResources().getColor(i == currentPage ? R.color.feed_pager_indicator_selected : R.color.feed_pager_indicator_default));
        }
    }
}
