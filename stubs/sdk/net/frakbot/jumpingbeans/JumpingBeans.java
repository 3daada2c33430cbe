// Stand-in for the JumpingBeans library (net.frakbot.jumpingbeans), which no registry serves: only
// the members this app calls. Appends "..." to a TextView and makes the dots jump one after another
// until the text is replaced.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public final class JumpingBeans {
    private static final String DOTS = "...";
    private static final int DEFAULT_LOOP_DURATION = 1300;
    /**
     * Part of the loop each dot spends in the air; the dots start a fifth of the loop apart.
     */
    private static final float JUMP_FRACTION = 0.4f;
    private static final float DOT_DELAY_FRACTION = 0.2f;

    private final TextView mTextView;
    private final JumpingSpan[] mSpans;
    private final ValueAnimator mAnimator;
    private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (isShowing()) mAnimator.start();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            mAnimator.cancel();
        }
    };

    private JumpingBeans(TextView textView, JumpingSpan[] spans, int loopDuration) {
        mTextView = textView;
        mSpans = spans;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(loopDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> onFrame((float) animation.getAnimatedValue()));
        mTextView.addOnAttachStateChangeListener(mAttachListener);
        mAnimator.start();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    private void onFrame(float loopFraction) {
        // Once the text is replaced the dots are gone, and so is the animation.
        if (!isShowing()) {
            mAnimator.cancel();
            mTextView.removeOnAttachStateChangeListener(mAttachListener);
            return;
        }
        float height = mTextView.getTextSize() / 4;
        for (int i = 0; i < mSpans.length; i++) {
            float jump = (loopFraction - i * DOT_DELAY_FRACTION) / JUMP_FRACTION;
            mSpans[i].mShift = jump >= 0 && jump < 1 ? (int) (-height * Math.sin(Math.PI * jump)) : 0;
        }
        mTextView.invalidate();
    }

    /**
     * Stops the dots; they stay in the text, at rest.
     */
    public void stopJumping() {
        mAnimator.cancel();
        mTextView.removeOnAttachStateChangeListener(mAttachListener);
        for (JumpingSpan span : mSpans) span.mShift = 0;
        mTextView.invalidate();
    }

    private boolean isShowing() {
        CharSequence text = mTextView.getText();
        return text instanceof Spanned && ((Spanned) text).getSpanStart(mSpans[0]) >= 0;
    }

    public static class Builder {
        private final TextView mTextView;
        private int mLoopDuration = DEFAULT_LOOP_DURATION;

        private Builder(TextView textView) {
            mTextView = textView;
        }

        /**
         * The dots are appended by build(); they are the only beans this stand-in makes.
         */
        public Builder appendJumpingDots() {
            return this;
        }

        /**
         * Time in ms for all the dots to jump once.
         */
        public Builder setLoopDuration(int loopDuration) {
            mLoopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            SpannableStringBuilder text = new SpannableStringBuilder(mTextView.getText());
            JumpingSpan[] spans = new JumpingSpan[DOTS.length()];
            int start = text.length();
            text.append(DOTS);
            for (int i = 0; i < spans.length; i++) {
                spans[i] = new JumpingSpan();
                text.setSpan(spans[i], start + i, start + i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTextView.setText(text, TextView.BufferType.SPANNABLE);
            return new JumpingBeans(mTextView, spans, mLoopDuration);
        }
    }

    /**
     * Draws its character raised by mShift pixels (negative is up).
     */
    private static final class JumpingSpan extends MetricAffectingSpan {
        private int mShift;

        @Override
        public void updateMeasureState(TextPaint tp) {
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += mShift;
        }
    }
}
