/*
 * Opens the app's dialogs and screens from one shared object. It builds platform Dialog objects,
 * DialogFragments added through a FragmentManager under a tag, or Intents that start activities
 * with a chosen transition animation, and often records a screen-open event with the app tracker.
 * Most plain dialogs are kept in fields so later calls can check whether they are showing, hide
 * them or skip a duplicate, and clearDialogs drops all those references at once. A popup gate made
 * of mShouldPausePopup and mPopupQueue holds back the cashback and document-upload screens while
 * another such screen is up; held requests are queued and replayed one per call by UnpausePopups.
 * Fragment dialogs first remove any earlier fragment under the same tag, then show a fresh
 * instance under that tag.
 */
package com.elladex.managers;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elladex.R;
import com.elladex.api.ConnectorMessageTypeEnum;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.cashier.main.DepositCenterActivity;
import com.elladex.listeners.ChangePasswordDialogListener;
import com.elladex.listeners.ClosePositionDialogListener;
import com.elladex.listeners.DeleteOrderDialogListener;
import com.elladex.listeners.DialogApprovedDismissedListener;
import com.elladex.listeners.DialogButtonClickListener;
import com.elladex.listeners.DialogDismissedExtendedListener;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.LoginDialogListener;
import com.elladex.listeners.WithdrawalDialogListener;
import com.elladex.listeners.socket.CollectStatisticsDialogListener;
import com.elladex.models.Order;
import com.elladex.models.PaymentAccount;
import com.elladex.models.PaymentTransaction;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.models.enums.PaymentMethodType;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.KYCUserInfo;
import com.elladex.ui.asset.tradingcentral.TradingCentralActionListener;
import com.elladex.ui.asset.tradingcentral.TradingCentralActionsRequiredDialog;
import com.elladex.ui.auth.AuthenticationDialog;
import com.elladex.ui.auth.ChangePasswordDialog;
import com.elladex.ui.auth.ExitDialog;
import com.elladex.ui.auth.ForgotPasswordDialog;
import com.elladex.ui.base.dialogs.AnimatedIconDialogFragment;
import com.elladex.ui.base.dialogs.DialogContainerActivity;
import com.elladex.ui.base.dialogs.EnterPromoCodeDialogFragment;
import com.elladex.ui.base.dialogs.ErrorDialogFragment;
import com.elladex.ui.base.dialogs.IconDialogFragment;
import com.elladex.ui.base.dialogs.ShowCollectStatisticsDialogFragment;
import com.elladex.ui.base.dialogs.WhatsNewDialogFragment;
import com.elladex.ui.cashback.CashbackClaimActivity;
import com.elladex.ui.cashback.expiring.TargetExpiringActivity;
import com.elladex.ui.cashback.expiring.TargetExpiringWithExtendActivity;
import com.elladex.ui.cashback.target.TargetExplanationActivity;
import com.elladex.ui.cashback.tutorial.CashBackTutorialActivity;
import com.elladex.ui.cashier.DepositDemoDialog;
import com.elladex.ui.cashier.DepositErrorDialog;
import com.elladex.ui.cashier.DepositSuccessDialog;
import com.elladex.ui.cashier.EWalletDepositConfirmationDialog;
import com.elladex.ui.cashier.EWalletDepositErrorDialog;
import com.elladex.ui.cashier.WithdrawalErrorDialog;
import com.elladex.ui.cashier.WithdrawalRequestDialog;
import com.elladex.ui.cashier.WithdrawalSuccessDialog;
import com.elladex.ui.general.OpenUrlActivity;
import com.elladex.ui.kyc.CancelDialog;
import com.elladex.ui.kyc.KYCApproveDocumentActivity;
import com.elladex.ui.kyc.KYCCameraActivity;
import com.elladex.ui.kyc.KYCErrorDialog;
import com.elladex.ui.kyc.RestrictedDialog;
import com.elladex.ui.kyc.UploadDocumentsActivity;
import com.elladex.ui.kyc.questionnaire.ATWelcomeScreenActivity;
import com.elladex.ui.kyc.questionnaire.AppropriatenessTestActivity;
import com.elladex.ui.maxleverage.WaiverModalActivity;
import com.elladex.ui.rateus.RateUsActivity;
import com.elladex.ui.spanishregulation.SpanishRegulationActivity;
import com.elladex.ui.trading.EDADialog;
import com.elladex.ui.trading.OpenPositionLimitOrdersActivity;
import com.elladex.ui.trading.PracticeWarningDialog;
import com.elladex.ui.trading.PracticeWelcomeDialog;
import com.elladex.ui.trading.TradeOutDialog;
import com.elladex.ui.trading.TradingHistoryActivity;
import com.elladex.ui.trading.orders.DeleteOrderDialogFragment;
import com.elladex.ui.trading.orders.DeleteOrderErrorDialog;
import com.elladex.ui.trading.orders.DeleteOrderSuccessDialog;
import com.elladex.ui.trading.orders.EditOrderActivity;
import com.elladex.ui.trading.positions.CloseAllPositionsDialog;
import com.elladex.ui.trading.positions.CloseAllPositionsResultDialog;
import com.elladex.ui.trading.positions.ClosePositionDialog;
import com.elladex.ui.trading.positions.ClosePositionErrorDialog;
import com.elladex.ui.trading.positions.ClosePositionSuccessDialog;
import com.elladex.ui.trading.positions.EditPositionActivity;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * All state lives in instance fields of the single object returned by getInstance, so every caller
 * shares the stored dialogs, the popup gate and its queue. Dialogs and fragments created here are
 * UI objects, so these methods are meant to run where the platform lets windows be shown.
 */
public class DialogManager {
    /**
     * Created lazily by getInstance. Because the constructor is private, this is the only
     * instance, and it stays for the life of the process.
     */
    private static DialogManager mInstance;

    /**
     * Each of these fields keeps the most recently created dialog of its kind. A show method
     * overwrites its field. isMainFragmentDialogShowing, isAuthFlowIsGoing, the hide methods and
     * the duplicate guards read the fields. A dialog keeps a reference to its Context, which is
     * why clearDialogs nulls every field together.
     */
    private AuthenticationDialog dAuthentication;
    private ClosePositionDialog dCloseDialog;
    private CloseAllPositionsDialog dCloseAllDialog;
    private CloseAllPositionsResultDialog dCloseAllSuccessDialog;
    private ClosePositionSuccessDialog dCloseSuccessDialog;
    private ClosePositionErrorDialog dCloseErrorDialog;
    private ForgotPasswordDialog dForgotPassword;
    private ChangePasswordDialog dChangePassword;
    private DepositSuccessDialog dDepositSuccess;
    private DepositErrorDialog dDepositError;
    private EWalletDepositConfirmationDialog dDepositEWalletConfirmation;
    private WithdrawalRequestDialog dWithdrawalRequest;
    private WithdrawalErrorDialog dWithdrawalError;
    private WithdrawalSuccessDialog dWithdrawalSuccess;
    private EDADialog dEDA;
    private KYCErrorDialog dError;
    private RestrictedDialog dRestricted;
    private TradeOutDialog dTradeout;
    private DepositDemoDialog dDepositDemo;
    private PracticeWelcomeDialog dPracticeWelcome;
    private PracticeWarningDialog dPracticeWarning;
    private DeleteOrderSuccessDialog dDeleteSuccess;
    private DeleteOrderErrorDialog dDeleteError;
    private TradingCentralActionsRequiredDialog dActionsRequired;
    private CancelDialog dCancelDialog;
    /**
     * Set by showCashbackExpiring when it launches the expiring screen. It is cleared only through
     * setIsExpiringShowing(false). While it is true, further requests for that screen return at
     * once and are not queued.
     */
    private boolean mIsExpiringShowing = false;
    /**
     * Set by showCashbackClaim after it launches the claim screen and cleared only through
     * setIsClaimShowing(false). While it is true, claim requests are dropped before the popup gate
     * is even checked.
     */
    private boolean mIsCongratulationShowing = false;
    /**
     * Delay in milliseconds that autoHideDialog waits before dismissing, which is 7000 ms or seven
     * seconds.
     */
    private final int DIALOG_DELAY = 7000;
    /**
     * Popup gate. The tutorial, claim, expiring and document-upload show methods set it through
     * setPausePopups(true) just before launching their screens. setPausePopups(false) or
     * resetPausePopups clears it. While it is true, gated requests are queued instead of shown.
     */
    private boolean mShouldPausePopup = false;
    /**
     * Ordered list of gated popups that were asked for while paused. Every add is guarded by
     * contains, so each member appears at most once. UnpausePopups always takes the entry at index
     * 0, so the oldest request is replayed first.
     */
    private final ArrayList<PopupQueueMembers> mPopupQueue = new ArrayList<>();

