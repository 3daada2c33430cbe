/*
 * Shows a dialog at the top of the screen with a title, a message and close controls, built from
 * arguments packed by newInstance. newInstance asks the base helper for a cancelable dialog with
 * the close icon on, the back icon off and no subtitle, then adds an animation flag. The base
 * onCreate unpacks the title, text and close-icon flag before this class's onCreate reads the
 * animation flag, so the super call has to come first. onCreateView hides each text view whose
 * value is empty. onDismiss lifts the popup pause on the app's dialog manager before the base
 * dismissal runs.
 */
package com.elladex.ui.base.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elladex.R;

public class AnimatedIconDialogFragment extends BaseDialogFragment
{

    private boolean mImageIconAnimationNeeded;


    public static AnimatedIconDialogFragment newInstance(boolean imageIconAnimationNeeded, SpannableString dialogTitle, SpannableString dialogText)
    {
        AnimatedIconDialogFragment fragment = new AnimatedIconDialogFragment();
        // The flags true, true, false map to cancelable, close icon shown and back icon hidden.
        // The null subtitle is stored as a null value, which the base onCreate skips, so mSubTitle
        // stays null.
        Bundle arguments = BaseDialogFragment.setDefaultArgumentsMethod(true, true, false, dialogTitle, null, dialogText);
        arguments.putBoolean("DIALOG_IMAGE_ICON_ANIMATION_NEEDED", imageIconAnimationNeeded);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are always set when the fragment comes from newInstance. The flag falls
        // back to false if the key is absent.
        mImageIconAnimationNeeded = args.getBoolean("DIALOG_IMAGE_ICON_ANIMATION_NEEDED", false);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_fragment_animated_icon, container, false);

        view.findViewById(R.id.btn_close_dialog_icon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });


        TextView tvTitle = view.findViewById(R.id.tv_dialog_success_title);
        tvTitle.setText(mTitle);
        // TextUtils.isEmpty treats both null and "" as empty, so an omitted title collapses the
        // view with GONE instead of leaving a blank gap.
        tvTitle.setVisibility(!TextUtils.isEmpty(mTitle) ? View.VISIBLE : View.GONE);

        TextView tvMessage = view.findViewById(R.id.tv_dialog_success_message);
        tvMessage.setText(mText);
        tvMessage.setVisibility(!TextUtils.isEmpty(mText) ? View.VISIBLE : View.GONE);

        View closeBtn = view.findViewById(R.id.btn_dialog_close);
        // mIsCloseIconNeeded is filled in by the base onCreate. newInstance always passes true, so
        // this branch shows the button unless arguments were replaced.
        if(mIsCloseIconNeeded)
        {
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
        else
        {
            closeBtn.setVisibility(View.GONE);
        }

        // This sets top gravity, the fullscreen flag and a match-parent layout in both directions.
        // The base onStart runs later and sets the height again from getDesiredHeight, which is
        // WRAP_CONTENT here.
        setDialogTopPosition();

        return view;
    }




    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The pause is released for the hosting activity before the base onDismiss clears the
        // dialog-showing flag on a MainActivity host.
        getApp().getDialogManager().setPausePopups(getActivity(), false);
        super.onDismiss(dialog);
    }
}
