/*
 * Shared base for the app-introduction pages, giving them a helper that paints a divider view with
 * a gradient from a partly transparent shadow colour at the bottom to a transparent colour at the
 * top.
 */
package com.elladex.ui.appintroduction;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.LayoutUtils;

public class AppIntroductionBaseFragment extends BaseFragment {

    /**
     * A null divider is ignored; the shadow colour's alpha comes from an integer resource
     * percentage applied by LayoutUtils.updateAlphaPercentage.
     */
    protected void setImageBottomDivider(View divider) {
        if(divider != null) {
            int shadowColor = ContextCompat.getColor(getActivity(), R.color.app_introduction_divider_shadow_color);
            int transparentColor = ContextCompat.getColor(getActivity(), R.color.g_transparent);
            int transparencyPercentage = getResources().getInteger(R.integer.app_introduction_image_underline_transparency_percentage);
            int newColor = LayoutUtils.updateAlphaPercentage(shadowColor, transparencyPercentage);

            GradientDrawable gradientDown = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {newColor, transparentColor});

            divider.setBackground(gradientDown);
        }
    }
}
