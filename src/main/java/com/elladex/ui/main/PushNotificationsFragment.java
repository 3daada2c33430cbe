/*
 * Lets the user view and change push notification settings for this device, keyed by the Android
 * ID. The settings are requested in onCreate and written back on pause and on back. One list
 * instance, mPushSettingArrayList, is shared with the adapter, so a server reply refills that same
 * list and the RecyclerView redraws it. What the adapter shows is what gets sent back.
 */
package com.elladex.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.adapters.PushNotificationsAdapter;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.PushSettingsResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.models.PushSetting;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.LayoutUtils;

import java.util.ArrayList;

public class PushNotificationsFragment extends BaseFragment implements ConnectorCallListener {
    private RecyclerView rcPushSettings;
    private Button btnBack;
    private ViewGroup vgRoot;

    /**
     * This instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<PushSetting> mPushSettingArrayList = new ArrayList<>();

    private RecyclerView.LayoutManager mLayoutManager;
    private PushNotificationsAdapter mAdapter;

    private PushNotificationsListener mPushNotificationsListener;
    private String mHardwareId;

    public static PushNotificationsFragment newInstance() {
        PushNotificationsFragment fragment = new PushNotificationsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every fetch and save is keyed by this ID, so it is read before the first request.
        mHardwareId = getStateManager().getAndroidId();
        getPushSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_notifications_fragment, container, false);
        LayoutUtils.setLayoutDirection(mContext, view);

        vgRoot = view.findViewById(R.id.vgRoot);
        registerLoadingPanel(vgRoot);

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save happens before the host is told the screen is done; onPause saves again
                // when the fragment pauses.
                setPushSettings();
                mPushNotificationsListener.onPushNotificationsDone();
            }
        });

        rcPushSettings = view.findViewById(R.id.rcPushSettings);
        rcPushSettings.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rcPushSettings.setLayoutManager((RecyclerView.LayoutManager) mLayoutManager);

        mAdapter = new PushNotificationsAdapter(mContext, mPushSettingArrayList, getResourceManager());
        rcPushSettings.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        setPushSettings();
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        try {
            mPushNotificationsListener = (PushNotificationsListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        switch (response.getQualifier()) {
            case PushSettingsResponse:
                if (response.getError() == null) {
                    PushSettingsResponseData pushSettingsResponseData = (PushSettingsResponseData) response.getData();
                    // Removal happens on a copy while the loop walks the response list, so indices
                    // in the loop stay valid.
                    ArrayList<PushSetting> mArray = new ArrayList<>(pushSettingsResponseData.getPushSettings());
                    if (!getApp().getFeaturesManager().getCashbackEnabled(getActivity())) {
                        for (int i = 0; i < pushSettingsResponseData.getPushSettings().size(); ++i) {
                            // While the cashback feature is off, entries with category id 3 are
                            // left out. remove(Object) drops the first equal element from the
                            // copy.
                            if (pushSettingsResponseData.getPushSettings().get(i).getCategoryId() == 3) {
                                mArray.remove(pushSettingsResponseData.getPushSettings().get(i));
                            }
                        }
                    }
                    // Clearing and refilling, rather than assigning a new list, keeps the
                    // adapter's reference pointing at the shown data.
                    mPushSettingArrayList.clear();
                    mPushSettingArrayList.addAll(mArray);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On error, the list keeps its previous contents.
                    getResourceManager().translateError(response.getError());
                }
                break;
        }
    }

    /*private - helper methods*/
    private void getPushSettings() {
        getApp().getAppManager().getPushSettings(mHardwareId, this);
    }

    private void setPushSettings() {
        // The list is sent as it currently stands; before the first reply arrives it is still
        // empty.
        getAppManager().setPushSettings(mHardwareId, mPushSettingArrayList);
    }

    interface PushNotificationsListener {
        void onPushNotificationsDone();
    }
}
