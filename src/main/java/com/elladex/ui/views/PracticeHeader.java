/*
 * Shows a practice-mode header with a title and a back-to-real link. Click listeners set on the
 * header are passed to the link alone, and the methods toggle either the whole header or only its
 * texts.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;

public class PracticeHeader extends RelativeLayout {
    LayoutInflater mInflater = null;
    private ViewGroup vgContainer;
    private TextView txtBackToReal;
    private TextView txtTitle;

    public PracticeHeader(final Context context) {
        super(context);
        init(context, null);
    }

    public PracticeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PracticeHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.practice_header, this, true);

        if (isInEditMode()) {
            return;
        }

        vgContainer = (ViewGroup) findViewById(R.id.vgContainer);
        txtTitle = (TextView) findViewById(R.id.txtPracticeModeTitle);
        txtBackToReal = (TextView) findViewById(R.id.txtBackToReal);
    }

    /**
     * Overridden so callers setting a click listener on the header get clicks from the
     * back-to-real link only, not from the whole header area.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        txtBackToReal.setOnClickListener(l);
    }
    
     /**
      * Colour 0 is fully transparent ARGB, so the background and both texts disappear while the
      * header keeps its layout space.
      */
     public void setTransparent() {
        vgContainer.setBackgroundColor(0);
        txtBackToReal.setTextColor(0);
         txtTitle.setTextColor(0);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the header from layout entirely, unlike setInnerVisibility.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Hides only the two texts; the header container stays in place with its background.
     */
    public void setInnerVisibility(boolean isVisible) {
        txtBackToReal.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        txtTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