    //region Singleton

    public static DialogManager getInstance() {
        // The first call creates the object and later calls return the same one, so fields set
        // through one caller are seen by all the others.
        if (mInstance == null) {
            mInstance = new DialogManager();
        }
        return mInstance;
    }

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private DialogManager()
    { }

    //endregion

    //region Cash
    public enum PopupQueueMembers {
        /**
         * UnpausePopups maps each constant to one show method: CashbackCongrats to
         * showCashbackClaim, CashbackTutorial to showCashbackTutorial, CashbackExpired to
         * showCashbackExpiring and KYC to showUploadDocumentsActivity.
         */
        CashbackCongrats,
        CashbackTutorial,
        CashbackExpired,
        KYC
    }

    /**
     * Nulls all twenty-five stored dialog fields without dismissing any of them. A dialog still on
     * screen stays up, but the isShowing checks and the hide methods can no longer reach it. The
     * popup gate, its queue and the two showing flags are left unchanged.
     */
    public void clearDialogs() {
        dAuthentication = null;
        dCloseDialog = null;
        dCloseAllDialog = null;
        dCloseAllSuccessDialog = null;
        dCloseSuccessDialog = null;
        dCloseErrorDialog = null;
        dForgotPassword = null;
        dChangePassword = null;
        dDepositSuccess = null;
        dDepositEWalletConfirmation = null;
        dDepositError = null;
        dWithdrawalRequest = null;
        dWithdrawalError = null;
        dWithdrawalSuccess = null;
        dEDA = null;
        dTradeout = null;
        dDepositDemo = null;
        dPracticeWelcome = null;
        dPracticeWarning = null;
        dDeleteSuccess = null;
        dDeleteError = null;
        dActionsRequired = null;
        dError = null;
        dRestricted = null;
        dCancelDialog = null;
    }

    public void showClosePositionSuccessDialog(final Context context, String positionId, DialogDismissedListener dListener) {
        Log.w("xxx","xxxx "+positionId);
        // Overwrites the stored success dialog with a new one for positionId. An instance created
        // by an earlier call is not dismissed here.
        dCloseSuccessDialog = new ClosePositionSuccessDialog(context,positionId,dListener);
        dCloseSuccessDialog.show();
    }

    public void showCloseAllPositionsDialog(Context context,
                                            CloseAllPositionsDialog.CloseAllType closeType,
                                            final ClosePositionDialogListener listener) {
        // Passes the close type and the listener straight to the dialog and keeps the new instance
        // in dCloseAllDialog.
        dCloseAllDialog = new CloseAllPositionsDialog(context,closeType,listener);
        dCloseAllDialog.show();
    }


    public void showCloseAllPositionSuccessDialog(final Context context,
                                                  ExecutionReportResponseData responseData,
                                                  CloseAllPositionsDialog.CloseAllType closeType,
                                                  final DialogDismissedListener dListener) {
        // The result dialog is built from the execution report returned for the close-all request,
        // together with the same close type that was used for the confirmation.
        dCloseAllSuccessDialog = new CloseAllPositionsResultDialog(context, responseData, closeType, dListener);
        dCloseAllSuccessDialog.show();
    }

    public void showDeleteOrderSuccessDialog(Context context, final DialogDismissedListener dListener) {
        // Keeps the new dialog in dDeleteSuccess, replacing any earlier reference.
        dDeleteSuccess = new DeleteOrderSuccessDialog(context, dListener);
        dDeleteSuccess.show();
    }

    public void showDeleteOrderErrorDialog(Context context,
                                           String errorText,
                                           DialogApprovedDismissedListener dListener) {

        // The error text is shown as passed. The approved/dismissed listener is handed to the
        // dialog unchanged.
        dDeleteError = new DeleteOrderErrorDialog(context, errorText, dListener);
        dDeleteError.show();
    }


    public void showOpenPositionsScreen(final AppCompatActivity activity) {

        // Both this method and showLimitOrders open OpenPositionLimitOrdersActivity. They differ
        // only in which boolean extra is set to true, and the activity reads that extra to decide
        // what to show.
        Intent intent = new Intent(activity, OpenPositionLimitOrdersActivity.class);
        intent.putExtra("EXTRA_SHOW_OPEN_POSITIONS", true);
        // Every startActivityForResult call in this class passes request code 1, so a caller's
        // onActivityResult cannot tell these screens apart by the request code alone.
        activity.startActivityForResult(intent, 1);
        // overridePendingTransition affects only the transition just started, so it must come
        // after the start call. Here the new screen uses slide_in_down and the current one
        // no_slide.
        activity.overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
    }

    public void showLimitOrders(final AppCompatActivity activity) {
        Intent intent = new Intent(activity, OpenPositionLimitOrdersActivity.class);
        // Same launch as showOpenPositionsScreen, but with EXTRA_SHOW_LIMIT_ORDERS set instead.
        intent.putExtra("EXTRA_SHOW_LIMIT_ORDERS", true);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
    }

    public void showExitDialog(final Context context) {
        // The exit dialog is not stored in a field, so this manager cannot hide it or check it
        // later.
        new ExitDialog(context).show();
    }

    public void showForgotPasswordDialog(Context context,
                                         String email,
                                         final DialogDismissedExtendedListener dListener) {
        // The email is passed so the dialog can start with it. The extended-dismiss listener goes
        // to the dialog as given.
        dForgotPassword = new ForgotPasswordDialog(context, email, dListener);
        dForgotPassword.show();
        // The screen-open event is sent right after show, with a fixed numeric screen id.
        MiscUtils.getApp(context).getTracker().trackOpenScreen(45);
    }

    public void showChangePasswordDialog(final Context context,
                                         String token, String email,
                                         final ChangePasswordDialogListener dListener) {
        // The token and email are forwarded to the change-password dialog. The stored instance is
        // what isMainFragmentDialogShowing checks.
        dChangePassword = new ChangePasswordDialog(context,token,email, dListener);
        dChangePassword.show();
        MiscUtils.getApp(context).getTracker().trackOpenScreen(46);
    }

    /**
     * Unlike showDepositNewDialog, this method takes the amount first and the context second. It
     * starts DepositCenterActivity with AMOUNT and no NEW_DEPOSIT extra, then logs the
     * existing-card form.
     */
    public void showMvpDepositExistingDialog(double amount, Context context) {
        Intent intent = new Intent(context, DepositCenterActivity.class);
        intent.putExtra("AMOUNT", amount);
        context.startActivity(intent);
        trackCashierCardEvent(context, false);
    }

    public void showDepositNewDialog(Context context, double amount) {
        Intent intent = new Intent(context, DepositCenterActivity.class);
        intent.putExtra("AMOUNT", amount);
        // The NEW_DEPOSIT flag is the only difference in the Intent from the existing-card path.
        // trackCashierCardEvent(true) then logs the new-card form.
        intent.putExtra("NEW_DEPOSIT", true);
        context.startActivity(intent);
        trackCashierCardEvent(context, true);
    }

