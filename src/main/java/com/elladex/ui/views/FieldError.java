/*
 * Error indicator: an icon button that opens and closes a message container, with an optional
 * layout-direction override read from XML. init inflates field_error, sets the direction, finds
 * the views, starts with the container closed and wires the icon to flip mShowing. The container
 * and the whole view are shown separately: show makes the view visible without opening the
 * message, showWithTheCurrentMessage opens both, and hide closes both. Hiding uses INVISIBLE
 * rather than GONE, so hidden parts keep their space.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.utils.MiscUtils;

public class FieldError extends RelativeLayout {
    //region Init
    private Button btnErrorIcon;

    private TextView txtErrorMessage;

    private ViewGroup vgErrorContainer;

    private boolean mUseLeftLayout;
    private boolean mUseReverseLayout;
    private boolean mShowing;

    private LayoutInflater mInflater = null;

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public FieldError(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressWarnings("unused")
    public FieldError(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressWarnings("unused")
    public FieldError(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    //endregion

    //region Private
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartWidget);

            // Attribute at index 2 of the SmartWidget styleable; only "left" and "reverse" change
            // the direction.
            String type = a.getString(2);
            mUseLeftLayout = type != null && type.equals("left");
            mUseReverseLayout = type != null && type.equals("reverse");

            a.recycle();
        }

        // Inflated before the edit-mode check so the layout editor shows it; the views are not
        // looked up in edit mode.
        setLayout(R.layout.field_error);

        if (this.isInEditMode())
            return;

        if (mUseLeftLayout) {
            // 1 is View.LAYOUT_DIRECTION_RTL.
            setLayoutDirection(1);
        } else if (mUseReverseLayout) {
            // "reverse" takes the opposite of the app's stored direction: an RTL app gets LTR (0),
            // otherwise RTL (1).
            if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(getContext())) {
                setLayoutDirection(0);
            } else {
                setLayoutDirection(1);
            }
        }

        btnErrorIcon = (Button) findViewById(R.id.btnErrorIcon);

        txtErrorMessage = (TextView) findViewById(R.id.txtErrorMessage);

        vgErrorContainer = (ViewGroup) findViewById(R.id.vgErrorContainer);

        setErrorContainerVisibility(false);

        btnErrorIcon.setOnClickListener((v) -> {
            // mShowing tracks whether the container is open, so each tap flips it; the public
            // methods keep it in step.
            mShowing = !mShowing;
            Log.i("btnErrorIcon", "btnErrorIcon click " + (mShowing ? "true" : "false"));
            setErrorContainerVisibility(mShowing);
        });
    }

    private void setErrorContainerVisibility(boolean isVisible) {
        vgErrorContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        // Not focusable or clickable while hidden, so the invisible container takes no focus or
        // taps.
        vgErrorContainer.setFocusable(isVisible);
        vgErrorContainer.setClickable(isVisible);
    }

    private void setLayout(int id) {
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(id, this, true);
    }
    //endregion

    //region Public
    public void setErrorMessage(String message) {
        // Changes only the text; the container stays open or closed as it was.
        setErrorMessage(message, false);
    }

    public void setErrorMessage(String message, boolean showWithMessage) {
        txtErrorMessage.setText(message);

        if (showWithMessage) {
            mShowing = true;
            setErrorContainerVisibility(mShowing);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void showWithTheCurrentMessage() {
        setErrorContainerVisibility(true);
        mShowing = true;
        setVisibility(View.VISIBLE);
    }

    public void showWithMessage(String message) {
        // A null or empty message keeps the previous text.
        if (!TextUtils.isEmpty(message)) {
            txtErrorMessage.setText(message);
        }

        showWithTheCurrentMessage();
    }

    public void hide() {
        setErrorContainerVisibility(false);
        mShowing = false;
        setVisibility(View.INVISIBLE);
    }

    public void resetBottomPadding() {
        View container = findViewById(R.id.container);
        int t = container.getPaddingTop();
        // Zeroes only the bottom padding and keeps the other three sides as read from the view.
        container.setPadding(container.getPaddingLeft(), t, container.getPaddingRight(), 0);
    }
    //endregion
}
