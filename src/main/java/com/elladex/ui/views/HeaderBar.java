/*
 * Builds the app's top header bar by inflating its layout into itself and routing taps on its
 * child views to one HeaderBarActionsListener. Callers switch the bar between display states: new
 * visitor (login/signup buttons), registered user (equity gauge, account status, optional document
 * indicator, practice strip for demo users) and ghost (empty placeholders). setOfflineMode and
 * onSystemConnected toggle a connectivity overlay on top of that state. The click handlers call
 * mListener directly, so setHeaderActionsListener must be called before any child can be tapped.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.elladex.R;
import com.elladex.models.AccountStatus;
import com.elladex.utils.MiscUtils;

import java.text.SimpleDateFormat;

public class HeaderBar extends FrameLayout {

    /**
     * Extends the account-status listener, so one object also receives the account-status
     * callbacks and onEquityClicked, which the gauge uses but this interface does not declare.
     */
    public interface HeaderBarActionsListener extends AccountStatusView.AccountStatusActionsListener {
        void onMenuClicked();

        void onPracticeClicked();

        void onSignupClicked();

        void onLoginClicked();
    }

    ViewGroup vgRootContainer;
    View connectivityOverlay;
    PracticeHeader stripPractice;
    EquityGauge gaugeEquity;
    AccountStatusView accStatus;
    Button btnLogin;
    Button btnSignup;
    MaterialMenuView btnMenu;
    TextView docIndicatorIcon;
    SimpleDateFormat mDateFormatter;

    /**
     * The single receiver for every click below; it is also handed to accStatus in
     * setHeaderActionsListener.
     */
    HeaderBarActionsListener mListener;

    public HeaderBar(Context context) {
        this(context, null);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children children of this FrameLayout, which
        // is why the findViewById calls below find them.
        layoutInflater.inflate(R.layout.header_bar, this, true);

        // In the layout-editor preview, construction stops here and every child field stays null,
        // so the other methods assume a running app.
        if (isInEditMode()) return;

        vgRootContainer = findViewById(R.id.vgRootContainer);
        connectivityOverlay = findViewById(R.id.connectivityOverlay);
        stripPractice = findViewById(R.id.stripPractice);
        gaugeEquity = findViewById(R.id.gaugeEquity);
        accStatus = findViewById(R.id.accStatus);
        btnLogin = findViewById(R.id.btnLogin);
        btnSignup = findViewById(R.id.btnSignup);
        btnMenu = findViewById(R.id.btnMenu);
        // The RTL flag is read once from the app's state manager when the bar is built, so the
        // burger/arrow icon is mirrored to match.
        btnMenu.setRTLEnabled(MiscUtils.getApp(getContext()).getStateManager().getLayoutDirectionRTL(getContext()));
        docIndicatorIcon = findViewById(R.id.uploadDocIndicator);

        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoginClicked();
            }
        });
        btnSignup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSignupClicked();
            }
        });
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMenuClicked();
            }
        });
        // The document indicator reuses the menu callback, so tapping it goes down the same path
        // as the menu button.
        docIndicatorIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMenuClicked();
            }
        });
        gaugeEquity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEquityClicked();
            }
        });
        stripPractice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPracticeClicked();
            }
        });

        mDateFormatter = new SimpleDateFormat("HH:mm");
    }

    public void setHeaderActionsListener(HeaderBarActionsListener listener) {
        mListener = listener;
        accStatus.setAccountStatusActionsListener(listener);
    }

    /**
     * true shows the back arrow and false the burger; it animates only when asked and the icon
     * actually changes, so repeating the current state never replays the animation.
     */
    public void setMenuAsBack(boolean isBack, boolean animated) {
        MaterialMenuDrawable.IconState iconState = isBack ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.BURGER;

        if (animated && iconState != btnMenu.getIconState())
            btnMenu.animateIconState(iconState);
        else btnMenu.setIconState(iconState);
    }

    /**
     * The account status goes to accStatus and its equity level to the gauge; status is
     * dereferenced, so it must not be null.
     */
    public void setAccountStatus(AccountStatus status) {
        accStatus.setAccountStatus(status);
        gaugeEquity.setLevel(status.getEquityLevel());
    }

    /**
     * INVISIBLE keeps the hidden buttons' layout space, so switching states does not shift the
     * other widgets.
     */
    public void setUserGhost() {
        btnLogin.setVisibility(View.INVISIBLE);
        btnSignup.setVisibility(View.INVISIBLE);
        gaugeEquity.setVisibility(View.VISIBLE);
        gaugeEquity.setEmptyEquity();
        accStatus.setVisibility(View.VISIBLE);
        accStatus.setGhostAccountStatus();
        docIndicatorIcon.setVisibility(View.INVISIBLE);
        stripPractice.hide();
    }

    /**
     * For a new user only login and signup are visible; otherwise the gauge and status show.
     * Example: isNew=false, isDemo=true shows the practice strip, while isNew=true, isDemo=true
     * hides it.
     */
    public void setUser(boolean isNew, boolean isDemo) {
        btnLogin.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
        btnSignup.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
        gaugeEquity.setVisibility(isNew ? View.INVISIBLE : View.VISIBLE);
        accStatus.setVisibility(isNew ? View.INVISIBLE : View.VISIBLE);
        // && binds tighter than ?:, so an existing user's indicator is VISIBLE only when KYC is
        // enabled and documents are still required, and GONE otherwise.
        docIndicatorIcon.setVisibility(isNew ? View.INVISIBLE : MiscUtils.getApp(getContext()).getFeaturesManager().getKYCEnable(getContext()) && MiscUtils.getApp(getContext()).getDataManager().checkIfDocumentsUploadRequired() ? View.VISIBLE : View.GONE);

        if (!isNew && isDemo)
            stripPractice.show();
        else stripPractice.hide();
    }

    public void setOfflineMode() {
        connectivityOverlay.setVisibility(View.VISIBLE);
        // Only a user the state manager does not report as a guest is switched to the ghost
        // display; a guest keeps the current widgets under the overlay.
        if (!MiscUtils.getApp(getContext()).getStateManager().getIsGuest())
            setUserGhost();
    }

    /**
     * Only the overlay is removed; widgets changed by setOfflineMode stay as they are until
     * setUser or setUserGhost runs again.
     */
    public void onSystemConnected() {
        connectivityOverlay.setVisibility(View.GONE);
    }
}