    /**
     * Sends two tracker records. The first is a screen-open whose id depends on isNew: 37 when
     * true, 38 when false. The second is event 104, carrying the Form property built by
     * getCashierCardProperties.
     */
    private void trackCashierCardEvent(Context context, boolean isNew) {
        MiscUtils.getApp(context).getTracker().trackOpenScreen(isNew ? 37 : 38);
        HashMap<String, String> properties = getCashierCardProperties(isNew);
        MiscUtils.getApp(context).getTracker().trackEventWithParameters(104, properties);
    }

    /**
     * Returns a one-entry map. For example, isNew=true gives {Form=NewCC} and isNew=false gives
     * {Form=ExistingCC}.
     */
    private HashMap<String, String> getCashierCardProperties(boolean isNew) {
        HashMap<String, String> ret = new HashMap<>();
        ret.put("Form", isNew ? "NewCC" : "ExistingCC");
        return ret;
    }

    public void showDepositSuccessDialog(final Context context,
                                         final String amount,
                                         final PaymentAccount pAccount,
                                         final DialogDismissedListener dListener,
                                         PaymentTransaction paymentTransaction) {
        // A null transaction is handled like an e-wallet deposit and shows the e-wallet
        // confirmation dialog.
        if (paymentTransaction == null) {
            dDepositEWalletConfirmation = new EWalletDepositConfirmationDialog(context, amount, pAccount, dListener);
            dDepositEWalletConfirmation.show();
        }
        else {
            // Switching on an enum throws NullPointerException when the value is null, so
            // getMethodType() must return a value here. CreditCard shows DepositSuccessDialog and
            // EWallet shows the e-wallet confirmation. Any value that matches neither case shows
            // nothing.
            switch (paymentTransaction.getMethodType()) {
                case CreditCard:
                    dDepositSuccess = new DepositSuccessDialog(context, amount, pAccount, dListener);
                    dDepositSuccess.show();
                    break;
                case EWallet:
                    dDepositEWalletConfirmation = new EWalletDepositConfirmationDialog(context, amount, pAccount, dListener);
                    dDepositEWalletConfirmation.show();
                    break;
            }
        }
    }

    public void showDepositErrorDialog(Context context, PaymentMethodType paymentMethod) {

        // paymentMethod must be non-null for the switch. Only the credit-card error dialog is kept
        // in a field. The e-wallet error dialog is created and shown without being stored.
        switch (paymentMethod) {
            case CreditCard:
                dDepositError = new DepositErrorDialog(context);
                dDepositError.show();
                break;
            case EWallet:
                new EWalletDepositErrorDialog(context).show();
                break;
        }

        // This tracker call is outside the switch, so it runs for every payment method, including
        // one that matched neither case.
        MiscUtils.getApp(context).getTracker().trackOpenScreen(40);
    }

    public void showATWelcomeScreen(final Context context) {
        context.startActivity(new Intent(context, ATWelcomeScreenActivity.class));
        // The cast needs context to be an AppCompatActivity. With any other Context, the welcome
        // activity has already been started when the cast throws ClassCastException.
        LayoutUtils.overridePendingFullHorizontalTransition((AppCompatActivity) context);
    }

    public void showATTradingProfileActivity(final Context context) {
        // Like showATWelcomeScreen, the next line casts context to an activity after starting it,
        // so only an AppCompatActivity should be passed.
        context.startActivity(new Intent(context, AppropriatenessTestActivity.class));
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
    }

    public void showWithdrawalRequestDialog(final Context context,

                                            PaymentMethodType methodType,
                                            final WithdrawalDialogListener pListener) {
        // The method type is given to the dialog so it can fit the withdrawal form to it.
        // hideWithdrawalRequestDialog and isMainFragmentDialogShowing use the stored instance.
        dWithdrawalRequest = new WithdrawalRequestDialog(context,methodType, pListener);
        dWithdrawalRequest.show();
    }

    public void showWithdrawalErrorDialog(Context context,
                                          final WithdrawalErrorDialog.WithdrawalErrorDialogListener pListener) {
        // The listener type is nested in WithdrawalErrorDialog, so it is specific to this dialog
        // rather than a shared listener.
        dWithdrawalError = new WithdrawalErrorDialog(context,pListener);
        dWithdrawalError.show();
    }

    public void showWithdrawalSuccessDialog(Context context,
                                            double amount, String requestId,
                                            DialogDismissedListener dListener) {
        // The amount and request id are passed for display. The listener is called by the dialog
        // on dismiss.
        dWithdrawalSuccess = new WithdrawalSuccessDialog(context,amount,requestId,dListener);
        dWithdrawalSuccess.show();
    }


    public void showEDA(final Context context, int amount,EDADialog.EDADialogListener listener) {
        // Returns when an EDA dialog is already visible, so a repeated trigger never stacks a
        // second one. It also returns when the activity is finishing, so no window is attached to
        // an activity that is going away. context must be an Activity for this cast.
        if (isDialogShowing(dEDA) || ((Activity) context).isFinishing())
            return;

        dEDA = new EDADialog(context,amount,listener);
        dEDA.show();
        MiscUtils.getApp(context).getTracker().trackOpenScreen(49);
    }

    public void showTradeout(final Context context,
                             FragmentManager fragmentManager,
                             int positionsCount,
                             DialogButtonClickListener listener) {
        // Gets the app's ResourceManager and delegates to showTradeOutDialog. That path uses a
        // DialogFragment, so the dTradeout field is never set here.
        showTradeOutDialog(context,
                fragmentManager,
                MiscUtils.getApp(context).getResourceManager(),
                positionsCount,
                listener);
    }

    public void showPracticeWelcome(final Context context,
                                    final DialogDismissedListener dListener) {
        // Guard against duplicates: while a practice welcome dialog is on screen, further calls do
        // nothing and log no event.
        if (dPracticeWelcome != null && dPracticeWelcome.isShowing()) {
            return;
        }
        dPracticeWelcome = new PracticeWelcomeDialog(context, dListener);
        dPracticeWelcome.show();
        MiscUtils.getApp(context).getTracker().trackOpenScreen(51);
    }

    public void showPracticeWarning(final Context context,
                                    final DialogApprovedDismissedListener dListener) {
        // Not guarded like the welcome dialog, so each call creates and shows a new warning
        // dialog.
        dPracticeWarning = new PracticeWarningDialog(context, dListener);
        dPracticeWarning.show();
        MiscUtils.getApp(context).getTracker().trackOpenScreen(52);
    }

    public void showActionsRequiredDialog(FragmentManager fragmentManager,
                                          TradingCentralActionsRequiredDialog.Action action,
                                          TradingCentralActionListener listener) {
        // Dismisses the stored fragment before replacing it, so only the latest prompt is kept in
        // the field. show(fragmentManager, null) adds it with no tag, so
        // removePreviousDialogFragment cannot find it.
        if (dActionsRequired != null) {
            dActionsRequired.dismiss();
        }
        dActionsRequired = new TradingCentralActionsRequiredDialog(action, listener);
        dActionsRequired.show(fragmentManager, null);
    }

    public void showAuthenticationDialog(final Context context,
                                         AuthenticationDialog.AuthenticationType authenticationType,
                                         final LoginDialogListener dListener) {
        // While an authentication dialog is visible the call is ignored, so login and register
        // never stack. A stored dialog that exists but is hidden is dismissed before the new one
        // replaces it in the field.
        if (dAuthentication != null) {
            if (dAuthentication.isShowing()) {
                return ;
            } else {
                dAuthentication.dismiss();
            }
        }
        dAuthentication = new AuthenticationDialog(context, authenticationType,dListener);
        dAuthentication.show();
        // The tracker id depends on the type: Login logs 42 and every other authentication type
        // logs 43.
        if (authenticationType == AuthenticationDialog.AuthenticationType.Login) {
            MiscUtils.getApp(context).getTracker().trackOpenScreen(42);
        }
        else {
            MiscUtils.getApp(context).getTracker().trackOpenScreen(43);
        }
    }

    public void hideAuthenticationDialog() {
        // Null-safe: nothing happens if no authentication dialog was created or if it is already
        // hidden.
        hideDialog(dAuthentication);
    }

