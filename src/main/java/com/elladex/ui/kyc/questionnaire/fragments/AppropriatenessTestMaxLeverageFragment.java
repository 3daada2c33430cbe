/*
 * Presents the maximum-leverage waiver choice within the appropriateness test flow. It reads the
 * max-leverage eligibility system message, fills the modal's texts with the current and maximum
 * leverage, and shows an optional level warning passed in as text. Both buttons lead to
 * onMaxLeverageUpdated, which marks the message read with the user's choice and stores the choice
 * on the user's max-leverage record. It then notifies the hosting IATListener, or finishes the
 * activity when no listener is attached.
 */
package com.elladex.ui.kyc.questionnaire.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.listeners.IATListener;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.models.systemmessage.MaxLeverageSystemMessage;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.FontUtils;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;

import java.util.HashMap;

public class AppropriatenessTestMaxLeverageFragment extends BaseFragment {

    private IATListener mIATListener;
    private String mUserLevelText;
    private TextView tvWarning;
    private Button btnKeepLeverage;
    private Button btnUpgradeLeverage;
    /**
     * Supplies the leverage values and the message id; when it is null, defaults from integer
     * resources are used instead.
     */
    private MaxLeverageSystemMessage msg;

    public static AppropriatenessTestMaxLeverageFragment newInstance(String userLevel) {
        AppropriatenessTestMaxLeverageFragment fragment = new AppropriatenessTestMaxLeverageFragment();

        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_AT_LEVEL_TEXT", userLevel);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Variant with no level text: onCreate reads null, and updateScoreLevelText leaves the warning
     * text from the layout unchanged.
     */
    public static AppropriatenessTestMaxLeverageFragment newInstance() {
        AppropriatenessTestMaxLeverageFragment fragment = new AppropriatenessTestMaxLeverageFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);

        // A host outside the test flow may not implement IATListener; the listener then stays
        // null, and onMaxLeverageUpdated finishes the activity instead.
        try {
            mIATListener = (IATListener)context;
        } catch (ClassCastException e) {
            Log.v(FRAGMENT_TAG, "fragment is not a part of AT");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserLevelText = getArguments().getString("EXTRA_AT_LEVEL_TEXT");

        msg = (MaxLeverageSystemMessage) getDataManager().getSystemMessage(SystemMessageType.MaxLeverageWaiverEligibility);
        // With no eligibility message the activity is closed; onCreateView still copes with a null
        // msg by using the default values.
        if (msg == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.waiver_modal_fragment, container, false);

        tvWarning = layout.findViewById(R.id.tvWarning);
        tvWarning.setVisibility(View.VISIBLE);
        // Both values are turned into strings so they can fill the CURRENT_MAX_LEVERAGE and
        // MAX_LEVERAGE placeholders; the max value is parsed back to a double for the large
        // display.
        String currentLeverageStr = String.valueOf(msg != null ? msg.getCurrentMaxLeverage() : getResources().getInteger(R.integer.max_leverage_waiver_default_current_value));
        String maxLeverageStr = String.valueOf(msg != null ? msg.getMaxLeverage(): getResources().getInteger(R.integer.max_leverage_waiver_default_max_value));
        HashMap<String, String> replacingValues = new HashMap<>();
        replacingValues.put("CURRENT_MAX_LEVERAGE", currentLeverageStr);
        replacingValues.put("MAX_LEVERAGE", maxLeverageStr);
        ((TextView) layout.findViewById(R.id.tvWaiverModalBigBag)).setText(MiscUtils.getDisplayValue(Double.parseDouble(maxLeverageStr), MiscUtils.ValueType.ABC, false, true));
        ((TextView) layout.findViewById(R.id.waiver_modal_explanation)).setText(getResourceManager().getResourceFormatted(mContext, R.string.appropriateness_test_summary_explanation_eligible, replacingValues));

        btnKeepLeverage = layout.findViewById(R.id.btnKeepLeverage);
        // The keep button's label is formatted with the same placeholders, while the upgrade
        // button keeps its layout text.
        btnKeepLeverage.setText(getResourceManager().getResourceFormatted(mContext, R.string.appropriateness_test_summary_no, replacingValues));
        btnKeepLeverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaxLeverageUpdated(false);
            }
        });

        btnUpgradeLeverage = layout.findViewById(R.id.btnUpgradeLeverage);
        btnUpgradeLeverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaxLeverageUpdated(true);
            }
        });

        updateScoreLevelText();

        return layout;
    }

    private void updateScoreLevelText() {
        if (!TextUtils.isEmpty(mUserLevelText)) {
            mUserLevelText = getResourceManager().colorSpansWithColorResource(getActivity(), mUserLevelText, R.color.appropriateness_test_at_level_secondary_text_color);
            // An empty result after coloring is shown without the icon prefix.
            if (mUserLevelText.isEmpty()) {
                tvWarning.setText(ResourceUtils.getHtmlResource(mUserLevelText));
                return;
            }

            Spanned label = ResourceUtils.getHtmlResource(mUserLevelText);
            // Same prefix as the questionnaire warning: the character right after the leading
            // space, index 1 to 2, gets the icon font at 11dp.
            String space = " " + getActivity().getString((getStateManager().getLayoutDirectionRTL(getActivity())) ? R.string.icon_down_slope : R.string.icon_warning_sign) + " ";
            SpannableString start = new SpannableString(space);
            start.setSpan(new CustomTypefaceSpan(FontUtils.getIconFont(mContext)), 1, 2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            start.setSpan(new AbsoluteSizeSpan(11, true), 1, 2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            tvWarning.setText(TextUtils.concat(start, label));
        }
    }

    private void onMaxLeverageUpdated(boolean waive) {
        // The message id falls back to "0" when there is no message, and the lock time comes from
        // an integer resource.
        getAppManager().flagSystemMessageAsRead(SystemMessageType.MaxLeverageWaiverEligibility,
                msg != null ? msg.getId() : "0", waive, mContext.getResources().getInteger(R.integer.system_message_lock_time), null);
        // Also records the choice on the cached user's max-leverage entry before the host is told.
        getDataManager().getUser().getMaxLeverage().setUserAnswer(waive);
        if (mIATListener != null) {
            mIATListener.onMaxLeverageUpdated(waive);
        } else {
            getActivity().finish();
        }
    }
}
