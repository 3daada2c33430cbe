/*
 * Shows a cashback bonus in a collapsible footer. It has four parts: the amount in a TextSwitcher
 * that counts up to new values, a progress bar for the bonus challenge, a claim button once the
 * bonus is achieved, and a title that alternates between the challenge name and a time-left
 * warning during the last two days before expiry. setCashbackBonus drives everything: it expands
 * or collapses the root, updates the title and the expiry timer, then animates progress and
 * amount. The count-up first runs whole steps through IntegerPartRunnable and then tenths through
 * DecimalPartRunnable, both scheduled on one ViewRefreshHandler, and mCurrentCashback carries the
 * shown value between updates.
 */
package com.elladex.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.models.Bonus;
import com.elladex.models.enums.BonusStatus;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FooterBar extends LinearLayout {
    /**
     * Callbacks to the host. onFooterClicked fires when the whole bar is tapped.
     * onClaimCashbackClicked fires from the claim button, which exists only after a bonus is
     * achieved.
     */
    public interface FooterBarActionsListener {
        void onFooterClicked();
        void onClaimCashbackClicked();
    }


    /**
     * Milliseconds per minute and per hour, used to turn the time left before expiry into the
     * number shown in the warning.
     */
    private static final int EXPIRATION_MILI_TO_MINUTES_CONST = 1000 * 60;
    private static final int EXPIRATION_MILI_TO_HOURS_CONST = 1000 * 60 * 60;

    /**
     * Two days in milliseconds (172,800,000), which still fits in an int. The expiry warning runs
     * while the time to expiry is at or below this.
     */
    private static final int EXPIRATION_TIME_ALERT_CONST = 1000 * 60 * 60 * 24 * 2;

    /**
     * A count-up that passes a whole number spends this long on its integer steps. Each further
     * tenth of the amount adds one DECIMAL_PART_STEP_ANIMATION_DURATION.
     */
    private static final int INTEGER_ANIMATION_DURATION = 2000;
    private static final int DECIMAL_PART_STEP_ANIMATION_DURATION = 100;
    private static final int CHALLENGE_NAME_ANIMATION_DURATION = 300;
    /**
     * After each slide-in, the title waits this long before sliding out again, so the name and the
     * warning each stay visible for about three seconds.
     */
    private static final int CHALLENGE_NAME_ANIMATION_DELAY = 3000;

    /**
     * Bundle keys used to pass the start and target values into the count-up runnables.
     */
    private static final String ANIMATION_TIME_NAME = "ANIMATION_TIME_NAME";
    private static final String FINAL_VALUE_PARAMETER_NAME = "FINAL_VALUE_PARAMETER_NAME";
    private static final String CURRENT_VALUE_PARAMETER_NAME = "CURRENT_VALUE_PARAMETER_NAME";

    /**
     * The collapsible content. show() and hide() expand and collapse it, and mIsVisible tracks
     * which state it is in.
     */
    ViewGroup vgRoot;
    ViewStub vsClaimableFrame;
    TextView tvChallengeName;
    TextSwitcher tsCashbackTotal;
    private CashbackTeaserView cbTeaser;
    TextView tvGiftIcon;
    AnimatingProgressBar animatingProgressBar;
    View vDummyProgress;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    Button btnClaim;

    FooterBarActionsListener mListener;

    /**
     * Guard for show() and hide(), so repeated calls do not restart the expand or collapse
     * animation. It is seeded from vgRoot's inflated visibility.
     */
    private boolean mIsVisible;
    float mCurrentProgress;
    /**
     * The amount currently shown, or the amount the count-up is heading to. It is the start point
     * for the next count-up and is reset to 0 when the bonus is cleared or the user is a guest.
     */
    float mCurrentCashback;
    private Bonus mBonus;

    private String mChallengeName;
    private Date mExperationDate;

    private ViewRefreshHandler viewRefreshHandler;

    TranslateAnimation mTitleSlideOutAnimation;
    TranslateAnimation mTitleSlideInAnimation;

    /**
     * Fires when the two-day warning window opens. It is cancelled when the claim button appears,
     * when clear() runs, or before a new timer replaces it.
     */
    private CountDownTimer mTimerToExpiring;

    public FooterBar(Context context) {
        this(context, null);
    }

    public FooterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Wires the child views and creates the title slide animations that setCashbackBonus later
     * relies on. In the layout editor it stops right after inflation, so no app services are
     * touched there.
     */
    public FooterBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.footer_bar, this, true);

        if (isInEditMode())
            return;

        vgRoot = (ViewGroup) findViewById(R.id.vgRoot);
        tvChallengeName = (TextView) findViewById(R.id.txtName);

        tsCashbackTotal = (TextSwitcher) findViewById(R.id.tsCashbackTotal);
        // The switcher asks this factory for its child views. Each child is a fresh
        // cashback_total_textview, so both sides of the cross-fade share one style.
        tsCashbackTotal.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return (TextView) inflater.inflate(R.layout.cashback_total_textview, null);
            }
        });

        cbTeaser = (CashbackTeaserView) findViewById(R.id.cbTeaser);

        tvGiftIcon = (TextView) findViewById(R.id.txtGift);
        animatingProgressBar = (AnimatingProgressBar) findViewById(R.id.progChallenge);
        animatingProgressBar.setProgress(0);
        vDummyProgress = findViewById(R.id.vDummyProgress);

        // Taken from the layout so that the first show() or hide() call compares against the real
        // starting state.
        mIsVisible = vgRoot.getVisibility() == View.VISIBLE;

        // Acts only when a listener is set. The tap stops the teaser and records that the user
        // stopped it, so later FooterBars read that flag and do not restart the teaser.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    cbTeaser.clearAnimations();
                    MiscUtils.getApp(getContext()).getStateManager().setIsUserStopedTeaserAnimation(true);
                    mListener.onFooterClicked();
                }
            }
        });

        setExpirationWarningAnimation();

        // enable/disable cashback teaser
        if (MiscUtils.getApp(getContext()).getFeaturesManager().getCashbackTeaser(getContext()))
        {
            if (!MiscUtils.getApp(getContext()).getStateManager().isUserStopedTeaserAnimation())
                cbTeaser.startAnimations();
        }
        else
            cbTeaser.setVisibility(View.GONE);

        viewRefreshHandler = new ViewRefreshHandler();

        mFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cashback_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cashback_fade_out);
    }

    /**
     * Stops pending count-up steps, the expiry timer and the teaser. The fade animations are null
     * afterwards, so no count-up with animation may be started on this bar after clear().
     */
    public void clear() {
        viewRefreshHandler.cancelAll();
        mFadeInAnimation.setAnimationListener(null);
        mFadeOutAnimation.setAnimationListener(null);
        if(mTimerToExpiring != null) {
            mTimerToExpiring.cancel();
        }
        mFadeInAnimation = mFadeOutAnimation = null;
        cbTeaser.clearAnimations();
    }

    public void setActionsListener(FooterBarActionsListener listener) {
        mListener = listener;
    }

    /**
     * Sets the whole bar's visibility at once, without animation. It also sets mIsVisible, so a
     * later show() after setFooterVisibility(true) returns without expanding vgRoot.
     */
    public void setFooterVisibility(boolean visible)
    {
        mIsVisible = visible;
        setVisibility( visible ? VISIBLE : GONE);
    }

    /**
     * Only a true value does anything. It resets the shown amount, collapses the content and
     * restarts the teaser. A false value leaves the bar as it is.
     */
    public void setIsGuest(boolean isGuest) {
        if (isGuest) {
            mCurrentCashback = 0;
            hide();
            cbTeaser.startAnimations();
        }
    }

    public void setCashbackBonus(Bonus cashbackBonus) {
        setCashbackBonus(cashbackBonus, true, 0);
    }

    public void setCashbackBonus(Bonus cashbackBonus, int startPosition) {
        setCashbackBonus(cashbackBonus, true, startPosition);
    }

    /**
     * startPosition is passed on as the progress bar's delay before it animates. A null bonus
     * collapses the bar, zeroes amount and progress, and forgets the bonus, so the next non-null
     * bonus is handled as a first bonus.
     */
    public void setCashbackBonus(Bonus cashbackBonus, boolean animateProgress, int startPosition) {
        if (cashbackBonus == null) {
            hide();
            mCurrentCashback = 0;
            mCurrentProgress = 0;
            animatingProgressBar.setProgress((int)mCurrentProgress);
            mBonus = null;
            return;
        } else {
            setVisibility(VISIBLE);
            cbTeaser.clearAnimations();
            show();
        }

        // With no earlier bonus, the amount is shown at once with no count-up. Later bonuses count
        // up from mCurrentCashback.
        boolean isFirstBonusSet = mBonus == null && cashbackBonus != null;

        mBonus = cashbackBonus;
        // The claim button is hidden here but only shown from the progress animation's end
        // callback. So with animateProgress false, this call never shows it.
        if (cashbackBonus.getStatus() != BonusStatus.Achieved) {
            hideClaimButton();
        }

        mExperationDate = mBonus.getExpirationDate();
        mChallengeName = MiscUtils.getApp(getContext()).getResourceManager().getCashbackChallengeName(mBonus.getChallenge().getType());
        tvChallengeName.setText(mChallengeName);

        // Within two days of expiry, the title cycle starts now unless it is already running.
        // Otherwise a timer starts it when the window opens.
        if (checkBonusExpiration()) {
            if (!mTitleSlideOutAnimation.hasStarted()) {
                tvChallengeName.startAnimation(mTitleSlideOutAnimation);
            }
        } else {
            setCountDownTimer();
        }

        // A zero or negative duration means the rounded amount is not above the shown amount. The
        // fallback keeps the duration positive.
        int totalAnimationTime = evaluateAnimationDuration(mBonus.getAmount());

        if (totalAnimationTime <= 0) {
            totalAnimationTime = INTEGER_ANIMATION_DURATION;
        }

        float progress = (float)(mBonus.getChallenge().getAchievement() / mBonus.getChallenge().getRequirement()) * 100;

        if (!isFirstBonusSet) {

            if (animateProgress) {
                animateProgress(progress, totalAnimationTime, startPosition);
            }

            // If the amount did not grow, it jumps straight to the new value with no count-up.
            if (mBonus.getAmount() - mCurrentCashback <= 0) {
                mCurrentCashback = mBonus.getAmount();
                tsCashbackTotal.setText(MiscUtils.getCashbackDisplayValue(mBonus.getAmount(), 1));
            } else {
                animateValue(mBonus.getAmount(), totalAnimationTime);
            }

        } else {
            mCurrentCashback = mBonus.getAmount();
            tsCashbackTotal.setText(MiscUtils.getCashbackDisplayValue(mCurrentCashback, 1));

            if (animateProgress) {
                animateProgress(progress, INTEGER_ANIMATION_DURATION, startPosition);
            }
        }
    }

    /**
     * Estimates the count-up length from the amount rounded to one decimal. Example: with current
     * 3.0 and amount 7.4, floor(3.0+1)=4 is below 7.4, so the result is 2000 + 0.4*10*100 = 2400
     * ms. With current 7.1 and amount 7.4, floor(8.1)=8 is not below 7.4, so the result is about
     * (7.4-7.1)*1000 = 300 ms, three tenth-steps of 100 ms.
     */
    private int evaluateAnimationDuration(float amount) {
        String roundedValuteString = String.format(Locale.US, "%.1f", amount);
        float roundedValue = Float.valueOf(roundedValuteString);

        float decimalPartOfRoundedValue = roundedValue - (int)roundedValue;
        float minimalIntegerValPart = (float)Math.floor(mCurrentCashback + 1);

        if (minimalIntegerValPart < roundedValue) {
            int decimalPartAnimationDuration = (int)(decimalPartOfRoundedValue * 10 * DECIMAL_PART_STEP_ANIMATION_DURATION);
            return INTEGER_ANIMATION_DURATION + decimalPartAnimationDuration;
        } else {
            return (int)((roundedValue - mCurrentCashback) * 10 * DECIMAL_PART_STEP_ANIMATION_DURATION);
        }
    }

    private void animateProgress(final float progress, int animationTime, int startPosition) {
        // When the bar finishes moving, it checks whether to show the claim button, then records
        // the reached progress and turns animation off again.
        animatingProgressBar.addProgressListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                checkForAchievement();
                mCurrentProgress = progress;
                animatingProgressBar.setAnimate(false);
            }
        });
        animatingProgressBar.setAnimate(true);
        animatingProgressBar.setAnimationTime(animationTime);
        animatingProgressBar.setAnimationDelayTime(startPosition);
        animatingProgressBar.setProgress(Math.round(progress));
    }

    /**
     * A duration of at least INTEGER_ANIMATION_DURATION means whole steps come first. The 2000 ms
     * is split across the integer gap: for 3.0 to 7.4 the steps are 2000/(7-3) = 500 ms each.
     * Shorter durations only step tenths.
     */
    private void animateValue(final float finalValue, final int totalAnimationTime) {
        if (totalAnimationTime >= INTEGER_ANIMATION_DURATION) {
            int integerStepAnimationDuration = INTEGER_ANIMATION_DURATION / ((int)finalValue - (int)mCurrentCashback);
            startIntegerPartAnimation(finalValue, mCurrentCashback, integerStepAnimationDuration);
        } else {
            startDecimalPartAnimation(finalValue, mCurrentCashback);
        }
    }

    /**
     * The switcher's fade in and fade out are set to the step length, so each number's cross-fade
     * fills its whole step. The runnable is scheduled with that same step as its interval.
     */
    private void startIntegerPartAnimation(final float finalValue, float currentValue, long animationTime) {
        Bundle params = new Bundle();
        params.putFloat(FINAL_VALUE_PARAMETER_NAME, finalValue);
        params.putFloat(CURRENT_VALUE_PARAMETER_NAME, currentValue);
        mFadeOutAnimation.setDuration(animationTime);
        mFadeInAnimation.setDuration(animationTime);
        tsCashbackTotal.setInAnimation(mFadeInAnimation);
        tsCashbackTotal.setOutAnimation(mFadeOutAnimation);
        viewRefreshHandler.executePerInterval( new IntegerPartRunnable(
                tsCashbackTotal, params, new IntegerPartRunnable.RunnableStopListener() {
            @Override
            public void stopped(float value) {
                Log.v("Footer bar","Footer bar integer part finish time = " + String.valueOf(System.currentTimeMillis()));
                // Once the integers are done, a remaining fraction is counted in tenths from the
                // reached integer. For 7.4 that is 7.1, 7.2, 7.3, 7.4. A whole target is already
                // reached, so it is stored directly.
                if ((finalValue - (int)finalValue) > 0) {
                    startDecimalPartAnimation(finalValue, value);
                } else {
                    mCurrentCashback = value;
                }
            }
        }), animationTime
        );
    }

    /**
     * Counts in tenths at a fixed 100 ms step from currentValue toward finalValue. On stop it
     * stores the exact target rather than the summed count.
     */
    private void startDecimalPartAnimation(float finalValue, float currentValue) {
        long animationTime = DECIMAL_PART_STEP_ANIMATION_DURATION;
        Bundle params = new Bundle();
        params.putLong(ANIMATION_TIME_NAME, animationTime);
        params.putFloat(FINAL_VALUE_PARAMETER_NAME, finalValue);
        params.putFloat(CURRENT_VALUE_PARAMETER_NAME, currentValue);
        mFadeOutAnimation.setDuration(animationTime);
        mFadeInAnimation.setDuration(animationTime);
        tsCashbackTotal.setInAnimation(mFadeInAnimation);
        tsCashbackTotal.setOutAnimation(mFadeOutAnimation);
        viewRefreshHandler.executePerInterval( new DecimalPartRunnable(
                        tsCashbackTotal, params, new DecimalPartRunnable.RunnableStopListener() {
                    @Override
                    public void stopped(float finalValue) {
                        mCurrentCashback = finalValue;
                        Log.v("Footer bar","Footer bar decimal part finish time = " + String.valueOf(System.currentTimeMillis()));
                    }
                }), animationTime
        );
    }

    /**
     * Counts up by one from the floor of the start value. Example: from 3.0 toward 7.4 it shows 4,
     * 5, 6, 7, and stops at 7 because 7.4-7 is under 1, reporting 7 to the listener.
     */
    private static class IntegerPartRunnable extends ViewRefreshHandler.ViewRunnable<TextSwitcher> {
        private float mCount;
        private float mFinalValue;
        private RunnableStopListener mRunnableStopListener;
        private DecimalFormat mDecimalFormat;
        private NumberFormat mNumberFormat;
        private String prefix;

        IntegerPartRunnable(TextSwitcher view, Bundle params, RunnableStopListener listener) {
            super(view, params);
            mCount = (float)Math.floor(params.getFloat(CURRENT_VALUE_PARAMETER_NAME));
            mFinalValue = params.getFloat(FINAL_VALUE_PARAMETER_NAME);
            mRunnableStopListener = listener;
            mDecimalFormat = new DecimalFormat("#.0");
            mNumberFormat = NumberFormat.getNumberInstance();
            mNumberFormat.setMinimumFractionDigits(1);
            mNumberFormat.setMaximumFractionDigits(1);
            mNumberFormat.setRoundingMode(RoundingMode.FLOOR);
            prefix = MiscUtils.getCashbackPrefix();
        }

        @Override
        protected void run(TextSwitcher view, Bundle params) {

            mCount++;

            // The float is shown with the cashback prefix, so 4 appears as "4.0" after the prefix.
            view.setText(prefix +  String.valueOf(mCount));

            if ((mFinalValue - mCount) < 1) {
                terminate();
                if (mRunnableStopListener != null) {
                    mRunnableStopListener.stopped(mCount);
                }
            }
        }

        interface RunnableStopListener {
            void stopped(float finalValue);
        }
    }

    /**
     * Adds 0.1 per run and shows it with one decimal. When it stops, it reports mFinalValue, not
     * mCount, so the caller gets the exact amount.
     */
    private static class DecimalPartRunnable extends ViewRefreshHandler.ViewRunnable<TextSwitcher> {
        private float mCount;
        private float mFinalValue;
        private RunnableStopListener mRunnableStopListener;

        DecimalPartRunnable(TextSwitcher view, Bundle params, RunnableStopListener listener) {
            super(view, params);

            mCount = params.getFloat(CURRENT_VALUE_PARAMETER_NAME);
            mFinalValue = params.getFloat(FINAL_VALUE_PARAMETER_NAME);
            mRunnableStopListener = listener;
        }

        @Override
        protected void run(TextSwitcher view, Bundle params) {
            mCount += 0.1;
            view.setText(MiscUtils.getCashbackDisplayValue(mCount, 1));
            // A hundredth of slack absorbs the float drift of the repeated 0.1 additions.
            if(mCount >= mFinalValue - 0.01f) {
                terminate();
                if (mRunnableStopListener != null) {
                    mRunnableStopListener.stopped(mFinalValue);
                }
            }
        }

        interface RunnableStopListener {
            void stopped(float finalValue);
        }
    }

    /**
     * Called when the progress animation ends. It sets the shown amount to the bonus amount before
     * building the claim text, so the button shows the full amount even if the count-up is still
     * running.
     */
    private void checkForAchievement() {
        if (mBonus != null && mBonus.getStatus() == BonusStatus.Achieved) {
            mCurrentCashback = mBonus.getAmount();
            showClaimButton();
        }
    }

    /**
     * Expands vgRoot with the LayoutUtils animation and marks it visible when the animation ends.
     * mIsVisible is set at once, so calls during the animation are ignored.
     */
    public void show() {
        if (mIsVisible) return;
        mIsVisible = true;

        LayoutUtils.expand(vgRoot, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                vgRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Mirrors show(): it collapses vgRoot and sets it to GONE only when the collapse animation
     * ends.
     */
    public void hide() {
        if (!mIsVisible) return;
        mIsVisible = false;

        LayoutUtils.collapse(vgRoot, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vgRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Cancels the expiry timer, because an achieved bonus no longer needs the warning to start. A
     * null btnClaim marks the stub as not yet inflated, so the stub is inflated only once.
     */
    private void showClaimButton() {

        if(mTimerToExpiring != null) {
            mTimerToExpiring.cancel();
        }

        if (btnClaim == null) {
            vsClaimableFrame = (ViewStub) findViewById(R.id.vsClaimableFrame);
            vsClaimableFrame.inflate();
            btnClaim = (Button) findViewById(R.id.btnClaim);
        }

        // After inflation, ViewStub.setVisibility is forwarded to the inflated view.
        // hideClaimButton relies on this to hide the frame later.
        vsClaimableFrame.setVisibility(View.VISIBLE);
        vsClaimableFrame.bringToFront();

        String currentCashbackVal = MiscUtils.getCashbackDisplayValue(mCurrentCashback, 1);
        HashMap<String, String> values = new HashMap<>();
        values.put("AMOUNT", currentCashbackVal);
        String claimButtonText = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(
                getContext(), R.string.mo_cashback_button_claim, values
        );

        SpannableStringBuilder builder = new SpannableStringBuilder(claimButtonText);
        Typeface lightFont = FontUtils.getFont(getContext(), R.string.account_label_font);
        Typeface boldFont = FontUtils.getFont(getContext(), R.string.account_value_font);
        // The formatted text must contain currentCashbackVal exactly, since the spans are cut
        // around it. For "Claim 7.4 now", 0–6 is light, 6–9 is bold and 9–13 is light.
        int boldStartIndex = claimButtonText.indexOf(currentCashbackVal);
        builder.setSpan(new CustomTypefaceSpan(lightFont), 0, boldStartIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(boldFont), boldStartIndex, boldStartIndex + currentCashbackVal.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(lightFont), boldStartIndex + currentCashbackVal.length(), claimButtonText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        btnClaim.setText(builder);

        btnClaim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClaimCashbackClicked();
                }
            }
        });
    }

    private void hideClaimButton() {
        if (vsClaimableFrame != null) {
            vsClaimableFrame.setVisibility(GONE);
        }
    }

    /**
     * Slide-out moves the title up by its own height. Slide-in brings it up from one height below.
     * Each takes 300 ms, and their listeners call each other to form a loop.
     */
    private void setExpirationWarningAnimation() {
        mTitleSlideOutAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f
        );

        mTitleSlideInAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );

        mTitleSlideOutAnimation.setDuration(CHALLENGE_NAME_ANIMATION_DURATION);
        mTitleSlideInAnimation.setDuration(CHALLENGE_NAME_ANIMATION_DURATION);

        mTitleSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            // Owned by this listener and kept across cycles and bonuses. An even count swaps in
            // the warning text and an odd count restores the challenge name.
            int count = 0;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (count % 2 == 0) {
                    Date nowDate = new Date();
                    // Under 120 minutes (7,200,000 ms) the value is shown in minutes, otherwise in
                    // whole hours, truncated: 179 minutes left shows as 2 hours. A time already
                    // past clamps to 0.
                    int minutesLeft = (int) (mExperationDate.getTime() - nowDate.getTime());
                    boolean isMinutes = false;
                    if (minutesLeft < EXPIRATION_MILI_TO_MINUTES_CONST * 120) {
                        minutesLeft /= EXPIRATION_MILI_TO_MINUTES_CONST;
                        isMinutes = true;
                    } else {
                        minutesLeft /= EXPIRATION_MILI_TO_HOURS_CONST;
                    }

                    if (minutesLeft < 0) {
                        minutesLeft = 0;
                    }

                    HashMap<String, String> keys = new HashMap<>();
                    keys.put("TIME_LEFT", String.valueOf(minutesLeft));
                    String expirationWarning = MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(
                            getContext(), isMinutes ? R.string.mo_cashback_minutes_to_end : R.string.mo_cashback_hours_to_end, keys
                    );

                    tvChallengeName.setText(expirationWarning);
                } else {
                    tvChallengeName.setText(mChallengeName);
                }

                count = (count + 1) % 2;

                // Every slide-out after the first waits the three-second pause before it starts.
                mTitleSlideOutAnimation.setStartOffset(CHALLENGE_NAME_ANIMATION_DELAY);
                tvChallengeName.startAnimation(mTitleSlideInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTitleSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop continues only while the bonus is within two days of expiry. Otherwise
                // the name is restored and the slide-out's started state is cleared, so
                // hasStarted() lets setCashbackBonus or the timer start the cycle again.
                if (checkBonusExpiration()) {
                    mTitleSlideOutAnimation.setStartOffset(CHALLENGE_NAME_ANIMATION_DELAY);
                    tvChallengeName.startAnimation(mTitleSlideOutAnimation);
                } else {
                    tvChallengeName.setText(mChallengeName);
                    mTitleSlideOutAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns true when no more than two days remain, and also once the expiry time has passed.
     */
    private boolean checkBonusExpiration() {
        Date nowDate = new Date();
        long millisToExpiration = mExperationDate.getTime() - nowDate.getTime();

        return millisToExpiration <= EXPIRATION_TIME_ALERT_CONST;
    }

    /**
     * Only called when more than two days remain, so the delay is positive. It waits until two
     * days before expiry. The interval equals the full delay, so only onFinish matters.
     */
    private void setCountDownTimer() {
        long millisFuture = mExperationDate.getTime() - (new Date().getTime()) - EXPIRATION_TIME_ALERT_CONST;
        final long interval = millisFuture;

        if (mTimerToExpiring != null) {
            mTimerToExpiring.cancel();
        }
        mTimerToExpiring = new CountDownTimer(millisFuture, interval) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                // Skipped if the title cycle is already running, so a second loop is never started
                // on top of it.
                if (!mTitleSlideOutAnimation.hasStarted()) {
                    tvChallengeName.startAnimation(mTitleSlideOutAnimation);
                }
            }
        }.start();
    }
}
