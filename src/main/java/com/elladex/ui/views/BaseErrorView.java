package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.listeners.ErrorDismissedListener;

/**
 * Holder for a server error shown inside a screen. The screen gives it the layout to show; the
 * message goes into the layout's first TextView, and a tap anywhere on the view dismisses it
 * through the ErrorDismissedListener. Showing and hiding are left to the screen.
 */
public class BaseErrorView extends RelativeLayout {

    private View mContentView;
    private TextView txtError;
    private ErrorDismissedListener mListener;

    public BaseErrorView(Context context) {
        super(context);
        init();
    }

    public BaseErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onErrorDismissed();
                }
            }
        });
    }

    /**
     * Replaces any earlier content with the given layout.
     */
    public void setLayoutResource(int layoutResource) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = LayoutInflater.from(getContext()).inflate(layoutResource, this, false);
        addView(mContentView);
        txtError = findFirstTextView(mContentView);
    }

    public void setListener(ErrorDismissedListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing before setLayoutResource, or when the layout has no TextView.
     */
    public void setError(String message) {
        if (txtError != null) {
            txtError.setText(message);
        }
    }

    private static TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
