/*
 * Holds the state of one e-wallet deposit option: its name and id, a map from field keys to
 * values, keys to leave out of account details, and the amount validation rules. Keys are
 * registered first through addEWalletMapKey, and updateEwalletsFieldsMap then changes values only
 * for keys that are already registered.
 */
package com.elladex.cashier.components.ewallets;

import com.elladex.models.ValidationRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepositEWalletViewModel
{
	private String  mEWalletName;
	private int mEwalletId;

	private HashMap<String, String> mEWalletFieldsMap = new HashMap<>();
	private List<String> mExcludeFromAccountDetailsFieldsArray = new ArrayList<>();
	private ArrayList<ValidationRule> mAmountValidationRules = new ArrayList<>();

	/**
	 * The Integer id is unboxed into an int field, so a null eWalletId throws NullPointerException
	 * here.
	 */
	public DepositEWalletViewModel(String eWalletName, Integer eWalletId){
		this.mEWalletName = eWalletName;
		this.mEwalletId = eWalletId;
	}

	public String getEWalletName() { return mEWalletName; }

	/**
	 * A key registered this way starts with an empty value, and registering an existing key again
	 * resets its value.
	 */
	public void addEWalletMapKey(String key){
		mEWalletFieldsMap.put(key,"");
	}

	public void addEWalletMapKey(String key, String value){
		mEWalletFieldsMap.put(key,value);
	}

	public void addEWalletExcludeFromAccountDetailsKey(String key){ mExcludeFromAccountDetailsFieldsArray.add(key);}

	public void setAmountValidationRules(ArrayList<ValidationRule> rules){
		this.mAmountValidationRules = rules;
	}

	public ArrayList<ValidationRule> getAmountValidationRules() {
		return mAmountValidationRules;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by a caller show up in this model.
	 */
	public HashMap<String, String> getEWalletFieldsMap() {
		return mEWalletFieldsMap;
	}

	public List<String> getExcludeFromAccountDetailsFieldsArray(){ return mExcludeFromAccountDetailsFieldsArray;}

	/**
	 * Example: with only "email" registered, an incoming map {"email":"x", 5:"y", "phone":"z"}
	 * changes only "email", because non-String keys and unregistered keys are skipped.
	 */
	public void updateEwalletsFieldsMap(HashMap<Object,String> fieldsMap){
		for(Map.Entry<Object,String> entry : fieldsMap.entrySet()){
			if(entry.getKey() instanceof String && mEWalletFieldsMap.containsKey((String) entry.getKey())){
				mEWalletFieldsMap.put((String)entry.getKey(),entry.getValue());
			}
		}
	}

	public int getEwalletId() {
		return mEwalletId;
	}
}
