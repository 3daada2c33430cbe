/*
 * Plays a staged intro each time the page becomes visible: three check marks are drawn one after
 * another, each followed by its text line fading in, and then the title fades in. The counter
 * field marks the step. The first check mark's end listener fades in line one, and the fade's end
 * listener reads counter to reveal that line and start the next check mark, until step 2 starts
 * the title fade. One Animation object, mFadeInAnimation, is reused for all three lines, so the
 * steps must run strictly in sequence. Hiding the page calls clearLayout, which sets counter to
 * -1, drops the pending start and makes every view invisible again.
 */
package com.elladex.ui.appintroduction;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elladex.R;
import com.elladex.managers.ResourceManager;
import com.elladex.ui.views.AnimatedCurvedCheckMarkView;
import com.elladex.ui.views.SmartTextView;

/**
 * App introduction screen with a title and three lines of text.
 * Each line fades in after its check mark has been drawn, then the title fades in.
 */

public class AppIntroductionWaitingForFragment extends AppIntroductionBaseFragment {
    /**
     * Shared fade-in for all three text lines; its end listener advances counter.
     */
    Animation mFadeInAnimation;
    private AnimatedCurvedCheckMarkView accmvFirstLine;
    private SmartTextView stvFirstLine;
    private AnimatedCurvedCheckMarkView accmvSecondLine;
    private SmartTextView stvSecondLine;
    private AnimatedCurvedCheckMarkView accmvThirdLine;
    private SmartTextView stvThirdLine;
    /**
     * Step marker: 0 to 3 while the sequence runs, 4 after an extra fade end in step 3, and -1
     * after clearLayout so that late callbacks reveal nothing.
     */
    private int counter = 0;
    private Handler mHandler;
    private SmartTextView stvTitle;
    /**
     * Separate fade for the title, so its end listener can show the title without going through
     * the counter switch.
     */
    Animation mFadeTitleAnimation;
    /**
     * From HIDE_CASHBACK; when true the first line uses the no-cashback text.
     */
    private boolean mHideCashback;

    
    public static AppIntroductionWaitingForFragment newInstance(boolean hideCarshback) {
        AppIntroductionWaitingForFragment fragment = new AppIntroductionWaitingForFragment();
        Bundle args = new Bundle();
        args.putBoolean("HIDE_CASHBACK", hideCarshback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mHideCashback = getArguments().getBoolean("HIDE_CASHBACK");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_introduction_waiting_for_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        accmvFirstLine = (AnimatedCurvedCheckMarkView) view.findViewById(R.id.accmvFirstLine);
        stvFirstLine = (SmartTextView) view.findViewById(R.id.stvFirstLine);
        if (mHideCashback) {
            stvFirstLine.setText(getResourceManager().getResource(getActivity(), R.string.mo_app_introduction_waiting_for_text_1_no_cashback));
        }
        accmvSecondLine = (AnimatedCurvedCheckMarkView) view.findViewById(R.id.accmvSecondLine);
        stvSecondLine = (SmartTextView) view.findViewById(R.id.stvSecondLine);
        accmvThirdLine = (AnimatedCurvedCheckMarkView) view.findViewById(R.id.accmvThirdLine);
        stvThirdLine = (SmartTextView) view.findViewById(R.id.stvThirdLine);
        stvTitle = (SmartTextView) view.findViewById(R.id.stvTitle);
        
        ResourceManager resManeger = getResourceManager();
        // The title text is upper-cased and given size and style spans plus the title colour
        // before it is set.
        String mTitleText = resManeger.getResource(mContext, R.string.mo_app_introduction_waiting_for_title);
        
        ResourceManager.SpanVariants[] mTitleStyle = {ResourceManager.SpanVariants.SIZE, ResourceManager.SpanVariants.STYLE};
        SpannableString mTitleSpannable = resManeger.getSpanResources(getActivity(), mTitleText.toUpperCase(), mTitleStyle, true, R.color.app_introduction_title_font_color);
        stvTitle.setText(mTitleSpannable);
        
        // Created in onViewCreated, so it posts to the main thread; it carries the delayed start
        // and is emptied in clearLayout.
        mHandler = new Handler();
        initAnimation();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Animations exist only once the view has been created
        if (mFadeInAnimation == null) {
            return;
        }

        if (isVisibleToUser) {
            getApp().getTracker().trackOpenScreen(23);
            // The sequence starts 100 ms after the page becomes visible; clearLayout removes this
            // callback if the page is hidden first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            }, 100);
        } else {
            clearLayout();
        }
    }
    
    private void initAnimation() {
        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("AppIntroduction", "onAnimationStart ");
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("AppIntroduction", "onAnimationRepeat ");
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
                // Each case reveals the line whose fade just ended and starts the next check mark,
                // whose listener reuses this same fade for the next line. For example, counter 1
                // means line two has finished: it is shown, check mark three starts and counter
                // becomes 2.
                switch (counter) {
                case 0:
                    stvFirstLine.setVisibility(View.VISIBLE);
                    counter = 1;
                    accmvSecondLine.startAnimator();
                    break;
                case 1:
                    stvSecondLine.setVisibility(View.VISIBLE);
                    accmvThirdLine.startAnimator();
                    counter = 2;
                    break;
                    
                case 2:
                    stvThirdLine.setVisibility(View.VISIBLE);
                    counter = 3;
                    // After the third line the title fade runs, and its own listener shows the
                    // title.
                    stvTitle.startAnimation(mFadeTitleAnimation);
                    break;
                    
                // Reached only if the shared fade ends again while counter is 3; no view changes.
                case 3:
                    counter = 4;
                    break;
                }

                Log.i("AppIntroduction", "AppIntroductionWaitingForFragment counter = " +counter);
            }
        });
        
        mFadeTitleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mFadeTitleAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {

                // After clearLayout counter is -1, so a title fade that ends after the page was
                // hidden leaves the title invisible.
                if (counter > -1) {
                    stvTitle.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Each check mark's end fades in its own line with the shared animation, which hands
        // control back to the counter switch.
        accmvFirstLine.setOnAnimatorListener(new AnimatedCurvedCheckMarkView.onAnimatorListener() {
            
            @Override
            public void onAnimationEnd() {
                stvFirstLine.startAnimation(mFadeInAnimation);
            }
        });
        
        accmvSecondLine.setOnAnimatorListener(new AnimatedCurvedCheckMarkView.onAnimatorListener() {
            
            @Override
            public void onAnimationEnd() {
                stvSecondLine.startAnimation(mFadeInAnimation);
            }
        });
        
        accmvThirdLine.setOnAnimatorListener(new AnimatedCurvedCheckMarkView.onAnimatorListener() {
            
            @Override
            public void onAnimationEnd() {
                stvThirdLine.startAnimation(mFadeInAnimation);
            }
        });
        
    }
    
    private void startAnimation() {
        // Resets the step so the switch starts from the first line on every showing.
        counter = 0;
        Log.i("AppIntroduction", "AppIntroductionWaitingForFragment counter = " +counter);

        accmvFirstLine.startAnimator();
    }
    
    private void clearLayout() {
        // Set first so that any end callback raised by the cancel below matches no switch case and
        // fails the title listener's check.
        counter = -1;
        
        // A null token removes every pending callback, including the delayed start.
        mHandler.removeCallbacksAndMessages(null);
        mFadeInAnimation.cancel();
        // reset puts the shared animation back to its initial state so the next showing can run it
        // again.
        mFadeInAnimation.reset();
        
        accmvFirstLine.clearCanvas();
        // Lines become INVISIBLE rather than GONE, keeping their space in the layout, and
        // clearAnimation detaches any fade still attached.
        stvFirstLine.setVisibility(View.INVISIBLE);
        stvFirstLine.clearAnimation();
        
        accmvSecondLine.clearCanvas();
        stvSecondLine.setVisibility(View.INVISIBLE);
        stvSecondLine.clearAnimation();
        
        accmvThirdLine.clearCanvas();
        stvThirdLine.setVisibility(View.INVISIBLE);
        stvThirdLine.clearAnimation();
        
        stvTitle.setVisibility(View.INVISIBLE);
        stvTitle.clearAnimation();
    }
}
