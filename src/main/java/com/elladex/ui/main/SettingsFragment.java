/*
 * Runs the settings screen: interface and communication language pickers, a practice-account
 * switch, push notification and contact links, logout and a statistics switch. Each user action is
 * forwarded to the host through SettingsActionsListener. Language changes save the locale and, for
 * signed-in users, update the server; only interface-language changes wait for the reply in
 * onConnectorCallDone. updateUser sets row visibility and switch states from guest and demo
 * status. It runs once when the view is built and again on User notifications; subscription starts
 * at attach and ends at detach.
 */
package com.elladex.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.elladex.R;
import com.elladex.adapters.SpinnerFontChangerAdapter;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.UpdateFinancialInfoResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Language;
import com.elladex.models.enums.AccountType;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.views.BaseSpinner;
import com.elladex.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SettingsFragment extends BaseFragment implements ConnectorCallListener, NotificationReceivedListener {
    private Button btnBack;
    private TextView txtSelectedLanguage;
    private TextView txtCommunicationLanguage;
    private BaseSpinner spnrLanguage;
    private BaseSpinner spnrCommunicationLanguage;
    private ViewGroup rlContainerLocale;
    private ViewGroup rlContainerCommunicationLocale;
    private TextView txtContactUs;
    private TextView txtLogout;
    private TextView txtVersion;
    private SwitchCompat togglePractice;
    private TextView tvPushNotifications;
    private SwitchCompat collectStatisticsToggle;

    /**
     * Keys are native names, so two languages with the same native name would leave only the later
     * code.
     */
    private HashMap<String, String> mReverseLocaleMapping = new HashMap<>(); //maps locale display name to code
    private HashMap<String, String> mReverseCommunicationLocaleMapping = new HashMap<>(); //maps locale display name to code

    /**
     * -1 means nothing has been chosen yet. The first selection event, caused by fillSpinner's
     * setSelection, only records its position and triggers no server call or host callback.
     */
    private int mChosenLocalePosition = -1;
    private int mChosenCommunicationLocalePosition = -1;

    private ViewGroup vgRoot;

    private SettingsActionsListener mListener;
    /**
     * Kept in a field so updateUser can detach it around programmatic setChecked calls and then
     * reattach it.
     */
    private CompoundButton.OnCheckedChangeListener mTogglePracticeChangeListener;

    /**
     * Every view in this list is hidden for guests and shown otherwise; null entries are skipped.
     */
    private ArrayList<View> mViewsForUser = new ArrayList<>();

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unsubscribeToUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        LayoutUtils.setLayoutDirection(mContext, view);

        vgRoot = view.findViewById(R.id.vgRoot);
        registerLoadingPanel(vgRoot);

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> mListener.onSettingsDone());

        tvPushNotifications = view.findViewById(R.id.tvPushNotifications);
        tvPushNotifications.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPushNotificationsClicked();
            }
        });

        togglePractice = view.findViewById(R.id.togglePracticeButton);
        LayoutUtils.setSwitchResources(togglePractice, getActivity());

        // isChecked is ignored: the host decides what the toggle means, and updateUser later sets
        // the switch to match the account.
        mTogglePracticeChangeListener = (button, isChecked) -> {
            if (mListener != null) {
                mListener.onToggleAccountClicked();
            }
        };

        txtSelectedLanguage = view.findViewById(R.id.txtSelectedLanguage);
        txtSelectedLanguage.setText(getStateManager().getLocaleDisplayName(mContext));

        txtCommunicationLanguage = view.findViewById(R.id.txtCommunicationLanguage);
        txtCommunicationLanguage.setText(getStateManager().getCommunicationLocaleDisplayName(mContext));

        spnrLanguage = view.findViewById(R.id.spnrLanguage);
        spnrLanguage.setGravity(Gravity.START);
        spnrLanguage.setTextDirection(View.TEXT_DIRECTION_LTR);
        spnrLanguage.setBackgroundColor(Color.TRANSPARENT);

        spnrCommunicationLanguage = view.findViewById(R.id.spnrCommunicationLanguage);
        spnrCommunicationLanguage.setGravity(Gravity.START);
        spnrCommunicationLanguage.setTextDirection(View.TEXT_DIRECTION_LTR);
        spnrCommunicationLanguage.setBackgroundColor(Color.TRANSPARENT);

        rlContainerLocale = view.findViewById(R.id.rlContainerLocale);
        // A tap anywhere on the row opens the spinner's dropdown.
        rlContainerLocale.setOnClickListener(v -> spnrLanguage.performClick());

        rlContainerCommunicationLocale = view.findViewById(R.id.rlContainerCommunicationLocale);
        rlContainerCommunicationLocale.setOnClickListener(v -> spnrCommunicationLanguage.performClick());

        spnrLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Re-selecting the current position does nothing, so the locale is not saved
                // twice.
                if (mChosenLocalePosition == pos) {
                    return;
                }

                txtSelectedLanguage.setText(parent.getItemAtPosition(pos).toString());

                // The code is looked up by the shown text, so it depends on the map filled in
                // fillSpinner.
                getStateManager().setLocale(mContext, mReverseLocaleMapping.get(parent.getItemAtPosition(pos).toString()));
                // Example: the initial event at position 2 saves the locale and sets the position
                // to 2 only. A later pick of 4 by a signed-in user shows the loading panel and
                // updates the server, with this fragment as callback; a guest pick goes straight
                // to onLanguageChanged.
                if (mChosenLocalePosition >= 0) {
                    if (!getStateManager().getIsGuest()) {
                        LayoutUtils.setLoadingPanelVisibility(vgRoot, true);
                        updatePersonalInfoLocales(true);
                    } else {
                        mListener.onLanguageChanged();
                    }
                }

                mChosenLocalePosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignore
            }
        });

        spnrCommunicationLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (mChosenCommunicationLocalePosition == pos) {
                    return;
                }

                txtCommunicationLanguage.setText(parent.getItemAtPosition(pos).toString());

                getStateManager().setCommunicationLocale(mContext, mReverseCommunicationLocaleMapping.get(parent.getItemAtPosition(pos).toString()));
                // The server update is sent with no callback, so no reply is handled and no
                // loading panel is shown. This row is hidden for guests.
                if (mChosenCommunicationLocalePosition >= 0) {
                    updatePersonalInfoLocales(false);
                }

                mChosenCommunicationLocalePosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignore
            }
        });

        // fillSpinner selects the active locale; the listeners above are already set, so they
        // record that starting position.
        fillAvailableInterfaceLanguages();
        fillAvailableCommunicationLanguages();

        txtContactUs = view.findViewById(R.id.txtContactUs);
        txtContactUs.setOnClickListener(v -> mListener.onContactUsClicked());

        txtLogout = view.findViewById(R.id.txtLogout);
        txtLogout.setOnClickListener(v -> {
            LayoutUtils.setLoadingPanelVisibility(vgRoot, true);
            // Logout reports back through onConnectorCallDone as LogoutResponse.
            getAppManager().logout(getActivity(), this);
        });

        txtVersion = view.findViewById(R.id.txtVersion);
        txtVersion.setText("6.9.9.3 (115)");

        collectStatisticsToggle = view.findViewById(R.id.toggleStatisticsButton);
        // This listener stays attached while updateUser sets the checked state, so a change made
        // there is also reported to the host.
        collectStatisticsToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (mListener != null) {
                mListener.onCollectionStatisticsSwitched(isChecked);
            }
        });

        mViewsForUser.add(view.findViewById(R.id.icPushNotifications));
        mViewsForUser.add(view.findViewById(R.id.tvPushNotifications));
        mViewsForUser.add(view.findViewById(R.id.togglePracticeButton));
        mViewsForUser.add(view.findViewById(R.id.icPractice));
        mViewsForUser.add(view.findViewById(R.id.tvPracticeMode));
        mViewsForUser.add(view.findViewById(R.id.rlContainerCommunicationLocale));
        mViewsForUser.add(view.findViewById(R.id.iconLogout));
        mViewsForUser.add(view.findViewById(R.id.txtLogout));

        // Sets the initial guest and demo state now that every view it touches exists.
        updateUser();

        return view;
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // Paired with unsubscribeToUpdates in onDetach.
        subscribeToUpdates();
        try {
            mListener = (SettingsActionsListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectorCallDone(ConnectorResponse response) {
        // The panel is hidden for any reply, whichever request it came from.
        LayoutUtils.setLoadingPanelVisibility(vgRoot, false);

        switch (response.getQualifier()) {
            case LogoutResponse:
                mListener.onLogoutDone();
                break;
            case UpdatePersonalInfoResponse:
                UpdateFinancialInfoResponseData responseData = (UpdateFinancialInfoResponseData) response.getData();
                if (mListener != null) {
                    mListener.onLanguageChanged();
                }
                break;
        }
    }

    @Override
    public void onNotificationReceived(final NotificationsManager.NotificationType type) {
        if (getActivity() == null) {
            return;
        }

        switch (type) {
            case User:
                updateUser();
                break;
            case NetworkStatus:
                ((MainActivity) getActivity()).updateNetworkStatus();
                break;
        }
    }

    /*private - helper methods*/
    private void subscribeToUpdates() {
        getNotificationsManager().on(NotificationsManager.NotificationType.User, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.NetworkStatus, this);
    }

    private void unsubscribeToUpdates() {
        getNotificationsManager().off(NotificationsManager.NotificationType.User, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.NetworkStatus, this);
    }

    private void fillAvailableInterfaceLanguages() {
        fillSpinner(spnrLanguage, getStateManager().getLocaleString(mContext), mReverseLocaleMapping);
    }

    private void fillAvailableCommunicationLanguages() {
        fillSpinner(spnrCommunicationLanguage, getStateManager().getCommunicationLocaleString(mContext), mReverseCommunicationLocaleMapping);
    }

    /**
     * Names are listed in the order getLanguages returns them. currentPosition is the last
     * language whose code matches activeLocale ignoring case, and stays 0 if none match. For codes
     * en, ar, fr and active AR, the position is 1.
     */
    private void fillSpinner(BaseSpinner spinner, String activeLocale, HashMap<String, String> locales) {
        ArrayList<Language> languages = getStateManager().getLanguages();
        String[] nativeLanguageNames = new String[languages.size()];
        int currentPosition = 0;
        for (int i = 0; i < languages.size(); i++) {
            Language language = languages.get(i);

            nativeLanguageNames[i] = language.getNativeName();
            locales.put(language.getNativeName(), language.getCode());

            if (language.getCode().equalsIgnoreCase(activeLocale)) {
                currentPosition = i;
            }
        }

        ArrayList<String> list = new ArrayList<String>(Arrays.asList(nativeLanguageNames));
        SpinnerFontChangerAdapter dataAdapter = new SpinnerFontChangerAdapter(mContext, R.layout.input_simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(currentPosition);
    }

    private void updateUser() {
        boolean isGuest = getStateManager().getIsGuest();
        for (View view : mViewsForUser) {
            // Null checks let this run on notifications even if findViewById found no such view.
            if (view != null) {
                view.setVisibility(isGuest ? View.GONE : View.VISIBLE);
            }
        }

        // Guests are never demo; the guest check short-circuits before the account type is read.
        boolean isDemoAccount = !getStateManager().getIsGuest() && getStateManager().getActiveAccountType(getActivity()).equals(AccountType.Demo);
        if (togglePractice != null) {
            // Without clearing the listener, this programmatic change would call
            // onToggleAccountClicked.
            togglePractice.setOnCheckedChangeListener(null);
            togglePractice.setChecked(isDemoAccount);
            togglePractice.setOnCheckedChangeListener(mTogglePracticeChangeListener);
        }

        // Example: a guest gets the locale row visible and the communication row gone. A demo user
        // gets both rows gone. A live user gets both visible.
        int visibility = isDemoAccount ? View.GONE : View.VISIBLE;
        if(isGuest) {
            visibility = View.VISIBLE;
        }

        if (rlContainerLocale != null) {
            rlContainerLocale.setVisibility(visibility);  //if guest show locale and hide toggle practice
        }

        visibility = isGuest ? View.GONE : visibility;
        if (rlContainerCommunicationLocale != null) {
            rlContainerCommunicationLocale.setVisibility(visibility);
        }

        if (collectStatisticsToggle != null) {
            collectStatisticsToggle.setChecked(getApp().getSettingsUtils().iCollectStatisticsEnabled());
        }
    }

    private void updatePersonalInfoLocales(boolean setRegion) {
        // With setRegion false, no callback is passed, so the result is never handled here.
        getAppManager().updatePersonalLocale(getStateManager().getLocaleString(mContext), getStateManager().getCommunicationLocaleString(mContext), setRegion ? this : null);
    }

    interface SettingsActionsListener {
        void onPushNotificationsClicked();

        void onToggleAccountClicked();

        void onContactUsClicked();

        void onLogoutDone();

        void onSettingsDone();

        void onLanguageChanged();

        void onCollectionStatisticsSwitched(boolean useStatistics);
    }
}
