/*
 * Shows the refer-a-friend offer as a dialog page and records how the user answers it. On creation
 * it looks up the stored refer-a-friend system message. If there is none, it asks the host to
 * dismiss the dialog and leaves the view unbound. Otherwise the view fills in the bonus text, a
 * share button, an optional not-now button and a terms link from that message. Each button and the
 * back key mark the message as read through the app manager. Declining or closing shows the host's
 * loading panel and dismisses once the call returns, while sharing marks it accepted and opens the
 * system share chooser without closing.
 */
package com.elladex.ui.referafriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.listeners.LoadingListener;
import com.elladex.managers.ResourceManager;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.systemmessage.ReferAFriendModalSystemMessage;
import com.elladex.models.systemmessage.SystemMessage;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.base.dialogs.DialogContainerActivity;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

/**
 * Implements the dialog container's back-press hook, so the back key behaves exactly like the
 * close icon.
 */
public class ReferAFriendInviteFriendsFragment extends BaseFragment implements
        DialogContainerActivity.IOnBackPressedListener {
    /**
     * Host callbacks captured in onAttachToContext; each stays null when the host does not
     * implement that interface.
     */
    private LoadingListener mLoadingListener;
    private DialogDismissedListener mDialogDismissedListener;
    private boolean mIsCloseIconNeeded;
    /**
     * Stays null when no matching system message exists; onViewCreated then skips all view
     * binding.
     */
    private ReferAFriendModalSystemMessage referAFriendModalSystemMessage;
    /**
     * When true, the not-now button is hidden, so the don't-show-again preference can never be
     * written from this screen.
     */
    private boolean mIsFromLeftMenu;

    public ReferAFriendInviteFriendsFragment() {
    }

    // Factory Method
    public static ReferAFriendInviteFriendsFragment newInstance(boolean isCloseIconNeeded, boolean isFromLeftMenu) {
        ReferAFriendInviteFriendsFragment fragment = new ReferAFriendInviteFriendsFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putBoolean("DIALOG_CLOSE_ICON", isCloseIconNeeded);
        args.putBoolean("DIALOG_FROM_LEFT_MENU", isFromLeftMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments default to a visible close icon and to not opened from the left menu.
        mIsCloseIconNeeded = args.getBoolean("DIALOG_CLOSE_ICON", true);
        mIsFromLeftMenu = args.getBoolean("DIALOG_FROM_LEFT_MENU", false);
        SystemMessage systemMessage = getDataManager().getSystemMessage(SystemMessageType.REFER_A_FRIEND_MODAL);
        // The instanceof test also rejects null and any other message subclass; both cases end in
        // closeFragment, which does nothing unless a dismiss listener is set.
        if (systemMessage != null && systemMessage instanceof ReferAFriendModalSystemMessage) {
            referAFriendModalSystemMessage = (ReferAFriendModalSystemMessage) systemMessage;
            MiscUtils.getApp(mContext).getTracker().trackEventWithParameters(112, new HashMap<String, String>());
        }else {
            closeFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.refer_a_friend_invite_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (referAFriendModalSystemMessage == null) {
            return;
        }
        View btnDialogClose = view.findViewById(R.id.btnDialogClose);
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        btnDialogClose.setVisibility(mIsCloseIconNeeded ? View.VISIBLE : View.GONE);
        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagSystemMessageAsRead(false);
                MiscUtils.getApp(mContext).getTracker().trackEventWithParameters(115, new HashMap<String, String>());
            }
        });
        // The amount is formatted without a currency symbol; the active account's symbol is
        // supplied separately as its own placeholder.
        final String amount = MiscUtils.getSimpleDisplayValue(mContext, referAFriendModalSystemMessage.getAmount(), MiscUtils.ValueType.None, false, true);
        final String abcSign = getApp().getStateManager().getActiveAccountCurrencySymbol(mContext);

        // Keys are the placeholder names that getResourceFormatted replaces in the refer-a-friend
        // text.
        final HashMap<String, String> args = new HashMap<>();
        args.put("ABC_SIGN", abcSign);
        args.put("REFERRAL_BONUS_AMOUNT", amount);
        final ResourceManager resourceManager = getResourceManager();
        final String text = resourceManager.getResourceFormatted(mContext, R.string.mo_refer_a_friend_text, args);

        TextView tv = view.findViewById(R.id.tvReferAFriendInviteText);
        tv.setText(text);

        Button btnShare = view.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagSystemMessageAsRead(true);
                MiscUtils.getApp(mContext).getTracker().trackEventWithParameters(113, new HashMap<String, String>());
                shareIntent();
            }
        });

        Button btnNotNow = view.findViewById(R.id.btnNotNow);

        if (!mIsFromLeftMenu) {
            Integer isFirst = referAFriendModalSystemMessage.getIsFirst();

            // A value of 1 gets the not-now label; any other value gets the don't-offer label, but
            // only 0 writes the preference in the click handler below.
            if (isFirst == 1) {
                btnNotNow.setText(resourceManager.getResource(mContext, R.string.mo_refer_a_friend_button_not_now));
            } else {
                btnNotNow.setText(resourceManager.getResource(mContext, R.string.mo_refer_a_friend_button_dont_offer));
            }

            btnNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores "1" under category DontShowPopup and the modal's enum name as key,
                    // before the message is flagged as read.
                    if (referAFriendModalSystemMessage.getIsFirst() == 0) {
                        getAppManager().setPreference(
                                "DontShowPopup", //category
                                SystemMessageType.REFER_A_FRIEND_MODAL.name(), //key
                                "1",
                                null
                        );
                    }
                    flagSystemMessageAsRead(false);
                    MiscUtils.getApp(mContext).getTracker().trackEventWithParameters(114, new HashMap<String, String>());
                }
            });
        } else {
            btnNotNow.setVisibility(View.GONE);
        }

        TextView tvLabel = view.findViewById(R.id.tvLink);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan below.
        tvLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast holds only if the TextView holds its text as a Spannable; the spans are added
        // to that same object, so the link covers whatever text the layout set.
        Spannable spannableString = (Spannable) tvLabel.getText();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getDialogManager().showOpenUrl(getActivity(), resourceManager.getResource(mContext, R.string.mo_terms_and_conditions), resourceManager.getResource(mContext, R.string.mo_url_terms));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops ClickableSpan's default link styling,
                // including its underline, which is why a separate UnderlineSpan is added next.
                ds.setColor(ContextCompat.getColor(mContext, R.color.button_link_text_color));
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
    }

    @Override
    public void onBackButtonPressed() {
        flagSystemMessageAsRead(false);
        MiscUtils.getApp(mContext).getTracker().trackEventWithParameters(115, new HashMap<String, String>());
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Stores the context used by every tracker, resource and listener call in this class.
        mContext = context;
        if (context instanceof DialogDismissedListener) {
            mDialogDismissedListener = (DialogDismissedListener) context;
        }
        if (context instanceof LoadingListener) {
            mLoadingListener = (LoadingListener) context;
        }
    }

    /**
     * Sends the referrer link as plain text with a localized subject through the system chooser;
     * the link is also written to the log.
     */
    private void shareIntent() {
        String ref = "ReferrerLink";
        String shareBody = referAFriendModalSystemMessage.getReferrerLink();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        final String subject = getResourceManager().getResource(mContext, R.string.mo_refer_a_friend_button_invite);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Log.i(ref, "ReferAFriendInviteFriendsFragment link" + shareBody);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    private void closeFragment() {
        if (mDialogDismissedListener != null) {
            mDialogDismissedListener.onDialogDismissed(null);
        }
    }

    /**
     * With accepted false, shows the loading panel and closes the dialog after the call completes.
     * With accepted true, it neither shows loading nor closes, so the share flow keeps the page
     * open.
     */
    private void flagSystemMessageAsRead(final boolean accepted) {
        if (!accepted) {
            // Display loading
            mLoadingListener.onSetLoadingPanelVisibility(true);
        }

        // The lock time comes from an integer resource and is passed through with the message id
        // and the accepted flag.
        getAppManager().flagSystemMessageAsRead(SystemMessageType.REFER_A_FRIEND_MODAL, referAFriendModalSystemMessage.getId(), accepted, mContext.getResources().getInteger(R.integer.system_message_lock_time), new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse response) {
                if (!accepted) {
                    // Hide loading
                    mLoadingListener.onSetLoadingPanelVisibility(false);
                    closeFragment();
                }
            }
        });
    }
}