    public AuthenticationDialog getAuthenticationDialog() {
        // Returns the stored instance, which may be null or may no longer be on screen.
        return dAuthentication;
    }

    public void showClosePositionDialog(final Context context,
                                        String positionId,
                                        OrderType type,
                                        final ClosePositionDialogListener listener){

        // The order type goes to the dialog together with the position id. The instance stays in
        // dCloseDialog.
        dCloseDialog = new ClosePositionDialog(context,positionId,type,listener);
        dCloseDialog.show();
    }

    public void showClosePositionErrorDialog(Context context,
                                             String errorText,
                                             OrderType type,
                                             final DialogDismissedListener dListener) {
        // Same shape as the close confirmation, with the error text in place of the position id.
        dCloseErrorDialog = new ClosePositionErrorDialog(context,errorText,type,dListener);
        dCloseErrorDialog.show();
    }

    public void showEditNewPosition(AppCompatActivity activity, String positionId) {
        // All three shorter overloads delegate to the four-argument form with an empty signalId,
        // which keeps extra.signalId out of the bundle. This overload is the only one that sets
        // extra.newPosition to true.
        showEditPosition(activity, positionId, "", true);
    }

    public void showEditPosition(AppCompatActivity activity, String positionId) {
        showEditPosition(activity, positionId, "", false);
    }

    public void showEditPosition(AppCompatActivity activity, String positionId, String signalId) {
        showEditPosition(activity, positionId, signalId, false);
    }

