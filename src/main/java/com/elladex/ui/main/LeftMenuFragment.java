/*
 * Drives the app's side menu. It inflates the menu layout, forwards most item taps to a
 * LeftMenuListener taken from the host context, and shows or hides whole groups of rows depending
 * on whether the session is a guest or a logged-in user. It listens for NotificationsManager
 * updates from attach until detach and refreshes the user name, position and order counts, account
 * status and localized texts when they change. The Trading Central item is handled here instead:
 * depending on guest, demo and feature status it asks for login, shows a required-action dialog,
 * checks the remaining deposit through a system message, or fetches a URL and opens it. A
 * full-screen overlay marks these waits and is hidden again by the callbacks.
 */
package com.elladex.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elladex.R;
import com.elladex.api.ConnectorError;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.managers.StateManager;
import com.elladex.models.AccountStatusFeature;
import com.elladex.models.enums.AccountType;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.models.systemmessage.TradingCentralRequirementSystemMessage;
import com.elladex.ui.asset.tradingcentral.TradingCentralActionsRequiredDialog;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.general.OpenUrlActivity;
import com.elladex.ui.views.SmartButton;
import com.elladex.ui.views.SmartEditText;
import com.elladex.ui.views.SmartTextView;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.uxcam.UXCam;

import java.util.ArrayList;

/**
 * Every view field stays null until onCreateView runs. Notification callbacks can arrive before
 * that, so the update methods guard against a missing view.
 */
public class LeftMenuFragment extends BaseFragment implements NotificationReceivedListener {
    // Top Views
    private TextView txtUser;
    private TextView iconUser;

    private TextView txtSettings;
    private TextView txtTradingCentral;
    private View spaceTradingCentral;
    private ImageView iconTradingCentral;
    private TextView txtOpenPositionsCount;
    private TextView txtLimitOrdersCount;

    private Button btnAddFunds;

    private SmartTextView stvCancelWithdrawalText;
    private SmartTextView stvCancelWithdrawalAmount;
    private View vCancelWithdrawalContainer;

    private Button btnLogin;
    private Button btnSignup;

    private TextView txtOpenPositions;
    private TextView txtLimitOrders;

    private TextView txtMyAccount;

    private TextView txtMassInsights;

    // Bottom Views
    private TextView txtUploadIndicator;
    private RelativeLayout vgUploadContainer;
    private Button btnUpload;

    private TextView txtWithdrawFunds;

    private TextView tvInviteFriend;

    // Container
    private ViewGroup vgRoot;

    /**
     * Set in onAttachToContext by casting the host context. If the cast fails, the exception is
     * only printed and the field keeps its previous value, which is null on the first attach.
     */
    private LeftMenuListener mLeftMenuListener;

    /**
     * These three lists hold the views that are toggled together. onCreateView clears and refills
     * them, so a recreated view never leaves references to views from an older layout behind.
     */
    private ArrayList<View> mViewsForGuest = new ArrayList<>();
    private ArrayList<View> mViewsForUser = new ArrayList<>();
    private ArrayList<View> mEligibleForRAF = new ArrayList<>();
    private View vOverlay;

    /**
     * The host implements this interface. For these items the fragment does no navigation itself;
     * it only reports which item was tapped.
     */
    public interface LeftMenuListener {
        void onAddFundsClicked();

        void onLoginClicked();

        void onSignupClicked();

        void onMyAccountClicked();

        void onSettingsClicked();

        void onOpenPositionsClicked();

        void onLimitOrdersClicked();

        void onMassInsightsClicked();

        void onWithdrawFundsClicked();

        void onKYCDocumentsClicked();

        void onInviteFriendsClicked();

        void onCancelWithdrawalClicked();

        void onContactUsClicked();
    }

