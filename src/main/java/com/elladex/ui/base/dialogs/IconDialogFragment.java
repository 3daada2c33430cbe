/*
 * Shows a dialog with an optional icon glyph, a title, a message and an accept button. The factory
 * stores the icon string id, the colour id and the button label in the arguments. onCreate reads
 * them back, using -1 to mean "not set", and onCreateView shows or hides each part from those
 * values. A caller may register a DialogButtonClickListener through setListener, and it is
 * notified before the accept button dismisses the dialog. Dismissal clears the dialog manager's
 * popup pause for the activity.
 */
package com.elladex.ui.base.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.listeners.DialogButtonClickListener;
import com.elladex.ui.views.SmartTextView;

public class IconDialogFragment extends BaseDialogFragment{
    
    private DialogButtonClickListener mButtonClickListener;
    
    /**
     * A string resource id whose text is drawn as the icon glyph. A value of -1 hides the icon.
     */
    private int mIconId;
    private int mIconColorId;
    private String mAcceptButtonText;

    public static IconDialogFragment newInstance(int iconId, int iconColorId,
                                                 SpannableString title, SpannableString text, String acceptButtonText) {

        IconDialogFragment dialog = new IconDialogFragment();
        Bundle args = setDefaultArgumentsMethod(true, true,false, title, null, text);
        args.putInt("DIALOG_ICON_ID", iconId);
        args.putInt("DIALOG_ICON_COLOR_ID", iconColorId);
        args.putString("DIALOG_ACCEPT_BUTTON_TEXT", acceptButtonText);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // -1 appears only when the key is absent or the caller passed -1, because the factory
        // always stores both ids.
        mIconId = bundle.getInt("DIALOG_ICON_ID", -1);
        mIconColorId = bundle.getInt("DIALOG_ICON_COLOR_ID", -1);

        mAcceptButtonText = bundle.getString("DIALOG_ACCEPT_BUTTON_TEXT", "");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_icon, container, false);

        /* Init OK button & Close icon */

        v.findViewById(R.id.btn_close_dialog_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.tv_dialog_success_title);
        title.setText(mTitle);
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }

        TextView message = (TextView) v.findViewById(R.id.tv_dialog_success_message);
        message.setText(mText);
        message.setVisibility(TextUtils.isEmpty(mText) ? View.GONE : View.VISIBLE);

        Button closeButton = v.findViewById(R.id.btn_dialog_close);
        // The accept button follows the inherited close-icon flag. When it is shown, it takes the
        // stored label, which may be empty.
        if (mIsCloseIconNeeded) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setText(mAcceptButtonText);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional. When it is null, the callback is skipped but the
                    // dialog still closes.
                    if(mButtonClickListener != null)
                        mButtonClickListener.acceptButtonCLick();
                    dismiss();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        SmartTextView iconView = (SmartTextView) v.findViewById(R.id.ivIcon);
        if (mIconId == -1) {
            iconView.setVisibility(View.GONE);
        } else {
            // The icon is text, not an image. When an icon id is given, mIconColorId must be a
            // valid colour resource, or ContextCompat.getColor throws Resources.NotFoundException.
            iconView.setText(getResources().getString(mIconId));
            iconView.setTextColor(ContextCompat.getColor(mContext, mIconColorId));
            iconView.setVisibility(View.VISIBLE);
        }

        setDialogTopPosition();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getApp().getDialogManager().setPausePopups(getActivity(), false);
        super.onDismiss(dialog);
    }
    
    

    /**
     * Held only in a field and not in the arguments, so a fragment instance recreated by the
     * system starts with no listener.
     */
    public void setListener(final DialogButtonClickListener buttonClickListener) {
        mButtonClickListener = buttonClickListener;
    }
}
