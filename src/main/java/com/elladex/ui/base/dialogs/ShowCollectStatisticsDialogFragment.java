/*
 * Builds a two-button dialog whose texts all come from the resource manager. Either button records
 * the choice and the asked-once flag in the app's settings, then dismisses. onDismiss then reports
 * the dismissal to the listener given to setListener. That listener is held only in a plain field,
 * so a fragment instance recreated by the system has none until setListener is called on it again.
 */
package com.elladex.ui.base.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elladex.R;
import com.elladex.listeners.socket.CollectStatisticsDialogListener;

/**
 * Asks once for consent to collect usage statistics. The answer is stored in the settings (which
 * also records that the question was asked), and the listener is told when the dialog is gone.
 */
public class ShowCollectStatisticsDialogFragment extends BaseDialogFragment {

    private CollectStatisticsDialogListener mListener;

    public static ShowCollectStatisticsDialogFragment newInstance() {
        ShowCollectStatisticsDialogFragment fragment = new ShowCollectStatisticsDialogFragment();
        // Not cancelable: the dialog is left only through one of its two answers.
        Bundle arguments = BaseDialogFragment.setDefaultArgumentsMethod(false, false, false, null, null, null);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(CollectStatisticsDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the cancelable flag the base class holds. With false, back presses and outside
        // touches leave the dialog open, so only the two buttons close it.
        setCancelable(mIsCancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_collect_statistics_dialog, container, false);

        ((TextView) view.findViewById(R.id.tvCollectStatisticsTitle)).setText(getResourceManager().getResource(mContext, R.string.mo_collect_statistics_title));
        ((TextView) view.findViewById(R.id.tvCollectStatisticsText)).setText(getResourceManager().getResource(mContext, R.string.mo_collect_statistics_text));

        TextView btnAgree = view.findViewById(R.id.btnCollectStatisticsAgree);
        btnAgree.setText(getResourceManager().getResource(mContext, R.string.mo_collect_statistics_agree));
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswer(true);
            }
        });

        TextView btnDecline = view.findViewById(R.id.btnCollectStatisticsDecline);
        btnDecline.setText(getResourceManager().getResource(mContext, R.string.mo_collect_statistics_decline));
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswer(false);
            }
        });

        return view;
    }

    /**
     * Both answers also set the asked-once flag, so the question counts as asked whichever way the
     * user chose. The settings are written before dismiss, which leads on to onDismiss and the
     * listener.
     */
    private void onAnswer(boolean agreed) {
        getApp().getSettingsUtils().setCollectStatisticsEnabled(agreed);
        getApp().getSettingsUtils().setCollectStatisticsAgreedOnce(true);
        dismiss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Every dismissal reaches the listener, whether it came from an answer or some other
        // dismiss call; a missing listener is simply skipped.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.collectStatisticsDialogDismissed();
        }
    }
}
