/*
 * Confirmation dialog showing a title, subtitle, body text and accept and decline buttons.
 * newInstance packs the shared base arguments plus the two button labels, and onCreate reads the
 * labels after the base onCreate has unpacked the texts. onCreateView pins the window to the top
 * and builds the content through getBaseView, which subclasses can reuse. The close icon and the
 * decline button both just dismiss.
 */
package com.elladex.ui.base.dialogs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elladex.R;

public class ConfirmationDialogFragment extends BaseDialogFragment
{

    private String mDeclineButtonText;
    private String mAcceptButtonText;


    public static ConfirmationDialogFragment newInstance(SpannableString dialogTitle, SpannableString dialogText, SpannableString dialogSubTitle, String acceptButtonText, String declineButtonText)
    {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        // The base flags are cancelable, close icon on and back icon off. The texts are passed in
        // the helper's own order (title, subtitle, text), which differs from this method's
        // parameter order.
        Bundle arguments = BaseDialogFragment.setDefaultArgumentsMethod(true, true, false, dialogTitle, dialogSubTitle, dialogText);
        arguments.putString("DIALOG_ACCEPT_BUTTON_TEXT", acceptButtonText);
        arguments.putString("DIALOG_DECLINE_BUTTON_TEXT", declineButtonText);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Bundle.getString returns the default both for a missing key and for a stored null, so an
        // absent label becomes "".
        mAcceptButtonText = args.getString("DIALOG_ACCEPT_BUTTON_TEXT", "");
        mDeclineButtonText = args.getString("DIALOG_DECLINE_BUTTON_TEXT", "");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Only the gravity is set here, unlike setDialogTopPosition, which also goes fullscreen.
        // getDialog() is dereferenced directly, so this needs the fragment to be shown as a
        // dialog.
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        View view = getBaseView(inflater, container);

        view.findViewById(R.id.btn_dialog_accept).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        return view;
    }


    /**
     * The method inflates the confirmation layout, fills the three texts and labels, and wires the
     * dismiss actions. It is protected so subclasses can build on it.
     */
    protected View getBaseView(LayoutInflater inflater, @Nullable ViewGroup container)
    {
        View view = inflater.inflate(R.layout.dialog_fragment_confirmation, container, false);

        view.findViewById(R.id.btn_close_dialog_icon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        TextView tvTitle = view.findViewById(R.id.tv_dialog_confirmation_title);
        tvTitle.setText(mTitle);
        tvTitle.setVisibility(!TextUtils.isEmpty(mTitle) ? View.VISIBLE : View.GONE);

        TextView tvSubTitle = view.findViewById(R.id.tv_dialog_confirmation_subtitle);
        tvSubTitle.setText(mSubTitle);
        tvSubTitle.setVisibility(!TextUtils.isEmpty(mSubTitle) ? View.VISIBLE : View.GONE);

        TextView tvText = view.findViewById(R.id.tv_dialog_confirmation_text);
        tvText.setText(mText);
        tvText.setVisibility(!TextUtils.isEmpty(mText) ? View.VISIBLE : View.GONE);

        // An empty label keeps the text already defined in the layout.
        if (!TextUtils.isEmpty(mAcceptButtonText))
        {
            ((TextView) view.findViewById(R.id.btn_dialog_accept)).setText(mAcceptButtonText);
        }
        if (!TextUtils.isEmpty(mDeclineButtonText))
        {
            ((TextView) view.findViewById(R.id.btn_dialog_decline)).setText(mDeclineButtonText);
        }

        // Declining only dismisses the dialog and reports no result to anyone.
        view.findViewById(R.id.btn_dialog_decline).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        return view;
    }

}
