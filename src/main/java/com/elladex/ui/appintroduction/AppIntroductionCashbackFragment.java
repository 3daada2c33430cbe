/*
 * Introduction page that reports a screen-open event and plays a gift animation each time it
 * becomes visible to the user. setUserVisibleHint drives it: when shown, it posts the animation
 * 200 ms later on a handler made in onCreate; when hidden, it drops pending posts and hides the
 * gift view. onViewCreated looks up the gift view and loads the animation, whose end listener
 * makes the view visible.
 */
package com.elladex.ui.appintroduction;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elladex.R;

public class AppIntroductionCashbackFragment extends AppIntroductionBaseFragment {

    private Animation mBackgroundGiftAnimation;
    private View viewWithGifts;
    private Handler mHandler;

    /**
     * Arguments are an empty bundle; the page needs no parameters.
     */
    public static AppIntroductionCashbackFragment newInstance() {
        AppIntroductionCashbackFragment fragment = new AppIntroductionCashbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so setUserVisibleHint can both post the delayed start and cancel it later
        // on the same handler.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_introduction_cashback_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewWithGifts = view.findViewById(R.id.viewWithGifts);
        loadAnimations();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getApp().getTracker().trackOpenScreen(20);
            // The animation starts 200 ms after the page is shown rather than at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewWithGifts
                            .startAnimation(mBackgroundGiftAnimation);
                }
            }, 200L);
        } else {
            // Acts only once the view exists; the null token removes every pending post, so a
            // queued start cannot fire after the page is hidden.
            if (viewWithGifts != null) {
                mHandler.removeCallbacksAndMessages(null);
                viewWithGifts.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void loadAnimations() {
        mBackgroundGiftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cashback_background_rain_animation);
        mBackgroundGiftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The gift view becomes visible only when the animation ends and stays so until
                // the page is hidden.
                viewWithGifts.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
