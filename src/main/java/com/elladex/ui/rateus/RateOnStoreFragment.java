/*
 * One step of the rate-us flow, offering a single button whose label comes from a formatted string
 * with the store name filled in. Pressing it opens the app's store page through the dialog manager
 * and then asks the host, via IRateUsListener, to close. The host is captured in onAttachToContext
 * by casting the context. If that cast fails, only a verbose log line is written and the listener
 * stays null.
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

import java.util.HashMap;
import java.util.Map;

public class RateOnStoreFragment extends BaseFragment {

    public static RateOnStoreFragment newInstance() {
        RateOnStoreFragment fragment = new RateOnStoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host callback, assigned only in onAttachToContext; the click handler calls it without
     * checking for null.
     */
    private IRateUsListener mIRateUsListener;

    private Button btnRateUsRateOnStore;


    public RateOnStoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_on_store_fragment, container, false);

        btnRateUsRateOnStore = (Button) view.findViewById(R.id.btnRateUsRateOnStore);

        // Maps the placeholder key STORE to the store name string. getResourceFormatted receives
        // this map together with the mo_rate_us_on_store_text template.
        Map<String,String> patternMap = new HashMap<>();
        patternMap.put("STORE", getString(R.string.mo_rate_us_store));

        btnRateUsRateOnStore.setText(getResourceManager()
                .getResourceFormatted(mContext, R.string.mo_rate_us_on_store_text, patternMap));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The store page is opened first; pressCloseButton, in RateUsActivity, then reports the
        // flow as finished and closes the activity.
        btnRateUsRateOnStore.setOnClickListener(view1 -> {
            getDialogManager().openAppInGooglePlay(mContext);
            mIRateUsListener.pressCloseButton();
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