    /**
     * signalId must be non-null because isEmpty is called on it. An empty string leaves the extra
     * out of the bundle. For example, ("p1", "s9", false) puts extra.newPosition=false,
     * extra.positionId=p1 and extra.signalId=s9.
     */
    public void showEditPosition(AppCompatActivity activity, String positionId, String signalId, boolean newPosition) {
        Intent intent = new Intent(activity, EditPositionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra.newPosition", newPosition);
        bundle.putString("extra.positionId", positionId);
        if (!signalId.isEmpty()) {
            bundle.putString("extra.signalId", signalId);
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,1);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
    }

    /**
     * Uses the position keys for orders: the order id goes in extra.positionId and the new-order
     * flag in extra.newPosition, so EditOrderActivity has to read those same keys.
     */
    public void showEditOrder(AppCompatActivity activity, String orderId, boolean newOrder) {
        Intent intent = new Intent(activity, EditOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra.positionId", orderId);
        bundle.putBoolean("extra.newPosition", newOrder);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,1);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
    }

    public void hideWithdrawalRequestDialog(){
        // Null-safe hide of the stored withdrawal request dialog. The reference is kept, so
        // showHiddenDialog can bring it back.
        hideDialog(dWithdrawalRequest);
    }

    /**
     * Shows again a dialog that was hidden but not released. A null dialog, or one already on
     * screen, is left as it is.
     */
    public void showHiddenDialog(Dialog dialog) {
        if (dialog == null)
            return;

        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    public void showOpenUrl(Context context, String title, String url) {
        // The request code 1 is passed to OpenUrlActivity.start. The following cast needs context
        // to be an AppCompatActivity.
        OpenUrlActivity.start(context,title,url,1);
        LayoutUtils.overridePendingEnterHorizontalTransition((AppCompatActivity) context);
    }

    public void showSendMail(AppCompatActivity activity, String emailTo, String subject, String text) {
        // ACTION_SENDTO with a mailto: URI matches only apps that handle mailto links. The subject
        // and body go in the standard extras, and the chooser is given an empty title.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + emailTo));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(emailIntent, ""));
    }

    public void showDepositDemoDialog(Context context, DialogApprovedDismissedListener listener) {
        dDepositDemo = new DepositDemoDialog(context, listener);
        // setOwnerActivity needs an Activity, so context must be an AppCompatActivity or the cast
        // throws before the dialog is shown.
        dDepositDemo.setOwnerActivity((AppCompatActivity) context);
        dDepositDemo.show();
    }


    //region Getters

    public boolean isMainFragmentDialogShowing() {
        // True when any of four stored dialogs is on screen: withdrawal request, authentication,
        // change password or forgot password. isDialogShowing treats a null field as not showing.
        return isDialogShowing(dWithdrawalRequest) ||
                isDialogShowing(dAuthentication) ||
                isDialogShowing(dChangePassword) ||
                isDialogShowing(dForgotPassword);
    }

    public void showCashbackTutorial(final AppCompatActivity activity, final boolean slideOutAnimation, boolean checkPopupQueue) {

        // Gate check. When popups are paused and checkPopupQueue is true, the tutorial is queued
        // once and nothing opens. Passing checkPopupQueue=false skips the gate. On the open path,
        // any queued copy is removed so it is not replayed later.
        if (mShouldPausePopup && checkPopupQueue) {
            if (!mPopupQueue.contains(PopupQueueMembers.CashbackTutorial)) {
                mPopupQueue.add(PopupQueueMembers.CashbackTutorial);
            }
            return;
        } else if (mPopupQueue.contains(PopupQueueMembers.CashbackTutorial)) {
            mPopupQueue.remove(PopupQueueMembers.CashbackTutorial);
        }

        // Pauses the gate before starting the activity, so popups asked for while this screen is
        // open are queued behind it.
        setPausePopups(activity, true);
        Intent intent = new Intent(activity, CashBackTutorialActivity.class);
        activity.startActivity(intent);
        // slideOutAnimation only changes the exit animation of the current screen: slide_out_down
        // when true, no_slide when false. UnpausePopups always passes false.
        if (slideOutAnimation) {
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
        }
        MiscUtils.getApp(activity).getTracker().trackOpenScreen( 28);
    }

    public void showCashbackExplainer(final AppCompatActivity activity) {
        // Not gated and not tracked by a flag, so each call opens the explainer right away.
        Intent intent = new Intent(activity, TargetExplanationActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
        MiscUtils.getApp(activity).getTracker().trackOpenScreen( 24);
    }

    public void showCashbackClaim(final AppCompatActivity activity, boolean checkPopupQueue) {
        // While the claim screen is marked as showing, the call returns before the gate check, so
        // this request is dropped rather than queued.
        if (isCongratulationShowing()) {
            return;
        }

        // Same queue-or-open gate as the tutorial, keyed on CashbackCongrats.
        if (mShouldPausePopup && checkPopupQueue) {
            if (!mPopupQueue.contains(PopupQueueMembers.CashbackCongrats)) {
                mPopupQueue.add(PopupQueueMembers.CashbackCongrats);
            }
            return;
        } else if (mPopupQueue.contains(PopupQueueMembers.CashbackCongrats)) {
            mPopupQueue.remove(PopupQueueMembers.CashbackCongrats);
        }

        setPausePopups(activity, true);
        Intent intent = new Intent(activity, CashbackClaimActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
        // Set after launch. Only setIsClaimShowing(false) clears it, and until then every later
        // claim request returns at the first check.
        setIsClaimShowing(true);
        MiscUtils.getApp(activity).getTracker().trackOpenScreen( 27);
        // Besides the screen-open event, a separate tracker event is recorded for the claim
        // screen.
        MiscUtils.getApp(activity).getTracker().trackEvent( 102);
    }

    public void showCashbackExpiring(final AppCompatActivity activity, boolean checkPopupQueue) {

        // A screen already marked as expiring-showing makes the call return before the gate, so
        // the request is neither shown nor queued.
        if (isExpiringShowing()) {
            return;
        }

        if (mShouldPausePopup && checkPopupQueue) {
            if (!mPopupQueue.contains(PopupQueueMembers.CashbackExpired)) {
                mPopupQueue.add(PopupQueueMembers.CashbackExpired);
            }
            return;
        } else if (mPopupQueue.contains(PopupQueueMembers.CashbackExpired)) {
            mPopupQueue.remove(PopupQueueMembers.CashbackExpired);
        }

        setPausePopups(activity, true);
        // Reads the current cashback bonus. canExtend picks between the extendable and the plain
        // expiring activity and also the tracker id: 25 when it can extend, 26 when it cannot.
        boolean canExtend = MiscUtils.getApp(activity).getDataManager().getCashbackBonus().canExtend();
        // The flag is set before the activity starts, so a second request that arrives during the
        // launch is already turned away.
        setIsExpiringShowing(true);
        Intent intent = new Intent(activity, canExtend ? TargetExpiringWithExtendActivity.class : TargetExpiringActivity.class);
        activity.startActivityForResult(intent, 1);
        LayoutUtils.overridePendingEnterHorizontalTransition(activity);
        if (canExtend) {
            MiscUtils.getApp(activity).getTracker().trackOpenScreen( 25);
        } else {
            MiscUtils.getApp(activity).getTracker().trackOpenScreen( 26);
        }
    }

    private boolean isExpiringShowing() {
        // Read only inside showCashbackExpiring. Outside code changes it through
        // setIsExpiringShowing.
        return mIsExpiringShowing;
    }

    public void setIsExpiringShowing(boolean iShowing) {
        // The only way to clear the flag that showCashbackExpiring sets. Until it is cleared,
        // expiring requests are ignored.
        mIsExpiringShowing = iShowing;
    }

    private boolean isCongratulationShowing() {
        // Read only inside showCashbackClaim. setIsClaimShowing writes it.
        return mIsCongratulationShowing;
    }

    public void setIsClaimShowing(boolean isShowing) {
        // Writes the claim flag. showCashbackClaim sets it to true, and outside code must set it
        // back to false before another claim screen can open.
        mIsCongratulationShowing = isShowing;
    }

    //endregion

    //region SocketPopups

    public void resetPausePopups() {
        // Clears the pause without emitting ShowPopUp, unlike setPausePopups(false). The queue is
        // left as it is, so nothing is replayed by this call.
        mShouldPausePopup = false;
    }

    /**
     * Prevents certain popups from showing while a modal is shown
     */
    public void setPausePopups(Context activity, boolean pausePopups) {
        // Emits ShowPopUp only when the gate goes from paused to unpaused. For example, with the
        // gate paused, a call with false emits; with the gate already open, a call with false does
        // nothing more; any call with true just sets the flag.
        boolean unpause = false;
        if (mShouldPausePopup && !pausePopups) {
            unpause = true;
        }
        mShouldPausePopup = pausePopups;
        if (unpause) {
            // The notification is emitted after the flag is already false. A subscriber that
            // reacts by showing a queued popup therefore finds the gate open.
            MiscUtils.getApp(activity).getNotificationsManager().emit(NotificationsManager.NotificationType.ShowPopUp);
        }
    }

    public void UnpausePopups(AppCompatActivity activity) {
        // Replays only the oldest queued popup per call, and an empty queue does nothing. The
        // member is removed before its show method runs with checkPopupQueue=true. If the gate is
        // paused again, that method puts it back at the end of the queue. If it opens, it pauses
        // the gate again and the rest stay queued. Example: queue [CashbackCongrats, KYC] with the
        // gate open opens the claim screen and leaves [KYC]. If the claim flag is still set,
        // showCashbackClaim returns before queueing, so that entry is gone.
        if (mPopupQueue.size() > 0) {
            PopupQueueMembers member = mPopupQueue.get(0);
            mPopupQueue.remove(member);
            switch (member) {
                case CashbackCongrats:
                    showCashbackClaim(activity, true);
                    break;
                case CashbackTutorial:
                    showCashbackTutorial(activity, false,true);
                    break;
                case CashbackExpired:
                    showCashbackExpiring(activity, true);
                    break;
                case KYC:
                    showUploadDocumentsActivity(activity);
                    break;
            }
        }
    }

    //endregion
    //endregion

    //region KYC

    public void showUploadDocumentsActivity(final Context context)
    {
        // There is no bypass flag here, so while paused the request is always queued as KYC, at
        // most once.
        if (mShouldPausePopup) {
            if (!mPopupQueue.contains(PopupQueueMembers.KYC)) {
                mPopupQueue.add(PopupQueueMembers.KYC);
            }
            return;
        } else if (mPopupQueue.contains(PopupQueueMembers.KYC)) {
            mPopupQueue.remove(PopupQueueMembers.KYC);
        }

        // Pauses the gate before launching, which is the same order used by the cashback screens.
        setPausePopups(context, true);
        // The Intent is built on the application context, but the next lines cast context to
        // AppCompatActivity to start it for a result. Callers must therefore pass an activity.
        Intent intent = new Intent(context.getApplicationContext(), UploadDocumentsActivity.class);
        AppCompatActivity activity = (AppCompatActivity)context;
        activity.startActivityForResult(intent, 1);
        LayoutUtils.overridePendingEnterHorizontalTransition(activity);
        MiscUtils.getApp(context).getTracker().trackOpenScreen( 53);
    }

    public void showCameraActivity(AppCompatActivity activity, KYCExistingDocument document, int state) {
        Intent intent = new Intent(activity.getApplicationContext(), KYCCameraActivity.class);
        // The document class is sent as its toString form, with the document id and the camera
        // state, so document and its class must be non-null.
        intent.putExtra("DocumentClass", document.getDocumentClass().toString());
        intent.putExtra("DocumentId", document.getId());
        intent.putExtra("CameraState", state);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
        MiscUtils.getApp(activity).getTracker().trackOpenScreen( 55);
    }

    public void showDocumentApproveActivity(AppCompatActivity activity, KYCExistingDocument document, String type) {

        // Uses the same DocumentClass and DocumentId keys as the camera screen, plus the
        // DocumentType string given by the caller.
        Intent intent = new Intent(activity.getApplicationContext(), KYCApproveDocumentActivity.class);
        intent.putExtra("DocumentClass", document.getDocumentClass().toString());
        intent.putExtra("DocumentId", document.getId());
        intent.putExtra("DocumentType", type);
        activity.startActivityForResult(intent, 1);
        LayoutUtils.overridePendingEnterHorizontalTransition(activity);
        MiscUtils.getApp(activity).getTracker().trackOpenScreen( 54);
    }

    public void ShowCancelDialog(final Context context, final DialogDismissedExtendedListener listener) {
        // The cancel dialog is stored in dCancelDialog. The extended-dismiss listener receives its
        // result.
        dCancelDialog = new CancelDialog(context, listener);
        dCancelDialog.show();
    }

    public void showRestrictedDialog(final Context context, KYCUserInfo.UserReason reason) {
        // The reason from the user's KYC info is passed to the dialog. No duplicate check is done,
        // so each call shows a new one.
        dRestricted = new RestrictedDialog(context, reason);
        dRestricted.show();
    }

    public void showErrorDialog(Activity activity, KYCErrorDialog.ErrorDialogListener dListener) {
        // Does nothing while an earlier KYC error dialog is visible or while the activity is
        // finishing. This avoids stacking errors and avoids attaching a window to an activity that
        // is going away.
        if ((dError != null && dError.isShowing()) || activity.isFinishing()) {
            return;
        }

        dError = new KYCErrorDialog(activity,dListener);
        dError.show();
    }
    //endregion

    private void hideDialog(final Dialog dialog){
        // Null-tolerant dismiss used by the hide methods. A dialog that is not showing is left
        // alone and keeps its state for showHiddenDialog.
        if (dialog == null)
            return;

        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * isVisible is false for a fragment that is not added or is hidden, so those are skipped.
     * dismissAllowingStateLoss still works after the host has saved its state.
     */
    private void hideFragmentDialog(final DialogFragment dialog) {
        if (dialog==null) {
            return;
        }
        if (dialog.isVisible()){
            dialog.dismissAllowingStateLoss();
        }
    }

    private boolean isDialogShowing(final Dialog dialog){
        // A null reference counts as not showing, so callers never need their own null check.
        return dialog != null && dialog.isShowing();
    }

    private boolean isFragmentDialogShowing(final DialogFragment dialog) {
        // Same rule for fragments: null, or not visible, gives false.
        return dialog != null && dialog.isVisible();
    }


    private void autoHideDialog(final Dialog dialog) {
        // Posts the dismiss to the Looper of the calling thread after DIALOG_DELAY. new Handler()
        // needs that thread to have a Looper. Because hideDialog checks isShowing, a dialog closed
        // earlier is not dismissed twice.
        new Handler().postDelayed(() -> hideDialog(dialog), DIALOG_DELAY);
    }

    //region CancelWithdrawalFlow

    public void showCancelWithdrawalSuccessDialog(Context context,
                                                  FragmentManager fragmentManager,
                                                  ResourceManager resourceManager,
                                                  double cancelAmount) {
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_cancel_withdrawal_success_title));

        // The amount is formatted with value type ABC. The same string is put into the text and
        // then searched for, so both must match character for character.
        String cancelAmountValue = MiscUtils.getDisplayValue(cancelAmount,MiscUtils.ValueType.ABC,false,true);

        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("AMOUNT", cancelAmountValue);
        SpannableString textString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_cancel_withdrawal_success_text, tokens));
        // Removes literal <span> and </span> markers that the formatted resource may contain, so
        // the plain amount can be found by indexOf.
        textString = new SpannableString(textString.toString().replace("<span>","").replace("</span>",""));
        // The text must contain cancelAmountValue exactly, because indexOf returns -1 otherwise
        // and setSpan rejects a negative start. Example: with the text "You cancelled 50.00" and
        // the value "50.00", index is 14 and the bold span covers 14 to 19.
        int index = textString.toString().indexOf(cancelAmountValue);
        textString.setSpan(new StyleSpan(Typeface.BOLD), index, index + cancelAmountValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        showSuccessDialogFragment(fragmentManager, "CancelWithdrawalSuccessDialog", titleString, textString);
        MiscUtils.getApp(context).getTracker().trackOpenScreen( 44);
    }

    public void showCancelWithdrawalErrorDialog(final Context context,
                                                FragmentManager fragmentManager,
                                                ResourceManager resourceManager) {
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_cancel_withdrawal_error_title));
        String tempText = resourceManager.getResource(context,R.string.mo_cancel_withdrawal_error_text);
        // The raw text goes through resourceManager.underlineSpan and is then parsed as HTML. The
        // code below treats the first UnderlineSpan as the contact-support link.
        SpannableString textString = new SpannableString(ResourceUtils.getHtmlResource(resourceManager.underlineSpan(tempText)));
        UnderlineSpan uSpans[] = textString.getSpans(0, textString.length(), UnderlineSpan.class);
        // When there is no underlined part, the text is shown as it is with no link. Only the
        // first underlined part gets the bold, click and color spans.
        if (uSpans.length > 0) {
            int start = textString.getSpanStart(uSpans[0]);
            int end = textString.getSpanEnd(uSpans[0]);
            final String supportTitle = textString.subSequence(start, end).toString();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A click opens a chooser for the support email intent, built with the dialog
                    // title. The chooser is titled with the underlined words.
                    context.startActivity(Intent.createChooser(MiscUtils.getSupportEmailIntent(context, titleString.toString()), supportTitle));
                }
            };

