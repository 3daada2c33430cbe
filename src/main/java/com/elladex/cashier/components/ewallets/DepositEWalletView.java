/*
 * Android view for the e-wallet deposit section that hosts a container of field widgets built at
 * the request of DepositEWalletPresenter. init inflates the layout and creates the presenter.
 * setViewModel hands a PaymentMethod to the presenter, which calls onFieldsStartingBuild,
 * addEWalletField for each field and onFieldsFinishedBuild. Each widget is matched to its field
 * key through the eWalletFieldKey view tag, which getFieldsValues reads when the presenter
 * refreshes the view model. Text-field validation changes are forwarded to the
 * DepositComponentsListener so the enclosing form can recheck itself.
 */
package com.elladex.cashier.components.ewallets;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.cashier.components.DepositComponentsListener;
import com.elladex.cashier.components.DepositContentView;
import com.elladex.managers.DialogManager;
import com.elladex.managers.ResourceManager;
import com.elladex.models.PaymentMethod;
import com.elladex.models.ValidationRule;
import com.elladex.models.detailedfield.DetailedFieldInfo;
import com.elladex.models.detailedfield.DetailedFieldKey;
import com.elladex.models.enums.CreditCardType;
import com.elladex.ui.views.CCEdit;
import com.elladex.ui.views.CVVEdit;
import com.elladex.ui.views.ExpirationEdit;
import com.elladex.ui.views.ewallets.customviews.EditTextField;
import com.elladex.ui.views.ewallets.customviews.LabelTextField;
import com.elladex.ui.views.ewallets.customviews.SelectionField;
import com.elladex.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("FieldCanBeLocal")
public class DepositEWalletView extends DepositContentView implements DepositEWalletContract.View {

    /**
     * Non-greedy match of text between pairs of double percent signs: "Call %%CONTACT_US%% today"
     * yields the key CONTACT_US.
     */
    private final static String PARAMS_REGEX = "%%(.*?)%%";
    private ViewGroup mContainer;
    private TextView mTitle;
    private DepositEWalletContract.Presenter mPresenter;
    private DepositComponentsListener mDepositComponentsListener;

    public DepositEWalletView(Context context) {
        super(context);
    }

