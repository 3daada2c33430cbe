/*
 * Collapses long text to a set number of lines that end with a tappable "more" label, and on tap
 * swaps in the full text with a tappable "less" label. makeExpandable stores the text, labels and
 * link styling, then waits for a layout pass so the line count of the text already set in the view
 * can be measured. If the text fits, the full text is set as is; otherwise the cut point is read
 * from the layout and showLess runs. showLess and showMore replace each other through spans whose
 * click handlers call the other method, and MySpannable paints both labels with the stored color,
 * font and size.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.utils.FontUtils;

public class ExpandTextView extends SmartTextView {

    private static final String ELLIPSIZE = "... ";

    private String mMore;
    private String mLess;
    private String mFullText;

    private int mMaxLines;
    private int mLineEndIndex;

    private int mColor;
    private int mFontSizeId;
    private Typeface mFont;

    private final Context mContext;

    public ExpandTextView(Context context) {
        super(context);

        mContext = context;
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public void makeExpandable(String text, int maxLines, String more, String less,
                               final int textColorId, final int fontSource, final int fontSizeId) {

        mFullText = text;
        mMore = more;
        mLess = less;
        mMaxLines = maxLines;
        mColor = ContextCompat.getColor(mContext, textColorId);
        mFont = FontUtils.getFont(mContext, mContext.getResources().getString(fontSource));
        mFontSizeId = fontSizeId;

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();
                int lineCount = getLineCount();
                if (lineCount <= mMaxLines) {
                    setText(mFullText);
                    return;
                }

                // Offset just past the last character of visible line mMaxLines (layout lines are
                // zero-based), measured on the text currently in the view before it is replaced.
                mLineEndIndex = getLayout().getLineEnd(mMaxLines - 1);

                // Removed only on the collapse path, so the setText calls in showLess and showMore
                // do not run this collapse again.
                obs.removeOnGlobalLayoutListener(this);

                // Without a LinkMovementMethod, taps on the ClickableSpan never reach its onClick.
                setMovementMethod(LinkMovementMethod.getInstance());

                showLess();
            }
        });
    }

    private void showLess() {
        int start = 0;
        // Backs the cut off by the ellipsis, the label and one more character so the label fits on
        // the last line; e.g. mLineEndIndex 120 with label "more" gives 120 - (4 + 4 + 1) = 111,
        // so 111 characters plus "... more". Math.max keeps end at 0 for a very short cut.
        int end = Math.max(0, mLineEndIndex - (ELLIPSIZE.length() + mMore.length() + 1));
        String editedText = mFullText.substring(start, end) + ELLIPSIZE + mMore;

        SpannableStringBuilder ssb = new SpannableStringBuilder(editedText);
        // The span covers only the label at the end, so tapping the shortened text itself does
        // nothing.
        ssb.setSpan(new MySpannable(false) {
                        @Override
                        public void onClick(View widget) {
                            showMore();
                        }
                    }, editedText.length() - mMore.length(), editedText.length(), 0
        );

        setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void showMore() {
        // The full text, a space, then the "less" label, with the span again on the label alone.
        String editedText = mFullText + " " + mLess;
        SpannableStringBuilder ssb = new SpannableStringBuilder(editedText);
        ssb.setSpan(new MySpannable(false) {
                        @Override
                        public void onClick(View widget) {
                            showLess();
                        }
                    }, editedText.length() - mLess.length(), editedText.length(), 0
        );

        setText(ssb, TextView.BufferType.SPANNABLE);
    }

    public class MySpannable extends ClickableSpan {

        /**
         * The initializer is overwritten by the constructor; both uses pass false, so neither
         * label is underlined.
         */
        private boolean isUnderline = true;

        public MySpannable(boolean isUnderline) {
            this.isUnderline = isUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(isUnderline);
            ds.setColor(mColor);
            ds.setTypeface(mFont);
            // mFontSizeId is a dimension resource id, resolved to pixels on every draw.
            ds.setTextSize(mContext.getResources().getDimension(mFontSizeId));
        }

        /**
         * Does nothing here; the anonymous subclasses in showLess and showMore supply the click
         * action.
         */
        @Override
        public void onClick(View widget) {

        }
    }
}
