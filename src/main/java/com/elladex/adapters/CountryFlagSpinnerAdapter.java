/*
 * Shows a country picker spinner: the closed spinner displays only the current country's flag, and
 * each drop-down row shows flag, full name and "+" phone code. setCountriesList replaces the list,
 * selects a country by code, then resolves each country's flag drawable by name and fills the
 * phone-code index map, so flags and that map are ready only after it runs. The selection is held
 * in mCurrentCountry, set by the constructor and the setters.
 */
package com.elladex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.Country;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter For Country Spinner View
 */
public class CountryFlagSpinnerAdapter extends ArrayAdapter<Country> {

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<Country> mCountryList;
    private Country mCurrentCountry;
    /**
     * Phone code to list index, filled by setFlags.
     */
    private HashMap<String, Integer> mCountryCode = new HashMap<>();

    public CountryFlagSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Country> country) {
        super(context, textViewResourceId, country);
        mContext = context;
        mCountryList = country;
        mInflater = LayoutInflater.from(context);
        // The first country in the list is selected initially.
        mCurrentCountry = mCountryList == null ? null : mCountryList.get(0);
    }

    private void setFlags() {

        for (Country country : mCountryList) {

            String resourceName = country.getCountryCode();
            // "do" is a Java keyword and cannot be a resource name, so that country's flag
            // drawable is looked up as "do_".
            if (resourceName.equals("do")) {
                resourceName = "do_";
            }

            // Drawables are found by name at run time; getIdentifier returns 0 when no drawable of
            // that name exists.
            int id = mContext.getResources().getIdentifier(resourceName, "drawable", mContext.getPackageName());
            country.SetResId(id);
            // indexOf gives the first element equal to this country, and a repeated phone code is
            // overwritten by later entries.
            mCountryCode.put(country.getPhoneCode(), mCountryList.indexOf(country));
        }
    }

    public Country getCurrentCountry() {
        return mCurrentCountry;
    }

    public void setCurrentCountry(Country selectedCountry) {
        mCurrentCountry = selectedCountry;
    }

    public ArrayList<Country> getCountryList() {
        return mCountryList;
    }

    public HashMap<String, Integer> getCountryCode() {
        return mCountryCode;
    }

    @Override
    public int getCount() {
        return mCountryList != null ? mCountryList.size() : 0;
    }

    @Override
    public Country getItem(int position) {
        return mCountryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.flag_layout, parent, false);
        }

        ImageView closeFlag = (ImageView) convertView.findViewById(R.id.closeFlagImage);
        // The closed spinner ignores position and shows the selected country's flag, or a
        // placeholder flag when none is selected.
        if (mCurrentCountry == null) {
            closeFlag.setImageResource(R.drawable._unknown);
        } else {
            closeFlag.setImageResource(mCurrentCountry.GetResId());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.country_spinner_item, parent, false);
        }

        // Get the data item for this position
        Country cm = mCountryList.get(position);
        ImageView flag = (ImageView) convertView.findViewById(R.id.itemFlagImage);
        TextView countryName = (TextView) convertView.findViewById(R.id.itemCountryName);
        TextView phonePrefix = (TextView) convertView.findViewById(R.id.itemPhonePrefix);

        countryName.setText(cm.getFullName());
        phonePrefix.setText("+" + cm.getPhoneCode());
        flag.setImageResource(cm.GetResId());

        return convertView;
    }

    public void setCountriesList(ArrayList<Country> countriesList, String countryCode) {
        mCountryList = countriesList;
        // With a null code and a non-empty list, the first country's code is used.
        setCountryCode(countryCode == null && countriesList.size() > 0 ? countriesList.get(0).getCountryCode() : countryCode);
        setFlags();
    }

    public void setCountryCode(final String countryCode) {
        for (Country cont : mCountryList) {
            // The code is lower-cased before comparison, so list codes must be lower case to
            // match; if none matches, the selection is left as it was, and if several match, the
            // last one wins.
            if (cont.getCountryCode().equals(countryCode.toLowerCase())) {
                mCurrentCountry = cont;
            }
        }
    }

    public void setCountryByPhoneCode(final String phoneCode) {
        for (Country cont : mCountryList) {
            // Same matching as setCountryCode, applied to phone codes.
            if (cont.getPhoneCode().equals(phoneCode.toLowerCase())) {
                mCurrentCountry = cont;
            }
        }
    }
}
