/*
 * Builds an error dialog with an optional title, a message whose links can be tapped, a close icon
 * and a retry button. Each factory packs its options into the arguments bundle, onCreate reads
 * them back into fields with defaults for any key a factory left out, and onCreateView builds the
 * view from those fields plus the inherited title, text and close-icon flag. The host activity
 * must implement RetryButtonListener, which onAttach checks, and every retry tap is forwarded to
 * it. When the dialog is dismissed, the app's dialog manager is told to stop pausing popups for
 * the activity.
 */
package com.elladex.ui.base.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;

public class ErrorDialogFragment extends BaseDialogFragment {


    /**
     * This factory never stores the dismiss-on-click key, so onCreate falls back to true and a
     * retry tap always closes the dialog.
     */
    public static ErrorDialogFragment newInstance(boolean imageIconAnimationNeeded,
                                                  SpannableString title, SpannableString text, String retryButtonText) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle args = setDefaultArgumentsMethod(true, true, false, title, null, text);
        args.putBoolean("DIALOG_IMAGE_ICON_ANIMATION_NEEDED", imageIconAnimationNeeded);
        args.putString("DIALOG_RETRY_BUTTON_TEXT", retryButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    public static ErrorDialogFragment newInstance(boolean isCancelable,
                                                  boolean imageIconAnimationNeeded, boolean dismissOnButtonClick,
                                                  SpannableString title, SpannableString text, String retryButtonText) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle args = setDefaultArgumentsMethod(isCancelable, false, false, title, null, text);
        args.putBoolean("DIALOG_IMAGE_ICON_ANIMATION_NEEDED", imageIconAnimationNeeded);
        args.putBoolean("DIALOG_DISMISS_ON_BUTTON_CLICK", dismissOnButtonClick);
        args.putString("DIALOG_RETRY_BUTTON_TEXT", retryButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Passes an empty retry label, which onCreateView treats as "keep the label from the layout".
     */
    public static ErrorDialogFragment newInstance(boolean imageIconAnimationNeeded,
                                                  SpannableString title, SpannableString text) {
        return ErrorDialogFragment.newInstance(imageIconAnimationNeeded, title, text, "");
    }

    /**
     * Only this factory stores the style flag. Dialogs from the other factories read false in
     * onCreate and keep the default button background.
     */
    public static ErrorDialogFragment newInstance(boolean isCancelable,
                                                  boolean imageIconAnimationNeeded, boolean dismissOnButtonClick,
                                                  boolean styleRetryAsMain,
                                                  SpannableString title, SpannableString text, String retryButtonText) {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle args = setDefaultArgumentsMethod(isCancelable, false, false, title, null, text);
        args.putBoolean("DIALOG_RETRY_BUTTON_STYLE_AS_MAIN", styleRetryAsMain);
        args.putBoolean("DIALOG_IMAGE_ICON_ANIMATION_NEEDED", imageIconAnimationNeeded);
        args.putBoolean("DIALOG_DISMISS_ON_BUTTON_CLICK", dismissOnButtonClick);
        args.putString("DIALOG_RETRY_BUTTON_TEXT", retryButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Set in onAttach. It is non-null once the fragment is attached, because a failed cast throws
     * there.
     */
    private RetryButtonListener mOnRetryButtonListener;

    private boolean mDismissOnButtonClick;
    private boolean mImageIconAnimationNeeded;
    private String mRetryButtonText;
    private boolean mStyleButtonAsMain;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is rethrown with a message naming the activity, so a host without the interface
        // fails when the dialog attaches, not at the first retry tap.
        try {
            mOnRetryButtonListener = (RetryButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RetryButtonListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // These defaults apply when a factory omitted a key. For example, a bundle with no dismiss
        // key gives true and no style key gives false.
        mDismissOnButtonClick = bundle.getBoolean("DIALOG_DISMISS_ON_BUTTON_CLICK", true);
        mImageIconAnimationNeeded = bundle.getBoolean("DIALOG_IMAGE_ICON_ANIMATION_NEEDED", false);
        mRetryButtonText = bundle.getString("DIALOG_RETRY_BUTTON_TEXT", "");
        mStyleButtonAsMain = bundle.getBoolean("DIALOG_RETRY_BUTTON_STYLE_AS_MAIN", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_error, container, false);

        // With the close icon hidden, the dialog is also made non-cancelable, so back presses and
        // outside taps cannot close it and only the retry path remains.
        if (mIsCloseIconNeeded) {
            v.findViewById(R.id.btn_close_dialog_icon).setOnClickListener(view -> dismiss());
        } else {
            v.findViewById(R.id.btn_close_dialog_icon).setVisibility(View.GONE);
            setCancelable(false);
        }

        TextView title = v.findViewById(R.id.tv_dialog_error_title);
        title.setText(mTitle);
        title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        TextView message = v.findViewById(R.id.tv_dialog_error_message);
        if (TextUtils.isEmpty(mText)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(mText);
            message.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets ClickableSpans inside the spannable message respond to taps,
            // and the transparent highlight hides the pressed-link colour.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setHighlightColor(Color.TRANSPARENT);
        }

        View retryButton = v.findViewById(R.id.btn_dialog_retry);
        // An empty or null label leaves the button text from the layout in place.
        if (!TextUtils.isEmpty(mRetryButtonText))
            ((Button) retryButton).setText(mRetryButtonText);

        retryButton.setOnClickListener(view -> {
            // The dialog is dismissed before the listener runs. The listener is still called
            // afterwards because the field outlives the dismissal.
            if (mDismissOnButtonClick)
                dismiss();
            mOnRetryButtonListener.onRetryButtonClick();
        });

        if (mStyleButtonAsMain)
            retryButton.setBackgroundResource(R.drawable.button_brand_background_color);

        setDialogTopPosition();
        return v;
    }

    public interface RetryButtonListener {
        void onRetryButtonClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the popup pause for the host activity before the base class finishes dismissal.
        getApp().getDialogManager().setPausePopups(getActivity(), false);
        super.onDismiss(dialog);

    }
}
