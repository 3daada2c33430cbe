/*
 * Shows the welcome intro page: an image sized to a fixed share of the screen and a block of text.
 * The text is read from resources, passed through prepareForHtml, has its spans coloured with the
 * subtitle colour, and is then parsed by getHtmlResource into styled text. Each time the page
 * becomes visible it records screen 19 with the tracker.
 */
package com.elladex.ui.appintroduction;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.managers.ResourceManager;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.ResourceUtils;

/**
 * App introduction screen with image and text. 
 *
 */

public class AppIntroductionWelcomeFragment extends AppIntroductionBaseFragment {

    /**
     * The argument bundle is empty; this page takes no parameters.
     */
    public static AppIntroductionWelcomeFragment newInstance() {
        AppIntroductionWelcomeFragment fragment = new AppIntroductionWelcomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_introduction_welcome_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        SmartTextView stvText = (SmartTextView) view.findViewById(R.id.stvText);
        ResourceManager resManeger = getResourceManager();
        String mText = resManeger.getResource(mContext, R.string.mo_app_introduction_welcome_text);
        // Each text step takes the previous step's output: prepareForHtml here, then
        // colorSpansWithColorResource, then getHtmlResource.
        mText = resManeger.prepareForHtml(mText);
        
        ImageView ivWelcome = (ImageView) view.findViewById(R.id.ivWelcome);
        
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivWelcome.getLayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Uses the same proportions as the open-position image, so a 720x1280 display gives 279 by
        // 503 px (720*0.3875=279.0, 1280*0.3935=503.7 truncated).
        lp.width = (int)(displaymetrics.widthPixels * 0.3875F);
        lp.height = (int) (displaymetrics.heightPixels * 0.3935F);
        ivWelcome.setLayoutParams(lp);
        ivWelcome.setScaleType(ImageView.ScaleType.FIT_XY);
        
        String colorResColoredText = resManeger.colorSpansWithColorResource(getActivity(), mText, R.color.app_introduction_subtitle_font_color);
        stvText.setText(ResourceUtils.getHtmlResource(colorResColoredText));
        
        setImageBottomDivider(view.findViewById(R.id.appIntroductionImageDivider));
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser) {
            // Recorded on every showing, not only the first.
            getApp().getTracker().trackOpenScreen(19);
        }
    }
}
