/*
 * Lists the per-position results of a bulk close action. Each row shows the asset name and either
 * the PnL or an error message. For the AllOrders type the constructor keeps only the items that
 * carry an error. For other types it uses the response's own list, which the constructor then
 * sorts in place. Items with no error come first, and each group is ordered by ascending open
 * date.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.api.responses.ExecutionReportResponseData;
import com.elladex.managers.DataManager;
import com.elladex.models.Asset;
import com.elladex.models.ExecutionItem;
import com.elladex.ui.trading.positions.CloseAllPositionsDialog;
import com.elladex.utils.DateISOUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ExecutionReportAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ArrayList<ExecutionItem> mItems;
    private DataManager mDataManager;
    private Asset mAsset;
    private CloseAllPositionsDialog.CloseAllType mType;

    public static final String TAG = ExecutionReportAdapter.class.getSimpleName();

    public ExecutionReportAdapter(Context context, ExecutionReportResponseData userExecutes,
            CloseAllPositionsDialog.CloseAllType type) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataManager = MiscUtils.getApp(mContext).getDataManager();
        this.mType = type;

        // Only AllOrders gets a filtered copy; for other types the response's list itself is
        // reordered by the sort below.
        if (type == CloseAllPositionsDialog.CloseAllType.AllOrders) {
            this.mItems = removeSuccsesOrders(userExecutes.getExecutionReport());
        } else {
            this.mItems = userExecutes.getExecutionReport();
        }

        // Items whose getError() is null sort first, and within each group by parsed open date,
        // oldest first; a failed item opened earlier still sorts after every item without an
        // error.
        Collections.sort(mItems, new Comparator<ExecutionItem>() {
            @Override
            public int compare(ExecutionItem leftObject, ExecutionItem rightObject) {
                // True when the left item has no error; the same holds for the right item on the
                // next line.
                boolean firstHasError = leftObject.getError() == null;
                boolean secondHasError = rightObject.getError() == null;

                if (firstHasError && secondHasError || !firstHasError && !secondHasError) {
                    Date date1 = DateISOUtils.parse(leftObject.getPosition().getOpenDate());
                    final String val = rightObject.getPosition().getOpenDate();
                    Date date2 = DateISOUtils.parse(val);
                    return date1.compareTo(date2);
                } else {
                    return firstHasError ? -1 : 1;
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ExecutionItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HolderRow item;
        if (row == null) {
            // Inflated without a parent, so layout parameters from the root of the layout are not
            // applied against the list.
            row = mInflater.inflate(R.layout.execution_report_item, null);
            item = new HolderRow();
            row.setTag(item);
        } else {
            item = (HolderRow) row.getTag();
        }

        ExecutionItem executionItem = getItem(position);
        // True means no error: the PnL is shown with a sign-based colour; otherwise the error
        // message is shown in the grey reason colour.
        boolean hasError = executionItem.getError() == null;

        String value = hasError ? MiscUtils.getDisplayValue(executionItem.getPosition().getPNL(),
                MiscUtils.ValueType.ABC, true, false) : executionItem.getError().getMessage();

        // The asset is looked up by symbol on every bind and stored in the field, overwriting the
        // value from the previous row.
        mAsset = mDataManager.getAssets().get(executionItem.getPosition().getSymbol());

        // The text views are resolved through LayoutUtils.extract on every bind, with the text to
        // show passed along.
        item.txtAsset = LayoutUtils.extract(row, R.id.txtAsset, mAsset.getName());
        item.txtResult = LayoutUtils.extract(row, R.id.txtResult, value);

        // In right-to-left layouts the asset name is aligned to the right.
        if (MiscUtils.getApp(mContext).getStateManager().getLayoutDirectionRTL(mContext)) {
            item.txtAsset.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if (hasError) {
            MiscUtils.setPositiveNegativeColor(item.txtResult, executionItem.getPosition().getPNL());
        } else {
            int grey = mContext.getResources().getColor(R.color.execution_report_reason_color);
            item.txtResult.setTextColor(grey);
        }

        return row;
    }


    /**
     * Keeps only items with a non-null error, in their original order; an empty input gives an
     * empty list.
     */
    private ArrayList<ExecutionItem> removeSuccsesOrders(ArrayList<ExecutionItem> executionItems) {
        ArrayList<ExecutionItem> results = new ArrayList<>();
        for (ExecutionItem item : executionItems) {
            if (item.getError() == null) continue;
            results.add(item);
        }
        return results;
    }

    public class HolderRow {
        public TextView txtAsset;
        public TextView txtResult;
    }
}
