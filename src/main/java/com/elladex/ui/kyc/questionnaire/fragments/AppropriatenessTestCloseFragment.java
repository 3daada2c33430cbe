/*
 * Shows the close-confirmation screen of the appropriateness test questionnaire by inflating its
 * layout and wiring three buttons. The back button hands control to the hosting activity's back
 * handling. The close-dialog and close buttons share one listener that finishes the whole
 * activity.
 */
package com.elladex.ui.kyc.questionnaire.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elladex.R;
import com.elladex.ui.base.BaseFragment;

public class AppropriatenessTestCloseFragment extends BaseFragment {

    private Button btnCloseDialog, btnATBack, btnATClose;

    public static AppropriatenessTestCloseFragment newInstance() {
        AppropriatenessTestCloseFragment fragment = new AppropriatenessTestCloseFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appropriateness_test_close, container, false);

        btnCloseDialog = view.findViewById(R.id.btnCloseDialog);
        btnATBack = view.findViewById(R.id.btnATBack);
        btnATClose = view.findViewById(R.id.btnATClose);

        btnATBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // One listener instance serves both close buttons, so either of them ends the activity
        // outright instead of stepping back a page.
        View.OnClickListener closeDialog = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
        btnCloseDialog.setOnClickListener(closeDialog);
        btnATClose.setOnClickListener(closeDialog);

        return view;
    }
}
