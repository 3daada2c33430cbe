package com.elladex.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Text view that shows long text cut short with a "read more" link, and the full text with a
 * "read less" link. Tapping the link switches between the two.
 */
public class ReadMoreTextView extends SmartTextView {

    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final String ELLIPSIS = "... ";

    private CharSequence mText;
    private BufferType mBufferType = BufferType.NORMAL;
    private boolean mReadMore = true;
    private int mTrimLength = DEFAULT_TRIM_LENGTH;
    private String mTrimCollapsedText = "";
    private String mTrimExpandedText = "";
    private ReadMoreClickableSpan mClickableSpan;

    public ReadMoreTextView(Context context) {
        super(context);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClickableSpan = new ReadMoreClickableSpan();
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        // The text set while the base classes were constructing was shown untrimmed.
        setText(getText());
    }

    /**
     * The link text shown after the cut text.
     */
    public void setTrimCollapsedText(String trimCollapsedText) {
        mTrimCollapsedText = trimCollapsedText;
        refreshText();
    }

    /**
     * The link text shown after the full text.
     */
    public void setTrimExpandedText(String trimExpandedText) {
        mTrimExpandedText = trimExpandedText;
        refreshText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = text;
        mBufferType = type;
        // The base class constructors call this before init has run.
        if (mClickableSpan == null) {
            super.setText(text, type);
            return;
        }
        refreshText();
    }

    private void refreshText() {
        if (mClickableSpan == null) {
            return;
        }
        super.setText(getDisplayableText(), mBufferType);
    }

    private CharSequence getDisplayableText() {
        if (mText == null || mText.length() <= mTrimLength) {
            return mText;
        }

        SpannableStringBuilder builder;
        String linkText;
        if (mReadMore) {
            builder = new SpannableStringBuilder(mText, 0, mTrimLength).append(ELLIPSIS);
            linkText = mTrimCollapsedText;
        } else {
            builder = new SpannableStringBuilder(mText).append(" ");
            linkText = mTrimExpandedText;
        }

        int start = builder.length();
        builder.append(linkText);
        builder.setSpan(mClickableSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private class ReadMoreClickableSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            mReadMore = !mReadMore;
            refreshText();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The link keeps the text color and is set apart by weight instead of an underline.
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }
    }
}
