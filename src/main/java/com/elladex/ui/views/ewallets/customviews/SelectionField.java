/*
 * Wraps a Spinner that shows the labels of a key-to-label map and reports back the key of the
 * chosen label. setData pushes the labels into the spinner's adapter in map order and can
 * preselect one by key. getInputValue maps the selected label back to its key by linear search.
 */
package com.elladex.ui.views.ewallets.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Spinner;

import com.elladex.R;
import com.elladex.adapters.SelectionFieldSpinnerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectionField extends BaseCustomField {

    private Spinner mSpinner;
    /**
     * Insertion order sets the spinner order. The map stays empty until setData, so getInputValue
     * returns "" before then.
     */
    private LinkedHashMap<String, String> mData = new LinkedHashMap<>();

    public SelectionField(Context context) {
        super(context);
        init();
    }

    public SelectionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectionField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets data to spinner view
     * @param data - map of keys and values. Where key is the value returned as input, value - which user see
     * @param initKey - initial selection (key)
     * */
    public void setData(LinkedHashMap<String, String> data, String initKey) {
        // Both the preselection and getInputValue look entries up by label and take the first
        // match. With {"a":"X","b":"X"} and initKey "b", position 0 is selected and "a" is
        // reported.
        mData = data;

        if (mSpinner.getAdapter() != null && mSpinner.getAdapter() instanceof SelectionFieldSpinnerAdapter) {
            ArrayList<String> spinnerValues = new ArrayList<>(data.values());
            ((SelectionFieldSpinnerAdapter) mSpinner.getAdapter()).setData(spinnerValues);
            ((SelectionFieldSpinnerAdapter) mSpinner.getAdapter()).notifyDataSetChanged();
            // A key that is not in the map leaves the spinner's current selection unchanged.
            if (data.containsKey(initKey)) {
                mSpinner.setSelection(spinnerValues.indexOf(data.get(initKey)));
            }
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.custom_selection_field_layout, this, true);

        SelectionFieldSpinnerAdapter adapter = new SelectionFieldSpinnerAdapter(getContext());

        mSpinner = findViewById(R.id.customSelectionSpinner);
        mSpinner.setAdapter(adapter);
    }


    @Override
    public String getInputValue() {
        // A null or empty selected label, or one found in no entry, yields "".
        String selectedItem = (String)mSpinner.getSelectedItem();
        String inputValue = "";

        if (!TextUtils.isEmpty(selectedItem)) {
            for (Map.Entry<String, String> entry : mData.entrySet()) {
                if (selectedItem.equals(entry.getValue())) {
                    inputValue = entry.getKey();
                    break;
                }
            }
        }

        return inputValue;
    }
}
