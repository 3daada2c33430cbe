/*
 * Builds one page of the cashback tutorial, chosen by the position that newInstance stores in the
 * arguments bundle. onCreate restores that position, onCreateView inflates the matching layout,
 * and only page 0 has its title and text restyled in code. When the page is reported visible, it
 * asks its host, which must implement IOnButtonChangeListener, to relabel the next button.
 */
package com.elladex.ui.cashback.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.extend.CustomTypefaceSpan;
import com.elladex.ui.base.BaseFragment;
import com.elladex.utils.FontUtils;
import com.elladex.utils.ResourceUtils;

import java.util.HashMap;

public class CashBackTutorialFragment extends BaseFragment {

    private static final String ARG_TUTORIAL_POSITION = "TUTORIAL_POSITION";
    private int mTutorialPosition;
    private TextView txtTutorialTitle;
    private TextView txtTutorialText;
    private IOnButtonChangeListener iOnButtonChangeListener;

    public static CashBackTutorialFragment newInstance(int position) {

        CashBackTutorialFragment fragment = new CashBackTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TUTORIAL_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the position stays 0, the first page.
            mTutorialPosition = getArguments().getInt(ARG_TUTORIAL_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        switch (mTutorialPosition) {
            case 0:
                view = inflater.inflate(R.layout.cashback_tutorial_page_1, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.cashback_tutorial_page_2, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.cashback_tutorial_page_3, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.cashback_tutorial_page_4, container, false);
                break;
            // Positions outside 0 to 3 fall back to the first layout but not to the page-0 styling
            // below, since that check tests the position, not the layout.
            default:
                view = inflater.inflate(R.layout.cashback_tutorial_page_1, container, false);

        }
        if (mTutorialPosition == 0) {
            txtTutorialTitle = (TextView) view.findViewById(R.id.tv_tutorial_page_1_title);
            // The layout's title text is colored through the resource manager, then prepared and
            // parsed as HTML into a SpannableString that carries color spans.
            String titleText = getResourceManager().colorSpansWithColorResource(getActivity(), txtTutorialTitle.getText().toString(), R.color.cashback_theme_color);
            String tutorialTitleFont = getResourceManager().prepareForHtml(titleText);
            SpannableString spannableString = new SpannableString(ResourceUtils.getHtmlResource(tutorialTitleFont));

            ForegroundColorSpan[] spans = spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class);
            // Only the first colored span is emphasized, at 1.5 times the text size and in the
            // boldest dialog font; the exclusive-exclusive flags keep text inserted at its edges
            // from taking the style. With no colored span, the parsed title is shown as is.
            if (spans.length > 0) {
                int start = spannableString.getSpanStart(spans[0]);
                int end = spannableString.getSpanEnd(spans[0]);
                spannableString.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan(FontUtils.getFont(mContext,
                        getResources().getString(R.string.dialog_title_boldest_font))),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtTutorialTitle.setText(spannableString);

            txtTutorialText = (TextView) view.findViewById(R.id.tv_tutorial_page_1_text);
            // The page text format is filled from this map, where BRAND maps to the brand name
            // string.
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("BRAND", getResources().getString(R.string.brand_name));
            txtTutorialText.setText(getResourceManager().getResourceFormatted(mContext, R.string.mo_cashback_tutorial_page_1_text, dataMap));
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Positions 0 to 2 get the regular button label, and 3 or above get the last-page label;
        // the null check skips the call if no host has been attached yet.
        if (isVisibleToUser) {
            if (iOnButtonChangeListener != null) {
                iOnButtonChangeListener.setButtonText(mTutorialPosition < 3 ? R.string.mo_cashback_tutorial_button : R.string.mo_cashback_tutorial_button_last_page);
            }
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming that host.
            iOnButtonChangeListener = (IOnButtonChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IOnButtonChangeListener");
        }
    }

    /**
     * Implemented by the hosting activity to set the next button's label from a string resource
     * id.
     */
    public interface IOnButtonChangeListener {

        void setButtonText(int resourceStringFormat);
    }
}