    /**
     * An empty Bundle is attached so that getArguments() returns a non-null value later.
     */
    public static LeftMenuFragment newInstance() {
        LeftMenuFragment fragment = new LeftMenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * process or configuration changes.
     */
    public LeftMenuFragment() {

    }

    /**
     * Subscribes again and then pulls the current values, so the menu shows state that may have
     * changed while it was not in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        subscribeToUpdates();

        updateAccountStatus();
        updateUser();
        updatePositions();
        updateOrders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.left_menu_new, container, false);
        LayoutUtils.setLayoutDirection(mContext, view);

        vgRoot = (ViewGroup) view.findViewById(R.id.vgRoot);
        registerLoadingPanel(vgRoot);

        // Shown and hidden only through the onSetLoadingPanelVisibility override below. It is used
        // while Trading Central requests or dialogs are pending.
        vOverlay = view.findViewById(R.id.vOverlay);

        txtUser = (TextView) view.findViewById(R.id.txtUser);
        iconUser = (TextView) view.findViewById(R.id.iconUser);

        btnAddFunds = (Button) view.findViewById(R.id.btnAddFunds);
        btnAddFunds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onAddFundsClicked();
            }
        });

        // This row is visible only when the pending withdrawal amount is above zero, as decided in
        // updateAccountStatus.
        vCancelWithdrawalContainer = view.findViewById(R.id.ll_cancel_withdrawal_container);
        stvCancelWithdrawalAmount = view.findViewById(R.id.btn_cancel_withdrawal_amount);
        stvCancelWithdrawalText = view.findViewById(R.id.btn_cancel_withdrawal_text);
        vCancelWithdrawalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onCancelWithdrawalClicked();
            }
        });

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onLoginClicked();
            }
        });
        btnSignup = (Button) view.findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onSignupClicked();
            }
        });

        txtMyAccount = (TextView) view.findViewById(R.id.txtMyAccount);
        txtMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onMyAccountClicked();
            }
        });

        txtSettings = (TextView) view.findViewById(R.id.txtSettings);
        txtSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onSettingsClicked();
            }
        });

        txtTradingCentral = view.findViewById(R.id.txtTradingCentral);
        spaceTradingCentral = view.findViewById(R.id.spaceTradingCentral);
        iconTradingCentral = view.findViewById(R.id.iconTradingCentral);
        // Unlike the other items, this tap is not forwarded straight to the listener, because
        // guest, demo and feature checks must run first.
        txtTradingCentral.setOnClickListener(v -> onTradingCentralClicked());

        txtOpenPositions = (TextView) view.findViewById(R.id.txtOpenPositions);
        txtOpenPositions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onOpenPositionsClicked();
            }
        });

        txtLimitOrders = (TextView) view.findViewById(R.id.txtLimitOrders);
        txtLimitOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onLimitOrdersClicked();
            }
        });

        txtOpenPositionsCount = (TextView) view.findViewById(R.id.txtOpenPositionsCount);
        txtLimitOrdersCount = (TextView) view.findViewById(R.id.txtLimitOrdersCount);

        // Both count badges must sit in a GridLayout, because fixLayoutGravity casts their layout
        // params to GridLayout.LayoutParams.
        fixLayoutGravity(txtOpenPositionsCount);
        fixLayoutGravity(txtLimitOrdersCount);

        txtMassInsights = (TextView) view.findViewById(R.id.txtMassInsights);
        txtMassInsights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onMassInsightsClicked();
            }
        });

        // Bottom Views
        txtWithdrawFunds = (TextView) view.findViewById(R.id.tvWithdrawFunds);
        txtWithdrawFunds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onWithdrawFundsClicked();
            }
        });

        vgUploadContainer = (RelativeLayout) view.findViewById(R.id.uploadContainer);
        txtUploadIndicator = (TextView)view.findViewById(R.id.uploadIndicator);
        btnUpload = (Button) view.findViewById(R.id.btnUpload);

        // One listener is shared by the container, the indicator and the button, so a tap anywhere
        // on the upload row opens the documents flow.
        View.OnClickListener documentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onKYCDocumentsClicked();
            }
        };

        vgUploadContainer.setOnClickListener(documentsClickListener);
        txtUploadIndicator.setOnClickListener(documentsClickListener);
        btnUpload.setOnClickListener(documentsClickListener);

        tvInviteFriend = (TextView) view.findViewById(R.id.tvInviteFriend);
        tvInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftMenuListener.onInviteFriendsClicked();
            }
        });

        // Groups
        mViewsForGuest.clear();
        mViewsForUser.clear();
        mEligibleForRAF.clear();
        // Guests see only the authentication container, which holds the login and signup buttons.
        mViewsForGuest.add(view.findViewById(R.id.vgAuthContainer));

        // Icons and spacer views are included with each row, so hiding the group collapses whole
        // rows instead of leaving gaps.
        mViewsForUser.add(btnAddFunds);
        mViewsForUser.add(vgUploadContainer);
        mViewsForUser.add(view.findViewById(R.id.iconPositions));
        mViewsForUser.add(txtOpenPositions);
        mViewsForUser.add(txtOpenPositionsCount);
        mViewsForUser.add(view.findViewById(R.id.spacePositions));
        mViewsForUser.add(view.findViewById(R.id.iconOrders));
        mViewsForUser.add(txtLimitOrders);
        mViewsForUser.add(txtLimitOrdersCount);
        mViewsForUser.add(view.findViewById(R.id.spaceOrders));
        mViewsForUser.add(view.findViewById(R.id.iconWithdraw));
        mViewsForUser.add(txtWithdrawFunds);
        mViewsForUser.add(view.findViewById(R.id.spaceWithdraw));
        mViewsForUser.add(view.findViewById(R.id.iconMyAccount));
        mViewsForUser.add(txtMyAccount);
        mViewsForUser.add(view.findViewById(R.id.spaceMyAccount));

        // Invite-a-friend row with its icon and spacer. updateEligibleForRAFViews hides all three.
        mEligibleForRAF.add(tvInviteFriend);
        mEligibleForRAF.add(view.findViewById(R.id.iconInviteFriend));
        mEligibleForRAF.add(view.findViewById(R.id.spaceInviteFriend));
        // Called here so the invite views are hidden as soon as the layout exists, before any user
        // update.
        updateEligibleForRAFViews();

        return view;
    }

    /**
     * The row is shown only when the data manager returns a TradingCentral feature. Because of
     * this, onTradingCentralClicked can only be reached while that feature is non-null.
     */
    public void updateTradingCentralVisibility() {
        if (getView() == null) return;

        AccountStatusFeature feature = getDataManager().getFeature(AccountStatusFeature.TradingCentral.getId());
        int visibility = feature != null ? View.VISIBLE : View.GONE;
        txtTradingCentral.setVisibility(visibility);
        iconTradingCentral.setVisibility(visibility);
        spaceTradingCentral.setVisibility(visibility);
    }

    private void onTradingCentralClicked() {
        Context context = requireContext();

        StateManager stateManager = getStateManager();
        // Evaluated only for logged-in sessions; a guest never counts as demo here.
        boolean isDemoAccount = !stateManager.getIsGuest() && stateManager.getActiveAccountType(context) == AccountType.Demo;
        AccountStatusFeature feature = getDataManager().getFeature(AccountStatusFeature.TradingCentral.getId());
        // Status 0 means a deposit is still needed, and 2 means support must be contacted. Any
        // other status, for example 1, sets neither flag and falls through to opening Trading
        // Central directly.
        boolean requiresDeposit = feature.getStatus() == 0;
        boolean requiresSupport = feature.getStatus() == 2;

        // The order of checks decides priority. A demo account whose feature status is 0 gets the
        // switch-to-real prompt, not the deposit check, and status 2 wins over any deposit check.
        if (stateManager.getIsGuest()) {
            // Assumes the hosting activity also implements LoginDialogListener, because the cast
            // is unchecked.
            getDialogManager().showAuthenticationDialog(context, AuthenticationDialog.AuthenticationType.Login, (LoginDialogListener) getActivity());
        } else if (isDemoAccount) {
            // The overlay stays up while the dialog is open and is cleared in
            // onTradingCentralDialogAction when an action comes back.
            onSetLoadingPanelVisibility(true);
            getDialogManager().showActionsRequiredDialog(requireFragmentManager(), TradingCentralActionsRequiredDialog.Action.SwitchToRealMode.INSTANCE, action -> {
                onTradingCentralDialogAction(action);
            });
        } else if (requiresSupport) {
            onSetLoadingPanelVisibility(true);
            getDialogManager().showActionsRequiredDialog(requireFragmentManager(), TradingCentralActionsRequiredDialog.Action.AskSupport.INSTANCE, action -> {
                onTradingCentralDialogAction(action);
            });
        } else if (requiresDeposit) {
            onSetLoadingPanelVisibility(true);
            // The deposit requirement is fetched asynchronously, and the result is handled in
            // onTradingCentralSystemMessage.
            getAppManager().getSingleSystemMessage(SystemMessageType.TRADING_CENTRAL_REQUIREMENT, false, (message, error) -> {
                onTradingCentralSystemMessage(message, error);
            });
        } else {
            openTradingCentral();
        }
    }

    /**
     * A null context means the fragment was detached before the reply arrived, so it only hides
     * the overlay. An error shows a toast. A leftToDeposit of 0 opens Trading Central; any other
     * amount, for example 250, becomes a Deposit action carrying 250 for the dialog.
     */
    private void onTradingCentralSystemMessage(SystemMessage message, ConnectorError error) {
        Context context = getContext();
        if (context == null) {
            onSetLoadingPanelVisibility(false);
            return;
        }

        if (error != null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            onSetLoadingPanelVisibility(false);
            return;
        }

        if (message instanceof TradingCentralRequirementSystemMessage) {
            TradingCentralRequirementSystemMessage requirementMessage = (TradingCentralRequirementSystemMessage) message;
            if (requirementMessage.getLeftToDeposit() == 0) {
                openTradingCentral();
            } else {

                getDialogManager().showActionsRequiredDialog(requireFragmentManager(), new TradingCentralActionsRequiredDialog.Action.Deposit(requirementMessage.getLeftToDeposit()), action -> {
                    onTradingCentralDialogAction(action);
                });
            }
        }
    }

    /**
     * Requests the Trading Central URL with a null argument. The page opens only when the response
     * has a non-empty URL. The header text comes from the remote resources, with the bundled
     * string as a fallback. The overlay is hidden after the callback in every outcome, including
     * when both response and error are null.
     */
    private void openTradingCentral() {
        Context context = getContext();
        if (context == null) return;

        getAppManager().getAssetTradingCentralUrl(null, (response, error) -> {
            if (response != null && !response.getUrl().isEmpty()) {
                String header = getApp().getResourceManager().getResource("mo_tc_header_text", context.getString(R.string.mo_tc_header_text));
                OpenUrlActivity.start(context, header, response.getUrl());
            } else if (error != null) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            onSetLoadingPanelVisibility(false);
        });
    }

    /**
     * The checks are independent ifs, so exactly the matching action type runs. SwitchToRealMode
     * switches the account, Deposit opens the deposit dialog with the carried amount, and
     * AskSupport routes to contact us. The overlay is cleared afterwards in all cases.
     */
    private void onTradingCentralDialogAction(TradingCentralActionsRequiredDialog.Action action) {
        if (action instanceof TradingCentralActionsRequiredDialog.Action.SwitchToRealMode) {
            getApp().getAppManager().doSwitchAccount(requireContext(), this);
        }

        if (action instanceof TradingCentralActionsRequiredDialog.Action.Deposit) {
            TradingCentralActionsRequiredDialog.Action.Deposit deposit = (TradingCentralActionsRequiredDialog.Action.Deposit) action;
            getDialogManager().showDepositNewDialog(requireContext(), deposit.getAmount());
        }

        if (action instanceof TradingCentralActionsRequiredDialog.Action.AskSupport) {
            mLeftMenuListener.onContactUsClicked();
        }

        onSetLoadingPanelVisibility(false);
    }

    /**
     * Uses absolute gravity: LEFT when the layout is right-to-left, RIGHT otherwise. This way the
     * count badge sits at the far end of its row in either direction.
     */
    private void fixLayoutGravity(TextView tv) {
        GridLayout.LayoutParams params = (GridLayout.LayoutParams)tv.getLayoutParams();
        params.setGravity((getStateManager().getLayoutDirectionRTL(mContext) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(params);
    }

    /**
     * Replaces the base loading-panel behaviour with the fragment's own overlay. vOverlay must
     * already be inflated when this is called.
     */
    @Override
    public void onSetLoadingPanelVisibility(boolean isVisible) {
        vOverlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs with the subscription made in onAttachToContext, so no notification reaches the
     * fragment after it leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        unsubscribeToUpdates();
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);

        subscribeToUpdates();

        try {
            mLeftMenuListener = (LeftMenuListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity check drops notifications once the fragment is detached. AccountStatus skips
     * the getView check because updateAccountStatus null-checks its own views. The other cases
     * touch views directly, so they need the view to exist.
     */
    @Override
    public void onNotificationReceived(final NotificationsManager.NotificationType notificationType) {
        if (getActivity() == null)
            return;

        switch (notificationType) {
            case AccountStatus: {
                updateAccountStatus();
                break;
            }

            case User: {
                if (getView() != null) updateUser();
                break;
            }

            case PositionsCount: {
                if (getView() != null) updatePositions();
                break;
            }

            case OrdersCount: {
                if (getView() != null) updateOrders();
                break;
            }

            case RemoteResourcesReady: {
                if (getView() != null) updateViewsTranslatedResources(getView());
                break;
            }
        }
    }

    private void subscribeToUpdates() {
        getNotificationsManager().on(NotificationsManager.NotificationType.AccountStatus, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.User, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.PositionsCount, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.OrdersCount, this);
        getNotificationsManager().on(NotificationsManager.NotificationType.RemoteResourcesReady, this);
    }

    private void unsubscribeToUpdates() {
        getNotificationsManager().off(NotificationsManager.NotificationType.AccountStatus, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.User, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.PositionsCount, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.OrdersCount, this);
        getNotificationsManager().off(NotificationsManager.NotificationType.RemoteResourcesReady, this);
    }

    /**
     * Guests get a localized guest label instead of the stored user name. The group loops run
     * first; for users, the upload row is then switched again, overriding the VISIBLE just set by
     * mViewsForUser. This makes the upload row appear only when KYC is enabled and documents are
     * still required. Withdraw is disabled but still shown on demo accounts.
     */
    private void updateUser() {
        String user = getDataManager().getUser().getUserName();

        boolean isGuest = getStateManager().getIsGuest();

        if (isGuest) {
            user = getResourceManager().getResource(mContext, R.string.mo_guest);
        }

        for (View view : mViewsForGuest) {
            view.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        }

        for (View view : mViewsForUser) {
            view.setVisibility(isGuest ? View.GONE : View.VISIBLE);
        }

        updateEligibleForRAFViews();

        if (!isGuest) {
            boolean isDemo = getStateManager().getActiveAccountType(this.mContext).equals(AccountType.Demo);
            txtWithdrawFunds.setEnabled(!isDemo);

            boolean showDocumentsUploadSectionMenuItem = false;
            if (getApp().getFeaturesManager().getKYCEnable(getActivity()) && getDataManager().checkIfDocumentsUploadRequired()) {
                showDocumentsUploadSectionMenuItem = true;
            }
            vgUploadContainer.setVisibility(showDocumentsUploadSectionMenuItem ? View.VISIBLE : View.GONE);
            txtUploadIndicator.setVisibility(showDocumentsUploadSectionMenuItem ? View.VISIBLE : View.GONE);
        }

        txtUser.setText(user);
        // Masks the user name in UXCam session recordings.
        UXCam.occludeSensitiveView(txtUser);
    }

    private void updateEligibleForRAFViews() {
        for (View view : mEligibleForRAF) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the count as a plain number; the badge colour is set separately in
     * updateAccountStatus.
     */
    private void updatePositions() {
        int positionsCount = getDataManager().getOpenPositionsCount();

        txtOpenPositionsCount.setText(String.valueOf(positionsCount));
    }

    private void updateOrders() {
        int ordersCount = getDataManager().getOrdersCount();
        txtLimitOrdersCount.setText(String.valueOf(ordersCount));
    }

    /**
     * Can run from a notification before the view exists, which is why each view is null-checked.
     * The badge background and text colour follow the sign of open PNL, and zero counts as
     * positive. For example, -12.5 selects circle_positions_negative with the negative text
     * colour. The Trading Central visibility is refreshed last.
     */
    private void updateAccountStatus() {
        double withdrawalAmount = getDataManager().getAccountStatus().getPendingWithdrawalAmount();
        if (vCancelWithdrawalContainer != null) {
            vCancelWithdrawalContainer.setVisibility(
                    withdrawalAmount > 0 ? View.VISIBLE : View.GONE);
        }

        if (stvCancelWithdrawalAmount != null) {
            stvCancelWithdrawalAmount.setText(MiscUtils.getDisplayValue(withdrawalAmount, MiscUtils.ValueType.ABC, false, true));
        }

        // The positions badge is used here as the sign that onCreateView has run; without it the
        // rest of the method is skipped.
        if (txtOpenPositionsCount == null) {
            return;
        }

        double openPNL = getDataManager().getAccountStatus().getOpenPNL();

        int indicatorBG = openPNL >= 0 ? R.drawable.circle_positions : R.drawable.circle_positions_negative;
        int indicatorTextColor = openPNL >= 0 ? R.color.text_on_positive_color : R.color.text_on_negative_color;

        txtOpenPositionsCount.setBackgroundResource(indicatorBG);
        txtOpenPositionsCount.setTextColor(getResources().getColor(indicatorTextColor));

        updateTradingCentralVisibility();
    }

    /**
     * Walks the view tree recursively and asks each SmartTextView, SmartEditText and SmartButton
     * leaf to reload its localized text. Every child, and the root itself, is invalidated so the
     * new strings are redrawn.
     */
    private void updateViewsTranslatedResources(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = group.getChildAt(i);
                if (view instanceof ViewGroup) {
                    updateViewsTranslatedResources(view);
                } else {
                    if (view instanceof SmartTextView) {
                        ((SmartTextView) view).updateResourceLocale();
                    } else if (view instanceof SmartEditText) {
                        ((SmartEditText) view).updateResourceLocale();
                    } else if (view instanceof SmartButton) {
                        ((SmartButton) view).updateResourceLocale();
                    }
                }
                // Invalidates nested groups as well as leaves, after their own subtree has been
                // processed.
                view.invalidate();
            }
        } else {
            if (root instanceof SmartTextView) {
                ((SmartTextView) root).updateResourceLocale();
            } else if (root instanceof SmartEditText) {
                ((SmartEditText) root).updateResourceLocale();
            } else if (root instanceof SmartButton) {
                ((SmartButton) root).updateResourceLocale();
            }
        }

        root.invalidate();
    }
}
