/*
 * First screen of the rate-us flow, asking the user for an opinion with a No button and a Yes
 * button. Each button reports a FEEDBACK client event carrying NO or YES through the app manager.
 * It then calls the matching IRateUsListener method so the host can move on. In RateUsActivity,
 * Yes leads to the store screen and No to the problem description screen. The listener is the
 * attaching context cast to IRateUsListener; a context that does not implement it leaves the field
 * null.
 */
package com.elladex.ui.rateus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elladex.R;
import com.elladex.listeners.IRateUsListener;
import com.elladex.ui.base.BaseFragment;

public class RateOpinionMattersFragment extends BaseFragment {

    /**
     * Assigned in onAttachToContext; both click handlers rely on it being set by the time the user
     * taps.
     */
    private IRateUsListener mIRateUsListener;

    private Button btnRateUsNo;

    private Button btnRateUsYes;

    public static RateOpinionMattersFragment newInstance() {
        RateOpinionMattersFragment fragment = new RateOpinionMattersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RateOpinionMattersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_opinion_matters_fragment, container, false);

        btnRateUsNo = (Button) view.findViewById(R.id.btnRateUsNo);
        btnRateUsYes = (Button) view.findViewById(R.id.btnRateUsYes);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnRateUsNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is sent before navigation, so it is reported even though the host then
                // replaces this fragment.
                getAppManager().sendRateUsReportClientEvent("FEEDBACK", "NO");
                mIRateUsListener.pressNoButton();
            }
        });

        btnRateUsYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as No: report YES first, then let the host show the store screen.
                getAppManager().sendRateUsReportClientEvent("FEEDBACK", "YES");
                mIRateUsListener.pressYesButton();
            }
        });
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        try {
            mIRateUsListener = (IRateUsListener) context;
        } catch (ClassCastException e) {
            Log.v(FRAGMENT_TAG, "activity must implement IRateUsListener");
        }
    }
}