            textString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textString.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The three spans share the same start and end, so the bold, the click target and the
            // support color all cover the same words.
            textString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.cancel_withdrawal_contact_support_text_color)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        showErrorDialogFragment(fragmentManager, "CancelWithdrawalErrorDialog", titleString, textString);
        MiscUtils.getApp(context).getTracker().trackOpenScreen( 44);
    }

    //endregion


    //region Enter promo code

    public void showEnterPromoCodeApplyDialog(final Context context,
                                              FragmentManager fragmentManager,
                                              ResourceManager resourceManager,
                                              EnterPromoCodeDialogFragment.OnApplyResultReturnListener onApplyResultReturnListener) {
        // The title and subtitle are SpannableStrings, while the help text stays a plain String,
        // matching the parameters of showEnterPromoCodeDialogFragment.
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_enter_promo_code_title));
        SpannableString subtitleString = new SpannableString(resourceManager.getResource(context,R.string.mo_promo_code_subtitle));
        String helpText = resourceManager.getResource(context,R.string.mo_enter_code_title);

        // hasClose is true and the dialog type is PromoCodeValidationResponse. The shared helper
        // also passes an empty string as the last text argument.
        showEnterPromoCodeDialogFragment(
                fragmentManager,
                "EnterPromoCodeApplyDialog",
                true,
                titleString,
                subtitleString,
                helpText,
                ConnectorMessageTypeEnum.PromoCodeValidationResponse,
                onApplyResultReturnListener
        );
    }

    //endregion

    //region Delete order

    public void showDeleteOrderDialog(final Context context,
                                      FragmentManager fragmentManager,
                                      ResourceManager resourceManager,
                                      Order order,
                                      DeleteOrderDialogListener deleteOrderDialogListener,
                                      String positionGuid) {
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_order_delete_title));
        SpannableString subtitleString = new SpannableString(resourceManager.getResource(context,R.string.mo_order_delete_subtitle));
        SpannableString helpText = new SpannableString(resourceManager.getResource(context,R.string.mo_are_you_sure));

        // Removes any earlier fragment under the deleteOrderDialog tag, then shows the new one
        // under the same tag.
        removePreviousDialogFragment(fragmentManager, "deleteOrderDialog");
        DeleteOrderDialogFragment dialogFragment = DeleteOrderDialogFragment.newInstance(
                titleString,
                subtitleString,
                helpText,
                order,
                positionGuid
        );
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The listener is set on the instance after show. The order and position guid go through
        // newInstance instead.
        dialogFragment.show(transaction, "deleteOrderDialog");
        dialogFragment.setListener(deleteOrderDialogListener);
    }

    //endregion

    //region No trading available error dialog

    public void showNoTradingDialog(final Context context, FragmentManager fragmentManager) {
        // Uses the five-argument error overload. The subtitle is empty and the button text comes
        // from the close string.
        showErrorDialogFragment(
                fragmentManager,
                "NoTradingErrorDialog",
                new SpannableString(
                        MiscUtils
                                .getApp(context)
                                .getResourceManager()
                                .getResource(context,R.string.mo_trading_unavailable)
                ),
                SpannableString.valueOf(""),
                MiscUtils
                        .getApp(context)
                        .getResourceManager()
                        .getResource(context,R.string.mo_close)
        );
    }

    //endregion

    //region Update App dialog

    public void showForceUpdateDialog(final Context context, FragmentManager fragmentManager) {
        // The STORE_NAME token is filled into both the subtitle and the button text.
        HashMap<String, String> tokens = MapsKt.hashMapOf(
                new Pair<>("STORE_NAME", "Google Play")
        );
        ResourceManager resourceManager = MiscUtils.getApp(context).getResourceManager();
        // The four booleans are passed in order to ErrorDialogFragment.newInstance, and their
        // meaning is set by that class. No earlier ForceUpdateDialog fragment is looked up before
        // this show.
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                false,
                true,
                false,
                true,
                new SpannableString(
                        resourceManager.getResource(
                                context,
                                R.string.mo_version_update_needed_title
                        )
                ),
                new SpannableString(
                        resourceManager.getResourceFormatted(
                                context,
                                R.string.mo_version_update_needed_subtitle,
                                tokens
                        )
                ),
                resourceManager.getResourceFormatted(
                        context,
                        R.string.mo_update_now,
                        tokens
                )
        );
        errorDialogFragment.show(fragmentManager.beginTransaction(), "ForceUpdateDialog");
    }

    //endregion

    //region What's new dialog

    public void showWhatsNewDialog(final Context context, FragmentManager fragmentManager) {
        // Same remove-then-show pattern as the other tagged fragments, using the WhatsNewDialog
        // tag.
        removePreviousDialogFragment(fragmentManager, "WhatsNewDialog");
        WhatsNewDialogFragment dialogFragment = WhatsNewDialogFragment.newInstance(
                new SpannableString(
                        MiscUtils
                                .getApp(context)
                                .getResourceManager()
                                .getResource(context,R.string.mo_new_features)
                )
        );
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.show(transaction, "WhatsNewDialog");
    }

    //endregion

    //region Tradeout

    public void showTradeOutDialog(Context context,
                                   FragmentManager fragmentManager,
                                   ResourceManager resourceManager,
                                   int positionsCount,
                                   DialogButtonClickListener listener) {
        SpannableString subtitleString;

        // Only a count of exactly one uses the singular string. Any other count, zero included,
        // uses the plural template. For example, 3 puts TOTAL_COUNT=3 into it.
        if (positionsCount == 1) {
            subtitleString = new SpannableString(resourceManager.getResource(context,R.string.mo_tradeout_positions_closed_singular));
        } else {
            HashMap<String, String> tokens = new HashMap<>();
            tokens.put("TOTAL_COUNT", String.valueOf(positionsCount));
            subtitleString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_tradeout_positions_closed, tokens));
        }

        // The fragment shows the trade-out icon on the brand_negative background. The caller's
        // listener receives the button click.
        showIconDialogFragment(
                fragmentManager,
                "TradeOutDialog",
                R.string.icon_trade_out,
                R.color.brand_negative,
                new SpannableString(resourceManager.getResource(context,R.string.mo_tradeout_title)),
                subtitleString,
                resourceManager.getResource(context,R.string.mo_tradeout_button_title),
                listener
        );

        MiscUtils.getApp(context).getTracker().trackOpenScreen( 50);
    }

    //endregion

    //region Approaching StopLoss

    public void showApproachingStopLossDialog(final Context context,
                                              String assetName,
                                              FragmentManager fragmentManager,
                                              ResourceManager resourceManager,
                                              DialogButtonClickListener listener) {
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_stoploss_title));
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("ASSET_NAME", assetName);
        // The asset name fills the ASSET_NAME placeholder of the warning text. The title is not
        // formatted.
        SpannableString subtitleString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_stoploss_warning_text, tokens));

        showIconDialogFragment(
                fragmentManager,
                "ApproachingStopLossDialog",
                R.string.icon_stop_loss,
                R.color.brand_negative,
                titleString,
                subtitleString,
                resourceManager.getResource(context,R.string.mo_appr_stop_loss_button_title),
                listener
        );
    }

    //endregion

    //region Withdrawal process finalized

    public void showWithdrawProcessFinalizedDialog(final Context context,
                                                   FragmentManager fragmentManager,
                                                   ResourceManager resourceManager,
                                                   String amount,
                                                   String currency) {
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_withdraw_process_finalized_title));
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("AMOUNT", amount);
        tokens.put("CURRENCY", currency);
        SpannableString subtitleString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_withdraw_process_finalized_text, tokens));

        // The listener is null, so the button click has no extra callback from here. The deposit
        // icon on brand_positive is reused for withdrawals.
        showIconDialogFragment(
                fragmentManager,
                "WithdrawProcessFinalizedDialog",
                R.string.icon_deposit,
                R.color.brand_positive,
                titleString,
                subtitleString,
                resourceManager.getResource(context,R.string.mo_withdraw_finalized_button_title),
                null
        );

        MiscUtils.getApp(context).getTracker().trackOpenScreen( 41);
    }

    //endregion

    //region Deposit Confirmation

    public void showDepositConfirmationDialog(final Context context,
                                              FragmentManager fragmentManager,
                                              ResourceManager resourceManager,
                                              String amount,
                                              String currency,
                                              String balance) {
        SpannableString titleString = new SpannableString(resourceManager.getResource(context,R.string.mo_deposit_confirmation_title));
        // All three tokens go into one map. Any of them can be used by the confirmation text, and
        // unused ones are ignored by the formatter's map lookup.
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("AMOUNT", amount);
        tokens.put("CURRENCY", currency);
        tokens.put("BALANCE", balance);
        SpannableString subtitleString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_deposit_confirmation_text, tokens));

        showIconDialogFragment(
                fragmentManager,
                "DepositConfirmationDialog",
                R.string.icon_deposit,
                R.color.brand_positive,
                titleString,
                subtitleString,
                resourceManager.getResource(context,R.string.mo_deposit_confirmation_button_title),
                null
        );

        MiscUtils.getApp(context).getTracker().trackOpenScreen( 39);
    }

    //endregion

    //region AutoDebit

    public void showAutoDebitDialog(final Context context,
                                    FragmentManager fragmentManager,
                                    ResourceManager resourceManager,
                                    String equity,
                                    String currency,
                                    String numberOfDays) {
        // One token map serves both the title and the subtitle, so either string can use EQUITY,
        // CURRENCY or DAYS_TILL_DEBIT.
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("EQUITY", equity);
        tokens.put("CURRENCY", currency);
        tokens.put("DAYS_TILL_DEBIT", numberOfDays);
        SpannableString titleString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_auto_debit_title, tokens));
        SpannableString subtitleString = new SpannableString(resourceManager.getResourceFormatted(context, R.string.mo_auto_debit_text, tokens));

        showIconDialogFragment(
                fragmentManager,
                "AutoDebitDialog",
                R.string.icon_gift_clock,
                R.color.brand_negative,
                titleString,
                subtitleString,
                resourceManager.getResource(context, R.string.mo_auto_debit_button_title),
                null
        );
    }

    //endregion

    //region Signal not relevant error dialog

    public void showSignalNotRelevantDialog(final Context context,
                                            FragmentManager fragmentManager,
                                            String signalType,
                                            String asset) {
        // The same token map formats the title, the subtitle and the button text, so any of the
        // three can use SYMBOL or SIGNAL_TYPE.
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("SYMBOL", asset);
        tokens.put("SIGNAL_TYPE", signalType);

        showErrorDialogFragment(
                fragmentManager,
                "SignalNotRelevantDialog",
                new SpannableString(
                        MiscUtils.getApp(context)
                                .getResourceManager()
                                .getResourceFormatted(context, R.string.mo_trading_signal_popup_error_title, tokens)
                ),
                new SpannableString(
                        MiscUtils.getApp(context)
                                .getResourceManager()
                                .getResourceFormatted(context, R.string.mo_trading_signal_popup_error_subtitle, tokens)
                ),
                MiscUtils.getApp(context)
                        .getResourceManager()
                        .getResourceFormatted(context, R.string.mo_trading_signal_popup_error_button, tokens)
        );
    }

    //endregion

    //region Crowd event not relevant error dialog

    public void showCrowdNotRelevantDialog(final Context context,
                                           FragmentManager fragmentManager,
                                           String crowdEvent,
                                           String asset) {
        // Same pattern as the signal dialog, with CROWD_EVENT_TYPE in place of SIGNAL_TYPE.
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("SYMBOL", asset);
        tokens.put("CROWD_EVENT_TYPE", crowdEvent);

        showErrorDialogFragment(
                fragmentManager,
                "CrowdNotRelevantDialog",
                new SpannableString(
                        MiscUtils.getApp(context)
                                .getResourceManager()
                                .getResourceFormatted(context, R.string.mo_crowd_event_popup_error_title, tokens)
                ),
                new SpannableString(
                        MiscUtils.getApp(context)
                                .getResourceManager()
                                .getResourceFormatted(context, R.string.mo_crowd_event_popup_error_subtitle, tokens)
                ),
                MiscUtils.getApp(context)
                        .getResourceManager()
                        .getResourceFormatted(context, R.string.mo_crowd_event_popup_error_button, tokens)
        );
    }

    //endregion

    //region Shared methods

    private void showSuccessDialogFragment(FragmentManager fragmentManager,
                                           String dialogTag,
                                           SpannableString titleString,
                                           SpannableString subtitleString) {
        // Removes any earlier fragment with this tag before showing, so each call replaces rather
        // than adds. The true argument is passed on to AnimatedIconDialogFragment.newInstance as
        // given.
        removePreviousDialogFragment(fragmentManager, dialogTag);
        AnimatedIconDialogFragment dialogFragment = AnimatedIconDialogFragment.newInstance(true, titleString, subtitleString);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.show(transaction, dialogTag);
    }

    private void showErrorDialogFragment(FragmentManager fragmentManager,
                                         String dialogTag,
                                         SpannableString titleString,
                                         SpannableString subtitleString) {
        // The four-argument form passes an empty button title to the full overload.
        showErrorDialogFragment(
                fragmentManager,
                dialogTag,
                titleString,
                subtitleString,
                ""
        );
    }

    private void showErrorDialogFragment(FragmentManager fragmentManager,
                                         String dialogTag,
                                         SpannableString titleString,
                                         SpannableString subtitleString,
                                         String positiveButtonTitle) {
        removePreviousDialogFragment(fragmentManager, dialogTag);
        // The leading true is passed to ErrorDialogFragment.newInstance as given. The button title
        // may be empty, as in the four-argument form.
        ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(
                true,
                titleString,
                subtitleString,
                positiveButtonTitle
        );
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.show(transaction, dialogTag);
    }

    private void showEnterPromoCodeDialogFragment(FragmentManager fragmentManager,
                                                  String dialogTag,
                                                  boolean hasClose,
                                                  SpannableString titleString,
                                                  SpannableString subtitleString,
                                                  String helpText,
                                                  ConnectorMessageTypeEnum dialogType,
                                                  EnterPromoCodeDialogFragment.OnApplyResultReturnListener onApplyResultReturnListener) {
        removePreviousDialogFragment(fragmentManager, dialogTag);
        EnterPromoCodeDialogFragment dialogFragment = EnterPromoCodeDialogFragment.newInstance(
                hasClose,
                titleString,
                subtitleString,
                helpText,
                "",
                dialogType
        );
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.show(transaction, dialogTag);
        // As with delete order, the listener is attached to the instance after show has been
        // called.
        dialogFragment.setListener(onApplyResultReturnListener);
    }

    private void showIconDialogFragment(FragmentManager fragmentManager,
                                        String dialogTag,
                                        int iconResourceId,
                                        int iconBGResourceId,
                                        SpannableString titleString,
                                        SpannableString subtitleString,
                                        String positiveButtonTitle,
                                        DialogButtonClickListener listener) {
        removePreviousDialogFragment(fragmentManager, dialogTag);
        IconDialogFragment dialogFragment = IconDialogFragment.newInstance(
                iconResourceId,
                iconBGResourceId,
                titleString,
                subtitleString,
                positiveButtonTitle
        );
        // Here the listener is set before show, unlike the promo-code and delete-order helpers. A
        // null listener, as the withdrawal and deposit dialogs pass, is forwarded as it is.
        dialogFragment.setListener(listener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.show(transaction, dialogTag);
    }

    private void removePreviousDialogFragment(FragmentManager fragmentManager,
                                              String dialogTag) {
        // A transaction is begun on every call but committed only when a fragment with this tag
        // exists. Transactions on the same manager run in commit order, so this removal runs
        // before the caller's show transaction that is committed after it. commit() throws
        // IllegalStateException if the host has already saved its state.
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(dialogTag);
        if(fragment != null) {
            fTransaction.remove(fragment).commit();
        }
    }

    //endregion

    public void showTradingHistoryScreen(AppCompatActivity activity, boolean isAnimationHorizontal) {
        activity.startActivityForResult(new Intent(activity, TradingHistoryActivity.class), 1);
        if (isAnimationHorizontal) {
            // In horizontal mode the animation pair is mirrored by layout direction: slide_in_left
            // and slide_out_left for right-to-left, slide_in_right and slide_out_right otherwise.
            // Vertical mode always uses slide_in_down.
            if (MiscUtils.getApp(activity).getStateManager().getLayoutDirectionRTL(activity)) {
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        } else {
            activity.overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
        }

    }

    public void showRateUsActivity(final Context context) {
        // Started with startActivity, not for a result, so the caller gets no callback when it
        // closes.
        context.startActivity(new Intent(context, RateUsActivity.class));
        MiscUtils.getApp(context).getTracker().trackOpenScreen( 56);
    }

    public void showWaiverModalActivity(final Context context) {
        Intent intent = new Intent(context, WaiverModalActivity.class);
        // The bundle is empty, so the waiver screen gets no extras from this call.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);

        MiscUtils.getApp(context).getTracker().trackOpenScreen( 57);
    }

    public void showSpanishRegulationActivity(final AppCompatActivity activity, String symbol, OrderType dealType, OrderSide side, double amount) {
        Intent intent = new Intent(activity, SpanishRegulationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra.symbol", symbol);
        // The deal type and side are put in as Serializable, so the receiver has to read them with
        // getSerializable and cast them back to OrderType and OrderSide.
        bundle.putSerializable("extra.dealType", dealType);
        bundle.putSerializable("extra.dealSide", side);
        bundle.putDouble("extra.amount", amount);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent,1);

        MiscUtils.getApp(activity).getTracker().trackOpenScreen( 58);
    }

    public void showReferAFriendModalDialog(Context context, boolean fromMenu) {
        Intent intent = new Intent(context, DialogContainerActivity.class);
        // DialogContainerActivity hosts the dialog named by DIALOG_NAME. DIALOG_FROM_LEFT_MENU
        // passes on where the request came from.
        intent.putExtra("DIALOG_NAME", "REFER_A_FRIEND_DIALOG");
        intent.putExtra("DIALOG_FROM_LEFT_MENU", fromMenu);
        context.startActivity(intent);
    }

    public boolean isAuthFlowIsGoing() {
        // True while either the authentication dialog or the forgot-password dialog is visible.
        // Null fields count as not showing.
        return (dAuthentication != null && dAuthentication.isShowing()) ||
                (dForgotPassword != null && dForgotPassword.isShowing());
    }

    //region CollectStatistics
    public void showCollectStatisticsDialog(FragmentManager fragmentManager,
                                        final CollectStatisticsDialogListener collectStatisticsDialogListener)
    {
        // Removes any earlier fragment under showCollectStatisticsDialog.
        // isCollectStatisticsDialogIsShown looks up that same tag.
        removePreviousDialogFragment(fragmentManager, "showCollectStatisticsDialog");
        ShowCollectStatisticsDialogFragment dialogFragment = ShowCollectStatisticsDialogFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.show(transaction, "showCollectStatisticsDialog");
        dialogFragment.setListener(collectStatisticsDialogListener);
    }

    public boolean isCollectStatisticsDialogIsShown(FragmentManager fragmentManager)
    {
        // Looks the fragment up by tag instead of a field, so it only finds one shown through
        // showCollectStatisticsDialog on this same manager.
        Fragment fragment = fragmentManager.findFragmentByTag("showCollectStatisticsDialog");
        return fragment != null && fragment.isVisible();
    }

    public void openAppInGooglePlay(Context context) {

        String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object

        // picks playstore package name and open app in play store
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

        boolean isPlayStoreInstalled = false;

        // Asks the package manager for every activity that can handle the market URI and walks the
        // list until it finds one from the com.android.vending package.
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps)
        {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                // An explicit component made from the matching activity's package and class name.
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                intent.setComponent(componentName);

                context.startActivity(intent);

                // Stops at the first match, so the Play Store is launched once even if it offers
                // several matching activities.
                isPlayStoreInstalled = true;
                break;
            }
        }

        // if Google Play is not installed, use the device default web browser
        if (!isPlayStoreInstalled)
        {
            // This fallback runs only when no matching Play Store activity was found. It opens the
            // https store page with whatever app resolves it, and startActivity throws
            // ActivityNotFoundException if no app does.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            context.startActivity(i);
        }

    }
    //endregion
}
