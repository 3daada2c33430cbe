/*
 * Final step of the rate-us flow, showing a single close button. Pressing it calls
 * pressCloseButton on the host, which in RateUsActivity reports the flow as finished and closes
 * the activity. The host listener comes from casting the attaching context in onAttachToContext. A
 * failed cast only logs and leaves the listener null.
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

public class RateThankYouFragment extends BaseFragment {

    public static RateThankYouFragment newInstance() {
        RateThankYouFragment fragment = new RateThankYouFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private Button btnRateClose;

    /**
     * Assigned only in onAttachToContext; the close handler uses it without a null check.
     */
    private IRateUsListener mIRateUsListener;

    public RateThankYouFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_thank_you_fragment, container, false);
        btnRateClose = (Button) view.findViewById(R.id.btnRateClose);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnRateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This step offers no way back of its own; the host hides its back button when it
                // shows this screen.
                mIRateUsListener.pressCloseButton();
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
