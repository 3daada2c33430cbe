/*
 * Builds the account menu and hands every row tap to the hosting activity through
 * MyAccountActionsListener; the fragment itself does no navigation. The view is inflated in
 * onCreateView, where the leverage upgrade button's visibility is set once. updateUser then shows,
 * hides or disables the withdraw, documents and trading-profile rows from guest and demo state,
 * feature flags and user data. It runs on every resume and on each User notification. The listener
 * is registered in onAttachToContext and onResume and removed in onDetach.
 */
package com.elladex.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.MaxLeverage;
import com.elladex.models.enums.AccountType;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.LayoutUtils;

public class MyAccountFragment extends BaseFragment implements NotificationReceivedListener {
    private TextView txtMyAssets;
    private TextView txtAddFunds;
    private TextView txtWithdrawFunds;
    private TextView txtDocuments;
    private TextView txtTradingHistory;
    private TextView txtTradingProfile;
    private TextView iconTradingProfile;
    private Button btnBack;
    private Button btnUpgradeLeverage;
    private View icDocuments;

    private ViewGroup vgRoot;

    private MyAccountActionsListener mListener;

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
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
        View view = inflater.inflate(R.layout.my_account_fragment, container, false);
        LayoutUtils.setLayoutDirection(mContext, view);

        vgRoot = view.findViewById(R.id.vgRoot);
        registerLoadingPanel(vgRoot);

        btnBack = view.findViewById(R.id.btnBack);
        // mListener stays null if the host does not implement the interface, because the failed
        // cast in onAttachToContext is only printed.
        btnBack.setOnClickListener(v -> mListener.onMyAccountDone());

        btnUpgradeLeverage = view.findViewById(R.id.btnUpgradeLeverage);

        MaxLeverage maxLeverage = getApp().getDataManager().getUser().getMaxLeverage();
        // Guests never count as demo, and the guest test runs first, so the account type is not
        // read for guests.
        boolean isDemoAccount = !getStateManager().getIsGuest() && getStateManager().getActiveAccountType(getActivity()).equals(AccountType.Demo);

        // The button shows only on a non-demo account that is eligible and has not answered yet.
        // For example, live, eligible and not answered gives VISIBLE, while demo, not eligible or
        // already answered each give GONE.
        btnUpgradeLeverage.setVisibility((isDemoAccount || !maxLeverage.getIsEligible() || maxLeverage.getUserAnswer()) ? View.GONE : View.VISIBLE);

        btnUpgradeLeverage.setOnClickListener(v -> {
            mListener.onUpgradeLeverageClicked();
            // This visibility is computed only in onCreateView, so after a tap the button stays
            // hidden until the view is rebuilt.
            btnUpgradeLeverage.setVisibility(View.GONE);
        });

        txtMyAssets = view.findViewById(R.id.tvMyAssets);
        txtMyAssets.setOnClickListener(v -> mListener.onMyAssetsClicked());

        txtAddFunds = view.findViewById(R.id.tvAddFunds);
        txtAddFunds.setOnClickListener(v -> mListener.onAddFundsClicked());

        txtWithdrawFunds = view.findViewById(R.id.tvWithdrawFunds);
        txtWithdrawFunds.setOnClickListener(v -> mListener.onWithdrawFundsClicked());

        txtDocuments = view.findViewById(R.id.tvDocuments);
        txtDocuments.setOnClickListener(v -> mListener.onKYCDocumentsClicked());

        icDocuments = view.findViewById(R.id.icDocuments);

        txtTradingHistory = view.findViewById(R.id.tvTradingHistory);
        txtTradingHistory.setOnClickListener(v -> mListener.onTradingHistoryClicked());

        iconTradingProfile = view.findViewById(R.id.icTradingProfile);

        txtTradingProfile = view.findViewById(R.id.tvTradingProfile);
        txtTradingProfile.setOnClickListener(v -> mListener.onTradingProfileClicked());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToUpdates();
        // updateUser touches the views, so this relies on onCreateView having already run.
        updateUser();
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        subscribeToUpdates();
        try {
            mListener = (MyAccountActionsListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationReceived(final NotificationsManager.NotificationType type) {
        // A notification can arrive while the fragment is detached; this skips it there.
        if (getActivity() == null) {
            return;
        }

        switch (type) {
            case User:
                updateUser();
                break;
        }
    }

    /*private - helper methods*/
    private void subscribeToUpdates() {
        getNotificationsManager().on(NotificationsManager.NotificationType.User, this);
    }

    private void unsubscribeToUpdates() {
        getNotificationsManager().off(NotificationsManager.NotificationType.User, this);
    }

    private void updateUser() {
        // For guests, the withdraw and documents rows keep their layout state.
        if (!getStateManager().getIsGuest()) {
            boolean isDemoAccount = getStateManager().getActiveAccountType(mContext).equals(AccountType.Demo);
            boolean kycEnable = getApp().getFeaturesManager().getKYCEnable(getActivity());

            txtWithdrawFunds.setEnabled(!isDemoAccount);

            // When KYC is off, the text and its icon are both hidden; when it is on, the row stays
            // visible but is disabled on demo.
            if (!kycEnable) {
                txtDocuments.setVisibility(View.GONE);
                icDocuments.setVisibility(View.GONE);
            } else {
                txtDocuments.setEnabled(!isDemoAccount);
            }
        }

        // This applies to guests too. The trading profile row and icon appear only when the AT
        // feature is on and the user has deposits; if either is false, both are GONE.
        boolean visibility = getApp().getFeaturesManager().getATEnable(getActivity()) && getDataManager().getUser().getHasDeposits();

        iconTradingProfile.setVisibility(visibility ? View.VISIBLE : View.GONE);
        txtTradingProfile.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    interface MyAccountActionsListener {
        void onMyAssetsClicked();

        void onAddFundsClicked();

        void onWithdrawFundsClicked();

        void onKYCDocumentsClicked();

        void onTradingProfileClicked();

        void onTradingHistoryClicked();

        void onMyAccountDone();

        void onUpgradeLeverageClicked();
    }
}
