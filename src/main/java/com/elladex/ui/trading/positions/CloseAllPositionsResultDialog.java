/*
 * Reports the outcome of a close-all request from an ExecutionReportResponseData. It counts the
 * report items that carry no error, picks a failure, full-success or partial-success title with
 * singular or plural wording, and totals the PNL of the successful items. An
 * ExecutionReportAdapter fills a list that starts hidden and is shown or hidden by tapping the
 * details text. Dismissing through either button informs the optional DialogDismissedListener.
 */
package com.elladex.ui.trading.positions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.adapters.ExecutionReportAdapter;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.managers.AnalyticsManager;
import com.elladex.models.ExecutionItem;
import com.elladex.ui.base.BaseDialog;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class CloseAllPositionsResultDialog extends BaseDialog {

    private DialogDismissedListener mDialogListener;

    private ExecutionReportResponseData mData;

    /**
     * Only CloseAllType.All uses the position texts and may show the PNL box. Every other type
     * gets the order texts and no PNL box.
     */
    private CloseAllPositionsDialog.CloseAllType mType;
    /**
     * Tracks whether vgReportContainer has been made visible by the details toggle. It starts
     * false, so the first tap shows the report.
     */
    private boolean mDetailsShowing = false;

    private ViewGroup vgReportContainer;
    private ViewGroup vgPNLContainer;
    private TextView txtPNL;

    private ListView lvReport;
    private TextView txtTitle, txtDetails;

    private Button btnCloseDialog;
    private Button btnGotIt;

    public CloseAllPositionsResultDialog(Context context, ExecutionReportResponseData data, CloseAllPositionsDialog.CloseAllType type, DialogDismissedListener dialogListener) {
        super(context);
        mData = data;
        mType = type;
        mDialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.close_all_positions_result_dialog);
        super.onCreate(savedInstanceState);
        View view = getView();

        lvReport = (ListView) view.findViewById(R.id.lvReport);
        lvReport.setChoiceMode(ListView.CHOICE_MODE_NONE);
        ExecutionReportAdapter adapter = new ExecutionReportAdapter(mContext, mData, mType);
        lvReport.setAdapter(adapter);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        // This is a provisional title. updateContentWithData always replaces it with a formatted
        // text chosen from the counts.
        int resId = (mType == CloseAllPositionsDialog.CloseAllType.All ? R.string.mo_close_all_positions_success : R.string.mo_close_all_orders_success);
        txtTitle.setText(getResourceManager().getResource(mContext, resId));

        vgReportContainer = (ViewGroup) view.findViewById(R.id.vgReportContainer);
        vgPNLContainer = (ViewGroup) view.findViewById(R.id.vgPNLContainer);
        // This is only the starting visibility. A result with no successful item hides the box
        // again in updateContentWithData.
        vgPNLContainer.setVisibility(mType == CloseAllPositionsDialog.CloseAllType.All ? View.VISIBLE : View.GONE);
        txtPNL = (TextView) view.findViewById(R.id.txtPNL);

        View.OnClickListener dismissListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mDialogListener != null) {
                    mDialogListener.onDialogDismissed(CloseAllPositionsResultDialog.this);
                }

                dismiss();
            }
        };
        btnCloseDialog = (Button) view.findViewById(R.id.btnCloseX);
        btnCloseDialog.setOnClickListener(dismissListener);

        btnGotIt = (Button) view.findViewById(R.id.btnGotIt);
        btnGotIt.setOnClickListener(dismissListener);

        txtDetails = (TextView) view.findViewById(R.id.txtDetails);
        txtDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int resourceId;
                // Each tap flips the container and the label together. For example, on the first
                // tap the report is shown and the label becomes the hide-details text. The next
                // tap hides it and sets view-details again.
                if (mDetailsShowing) {
                    resourceId = R.string.mo_view_details;
                    vgReportContainer.setVisibility(View.GONE);
                } else {
                    resourceId = R.string.mo_hide_details;
                    vgReportContainer.setVisibility(View.VISIBLE);
                }

                mDetailsShowing = !mDetailsShowing;

                txtDetails.setText(getResourceManager().getResource(mContext, resourceId));

            }
        });

        updateContentWithData();

        getAnalyticsManager().trackView(AnalyticsManager.TrackedScreen.CloseAllPositionsResult);
    }

    /**
     * Builds the title from TOTAL_COUNT, and from PARTIAL_COUNT for a partial result. For example,
     * 5 items with 3 error-free gives the partial plural text with PARTIAL_COUNT 3 and TOTAL_COUNT
     * 5. 1 of 5 selects the singular variant. 4 of 4 gives full success.
     */
    private void updateContentWithData() {

        int totalCount = mData.getExecutionReport().size();
        int partialCount = 0;
        double pnl = 0;
        for (ExecutionItem executionItem : mData.getExecutionReport()) {
            // Only items without an error count as executed and add their position's PNL, so
            // failed closes never affect the shown total.
            if (executionItem.getError() == null) {
                pnl += executionItem.getPosition().getPNL();
                partialCount++;
            }
        }

        HashMap<String, String> formatParameters = new HashMap<>();
        formatParameters.put("TOTAL_COUNT", String.valueOf(totalCount));

        int resourceId;
        // This branch also covers an empty report, where both counts are 0. The PNL box is hidden,
        // and the confirm button is relabelled with the close text on a grey background.
        if (partialCount == 0) {
            resourceId = (mType == CloseAllPositionsDialog.CloseAllType.All ? R.string.mo_close_all_positions_failure : R.string.mo_close_all_orders_failure);

            vgPNLContainer.setVisibility(View.GONE);

            btnGotIt.setText(getResourceManager().getResource(mContext, R.string.mo_close));
            LayoutUtils.setBackgroundResourceFixPadding(btnGotIt, R.drawable.button_grey_background_color);

        } else if (partialCount == totalCount) {

            if(mType == CloseAllPositionsDialog.CloseAllType.All){
                resourceId = partialCount == 1 ? R.string.mo_close_all_positions_success_singular : R.string.mo_close_all_positions_success;
            }else{
                resourceId = partialCount == 1 ? R.string.mo_close_all_orders_success_singular : R.string.mo_close_all_orders_success;
                // For non-All types, a full success hides the details link, so the report list
                // cannot be opened.
                txtDetails.setVisibility(View.GONE);
            }

        } else {
            formatParameters.put("PARTIAL_COUNT", String.valueOf(partialCount));
            resourceId = (mType == CloseAllPositionsDialog.CloseAllType.All ?
                    (partialCount == 1 ? R.string.mo_close_all_positions_partial_success_singular : R.string.mo_close_all_positions_partial_success) :
                    (partialCount == 1 ? R.string.mo_close_all_orders_partial_success_singular : R.string.mo_close_all_orders_partial_success));

        }
        txtTitle.setText(getResourceManager().getResourceFormatted(mContext, resourceId, formatParameters));

        txtPNL.setText(MiscUtils.getDisplayValue(pnl, MiscUtils.ValueType.ABC, true, false));
        MiscUtils.setPositiveNegativeColor(txtPNL, pnl);
    }
}
