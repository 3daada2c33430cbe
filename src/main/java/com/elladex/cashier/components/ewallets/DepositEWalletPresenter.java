/*
 * Builds the e-wallet deposit form from a PaymentMethod and serves amount limits back to the view.
 * setViewModel creates the DepositEWalletViewModel and walks the method's field descriptions. For
 * each visible field other than amount it asks the view to add a widget; the amount field's rules
 * go into the view model instead. Server error rules become ValidationRule objects, with minimum
 * and maximum entries merged into one AMOUNT or LENGTH rule and message text fetched through the
 * provider. onCreate must run before setViewModel, since it sets the view and provider that the
 * build uses, and the amount getters read the rules stored during that build.
 */
package com.elladex.cashier.components.ewallets;

import com.elladex.models.ErrorValidationRule;
import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;
import com.elladex.models.detailedfield.DetailedFieldInfo;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DepositEWalletPresenter implements DepositEWalletContract.Presenter {

    private DepositEWalletContract.View mView;
    private DepositEWalletContract.Provider mProvider;
    /**
     * Created by setViewModel; holds field keys, amount rules and, after getEwalletViewModel, the
     * current field values.
     */
    private DepositEWalletViewModel mViewModel;

    @Override
    public void onCreate(DepositEWalletView eWalletView) {
        mView = eWalletView;
        // The provider only needs the view's Context; the cast ties this presenter to the concrete
        // DepositEWalletView.
        mProvider = new DepositEWalletProvider(((DepositEWalletView)mView).getContext());
    }

    @Override
    public void setViewModel(PaymentMethod paymentMethod) {
        // The view model must exist before buildEWalletsFields, which writes keys and amount rules
        // into it; the id is converted with Integer.valueOf.
        mViewModel = new DepositEWalletViewModel(paymentMethod.getLegacyFields().getName(),Integer.valueOf(paymentMethod.getId()));
        buildEWalletsFields(paymentMethod);
    }

    private void buildEWalletsFields(PaymentMethod paymentMethod){
        // Hides and empties the container, so a second setViewModel call does not stack new
        // widgets on the old ones.
        mView.onFieldsStartingBuild();
        // Stays false when every field is hidden or is the amount field; the view then keeps the
        // section title hidden.
        boolean isUIBuilt = false;

        ArrayList<DetailedFieldInfo> detailedFieldsInfoArray = paymentMethod.getDetailedFieldsInfoArray();
        if (detailedFieldsInfoArray != null && !detailedFieldsInfoArray.isEmpty()) {
            // Fields are walked from last to first, so widgets are appended in reverse and
            // onFieldsFinishedBuild reverses the children again. The tag passed is i-1: with three
            // fields, indices 2, 1 and 0 give tags 1, 0 and -1, and only tag 1 gets a top margin
            // in the view.
            for (int i=detailedFieldsInfoArray.size()-1;i>=0;i--) {
                DetailedFieldInfo detailedFieldInfo = detailedFieldsInfoArray.get(i);
                // Hidden fields get neither a key in the view model nor a widget.
                if(!detailedFieldInfo.isHidden()){
                    if(detailedFieldInfo.isExcludeFromAccountDetails()){
                        mViewModel.addEWalletExcludeFromAccountDetailsKey(detailedFieldInfo.getFieldKey());
                    }
                    else {
                        mViewModel.addEWalletMapKey(detailedFieldInfo.getFieldKey());
                    }
                    // The amount field gets no widget; its rules go to the view model, where
                    // getMinAmount and getMaxAmount read them.
                    if (detailedFieldInfo.getFieldKey().equals("amount")) {
                        mViewModel.setAmountValidationRules(getMobileValidationRules(detailedFieldInfo));
                    } else {
                        mView.addEWalletField(detailedFieldInfo, getMobileValidationRules(detailedFieldInfo),i-1);
                        isUIBuilt=true;
                    }
                }
            }
        }
        mView.onFieldsFinishedBuild(isUIBuilt);
    }

    /**
     * Converts the field's error rules into ValidationRule objects, returning an empty list when
     * there are none. Rules of one family share one object. For example, MIN_VALUE 10 first
     * creates an AMOUNT rule with min 10 and max Double.MAX_VALUE, then MAX_VALUE 500 finds that
     * rule and sets max 500. A later entry of the same kind overwrites the earlier bound.
     */
    private ArrayList<ValidationRule> getMobileValidationRules(DetailedFieldInfo detailedFieldInfo) {
        ArrayList<ValidationRule> tempValidationRules = new ArrayList<>();
        ArrayList<ErrorValidationRule> errorValidationRules = detailedFieldInfo.getErrorValidationRules();

        if (errorValidationRules != null && !errorValidationRules.isEmpty()) {
            for (ErrorValidationRule errorValidationRule : errorValidationRules) {
                // Rules missing a value, type or resource id are skipped, since every case below
                // needs all three.
                if (errorValidationRule.getValue() == null ||
                        errorValidationRule.getType() == null ||
                        errorValidationRule.getResourceId() == null) {
                    continue;
                }
                // Param values beginning with # are resolved in the map returned by getParams
                // before any message text is built from it.
                if (errorValidationRule.getParams() != null && errorValidationRule.getParams().size() > 0) {
                    for (Map.Entry<String, String> entry : errorValidationRule.getParams().entrySet()) {
                        entry.setValue(getDynamicParamValue(entry.getValue()));
                    }
                }
                switch (errorValidationRule.getType()) {
                    // One REGEX rule is added per regex entry, so a field can carry several.
                    case REGEX:
                        String validationResourceText = mProvider.getValidationResourceText(errorValidationRule.getResourceId(),errorValidationRule.getParams());
                        tempValidationRules.add(new ValidationRule(
                                ValidationRule.ValidationName.REGEX,
                                errorValidationRule.getValue(),
                                validationResourceText));
                        break;
                    case MIN_VALUE:
                        ValidationRule amountMinValidationRule = getValidationRuleByValidationName(tempValidationRules, ValidationRule.ValidationName.AMOUNT);
                        // formatNumericParams rewrites the same map it is given, and that map is
                        // then stored on a new rule.
                        String minErrorText = mProvider.getValidationResourceText(errorValidationRule.getResourceId(),formatNumericParams(errorValidationRule.getParams()));
                        int minErrorId = mProvider.getValidationResourceId(errorValidationRule.getResourceId());
                        if (amountMinValidationRule == null) {
                            // A lone minimum leaves the maximum at Double.MAX_VALUE and the max
                            // message null; Double.parseDouble throws NumberFormatException if the
                            // value is not numeric.
                            ValidationRule validationRule = new ValidationRule(ValidationRule.ValidationName.AMOUNT, Double.parseDouble(errorValidationRule.getValue()), Double.MAX_VALUE, minErrorText, null);
                            validationRule.setMinErrorId(minErrorId);
                            validationRule.setParams(errorValidationRule.getParams());
                            tempValidationRules.add(validationRule);
                        } else {
                            amountMinValidationRule.setMinValue(Double.parseDouble(errorValidationRule.getValue()));
                            amountMinValidationRule.setMinErrorValue(minErrorText);
                            amountMinValidationRule.setMinErrorId(minErrorId);
                        }
                        break;
                    case MAX_VALUE:
                        ValidationRule amountMaxValidationRule = getValidationRuleByValidationName(tempValidationRules, ValidationRule.ValidationName.AMOUNT);
                        String maxErrorText = mProvider.getValidationResourceText(errorValidationRule.getResourceId(),formatNumericParams(errorValidationRule.getParams()));
                        int maxErrorId = mProvider.getValidationResourceId(errorValidationRule.getResourceId());
                        if (amountMaxValidationRule == null) {
                            // A lone maximum leaves the minimum at Double.MIN_VALUE, the smallest
                            // positive double, and the min message null.
                            ValidationRule validationRule = new ValidationRule(ValidationRule.ValidationName.AMOUNT, Double.MIN_VALUE, Double.parseDouble(errorValidationRule.getValue()), null, maxErrorText);
                            validationRule.setMaxErrorId(maxErrorId);
                            validationRule.setParams(errorValidationRule.getParams());
                            tempValidationRules.add(validationRule);
                        } else {
                            amountMaxValidationRule.setMaxValue(Double.parseDouble(errorValidationRule.getValue()));
                            amountMaxValidationRule.setMaxErrorValue(maxErrorText);
                            amountMaxValidationRule.setMaxErrorId(maxErrorId);
                        }
                        break;
                    case MIN_CHARACTERS:
                        ValidationRule lengthMinValidationRule = getValidationRuleByValidationName(tempValidationRules, ValidationRule.ValidationName.LENGTH);
                        // Length messages use the params without numeric formatting, and LENGTH
                        // rules get no resource id or params.
                        String minCharErrorText = mProvider.getValidationResourceText(errorValidationRule.getResourceId(),errorValidationRule.getParams());
                        if (lengthMinValidationRule == null) {
                            tempValidationRules.add(new ValidationRule(ValidationRule.ValidationName.LENGTH, Double.parseDouble(errorValidationRule.getValue()), Double.MAX_VALUE, minCharErrorText, null));
                        } else {
                            lengthMinValidationRule.setMinValue(Double.parseDouble(errorValidationRule.getValue()));
                            lengthMinValidationRule.setMinErrorValue(minCharErrorText);
                        }
                        break;
                    case MAX_CHARACTERS:
                        ValidationRule lengthMaxValidationRule = getValidationRuleByValidationName(tempValidationRules, ValidationRule.ValidationName.LENGTH);
                        String maxCharErrorText = mProvider.getValidationResourceText(errorValidationRule.getResourceId(),errorValidationRule.getParams());
                        if (lengthMaxValidationRule == null) {
                            tempValidationRules.add(new ValidationRule(ValidationRule.ValidationName.LENGTH, Double.MIN_VALUE,Double.parseDouble(errorValidationRule.getValue()), null, maxCharErrorText));
                        } else {
                            lengthMaxValidationRule.setMaxValue(Double.parseDouble(errorValidationRule.getValue()));
                            lengthMaxValidationRule.setMaxErrorValue(maxCharErrorText);
                        }
                        break;
                }
            }
        }
        return tempValidationRules;
    }

    /**
     * Returns null and values without a leading # unchanged. Otherwise every #, not just the
     * first, is removed and the rest is looked up through the provider, so "#abc" is looked up as
     * "abc".
     */
    @Override
    public String getDynamicParamValue(String value){
        if(value==null || !value.startsWith("#")){
            return value;
        }
        else{
            String validString = value.replace("#","");
            return mProvider.getDynamicParamValue(validString);
        }
    }

    @Override
    public String getEWalletsResourceText(String getTitleResourceId,HashMap<String, String> stringParams) {
        // The wallet name comes from the view model, so setViewModel must have run first.
        return mProvider.getResourceText(getTitleResourceId, mViewModel.getEWalletName(), stringParams);
    }


    /**
     * Returns the max of the first AMOUNT rule among the amount field's rules, or 0.0 when there
     * is none; with only a MIN_VALUE entry it is Double.MAX_VALUE.
     */
    @Override
    public double getMaxAmount() {
        double maxAmount = 0.0;
        ArrayList<ValidationRule> validationRules = mViewModel.getAmountValidationRules();
        for (ValidationRule validationRule : validationRules) {
            if (validationRule.getName() == ValidationRule.ValidationName.AMOUNT) {
                maxAmount = validationRule.getMaxValue();
                break;
            }
        }

        return maxAmount;
    }

    /**
     * Mirrors getMaxAmount for the lower bound: 0.0 with no AMOUNT rule, and Double.MIN_VALUE when
     * only a maximum was given.
     */
    @Override
    public double getMinAmount() {
        double minAmount = 0.0;
        ArrayList<ValidationRule> validationRules = mViewModel.getAmountValidationRules();
        for (ValidationRule validationRule : validationRules) {
            if (validationRule.getName() == ValidationRule.ValidationName.AMOUNT) {
                minAmount = validationRule.getMinValue();
                break;
            }
        }

        return minAmount;
    }

    /**
     * Returns the view model's amount rule list as it is, including any REGEX rules from the
     * amount field.
     */
    @Override
    public ArrayList<ValidationRule> getAmountValidationRules() {
        ArrayList<ValidationRule> validationRules = mViewModel.getAmountValidationRules();
        for (ValidationRule validationRule : validationRules) {
            if (validationRule.getName() == ValidationRule.ValidationName.AMOUNT) {
                break;
            }
        }
        return validationRules;
    }

    /**
     * Rewrites each value in place through MiscUtils.formatNumericIntegerString and returns the
     * same map; null is passed through.
     */
    private HashMap<String, String> formatNumericParams(HashMap<String, String> params){
        if(params!=null){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                entry.setValue(MiscUtils.formatNumericIntegerString(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * Linear search for the first rule with the given name, or null; used to merge min and max
     * entries into one rule.
     */
    private ValidationRule getValidationRuleByValidationName(ArrayList<ValidationRule> tempValidationRules, ValidationRule.ValidationName validationName) {
        ValidationRule validationRule = null;
        for (ValidationRule rule : tempValidationRules) {
            if (rule.getName() == validationName) {
                validationRule = rule;
                break;
            }
        }
        return validationRule;
    }

    /**
     * Copies the widgets' current values into the view model before returning it, so each call
     * reflects what the user has entered at that moment.
     */
    @Override
    public DepositEWalletViewModel getEwalletViewModel() {
        mViewModel.updateEwalletsFieldsMap(mView.getFieldsValues());
        return mViewModel;
    }

    @Override
    public int getEwalletId() {
        // Goes through getEwalletViewModel, so reading the id also refreshes the field values from
        // the widgets.
        return getEwalletViewModel().getEwalletId();
    }
}
