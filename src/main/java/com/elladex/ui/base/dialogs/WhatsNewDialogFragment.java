/*
 * Shows release notes taken from the resource manager as an ordered map of version name to feature
 * lines. The first entry's features are listed directly in the content area. Every later version
 * gets a formatted header followed by its features, all in a separate versions container. When at
 * least one older version exists, the help button becomes visible and toggles that container. The
 * factory stores only the title, with a null message.
 */
package com.elladex.ui.base.dialogs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WhatsNewDialogFragment extends BaseDialogFragment {
    
    public static WhatsNewDialogFragment newInstance(SpannableString title) {
        WhatsNewDialogFragment dialog = new WhatsNewDialogFragment();
        Bundle args = setDefaultArgumentsMethod(true, true, false, title, null,null);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Kept as a field so the help button's click listener can reach the container after
     * onCreateView returns.
     */
    LinearLayout mVersionsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_whats_new, container, false);
        /* Init OK button & Close icon */
        v.findViewById(R.id.btnCloseDialogIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        TextView title = (TextView) v.findViewById(R.id.stvDialogTitle);
        title.setText(mTitle);
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
    
        View closeButton = v.findViewById(R.id.btnDialogClose);
        if (mIsCloseIconNeeded) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        LinearLayout contentContainer = (LinearLayout) v.findViewById(R.id.linearContentContainer);
        mVersionsContainer = (LinearLayout) v.findViewById(R.id.linearVersionsContainer);

        String versionFormat = "";
        String versionName = "";
        int i = 0;
        // LinkedHashMap iterates in insertion order, so the first entry the resource manager
        // inserted is treated as the current version.
        LinkedHashMap<String, ArrayList<String>> mobileVersionsText = getApp().getResourceManager().getMobileVersionsText(getActivity());
        // A single map is reused for every older version. Its VERSION key is overwritten on each
        // pass before formatting.
        HashMap<String, String>  param = new HashMap<>();
        
        // The first entry is the current version, shown directly; older ones go into the collapsible list
        for (Map.Entry<String, ArrayList<String>> entry : mobileVersionsText.entrySet()) {
            versionName = entry.getKey();
            ArrayList<String> versionFeatures = entry.getValue();
            // i counts entries. Index 0 is the current version, and every higher index goes to the
            // versions container.
            if(i == 0) {
                for (String feature : versionFeatures) {
                    View view = inflater.inflate(R.layout.whats_new_version_text, contentContainer, false);
                    ((TextView) view.findViewById(R.id.stvFeatureName)).setText(feature);
                    contentContainer.addView(view);
                }
            } else {
                // For example, an entry with key "2.1" puts VERSION=2.1 into param, and the
                // formatted mo_version_title_format string becomes the header text.
                View addedMlas = inflater.inflate(R.layout.whats_new_version_name, mVersionsContainer, false);
                param.put("VERSION", versionName);
                versionFormat = getResourceManager().getResourceFormatted(getActivity(), R.string.mo_version_title_format, param);
                ((TextView) addedMlas.findViewById(R.id.stvVersionName)).setText(versionFormat);
                // This runs once, for the first older version. With a single map entry, the help
                // button is never shown or wired and the versions container stays empty.
                if(i == 1) {
                    v.findViewById(R.id.btnDialogHelp).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.btnDialogHelp).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switches between GONE and VISIBLE. Any other state, including
                            // INVISIBLE, becomes GONE.
                            mVersionsContainer.setVisibility( (mVersionsContainer.getVisibility() == View.GONE)? View.VISIBLE: View.GONE);
                        }
                    });
                    // Only the first older header gets the separator colour. Later headers keep
                    // the colour from the layout.
                    addedMlas.findViewById(R.id.viewSeparator).setBackgroundColor(getResources().getColor(R.color.whats_new_separator_color));

                }
                // Each header is added before its features, so every version's lines appear
                // directly under its name.
                this.mVersionsContainer.addView(addedMlas);
                for (String feature : versionFeatures) {
                    View addedView = inflater.inflate(R.layout.whats_new_version_text, mVersionsContainer, false);
                    ((TextView) addedView.findViewById(R.id.stvFeatureName)).setText(feature);
                    this.mVersionsContainer.addView(addedView);
                }

            }
            i++;
        }

        setDialogTopPosition();
        return v;
    }

}
