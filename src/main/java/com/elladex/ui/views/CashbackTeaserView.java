/*
 * Runs an endless, timer-driven teaser loop over a present image, a lock image and the container
 * that holds the lock. Each step waits on a CountDownTimer and then plays one frame animation.
 * When the present or lock-close animation finishes, onAnimationEnded advances mStepCounter and
 * schedules the next wait. The lock step chains further: when the lock-open animation finishes it
 * starts a four-move translate sequence on lockContainer, and the end of that sequence starts the
 * lock-close animation. The loop starts from init and is halted by clearAnimations.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.ui.general.CustomAnimationDrawable;
import com.elladex.ui.general.ViewAnimationsSequencePlayer;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class CashbackTeaserView extends RelativeLayout {
    /**
     * Key looked up through the app resource manager; R.string.cashback_teaser_text supplies the
     * text when the key has no value.
     */
    private static final String CASHBACK_TEASER_BUTTON_KEY = "cashbackteaser_teaser_button_mobile";
    /**
     * Delays in milliseconds before each step, used by the step onAnimationEnded has just entered.
     * Step 0 waits 15 s, step 1 waits 15 s and step 2 waits 5 s. Step 3 waits 1 ms, so the lock
     * opens right after the third present animation. Step 4 waits 30 s.
     */
    private static final long PHASE_ONE_OFFSET_TIME = 15000L;
    private static final long PHASE_TWO_OFFSET_TIME = 15000L;
    private static final long PHASE_THREE_OFFSET_TIME = 5000L;
    private static final long PHASE_FOUR_OFFSET_TIME = 1L;
    private static final long PHASE_FIVE_OFFSET_TIME = 30000L;

    private ImageView imgPresent;
    private ImageView imgLock;
    private TextView txtTeaser;
    private RelativeLayout lockContainer;
    private CustomAnimationDrawable.IAnimationFinishListener mAnimationListener;
    private CustomAnimationDrawable.IAnimationFinishListener mOpenLockAnimationListener;
    private CustomAnimationDrawable presentAnimation;
    private CustomAnimationDrawable lockCloseAnimation;
    private CustomAnimationDrawable lockOpenAnimation;
    private ViewAnimationsSequencePlayer mPlayer;
    private CountDownTimer mTimer;
    /**
     * Current loop step, 0 to 4 while running; onTimerFinished and onAnimationEnded both switch on
     * it.
     */
    private int mStepCounter;

    public CashbackTeaserView(Context context) {
        super(context);
        init();
    }

    public CashbackTeaserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashbackTeaserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflation runs before the edit-mode return, so a layout preview shows the layout without
     * reaching the app managers used below.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cashback_teaser_layout, this, true);

        if (isInEditMode()) {
            return;
        }

        imgPresent = (ImageView) findViewById(R.id.imgPresent);
        imgLock = (ImageView) findViewById(R.id.imgLock);
        lockContainer = (RelativeLayout) findViewById(R.id.lockContainer);
        txtTeaser = (TextView) findViewById(R.id.txtTeaser);

        imgPresent.setBackgroundResource(R.drawable.cashback_present_animation);

        txtTeaser.setText(MiscUtils.getApp(getContext()).getResourceManager().getResourceWithFallback(getContext(),
                CASHBACK_TEASER_BUTTON_KEY, R.string.cashback_teaser_text));

        // Each animation wraps an AnimationDrawable loaded from its resource; the start methods
        // later replace these instances with freshly loaded ones instead of restarting them.
        presentAnimation = new CustomAnimationDrawable((AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.cashback_present_animation), true);
        lockCloseAnimation = new CustomAnimationDrawable((AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.cashback_lock_close_animation), true);
        lockOpenAnimation = new CustomAnimationDrawable((AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.cashback_lock_open_animation), true);

        imgPresent.setBackground(presentAnimation);
        imgLock.setBackground(lockOpenAnimation);

        // One listener is shared by the present and lock-close animations, so the end of either
        // one advances the step.
        mAnimationListener = this::onAnimationEnded;

        initTranslateAnimation();

        // The end of the lock-open animation does not advance the step; it starts the movement
        // sequence, reading mPlayer only when it fires.
        mOpenLockAnimationListener = () -> mPlayer.startAnimation();

        lockOpenAnimation.setAnimationFinishListener(mOpenLockAnimationListener);
        lockCloseAnimation.setAnimationFinishListener(mAnimationListener);
        presentAnimation.setAnimationFinishListener(mAnimationListener);

        // Enters step 0, so the first present animation plays after 15 s.
        startAnimations();
    }

    private void initTranslateAnimation() {
        // side mirrors every horizontal offset for right-to-left layouts.
        Boolean isRtl = MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext());
        int side = isRtl ? -1 : 1;

        // Offsets are fractions of lockContainer's own width, and the four moves go 0 to 0.66 to
        // 1.0 to 0.66 to 0. In a left-to-right layout, a 100 px container slides right 66 px, then
        // on to 100 px, then back through 66 px to its start. Right-to-left layouts use the
        // negated values.
        TranslateAnimation move1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, side * 0.66f, TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);

        TranslateAnimation move2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, side * 0.66f, TranslateAnimation.RELATIVE_TO_SELF, side * 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);

        TranslateAnimation move3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, side * 1.0f, TranslateAnimation.RELATIVE_TO_SELF, side * 0.66f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);

        TranslateAnimation move4 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, side * 0.66f, TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);

        ArrayList<Animation> movementAnimations = new ArrayList<>();

        move1.setInterpolator(new AccelerateInterpolator());
        move2.setInterpolator(new DecelerateInterpolator());
        move3.setInterpolator(new AccelerateInterpolator());
        move4.setInterpolator(new AccelerateInterpolator());

        move1.setDuration(300);
        move2.setDuration(300);
        move3.setDuration(400);
        move4.setDuration(300);
        // move3 begins 300 ms after it is started, which holds the container at the far position
        // before it slides back.
        move3.setStartOffset(300);

        // fillAfter keeps the container at each move's end position, so the next move starts where
        // the last one stopped instead of jumping back.
        move1.setFillAfter(true);
        move2.setFillAfter(true);
        move3.setFillAfter(true);
        move4.setFillAfter(true);

        movementAnimations.add(move1);
        movementAnimations.add(move2);
        movementAnimations.add(move3);
        movementAnimations.add(move4);

        // When the last move ends, the lock closes, and the end of that close animation advances
        // the step.
        mPlayer = new ViewAnimationsSequencePlayer(lockContainer, movementAnimations, new ViewAnimationsSequencePlayer.AnimationsSequencePlayerListener() {
            @Override
            public void onAnimationEnded() {
                startCloseLockAnimation();
            }
        });
    }

    /**
     * Maps the step whose wait just ended to its animation: steps 0 to 2 and step 4 play the
     * present, and step 3 opens the lock. Any other value does nothing.
     */
    private void onTimerFinished() {
        switch (mStepCounter) {
            case 0:
            case 1:
            case 2: {
                startPresentAnimation();
                break;
            }

            case 3: {
                startOpenLockAnimation();
                break;
            }

            case 4: {
                startPresentAnimation();
                break;
            }
        }
    }

    /**
     * Stops the current present animation and plays a newly loaded instance with the shared
     * listener attached again. Because of this, listeners removed by clearAnimations are restored
     * on the next run.
     */
    private void startPresentAnimation() {
        presentAnimation.stop();
        presentAnimation = new CustomAnimationDrawable((AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.cashback_present_animation), true);
        presentAnimation.setAnimationFinishListener(mAnimationListener);
        imgPresent.setBackground(presentAnimation);
        presentAnimation.start();
    }

    /**
     * Uses the same replace-and-start pattern as the present animation, but attaches the listener
     * that launches the movement sequence.
     */
    private void startOpenLockAnimation() {
        lockOpenAnimation.stop();
        lockOpenAnimation = new CustomAnimationDrawable((AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.cashback_lock_open_animation), true);
        lockOpenAnimation.setAnimationFinishListener(mOpenLockAnimationListener);
        imgLock.setBackground(lockOpenAnimation);
        lockOpenAnimation.start();
    }

    private void startCloseLockAnimation() {
        // The open-lock drawable is stopped too, because imgLock's background is about to switch
        // to the closing animation.
        lockOpenAnimation.stop();
        lockCloseAnimation.stop();
        lockCloseAnimation = new CustomAnimationDrawable((AnimationDrawable) getContext().getResources()
                .getDrawable(R.drawable.cashback_lock_close_animation), true);
        lockCloseAnimation.setAnimationFinishListener(mAnimationListener);
        imgLock.setBackground(lockCloseAnimation);
        lockCloseAnimation.start();
    }

    /**
     * Advances the step after a present or lock-close animation ends, then schedules that step's
     * wait. For example, after step 4's present ends the counter becomes 5, wraps to 0, and a 15 s
     * timer leads back to the first present. After step 2 ends the counter becomes 3, and a 1 ms
     * timer opens the lock.
     */
    private void onAnimationEnded() {
        mStepCounter++;

        if (mStepCounter == 5) {
            mStepCounter = 0;
        }

        switch (mStepCounter) {
            case 0: {
                setupTimer(PHASE_ONE_OFFSET_TIME);
                break;
            }

            case 1: {
                setupTimer(PHASE_TWO_OFFSET_TIME);
                break;
            }

            case 2: {
                setupTimer(PHASE_THREE_OFFSET_TIME);
                break;
            }

            case 3: {
                setupTimer(PHASE_FOUR_OFFSET_TIME);
                break;
            }

            case 4: {
                setupTimer(PHASE_FIVE_OFFSET_TIME);
                break;
            }
        }
    }

    private void setupTimer(long duration) {
        // The interval equals the total duration, so onTick carries no work and only onFinish
        // matters; each call replaces mTimer with the new timer.
        mTimer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
                // intentionally left empty
            }

            @Override
            public void onFinish() {
                onTimerFinished();
            }
        };
        mTimer.start();
    }

    /**
     * Resets the loop to step 0 and schedules its 15 s wait; init calls this once the animations
     * are wired.
     */
    public void startAnimations() {
        mStepCounter = 0;
        setupTimer(PHASE_ONE_OFFSET_TIME);
    }

    /**
     * Needs a full init, not edit mode. Step 6 stops further scheduling and the listeners are
     * detached. Any movement on the lock container is cleared rather than played again.
     */
    public void clearAnimations() {
        mStepCounter = 6;
        presentAnimation.stop();
        lockOpenAnimation.stop();
        lockCloseAnimation.stop();
        presentAnimation.setAnimationFinishListener(null);
        lockOpenAnimation.setAnimationFinishListener(null);
        lockCloseAnimation.setAnimationFinishListener(null);
        lockContainer.clearAnimation();
        // mTimer holds the most recently scheduled timer, which startAnimations first creates
        // during a full init.
        mTimer.cancel();
    }
}
