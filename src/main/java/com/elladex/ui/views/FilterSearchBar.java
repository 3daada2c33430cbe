/*
 * Header bar showing a category name or a quoted search query, expanded and collapsed with
 * animation. show and hide each start an animation through LayoutUtils and set the final
 * visibility in onAnimationEnd. mDuringAnimation turns any show or hide call made during a running
 * animation into a no-op. isShown reports only this view's own visibility.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.AssetCategory;
import com.elladex.utils.LayoutUtils;

public class FilterSearchBar extends LinearLayout {

    TextView txtTitle;

    /**
     * True from the start of an expand or collapse until its end callback, and checked by both
     * show and hide.
     */
    private boolean mDuringAnimation = false;

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public FilterSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.filter_search_bar, this, true);

        if(this.isInEditMode())
            return;

        // In edit mode txtTitle stays null.
        txtTitle = (TextView) findViewById(R.id.txtTopTitle);
    }

    @SuppressWarnings("unused")
    public FilterSearchBar(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public FilterSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //region Public methods

    public void setCategory(AssetCategory category) {
        // A null category leaves the previous title in place.
        if(category != null) {
            txtTitle.setText(category.getDisplayName());
        }
    }

    public void setQuery(String query) {
        // E.g. shoes is shown as "shoes" with the quotes; a null query shows as "null" in quotes
        // by Java string concatenation.
        txtTitle.setText("\"" + query + "\"");
    }

    public void show() {
        // A show made during a running collapse is dropped, not queued.
        if(getVisibility() == View.VISIBLE || mDuringAnimation)
            return;

        mDuringAnimation = true;

        LayoutUtils.expand(this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only at the end, so getVisibility still reports the old value
                // while the animation runs.
                setVisibility(View.VISIBLE);
                mDuringAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void hide() {
        if(getVisibility() == View.GONE || mDuringAnimation)
            return;

        mDuringAnimation = true;

        LayoutUtils.collapse(this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                mDuringAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public boolean isShown() {
        // View.isShown also checks the ancestors; this override looks only at this view, so it
        // returns true even when a parent is hidden.
        return getVisibility() == View.VISIBLE;
    }
    //endregion
}
