/*
 * Shows a promotional strip whose text contains an amount drawn in a separate font, plus an arrow
 * that reflects an expanded flag. The flag changes only through onToggle and reset, which callers
 * invoke, and it affects only the arrow icon. Showing and hiding run through LayoutUtils expand
 * and collapse animations, and each runs only when the current visibility makes the change needed.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class PhoneVerificationStrip extends RelativeLayout {
    //region Fields
    private ViewGroup vgContainer;
    private SmartButton btnDropArrow;
    private TextView txtStripContent;
    private Context mContext;
    /**
     * Starts false, so the arrow begins as the down icon once updateExpandedState runs.
     */
    private boolean mIsExpanded = false;
    private String mAmount;
    //endregion

    public PhoneVerificationStrip(final Context context) {
        super(context);
        init(context, null);
    }

    public PhoneVerificationStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhoneVerificationStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * In the layout editor it returns after inflating, leaving the view references null.
     */
    private void init(final Context context, final AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phone_verification_strip_layout, this, true);

        if (isInEditMode()) {
            return;
        }

        mContext = context;
        vgContainer = (ViewGroup) findViewById(R.id.vgStripContainer);
        btnDropArrow = (SmartButton)findViewById(R.id.phoneVerStripArrow);
        txtStripContent = (TextView)findViewById(R.id.txtPhoneVerificationStrip);

    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void reset() {
        mIsExpanded = false;
        updateExpandedState();
    }

    public void onToggle() {
        mIsExpanded = !mIsExpanded;
        updateExpandedState();
    }

    /**
     * Up arrow when expanded, down arrow when collapsed; the icon comes from a string resource.
     */
    private void updateExpandedState() {
        int arrowIcon = mIsExpanded ? R.string.icon_up_arrow : R.string.icon_down_arrow;
        btnDropArrow.setText(arrowIcon);
    }

    /**
     * Expands only from GONE and collapses only from VISIBLE, so repeated calls with the same
     * value and an INVISIBLE strip start no animation. The final visibility is set when each
     * animation ends.
     */
    public void setStripVisibility(boolean isVisible) {
        if (isVisible && getVisibility() == View.GONE) {
            LayoutUtils.expand(this, this.getContext(), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 0);
        } else if (!isVisible && getVisibility() == View.VISIBLE) {
            LayoutUtils.collapse(this, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Formats the promo string with the amount, then applies the font span from the first
     * occurrence of the amount to its end; for "Get 50 bonus" and amount "50" that is characters 4
     * to 6.
     */
    public void setAmount(final String amount) {
        mAmount = amount;
        HashMap<String,String> params = new HashMap<>();
        params.put("AMOUNT", mAmount);
        String text = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_phone_verification_promo, params);
        Typeface typeface = FontUtils.getFont(mContext, getResources().getString(R.string.phone_verification_strip_amount_font_key));
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefaceSpan(typeface), text.indexOf(mAmount), text.indexOf(mAmount) + mAmount.length(), 0);
        txtStripContent.setText(spannableString);
        // Both measure specs of 0 mean UNSPECIFIED, so the text view recomputes its natural size
        // for the new text.
        txtStripContent.measure(0, 0);
    }
}
