/*
 * Guides the user to type a fixed phrase word by word. The phrase is read from the pattern text
 * view and split on spaces into a queue of expected words, and a text watcher checks each word
 * once it is finished. A correct word is locked into the edit text and tinted in the pattern. A
 * wrong word is colored and shown under a balloon that holds the expected word, and tapping the
 * balloon substitutes that word. When the queue empties, the field is disabled and the listener is
 * told; the watcher detaches itself while rewriting text so its own edits do not re-enter it.
 */
package com.elladex.ui.views.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.elladex.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SpanishRegulationInputContainer extends ConstraintLayout {

    //ui
    private View inputContainer;
    private TextView tvPattern, tvErrorMessage, tvFakeTextView;
    private EditText etRegulatedText;

    //error balloon
    private View lContainerError;

    //animation
    private ValueAnimator mDegreesAnimator;
    private ValueAnimator mIncreaseAnimator;
    /**
     * Shared by both font-size animators of the pattern text.
     */
    private int FOCUS_ANIMATION_TIME = 300; // milliseconds

    //main pattern
    private String mPatternText;
    private int mPatternDefaultColor;
    private int mTypedTextDefaultColor;
    private int mTextCorrectColor;
    private int mTextErrorColor;
    private float mPatternDefaultSize;
    private float mPatternBigSize;
    /**
     * Words still to be typed, in order; index 0 is always the next expected word, and
     * removeTypedCorrectWord removes them one at a time.
     */
    private ArrayList<String> mPatternStrings;

    //enhancement
    private boolean mRtlDirection = false;
    /**
     * Prefix of the input that has been accepted, null until the first word is accepted; any edit
     * that changes this prefix is reverted.
     */
    private String mLockedString;
    /**
     * Last text the watcher accepted, the locked part plus the word in progress; it is restored
     * whenever an edit is rejected.
     */
    private String mTypedString;

    //listener
    private OnSpanishRegulationListener mOnSpanishRegulationListener;

    public SpanishRegulationInputContainer(Context context) {
        this(context,null);
    }

    public SpanishRegulationInputContainer(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public SpanishRegulationInputContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setmOnSpanishRegulationListener(OnSpanishRegulationListener onSpanishRegulationListener) {
        mOnSpanishRegulationListener = onSpanishRegulationListener;
    }

    /**
     * True only after every pattern word has been accepted, which also disabled the edit text.
     */
    public boolean isValid() {
        return !etRegulatedText.isEnabled() && mPatternStrings.isEmpty();
    }

    /**
     * Clears focus from the inner edit text only, without calling the container's own
     * implementation.
     */
    @Override
    public void clearFocus() {
        etRegulatedText.clearFocus();
    }

    /**
     * Shows the pattern at the large size used before the first focus and hides the error balloon.
     */
    public void hideFirstLaunchViews() {
        tvPattern.setTextSize (TypedValue.COMPLEX_UNIT_PX, mPatternBigSize);
        lContainerError.setVisibility(View.GONE);
    }

    public void setErrorDrawableBackground () {
        inputContainer.setBackgroundResource(R.drawable.spanish_regulation_input_error_background);
    }

    private void setDefaultDrawableBackground () {
        inputContainer.setBackgroundResource(R.drawable.spanish_regulation_input_background);
    }

    public void setRtlDirection(boolean isRtlDirection) {
        mRtlDirection = isRtlDirection;
    }

    //---------------------> private

    TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Detaching first keeps the setText calls below from triggering this watcher again.
            etRegulatedText.removeTextChangedListener(mWatcher);
            // A lone space typed before any word has been accepted is discarded.
            if (s.toString().equals(" ") && TextUtils.isEmpty(mLockedString)){
                etRegulatedText.setText("");
                etRegulatedText.addTextChangedListener(mWatcher);
            } else if (s.length() > 1
                    && s.toString().substring(s.length() - 2).equals("  ")) {  //delete if user just pressed double space
                // A double space loses its second space; for example "hola  " becomes "hola " with
                // the cursor at the end.
                String pResultString = s.toString().substring(0, s.length() - 1);
                etRegulatedText.setText(pResultString);
                etRegulatedText.setSelection(pResultString.length());
                etRegulatedText.addTextChangedListener(mWatcher);
            /*
            mLockedString contain locked part
            mTypedString contains full locked> and now typing pattern
            */
            } else if (mLockedString != null && !s.toString().startsWith(mLockedString) ) {  //if first text part edited now

                // The locked prefix was changed, so the last accepted text is put back with its
                // coloring and the cursor at its end.
                setEditTextAccordingToErrorPattern (mTypedString);
                etRegulatedText.setSelection(mTypedString.length());
                etRegulatedText.addTextChangedListener(mWatcher);

            } else if (mLockedString != null && s.length() <= mLockedString.length() ) {   // if last char or word deleted
                // Deleting back into the locked prefix keeps only that prefix as the typed text
                // and drops any error.
                mTypedString = mLockedString;
                etRegulatedText.addTextChangedListener(mWatcher);
                hideErrorBalloon();

            } else {

                // A space inserted inside the current word, rather than at its end, is rejected
                // the same way.
                if (spaceInLastWordAdded(s)) {
                    setEditTextAccordingToErrorPattern (mTypedString);
                    etRegulatedText.setSelection(mTypedString.length());
                    etRegulatedText.addTextChangedListener(mWatcher);
                } else {
                    mTypedString = s.toString();

                    if (lContainerError.getVisibility() == View.VISIBLE) {

                        // While the balloon is up, it follows the word being corrected, and that
                        // word keeps the error color as it changes.
                        String lastWord = getLastWord(mTypedString);
                        fixErrorBalloonPosition(getStringWidthInPixels(lastWord));
                        colorizedEditText(mTypedString, mTextErrorColor,
                                mTypedString.length() - lastWord.length());
                    }

                    if (isCheckNeeded(mTypedString)) {          //if last char is space or the final word is fully typed
                        // split drops trailing empty strings, so for "uno dos " the last word is
                        // "dos".
                        String pLastTypedWord = getLastWord(mTypedString);

                        if (pLastTypedWord == null) return;

                        // The comparison ignores case, so "Dos" matches an expected "dos".
                        if (pLastTypedWord.equalsIgnoreCase(mPatternStrings.get(0))) {

                            // The whole input, with its trailing space if it has one, becomes the
                            // locked prefix.
                            mLockedString = s.toString();
                            removeTypedCorrectWord();
                            colorizedEditText(mTypedString, mTypedTextDefaultColor, 0);
                            colorizedPatternTextView();
                            hideErrorBalloon();

                        } else {

                            // On a mismatch, surrounding spaces are trimmed so the cursor stays at
                            // the wrong word, which is colored from its first letter to the end.
                            mTypedString = mTypedString.trim();
                            colorizedEditText(mTypedString, mTextErrorColor,
                                    mTypedString.length() - pLastTypedWord.length());

                            // The balloon shows the expected word, centered on the wrong one.
                            tvErrorMessage.setText(mPatternStrings.get(0));
                            showErrorBalloon(getStringWidthInPixels(pLastTypedWord));
                        }
                    }
                    etRegulatedText.addTextChangedListener(mWatcher);
                }
            }
        }
    };

    /**
     * Inflates the child layout into this view and wires up the pattern, edit text and balloon.
     * Colors and sizes must be read before initValueAnimators, which uses both font sizes as its
     * animation bounds.
     */
    private void init() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.spanish_regulation_input_layout, this, true);

        // In the layout editor only the inflated views are shown and no fields are set.
        if (isInEditMode()) return;

        initColors();
        initFontSizes();
        initValueAnimators();

        inputContainer = view.findViewById(R.id.InputContainer);
        setDefaultDrawableBackground();

        tvPattern = view.findViewById(R.id.tvPattern);
        mPatternText = tvPattern.getText().toString();
        // Example: a pattern of " uno dos tres " gives [uno, dos, tres], while a double space
        // inside the pattern would produce an empty entry.
        mPatternStrings = new ArrayList<>(Arrays.asList(mPatternText.trim().split(" ")));
        tvPattern.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the pattern focuses the edit text and opens the keyboard, unless the
                // phrase is complete and the field is disabled.
                editTextGainFocus();
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (etRegulatedText.isEnabled()) {
                    imm.showSoftInput(etRegulatedText, 0);
                }
            }
        });

        tvFakeTextView = findViewById(R.id.tvFakeTextView);

        etRegulatedText = view.findViewById(R.id.etRegulatedText);
        etRegulatedText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The shrink animation runs only on the first focus, because its end handler
                    // sets the field to null.
                    if (mDegreesAnimator != null) {          // EditText gained focus
                        mDegreesAnimator.start();
                    }

                    // Focusing also asks the host to drop its own error bubble and restores the
                    // normal background.
                    removeGlobalErrorBubble();
                    setDefaultDrawableBackground();
                }
            }
        });
        // Long input wraps onto as many lines as needed instead of scrolling sideways.
        etRegulatedText.setHorizontallyScrolling(false);
        etRegulatedText.setMaxLines(Integer.MAX_VALUE);
        etRegulatedText.addTextChangedListener(mWatcher);

        lContainerError = findViewById(R.id.lContainerError);

        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setOnClickListener(new OnClickListener() {     // click on error word
            @Override
            public void onClick(View v) {
                // Tapping the balloon replaces the wrong word with the expected one.
                addLastFixedWord();
                hideErrorBalloon();
            }
        });
    }

    private void editTextGainFocus() {
        if (!etRegulatedText.hasFocus() && etRegulatedText.isEnabled()) {
            etRegulatedText.requestFocus();
        }
    }

    private void initFontSizes () {
        mPatternDefaultSize = getContext().getResources().getDimension(R.dimen.spanish_regulation_pattern_font_size);
        mPatternBigSize = getContext().getResources().getDimension(R.dimen.spanish_regulation_pattern_big_font_size);
    }

    private void initColors() {
        mPatternDefaultColor = ContextCompat.getColor(getContext(), R.color.spanish_regulation_pattern_default_color);
        mTypedTextDefaultColor = ContextCompat.getColor(getContext(), R.color.spanish_regulation_typed_text_color);
        mTextCorrectColor = ContextCompat.getColor(getContext(), R.color.spanish_regulation_text_correct_color);
        mTextErrorColor = ContextCompat.getColor(getContext(), R.color.spanish_regulation_text_error_color);
    }

    private void initValueAnimators() {
        // Shrinks the pattern from the big size to the default size, then requests focus again and
        // drops its own reference.
        mDegreesAnimator = ValueAnimator.ofFloat(mPatternBigSize, mPatternDefaultSize);
        mDegreesAnimator.setDuration(FOCUS_ANIMATION_TIME);
        mDegreesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (Float) valueAnimator.getAnimatedValue();
                tvPattern.setTextSize (TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });
        mDegreesAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                etRegulatedText.requestFocus();
                mDegreesAnimator = null;
            }
        });

        // Reverse of the shrink, growing the pattern from the default size to the big size.
        mIncreaseAnimator = ValueAnimator.ofFloat(mPatternDefaultSize, mPatternBigSize);
        mIncreaseAnimator.setDuration(FOCUS_ANIMATION_TIME);
        mIncreaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (Float) valueAnimator.getAnimatedValue();
                tvPattern.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });
        mIncreaseAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {}
        });
    }

    /**
     * Replaces the last word of the input with the expected word, accepts it and locks the result.
     */
    private void addLastFixedWord() {
        etRegulatedText.removeTextChangedListener(mWatcher);

        Editable pEditable = etRegulatedText.getText();
        String nthWord = getLastWord(pEditable.toString());
        // Example: the input "uno dso" with "dos" expected keeps "uno " and builds "uno dos".
        int removeStartIndex = pEditable.length() - nthWord.length();
        String nthString = pEditable.toString().substring(0, removeStartIndex);
        String fixed = nthString.concat (mPatternStrings.get(0));

        // This must run after the expected word was read above, because it removes that word from
        // the queue.
        removeTypedCorrectWord();

        // A space is appended only while more words remain, so the finished phrase has no trailing
        // space.
        if (!mPatternStrings.isEmpty()) {
            fixed = fixed.concat(" ");
        }

        mLockedString = fixed;
        mTypedString = fixed;

        colorizedEditText(fixed, mTypedTextDefaultColor, 0);
        colorizedPatternTextView();

        etRegulatedText.addTextChangedListener(mWatcher);
    }

    /**
     * Advances to the next expected word; emptying the queue disables input and notifies the
     * listener.
     */
    private void removeTypedCorrectWord() {
        mPatternStrings.remove(0);

        if (mPatternStrings.isEmpty()) {
            etRegulatedText.setEnabled(false);
            if (mOnSpanishRegulationListener != null) {
                mOnSpanishRegulationListener.onPatternComplete();
            }
        }
    }

    /**
     * Redraws the given text, coloring its last word as an error only while the balloon is
     * visible.
     */
    private void setEditTextAccordingToErrorPattern (String textToDisplay) {
        if (lContainerError.getVisibility() == View.VISIBLE) {
            String lastWord = getLastWord(textToDisplay);
            colorizedEditText(textToDisplay, mTextErrorColor, textToDisplay.length() - lastWord.length());
        } else {
            colorizedEditText(textToDisplay, mTypedTextDefaultColor, 0);
        }
    }

    /**
     * True when the input does not end in a space but its last space sits at a different index
     * than in the last accepted text. Example: accepted "uno do" has its last space at 3, and the
     * input "uno d o" has it at 5, so this returns true.
     */
    private boolean spaceInLastWordAdded (Editable pEditable) {
        if (mTypedString != null
                && pEditable.length() > 0
                && !pEditable.toString().substring(pEditable.length() - 1).equals(" ")) {
            int editableNewLastSpaceIndex = pEditable.toString().lastIndexOf(" ");
            int typedStringlastSpaceIndex = mTypedString.lastIndexOf(" ");
            return editableNewLastSpaceIndex != -1 && editableNewLastSpaceIndex != typedStringlastSpaceIndex;
        } else {
            return false;
        }
    }

    private void removeGlobalErrorBubble () {
        if (mOnSpanishRegulationListener != null) {
            mOnSpanishRegulationListener.onRemoveGlobalErrorBubble();
        }
    }

    /**
     * Measures the text with a new Paint sized to the input font dimension, without the edit
     * text's typeface.
     */
    private int getStringWidthInPixels (String pString) {
        Paint pPaint = new Paint();
        pPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.spanish_regulation_input_text_font_size));
        return (int) pPaint.measureText(pString, 0, pString.length());
    }

    /**
     * Only when the balloon goes from gone to visible does it ask the host to scroll enough to
     * show it below the edit text.
     */
    private void showErrorBalloon(int stringWidthInPixel) {
        if (mOnSpanishRegulationListener != null
                && lContainerError.getVisibility() == View.GONE) { //gone to visible
            mOnSpanishRegulationListener.scrollIfNeeded(
                    etRegulatedText.getBottom() + lContainerError.getHeight());
        }

        fixErrorBalloonPosition(stringWidthInPixel);
        lContainerError.setVisibility(View.VISIBLE);
        lContainerError.bringToFront();
    }

    private void hideErrorBalloon() {
        lContainerError.setVisibility(View.GONE);
    }

    /**
     * Centers the balloon on the word before the cursor: half the word width back from the cursor
     * x, or forward in right-to-left mode, clamped at 0. Example: a cursor at 300 px and a word 80
     * px wide give x = 260.
     */
    private void fixErrorBalloonPosition(int stringWidthInPixel) {
        int selectionStart = etRegulatedText.getSelectionStart();
        float selectionXPosition = etRegulatedText.getLayout().getPrimaryHorizontal(selectionStart);
        float errorBalloonNewXPosition = !mRtlDirection
                ? selectionXPosition - stringWidthInPixel / 2
                : selectionXPosition + stringWidthInPixel / 2;

        lContainerError.setX((errorBalloonNewXPosition > 0) ? errorBalloonNewXPosition : 0);

    }

    /**
     * Tints the first characters of the pattern, as many as the locked text has, marking the
     * accepted part by character count.
     */
    private void colorizedPatternTextView() {
        SpannableString pSpannable = new SpannableString(tvPattern.getText());
        pSpannable.setSpan(
                new ForegroundColorSpan(mTextCorrectColor),
                0,
                mLockedString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPattern.setText(pSpannable);
    }

    /**
     * Replaces the edit text with the given text colored from startIndex to its end and moves the
     * cursor to the end; a startIndex of 0 colors everything.
     */
    private void colorizedEditText (String textToColorize, int color, int startIndex) {
        SpannableString pSpannable = new SpannableString(textToColorize);
        int lastIndex = pSpannable.length();
        pSpannable.setSpan(
                new ForegroundColorSpan(color),
                startIndex,
                lastIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etRegulatedText.setText(pSpannable, EditText.BufferType.SPANNABLE);
        etRegulatedText.setSelection(lastIndex);
    }

    /**
     * Returns the text after the last separating space, so "uno dos" gives "dos".
     */
    private String getLastWord(String text) {
        String[] pStringArray = text.split(" ");
        return pStringArray[pStringArray.length - 1];
    }

    /**
     * True when the text ends with a space, or when only the final word remains and the last typed
     * word has reached its length, so the final word is checked without a space.
     */
    private boolean isCheckNeeded (String text) {
        return !TextUtils.isEmpty(text)
                && (text.substring(text.length() - 1).equals(" ")
                    || (mPatternStrings.size() == 1
                        && mPatternStrings.get(0).length() == getLastWord(text).length()));
    }

    //---------------------> callback

    public interface OnSpanishRegulationListener {
      /**
       * Called when the last expected word is accepted.
       */
      void onPatternComplete ();
      void onRemoveGlobalErrorBubble ();
      /**
       * Receives the edit text's bottom edge plus the balloon height.
       */
      void scrollIfNeeded (int height);
    }
}
