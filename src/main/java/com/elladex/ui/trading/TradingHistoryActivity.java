/*
 * Lists the user's position history for a date range and returns a tapped position's symbol and
 * amount to the calling activity. The range comes either from a spinner of preset filters or from
 * two date fields that open pickers. Both paths set mFrom and mTo, save the choice through the
 * data manager, reset paging and call getPositionHistory. That method fetches pages of PAGE_SIZE
 * rows and keeps asking for the next page while full pages arrive. A load counter makes callbacks
 * from an older range drop their results, and a "custom" spinner entry is present only while a
 * hand-picked range is active.
 */
package com.elladex.ui.trading;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elladex.R;
import com.elladex.adapters.SpinnerFontChangerAdapter;
import com.elladex.adapters.TradingHistoryAdapter;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.PositionsHistoryResponseData;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.models.enums.TradingHistoryDateFilterEnum;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.general.CustomLinearLayoutManager;
import com.elladex.ui.views.BaseSpinner;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TradingHistoryActivity extends BaseActivity {

    /**
     * Stored as view tags on the two date fields, so one shared click listener knows which bound
     * it is editing.
     */
    private enum EditTextType {
        From,
        To,
    }

    /**
     * Current range bounds. onCreate sets them through onDateFilterSelected before any date field
     * can be tapped, and the picker reads them.
     */
    private Date mFrom;
    private Date mTo;
    private RecyclerView recyclerPos;
    private EditText editFrom;
    private EditText editTo;
    private BaseSpinner spnrDateFilter;
    private TradingHistoryAdapter mPositionAdapter;
    private SpinnerFontChangerAdapter mFilterAdapter;

    /**
     * A reply with exactly this many rows is taken to mean more may follow, so the next page is
     * requested.
     */
    private final int PAGE_SIZE = 50;
    /**
     * Zero-based page index, reset to 0 whenever a new range is loaded.
     */
    private int mCurrentPage = 0;
    /**
     * Increased only when page 0 is requested; a callback carrying an older value ignores its
     * response.
     */
    private int mLoadId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trading_history);
        registerLoadingPanel();

        Button closeButton = (Button)findViewById(R.id.btnCloseDialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerPos = (RecyclerView)findViewById(R.id.recyclerPos);
        editFrom = (EditText) findViewById(R.id.editFrom);
        editTo = (EditText) findViewById(R.id.editTo);
        spnrDateFilter = (BaseSpinner) findViewById(R.id.spnrDateFilter);

        ImageView btnShowChart = (ImageView)findViewById(R.id.btnShowChart);
        if (btnShowChart != null) {
            btnShowChart.setVisibility(View.GONE);
        }

        // The adapter must exist before initDateFilterSpinner, which ends by loading history into
        // it.
        initRecyclerPos();
        initEditText();
        initDateFilterSpinner();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    /**
     * Tapping a row returns the symbol and amount under "extra.symbol" and "extra.amount" with
     * result code 1009, then finishes the activity.
     */
    private void initRecyclerPos() {

        recyclerPos.setLayoutManager(new CustomLinearLayoutManager(this));
        recyclerPos.setHasFixedSize(false);

        TradingHistoryAdapter.onPositionListener positioListener = new TradingHistoryAdapter.onPositionListener() {
            @Override
            public void onPositionClicked(String symbol, double amount) {
                Intent data = new Intent();
                data.putExtra("extra.amount", amount);
                data.putExtra("extra.symbol", symbol);
                setResult(1009, data);
                finish();

                // Right-to-left layouts slide toward the right, others toward the left.
                if (getStateManager().getLayoutDirectionRTL(getApplicationContext())) {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
                else {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }

            }
        };
        mPositionAdapter = new TradingHistoryAdapter(this, positioListener);
        recyclerPos.setAdapter(mPositionAdapter);
    }

    private void initEditText() {

        editFrom.setTag(EditTextType.From);
        editTo.setTag(EditTextType.To);

        View.OnClickListener editTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag chooses which current bound the picker opens on.
                EditTextType tag = (EditTextType) v.getTag();
                Date date = tag == EditTextType.From ? mFrom : mTo;
                final Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                final Locale locale = getStateManager().getLocale(getApplicationContext());
                // The picker is shown in en-GB while the app runs in Arabic; the locale is restored afterwards
                if (locale.getLanguage().equals("ar")) {
                    getStateManager().setLocale(getApplicationContext(), "en-GB");
                }
                final DatePickerDialog dpd = new DatePickerDialog(TradingHistoryActivity.this, R.style.Widget_DatePicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // The arguments are year, zero-based month and day; hour, minute and
                        // second stay as they were on the bound that opened the picker.
                        cal.set(i, i1, i2);
                        onDatePicked(cal, tag);
                        // The locale captured before the switch is restored whether a date is set
                        // or the picker is cancelled.
                        getStateManager().setLocale(getApplicationContext(), locale.toString());
                    }
                }, year, month, day);
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getStateManager().setLocale(getApplicationContext(), locale.toString());
                    }
                });

                // The same calendar is reused to compute the earliest selectable date, 1 January
                // 2014 (month 0). onDateSet later overwrites its date fields.
                cal.set(2014, 0, 1);
                dpd.getDatePicker().setMinDate(cal.getTime().getTime());
                dpd.show();
            }
        };
        editTo.setOnClickListener(editTextClickListener);
        editFrom.setOnClickListener(editTextClickListener);
    }

    /**
     * Labels are added in enum order, so spinner position i matches dateOptionList.get(i). The
     * selection is set from the saved default before the custom label may be removed.
     */
    private void initDateFilterSpinner() {
        final ArrayList<String> ltFilters = new ArrayList<>();
        final ArrayList<TradingHistoryDateFilterEnum> dateOptionList = new ArrayList<TradingHistoryDateFilterEnum>();
        for (TradingHistoryDateFilterEnum dateFilter : TradingHistoryDateFilterEnum.values()) {
            dateOptionList.add(dateFilter);
            ltFilters.add(getResourceManager().getResource(this, dateFilter.getValue()));
        }
        mFilterAdapter = new SpinnerFontChangerAdapter(this, R.layout.input_simple_spinner_item, ltFilters);
        mFilterAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
        mFilterAdapter.setCentered(true);
        spnrDateFilter.setAdapter(mFilterAdapter);
        TradingHistoryDateFilterEnum defaultFilter = getDataManager().getTradingHistoryDefaultUserFilter();
        spnrDateFilter.setSelection(dateOptionList.indexOf(defaultFilter));
        if (defaultFilter != TradingHistoryDateFilterEnum.CUSTOM) {
            mFilterAdapter.remove(getResourceManager().getResource(this, R.string.mo_custom));
        }
        AdapterView.OnItemSelectedListener filterListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Selecting the custom entry itself does nothing; any other entry drops the custom
                // label and applies that preset.
                String selectedFilter = getResourceManager().getResource(getApplicationContext(), R.string.mo_custom);
                if (!selectedFilter.equals(mFilterAdapter.getItem(position))) {
                    // The adapter must not contain custom
                    mFilterAdapter.remove(getResourceManager().getResource(getApplicationContext(), R.string.mo_custom));
                    onDateFilterSelected(dateOptionList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        spnrDateFilter.setOnItemSelectedListener(filterListener);
        // Loads the saved filter's range directly, so the list is filled even if no selection
        // event arrives.
        onDateFilterSelected(defaultFilter);
    }

    /**
     * Most presets keep mTo at now. For example, at 10:00 on 15 March, YESTERDAY gives 14 March
     * 00:00:01 to 23:59:59, LAST_7_DAYS starts at 8 March 00:00:01, and LAST_MONTH gives 1
     * February 00:00:01 to the last day of February at 23:59:59. The chosen filter is saved as the
     * default before the range is worked out.
     */
    private void onDateFilterSelected(TradingHistoryDateFilterEnum filter) {
        Calendar cal = Calendar.getInstance();
        mFrom = new Date();
        mTo = new Date();
        cal.setTime(mFrom);
        getDataManager().setTradingHistoryDefaultUserFilter(filter);
        switch (filter) {
            case TODAY:
                mFrom = getStartOfDay(cal);
                break;
            case YESTERDAY:
                cal.add(Calendar.DAY_OF_MONTH, -1);
                mFrom = getStartOfDay(cal);
                mTo = getEndOfDay(cal);
                break;
            case LAST_7_DAYS:
                cal.setTime(new Date());
                cal.add(Calendar.DAY_OF_MONTH, -7);
                mFrom = getStartOfDay(cal);
                break;
            case MONTH_TO_DATE:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                mFrom = getStartOfDay(cal);
                break;
            case LAST_MONTH:
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                mFrom = getStartOfDay(cal);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                mTo = getEndOfDay(cal);
                break;
            case ALL_TIMES:
                // Sets only the date, hour and minute, so the seconds and milliseconds of now are
                // kept.
                cal.set(2014, 0, 1, 0, 0);
                mFrom = cal.getTime();
                break;
            case CUSTOM:
                mFrom = getDataManager().getTradingHistoryDefaultFromDate();
                mTo = getDataManager().getTradingHistoryDefaultToDate();
                break;
        }
        editFrom.setText(MiscUtils.formatDate(mFrom, true));
        editTo.setText(MiscUtils.formatDate(mTo, true));
        // Page 0 makes the first reply clear the list and starts a new load id.
        mCurrentPage = 0;
        getPositionHistory(mFrom, mTo);
    }


    /**
     * Only the request for page 0 shows the loading panel and advances mLoadId. Later pages reuse
     * the same id, so their replies pass the stale check.
     */
    private void getPositionHistory(final Date fromDate, final Date toDate) {
        if (mCurrentPage == 0) {
            setLoadingPanelVisibility(true);
            mLoadId++;
        }
        final int loadId = mLoadId;
        getAppManager().getPositionsHistory(fromDate, toDate, PAGE_SIZE, mCurrentPage,  new ConnectorCallListener() {
            @Override
            public void onConnectorCallDone(ConnectorResponse coResp) {
                if (loadId != mLoadId) {
                    return;
                }
                PositionsHistoryResponseData response = (PositionsHistoryResponseData)coResp.getData();
                // A null response or a null position list adds nothing and requests no further
                // pages.
                if (response != null && response.getPositions() != null) {
                    if (mCurrentPage == 0) {
                        mPositionAdapter.clearPositions();
                    }
                    mPositionAdapter.addPositions(response.getPositions());
                    // The background follows the parity of this reply's row count: an odd count,
                    // such as 7, uses the even drawable, and an even count, such as 50, uses the
                    // odd one.
                    int backgroundDrawable = response.getPositions().size() % 2 == 1 ? R.drawable.positions_item_background_even: R.drawable.positions_item_background_odd;
                    recyclerPos.setBackgroundResource(backgroundDrawable);
                    // Requests continue page by page with the same dates. For example, 120 rows
                    // arrive as 50, 50 and 20, and the short third page ends the chain and hides
                    // the panel.
                    if (response.getPositions().size() == PAGE_SIZE) {
                        mCurrentPage++;
                        getPositionHistory(fromDate, toDate);
                    }
                    else {
                        setLoadingPanelVisibility(false);
                    }
                }
            }
        });
    }

    /**
     * Starts the day at 00:00:01, not midnight; milliseconds are left as they were. The calendar
     * passed in is changed, which callers rely on when they reuse it.
     */
    private Date getStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        return cal.getTime();
    }

    /**
     * Sets 23:59:59 on the same calendar, again leaving milliseconds untouched.
     */
    private Date getEndOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    /**
     * A date after now is clamped to now. The picked date is then paired with the other stored
     * bound, in from/to order.
     */
    private void onDatePicked(Calendar cal, EditTextType tag) {
        Date date = cal.getTime();
        Date today = new Date();
        Date other;
        if (date.getTime() > today.getTime()) {
            date = today;
        }
        if (tag == EditTextType.To) {
            other = mFrom;
        }
        else {
            other = mTo;
        }
        if (tag == EditTextType.From) {
            mFrom = date;
            onEditTextChanged(mFrom, other);
        }
        else {
            mTo = date;
            onEditTextChanged(other, mTo);
        }
    }

    /**
     * If from is later than to, the end is moved up to the start; for example, from 10 May and to
     * 5 May become 10 May to 10 May. The stored fields keep the picked times, while the request
     * and the saved defaults use whole days.
     */
    private void onEditTextChanged(Date from, Date to) {
        if (from.getTime() > to.getTime()) {
            mTo = from;
            to = from;
        }
        editTo.setText(MiscUtils.formatDate(to, true));
        editFrom.setText(MiscUtils.formatDate(from, true));
        // Removing the label before adding it leaves exactly one custom entry, at the end, which
        // is then selected. The selection listener ignores that entry, so selecting it triggers no
        // preset reload.
        mFilterAdapter.remove(getResourceManager().getResource(this, R.string.mo_custom));
        mFilterAdapter.add(getResourceManager().getResource(this, R.string.mo_custom));
        spnrDateFilter.setSelection(mFilterAdapter.getCount() - 1);
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        from = getStartOfDay(cal);
        cal.setTime(to);
        to = getEndOfDay(cal);
        // The range is saved as a custom default, so initDateFilterSpinner reloads these exact
        // dates the next time the screen opens.
        getDataManager().setTradingHistoryDefaultUserFilter(TradingHistoryDateFilterEnum.CUSTOM);
        getDataManager().setTradingHistoryDefaultFromDate(from);
        getDataManager().setTradingHistoryDefaultToDate(to);
        mCurrentPage = 0;
        getPositionHistory(from, to);
    }

}
