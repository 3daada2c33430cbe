/*
 * Shows the last page of the appropriateness test: a level text, prefixed with an icon glyph, and
 * one main action button. newInstance puts the level text and the ASIC flag in the arguments
 * bundle, and onCreate reads them back. onCreateView then uses the flag to choose the button
 * label, which host callback a click calls, and whether the back button shows. The host is cast to
 * IATListener in onAttachToContext, so button clicks are sent to that host.
 */
package com.elladex.ui.kyc.questionnaire.fragments;

import android.app.Activity;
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
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.FontUtils;
import com.elladex.utils.ResourceUtils;

public class AppropriatenessTestStartTradingFragment extends BaseFragment {

    private Button btnATStartTrading;
    private Button btnBack;
    private IATListener mIATListener;
    private TextView ATLevelText;
    private String mUserLevelText;
    private boolean isAsic;

    public static AppropriatenessTestStartTradingFragment newInstance(final String atLevel,
            final boolean isASIC) {
        AppropriatenessTestStartTradingFragment atStartTradingFragment = new AppropriatenessTestStartTradingFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putString("EXTRA_AT_LEVEL_TEXT", atLevel);
        args.putBoolean("EXTRA_AT_ASIC", isASIC);
        atStartTradingFragment.setArguments(args);

        return atStartTradingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mUserLevelText = args.getString("EXTRA_AT_LEVEL_TEXT");
        isAsic = args.getBoolean("EXTRA_AT_ASIC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.appropriateness_test_go_trading_page,
                container, false);
        ATLevelText = view.findViewById(R.id.ATLevelText);
        // Must run after ATLevelText is found, because it writes into that view; it also replaces
        // mUserLevelText with the colored version.
        updateScoreLevelText();

        btnATStartTrading = view.findViewById(R.id.btnATStartTrading);
        // With isAsic true the label points to the knowledge test and a click calls
        // goToKnowledgeTest; otherwise a click calls onTestFinished.
        btnATStartTrading.setText(isAsic
                ? R.string.appropriateness_test_summary_go_to_knowledge_test
                : R.string.appropriateness_test_summary_continue_trading
        );
        btnATStartTrading.setOnClickListener(v -> {
            if(isAsic){
                mIATListener.goToKnowledgeTest();
            }
            else {
                mIATListener.onTestFinished();
            }
        });

        btnBack = view.findViewById(R.id.btnBack);
        // With isAsic true the back button is GONE, so the main button is the only action.
        btnBack.setVisibility(isAsic ? View.GONE : View.VISIBLE);
        btnBack.setOnClickListener(v -> getActivity().onBackPressed());

        View ATKnowledgeTestText = view.findViewById(R.id.ATKnowledgeTestText);
        // This text is hidden for both values of isAsic.
        ATKnowledgeTestText.setVisibility(View.GONE);
        return view;
    }

    private void updateScoreLevelText() {

        // Color spans are added before the HTML is parsed, and the result overwrites the field.
        mUserLevelText = getResourceManager().colorSpansWithColorResource(getActivity(), mUserLevelText,
                R.color.appropriateness_test_at_level_secondary_text_color);

        if (!mUserLevelText.isEmpty()) {
            Spanned spanned = ResourceUtils.getHtmlResource(mUserLevelText);

            final Activity activity = getActivity();
            // Right-to-left layouts get the down-slope glyph; other layouts get the warning sign.
            final String icon_name = getStateManager().getLayoutDirectionRTL(activity) ?
                    activity.getString(R.string.icon_down_slope) : activity.getString(R.string.icon_warning_sign);

            // icon glyph sits between the two spaces, at index 1
            final String placeholder = " " + icon_name + " ";
            SpannableString icon = new SpannableString(placeholder);

            // The range [1,2) covers only the first character of icon_name; for a one-character
            // glyph X the placeholder " X " has length 3, and index 1 is X.
            icon.setSpan(
            new CustomTypefaceSpan(FontUtils.getIconFont(mContext)),
            1, 2,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The true flag means 11 is read as density-independent pixels.
            icon.setSpan(
            new AbsoluteSizeSpan(11, true),
            1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The icon is placed before the parsed level text.
            ATLevelText.setText(TextUtils.concat(icon, spanned));

        } else {
            // An empty level text shows no icon.
            ATLevelText.setText(ResourceUtils.getHtmlResource(mUserLevelText));
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        try {
            // If the context does not implement IATListener, the exception is only logged and the
            // field is not assigned.
            mIATListener = (IATListener) context;
        } catch (ClassCastException e) {
            Log.v(FRAGMENT_TAG, "activity must implement IATListener");

        }
    }
}