    public DepositEWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DepositEWalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.deposit_ewallets, this, true);
        mContainer = findViewById(R.id.paymentMethodEWalletContainer);
        mTitle = findViewById(R.id.eWalletsDetailsTitle);
        // The presenter is created here and onCreate gives it this view and its provider, so init
        // must run before setViewModel or any getter that uses the presenter.
        mPresenter = new DepositEWalletPresenter();
        mPresenter.onCreate(this);
    }

    @Override
    public void setDepositComponentsListener(DepositComponentsListener depositComponentsListener) {
        mDepositComponentsListener = depositComponentsListener;
    }

    /**
     * Both amount getters delegate to the rules the presenter stored from the payment method's
     * amount field.
     */
    @Override
    public double getMaxAmount() {
        return mPresenter.getMaxAmount();
    }

    @Override
    public double getMinAmount() {
        return mPresenter.getMinAmount();
    }

    @Override
    public void setViewModel(PaymentMethod paymentMethod) {
        mPresenter.setViewModel(paymentMethod);
    }

    /**
     * Creates one widget for the field's type and appends it to the container; a type or DIGITS
     * key not handled here adds nothing. tag is the presenter's index minus one, and only values
     * above zero give DIGITS and LABEL widgets a top margin.
     */
    @Override
    public void addEWalletField(DetailedFieldInfo detailedFieldInfo, ArrayList<ValidationRule> mobileValidationRules,int tag) {
        int sideMargins = (int) getResources().getDimension(R.dimen.dialog_form_horizontal_margin);
        int topMargin = tag>0 ? (int) getResources().getDimension(R.dimen.dialog_form_ewallet_field_top_margin) : 0;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Context context = getContext();
        ResourceManager resourceManager = ResourceManager.getInstance(context);
        View view = null;
        switch (detailedFieldInfo.getType()) {
            case SINGLE_CHOICE:
                view = new SelectionField(context);
                view.findViewById(R.id.cvv_after_text_separator_view).setVisibility(View.GONE);
                view.setTag(R.id.eWalletFieldKey,detailedFieldInfo.getFieldKey());
                // An init value starting with # is replaced by its dynamic value before it is
                // selected.
                String fieldValue = mPresenter.getDynamicParamValue(detailedFieldInfo.getInitValue());
                ((SelectionField) view).setData(detailedFieldInfo.getSelectionData(),fieldValue);
                break;

            case TEXT:
                view = new EditTextField(context);
                view.findViewById(R.id.cvv_after_text_separator_view).setVisibility(View.GONE);
                view.setTag(R.id.eWalletFieldKey,detailedFieldInfo.getFieldKey());
                String text =  mPresenter.getDynamicParamValue(detailedFieldInfo.getInitValue());
                // The hint comes from the field's title resource id, looked up together with this
                // wallet's name.
                String resourceHint = mPresenter.getEWalletsResourceText(detailedFieldInfo.getTitleResourceId(),null);
                ((EditTextField) view).setValue(text);
                ((EditTextField) view).setHint(resourceHint);
                ((EditTextField) view).setIsEmptyValid(detailedFieldInfo.isOptional());
                ((EditTextField) view).setValidationRules(mobileValidationRules);
                ((EditTextField) view).setOnFreeTextFieldValidationListener(this::checkFormValidation);
                break;

            case DIGITS:
                // Only the card number, expiration date and CVV keys are recognised, compared
                // ignoring case; any other DIGITS key leaves view null.
                String key = detailedFieldInfo.getFieldKey();
                if (key.equalsIgnoreCase(DetailedFieldKey.CARD_NUMBER.getStringName())) {
                    view = new CCEdit(context, true);
                } else if (key.equalsIgnoreCase(DetailedFieldKey.EXPIRATION_DATE.getStringName())) {
                    view = new ExpirationEdit(context, true);
                } else if (key.equalsIgnoreCase(DetailedFieldKey.CVV.getStringName())) {
                    view = new CVVEdit(context, true);
                    ((CVVEdit)view).setCreditCardType(CreditCardType.Astropay);
                }
                layoutParams.leftMargin = sideMargins;
                layoutParams.rightMargin = sideMargins;
                layoutParams.topMargin = topMargin;
                break;

            case LABEL:
                // LABEL fields always show the same string resource in the negative brand colour;
                // the field's own data does not supply the text.
                view = new LabelTextField(context);
                ((TextView)view).setText(resourceManager.getResource(context,R.string.mo_ewallet_charge_label));
                ((TextView)view).setTextColor(getResources().getColor(R.color.brand_negative));
                layoutParams.leftMargin = sideMargins;
                layoutParams.rightMargin = sideMargins;
                layoutParams.topMargin = topMargin;
                break;

            case PLAIN_TEXT:
                view = new LabelTextField(context);
                TextView labelView = (TextView) view;
                // The init value is used as a string resource name; its id supplies the default
                // text and the fallback when no %% params are found.
                int stringResId = ResourceUtils.getStringResourceId(context, detailedFieldInfo.getInitValue());
                String resourceValue = resourceManager.getResource(detailedFieldInfo.getInitValue(), getContext().getString(stringResId));
                HashMap<String, String> params = getRegexParams(resourceValue);

                // Params exist only for keys getMapWithValues knows, so text with only unknown %%
                // keys takes the plain branch below.
                if (!params.isEmpty()) {
                    String resourceValueFormatted = resourceManager.getResourceFormatted(resourceValue, params);
                    // Each param value is wrapped in underline markup, which Html.fromHtml turns
                    // into UnderlineSpan objects; the loop below makes those spans clickable.
                    String text2 = ResourceUtils.surrondTermsWithUnderline(resourceValueFormatted, params.values());
                    Spanned strHtml = Html.fromHtml(text2);
                    SpannableString ss = new SpannableString(strHtml);

                    UnderlineSpan[] allUnderLines = ss.getSpans(0, ss.length(), UnderlineSpan.class);

                    int underlineColor = ContextCompat.getColor(getContext(), R.color.div_title_text_color);
                    for (UnderlineSpan currentSpan : allUnderLines) {
                        int mStart = ss.getSpanStart(currentSpan);
                        int mEnd = ss.getSpanEnd(currentSpan);
                        // Captured per span, so each link's dialog shows the text that was tapped.
                        String mContent = ss.subSequence(mStart, mEnd).toString();
                        String mLink = resourceManager.getResource(getContext(), R.string.mo_url_contact_us);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                DialogManager.getInstance().showOpenUrl(getContext(), mContent, mLink);

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Sets only the colour; super is not called, so ClickableSpan's
                                // default link styling is not applied.
                                ds.setColor(underlineColor);
                            }
                        };
                        ss.setSpan(clickableSpan, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    labelView.setText(ss);
                    // LinkMovementMethod delivers taps to the ClickableSpan objects; without it
                    // the links do not respond.
                    labelView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    String resourceAfterValidation = resourceManager.getResourceWithFallback(context, resourceValue, stringResId);
                    ((TextView)view).setText(resourceAfterValidation);
                }
                ((TextView)view).setTextColor(getResources().getColor(R.color.div_title_text_color));
                layoutParams.leftMargin = sideMargins;
                layoutParams.rightMargin = sideMargins;
                // PLAIN_TEXT always gets the top margin, whatever the tag.
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dialog_form_ewallet_field_top_margin);
                break;
        }
        if (view != null) {
            // The key tag is set here for every type, including DIGITS and LABEL widgets.
            // setTag(tag) stores the index in the view's separate untagged slot, so the two tags
            // do not overwrite each other.
            view.setTag(R.id.eWalletFieldKey,detailedFieldInfo.getFieldKey());
            view.setTag(tag);
            view.setLayoutParams(layoutParams);
            mContainer.addView(view);
        }
    }

    /**
     * Returns a map from each known %% key to its display text; unknown keys are left out.
     */
    private HashMap<String, String> getRegexParams(String stringValue) {
        List<String> listOfKeys = getListOfKeys(stringValue);
        return getMapWithValues(listOfKeys);
    }

    private List<String> getListOfKeys(String stringValue) {
        final Pattern pattern = Pattern.compile(PARAMS_REGEX);
        Matcher matcher = pattern.matcher(stringValue); // get a matcher object
        List<String> listOfParams = new ArrayList<>();

        while (matcher.find()) {
            listOfParams.add(matcher.group(1));
        }
        return listOfParams;
    }

    private HashMap<String, String> getMapWithValues(List<String> listOfKeys) {
        HashMap<String, String> hashMap = new HashMap<>();
        for (String key : listOfKeys) {
            // Only CONTACT_US is mapped; a key that appears twice is looked up twice and stored
            // once.
            switch (key) {
                case "CONTACT_US":
                    String contactus = ResourceManager.getInstance(getContext()).getResource(getContext(), R.string.mo_contact_us);
                    hashMap.put(key, contactus);
                    break;
            }
        }
        return hashMap;
    }

    /**
     * Forwards only when a listener has been set; before that, validation changes are dropped.
     */
    @Override
    public void checkFormValidation(){
        if (mDepositComponentsListener != null) {
            mDepositComponentsListener.checkFormValidation();
        }
    }

    @Override
    public void onFieldsStartingBuild() {
        // Hidden while rebuilding; it becomes visible again in the runnable posted by
        // onFieldsFinishedBuild.
        mContainer.setVisibility(INVISIBLE);
        mContainer.removeAllViews();
    }

    @Override
    public void onFieldsFinishedBuild(boolean uiBuilt) {
        // Widgets were appended in reverse field order, and bringToFront moves a child to the end
        // of the list. Walking from last to first reverses the children again: A, B, C become A,
        // C, B and then C, B, A, which is the payment method's original order.
        for (int i=mContainer.getChildCount()-1;i>=0;i--) {
            View view = mContainer.getChildAt(i);
            view.bringToFront();
        }
        // Posted so that the title and container change after the pending layout pass. The title
        // shows only when at least one widget was built and the wallet id is not 100; getEwalletId
        // also refreshes the view model's field values.
        mContainer.post(() -> {
            mTitle.setVisibility(uiBuilt && mPresenter.getEwalletId()!=100 ? View.VISIBLE : View.GONE);
            mContainer.setVisibility(VISIBLE);
        });
    }

    /**
     * Valid unless some EditTextField child reports invalid, stopping at the first such child.
     * Other widget types are not checked here, and an empty container is valid.
     */
    @Override
    public boolean isValid() {
        boolean isValid = false;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View view = mContainer.getChildAt(i);
            if (view instanceof EditTextField) {
                isValid = ((EditTextField) view).isValid();
                if (!isValid) {
                    return isValid;
                }
            }
        }
        return true;
    }

    public ArrayList<ValidationRule> getAmountValidationRules(){
        return mPresenter.getAmountValidationRules();
    }

    @Override
    public DepositEWalletContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Collects values keyed by each widget's eWalletFieldKey tag; LabelTextField widgets are not
     * included.
     */
    @Override
    public HashMap<Object, String> getFieldsValues() {
        HashMap<Object, String> fields = new HashMap<>();
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View view = mContainer.getChildAt(i);
            if (view instanceof EditTextField) {
                fields.put(view.getTag(R.id.eWalletFieldKey),((EditTextField) view).getInputValue());
            }
            if (view instanceof SelectionField) {
                fields.put(view.getTag(R.id.eWalletFieldKey),((SelectionField) view).getInputValue());
            }
            if (view instanceof CCEdit) {
                fields.put(view.getTag(R.id.eWalletFieldKey),((CCEdit) view).getCCValue());
            }
            if (view instanceof ExpirationEdit) {
                // Month and year are cast to int and joined with a slash, so a month of 3 gives
                // "3/" followed by the year, with no leading zero.
                fields.put(view.getTag(R.id.eWalletFieldKey),(int) ((ExpirationEdit) view).getMonthValue()+"/"+(int) ((ExpirationEdit) view).getYearValue());
            }
            if (view instanceof CVVEdit) {
                fields.put(view.getTag(R.id.eWalletFieldKey),((CVVEdit) view).getCVVValue());
            }
        }
        return fields;
    }
}
