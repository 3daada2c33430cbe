/*
 * A compound view that shows one KYC document as a tappable row: a title taken from the user's KYC
 * lookups, a spinner of document types, an icon and a coloured status tag. The owner calls
 * setDocument to fill it. That call sets the spinner adapter and selection, the icon and the
 * disabled flag, and then the status text chosen from the side statuses and the days-to-block
 * value. A tap on the row either opens the spinner, whose later selection is reported through
 * DocButtonListener with the chosen display string, or, for a credit card, reports at once with a
 * null name. setDocument must run before the row is tapped, because the click handler reads mDoc.
 */
package com.elladex.ui.views.kyc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.adapters.KYCLookupsTypeAdapter;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.UserKYCLookups;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartDocumentButton extends RelativeLayout {
    /**
     * Document currently shown. It is set only by setDocument and read by both click paths and by
     * the status tag logic.
     */
    private KYCExistingDocument mDoc;
    /**
     * Assigned only in the constructor that takes a DocButtonListener. Both the row click and the
     * spinner selection call it.
     */
    private DocButtonListener mListener;
    /**
     * Loaded once in init from the application's data manager. It supplies the per-class titles
     * and the key-to-display-name type maps used to fill the spinner.
     */
    private UserKYCLookups mUserLookups;

    private TextView txtTitle;
    private NDSpinner spnSubtitle;
    private TextView txtIcon;
    private TextView txtStatus;
    private RelativeLayout vgButtonContainer;

    /**
     * Gate for onItemSelected. Spinner selection callbacks can come from programmatic selection as
     * well as from the user, so only a tap on the row sets this to true. Nothing in this class
     * sets it back to false, so after the first tap every later selection is reported.
     */
    private boolean mIsClicked = false;
    /**
     * True only when the last setDocument call had status Approved (see setButtonIcon). While it
     * is true, taps on the row do nothing.
     */
    private boolean isDisabled;

    public interface DocButtonListener {
        /**
         * docName is the display string picked in the spinner, or null when a credit card row is
         * tapped.
         */
        void onDocButtonClicked(KYCExistingDocument document, String docName);
    }

    public SmartDocumentButton(Context context) {
        super(context);
        init();
    }

    public SmartDocumentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartDocumentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The only constructor that stores a listener. It is assigned before init runs.
     */
    public SmartDocumentButton(Context context, DocButtonListener listener) {
        super(context);

        mListener = listener;

        init();
    }

    /**
     * Inflates the layout with this view as root and attached, so the findViewById calls below
     * search the inflated children.
     */
    private void init()
    {
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.smart_document_button, this, true);

        // Title gravity follows the app's layout direction: END for right-to-left, START
        // otherwise.
        boolean isRTL = MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context);

        txtTitle = findViewById(R.id.docButtonTitle);
        txtTitle.setGravity(isRTL ? Gravity.END : Gravity.START);

        // In the layout editor only the title is set up. All other view fields and mUserLookups
        // stay null, so setDocument must not be called there.
        if(isInEditMode()) {
            return;
        }

        spnSubtitle = findViewById(R.id.txtDocButtonSubtitle);
        txtIcon = findViewById(R.id.txtDocButtonIcon);
        txtStatus = findViewById(R.id.txtDocStatus);
        vgButtonContainer = findViewById(R.id.docButtonContainer);
        mUserLookups = MiscUtils.getApp(context).getDataManager().getUserKYCLookups();

        // The click target is the whole row container rather than the spinner, so the row decides
        // whether the spinner opens at all.
        LinearLayout docFullButtonContainer = (LinearLayout) findViewById(R.id.docFullButtonContainer);
        docFullButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approved documents leave the row inert. The spinner itself is not disabled here,
                // only the row's tap path.
                if(isDisabled) {
                    return;
                }

                // For identity and residency, the tap opens the spinner's dropdown and the
                // listener fires later from onItemSelected, once mIsClicked allows it. A credit
                // card has no type to pick, so the listener is called immediately with a null
                // name.
                if (mDoc.getDocumentClass() != KYCDocument.DocumentClass.CreditCard) {
                    mIsClicked = true;
                    spnSubtitle.performClick();
                }
                else {
                    mListener.onDocButtonClicked(mDoc, null);
                }
            }
        });
    }

    /**
     * The three helpers below all read state set here. setButtonTitles installs the adapter and
     * selection listener, setButtonIcon sets isDisabled, and setButtonStatusTag reads the side
     * statuses and days-to-block from mDoc.
     */
    public void setDocument(KYCExistingDocument document) {
        mDoc = document;

        KYCDocument.DocumentClass docClass = document.getDocumentClass();
        KYCDocument.DocumentStatus docStatus = mDoc.getDocumentStatus();

        setButtonTitles(docClass);
        setButtonIcon(docStatus);
        setButtonStatusTag(docStatus);
    }

    private void setButtonIcon(KYCDocument.DocumentStatus docStatus) {
        Context context = getContext();

        if(docStatus == KYCDocument.DocumentStatus.Approved) {
            txtIcon.setText(R.string.icon_v);
            txtIcon.setTextColor(ContextCompat.getColor(context, R.color.button_icon_v_color));
            txtIcon.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            vgButtonContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.doc_button_background_disable));

            isDisabled = true;
        }
        else {
            txtIcon.setText(R.string.icon_camera);
            txtIcon.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            txtIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.doc_button_background));
            vgButtonContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.doc_button_background));

            isDisabled = false;
        }
    }

    /**
     * Fills the spinner with the display values of the class's type map. A position in the spinner
     * therefore maps to a display string, not a lookup key. The stored type key is turned into a
     * position by mapping the key to its display value and finding that value in the list. For
     * example, with values [A, B] and a document type whose map entry is B, indexOf gives 1 and
     * the spinner selects position 1.
     */
    private void setButtonTitles(KYCDocument.DocumentClass docClass) {
        String mainTitle = null;
        Context context = getContext();

        ArrayList<String> lstValues = new ArrayList<>();
        String type;

        switch (docClass) {
            case Identification:
                // mainTitle stays null for any document class not handled by this switch, and the
                // title text is then set to null.
                mainTitle = mUserLookups.getIdentityName();

                lstValues.addAll(mUserLookups.getIdentityTypes().values());

                KYCLookupsTypeAdapter identityAdapter = new KYCLookupsTypeAdapter(context, R.layout.kyc_lookup_row, lstValues, false);
                identityAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
                spnSubtitle.setAdapter(identityAdapter);

                type = mDoc.getType();

                if(type != null) {
                    // indexOf returns -1 when the type key is not in the map, or when its value is
                    // not in the list.
                    int typeIndex = lstValues.indexOf(mUserLookups.getIdentityTypes().get(type));

                    spnSubtitle.setSelection(typeIndex);

                    // The adapter's selected flag is true only when the document already has a
                    // type. Otherwise it stays false until the user picks one in onItemSelected.
                    identityAdapter.setIsTypeSelected(true);
                }
                else {
                    identityAdapter.setIsTypeSelected(false);
                }

                break;

            // A credit card gets a single masked entry instead of a type list. When the last four
            // digits are null, no adapter is set here and the spinner keeps whatever adapter it
            // had before.
            case CreditCard:
                mainTitle = mUserLookups.getCreditCardName();

                if(mDoc.getLastFourDigits() != null) {
                    // For example, last digits "1234" give "**** **** **** 1234" as the only
                    // spinner value.
                    lstValues.add("**** **** **** " + mDoc.getLastFourDigits());

                    KYCLookupsTypeAdapter creditCardAdapter = new KYCLookupsTypeAdapter(context, R.layout.kyc_lookup_row, lstValues, true);
                    creditCardAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);
                    creditCardAdapter.setIsTypeSelected(true);

                    spnSubtitle.setAdapter(creditCardAdapter);
                    spnSubtitle.setSelection(0);
                    // The spinner is disabled so it cannot open by itself. A row tap still reaches
                    // the listener through the credit card path in the click handler.
                    spnSubtitle.setClickable(false);
                    spnSubtitle.setEnabled(false);
                }
                break;

            case ResidencyProof:
                mainTitle = mUserLookups.getResidencyName();

                lstValues.addAll(mUserLookups.getResidencyTypes().values());

                KYCLookupsTypeAdapter residencyAdapter = new KYCLookupsTypeAdapter(context, R.layout.kyc_lookup_row, lstValues, false);
                residencyAdapter.setDropDownViewResource(R.layout.input_dropdown_spinner_item);

                spnSubtitle.setAdapter(residencyAdapter);

                // Same key-to-position lookup as the identity branch, but against the residency
                // type map.
                type = mDoc.getType();

                if(type != null) {
                    int typeIndex = lstValues.indexOf(mUserLookups.getResidencyTypes().get(type));

                    spnSubtitle.setSelection(typeIndex);

                    residencyAdapter.setIsTypeSelected(true);
                }
                else {
                    residencyAdapter.setIsTypeSelected(false);
                }

                residencyAdapter.notifyDataSetChanged();
                break;
        }

        // The title is applied after the switch, so every branch only has to compute mainTitle.
        txtTitle.setText(mainTitle);

        // Registered on every setDocument call, which replaces any earlier listener. It reads the
        // spinner's current adapter at callback time, so it always matches the adapter installed
        // by the latest call.
        spnSubtitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignores selections that did not follow a row tap, such as the setSelection calls
                // above.
                if(!mIsClicked) {
                    return;
                }

                ((KYCLookupsTypeAdapter) spnSubtitle.getAdapter()).setIsTypeSelected(true);

                // The value passed on is the display string at the chosen position, taken from the
                // adapter's values, not the lookup key.
                String type = (String) ((KYCLookupsTypeAdapter) spnSubtitle.getAdapter()).getValues().get(position);
                mListener.onDocButtonClicked(mDoc, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Picks a string resource and a background colour in three steps: one side or two sides, then
     * the days-to-block state, then the statuses. The chosen string is formatted with a DAYS
     * parameter. The colour starts as transparent, and any branch that does not set it keeps
     * transparent.
     */
    private void setButtonStatusTag(KYCDocument.DocumentStatus docStatus) {
        String tag = null;
        int resourceId;
        Context context = getContext();
        int color = ContextCompat.getColor(context, android.R.color.transparent);

        boolean twoSides = mDoc.isTwoSides();
        // daysToBlock is a string with three meanings. Null means no restriction. A value greater
        // than 0 after Integer.valueOf means days remain, for example "3". Zero or a negative
        // value means blocked, for example "0". A non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        String daysToBlock = mDoc.getDaysToBlock();
        KYCDocument.DocumentStatus sideAStatus = mDoc.getFrontStatus();
        KYCDocument.DocumentStatus sideBStatus = mDoc.getBackStatus();

        HashMap<String, String> params = new HashMap<>();
        // The days value goes into the map even when it is null. The resource manager substitutes
        // it into whichever string is chosen.
        params.put("DAYS", daysToBlock);

        // Two-sided documents are judged mainly on front (A) and back (B) statuses. Each branch
        // first checks "nothing uploaded", which means either a Missing document with no side
        // statuses at all, or both sides Missing.
        if(twoSides) {
            if(daysToBlock == null) {
                if((docStatus == KYCDocument.DocumentStatus.Missing &&  sideAStatus == null && sideBStatus == null) ||
                   (sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Missing)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_missing;
                    color = ContextCompat.getColor(context, android.R.color.transparent);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Pending) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_pending;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Approved) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_approved;
                    color = ContextCompat.getColor(context, R.color.document_button_approved_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Declined || sideBStatus == KYCDocument.DocumentStatus.Declined) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_declined;
                    color = ContextCompat.getColor(context, R.color.document_button_declined_status_background);
                }
                else if((sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Pending) ||
                        (sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Approved)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_approved_pending;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if((sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Missing) ||
                        (sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Approved)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_approved_missing;
                    color = ContextCompat.getColor(context, android.R.color.transparent);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Missing) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_pending_missing_back;
                    color = ContextCompat.getColor(context, R.color.document_button_status_days_left);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Pending) {
                    resourceId = R.string.mo_doc_status_tag_two_side_no_restriction_pending_missing_front;
                    color = ContextCompat.getColor(context, R.color.document_button_status_days_left);
                }
                else {
                    resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                }
            }
            else if(Integer.valueOf(daysToBlock) > 0) {
                if((docStatus == KYCDocument.DocumentStatus.Missing && sideAStatus == null && sideBStatus == null) ||
                   (sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Missing)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_missing;
                    color = ContextCompat.getColor(context, R.color.document_button_status_days_left);
                }
                else if((sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Missing) ||
                        (sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Approved)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_approved_missing;
                    color = ContextCompat.getColor(context, R.color.document_button_status_days_left);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Missing) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_pending_missing_back;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Pending) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_pending_missing_front;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Pending) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_pending;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Declined || sideBStatus == KYCDocument.DocumentStatus.Declined) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_declined;
                    color = ContextCompat.getColor(context, R.color.document_button_declined_status_background);
                }
                else if((sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Pending ) ||
                        (sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Approved)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_approved_pending;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Approved || sideBStatus == KYCDocument.DocumentStatus.Approved) {
                    resourceId = R.string.mo_doc_status_tag_two_side_days_approved;
                    color = ContextCompat.getColor(context, R.color.document_button_approved_status_background);
                }
                else {
                    resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                }
            }
            else {
                if((docStatus == KYCDocument.DocumentStatus.Missing && sideAStatus == null && sideBStatus == null) ||
                   (sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Missing)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_missing;
                    color = ContextCompat.getColor(context, R.color.document_button_status_upload_now);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Missing) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_pending_missing_back;
                    color = ContextCompat.getColor(context, R.color.document_button_status_upload_now);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Pending) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_pending_missing_front;
                    color = ContextCompat.getColor(context, R.color.document_button_status_upload_now);
                }
                else if((sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Missing) ||
                        (sideAStatus == KYCDocument.DocumentStatus.Missing && sideBStatus == KYCDocument.DocumentStatus.Approved)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_approved_missing;
                    color = ContextCompat.getColor(context, R.color.document_button_status_upload_now);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Pending) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_pending;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Declined || sideBStatus == KYCDocument.DocumentStatus.Declined) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_declined;
                    color = ContextCompat.getColor(context, R.color.document_button_declined_status_background);
                }
                else if((sideAStatus == KYCDocument.DocumentStatus.Approved && sideBStatus == KYCDocument.DocumentStatus.Pending ) ||
                        (sideAStatus == KYCDocument.DocumentStatus.Pending && sideBStatus == KYCDocument.DocumentStatus.Approved)) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_approved_pending;
                    color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                }
                else if(sideAStatus == KYCDocument.DocumentStatus.Approved || sideBStatus == KYCDocument.DocumentStatus.Approved) {
                    resourceId = R.string.mo_doc_status_tag_two_side_blocked_approved;
                    color = ContextCompat.getColor(context, R.color.document_button_approved_status_background);
                }
                else {
                    resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                }
            }
        }
        else {
            // A single-sided document is judged on the document status alone, with the same three
            // days states. Switching on a null docStatus throws NullPointerException, and any enum
            // constant not listed falls to the default missing string with a transparent colour.
            if(daysToBlock == null) {
                switch (docStatus) {
                    case Missing:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                        color = ContextCompat.getColor(context, android.R.color.transparent);
                        break;

                    case Pending:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_pending;
                        color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                        break;

                    case Declined:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_declined;
                        color = ContextCompat.getColor(context, R.color.document_button_declined_status_background);
                        break;

                    case Approved:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_approved;
                        color = ContextCompat.getColor(context, R.color.document_button_approved_status_background);
                        break;

                    default:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                }
            }
            else if(Integer.valueOf(daysToBlock) > 0) {
                switch (docStatus) {
                    case Missing:
                        resourceId = R.string.mo_doc_status_tag_one_side_days_missing;
                        color = ContextCompat.getColor(context, R.color.document_button_status_days_left);
                        break;

                    case Pending:
                        resourceId = R.string.mo_doc_status_tag_one_side_days_pending;
                        color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                        break;

                    case Declined:
                        resourceId = R.string.mo_doc_status_tag_one_side_days_declined;
                        color = ContextCompat.getColor(context, R.color.document_button_declined_status_background);
                        break;

                    case Approved:
                        resourceId = R.string.mo_doc_status_tag_one_side_days_approved;
                        color = ContextCompat.getColor(context, R.color.document_button_approved_status_background);
                        break;

                    default:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                }
            }
            else {
                switch (docStatus) {
                    case Missing:
                        resourceId = R.string.mo_doc_status_tag_one_side_blocked_missing;
                        color = ContextCompat.getColor(context, R.color.document_button_status_upload_now);
                        break;

                    case Pending:
                        resourceId = R.string.mo_doc_status_tag_one_side_blocked_pending;
                        color = ContextCompat.getColor(context, R.color.document_button_pending_status_background);
                        break;

                    case Declined:
                        resourceId = R.string.mo_doc_status_tag_one_side_blocked_declined;
                        color = ContextCompat.getColor(context, R.color.document_button_declined_status_background);
                        break;

                    case Approved:
                        resourceId = R.string.mo_doc_status_tag_one_side_blocked_approved;
                        color = ContextCompat.getColor(context, R.color.document_button_approved_status_background);
                        break;

                    default:
                        resourceId = R.string.mo_doc_status_tag_one_side_no_restriction_missing;
                }
            }
        }

        // The resource manager formats the chosen string with the DAYS parameter. The text and the
        // colour are then applied together to the status view.
        tag = MiscUtils.getApp(context).getResourceManager().getResourceFormatted(context, resourceId, params);

        txtStatus.setText(tag);
        txtStatus.setBackgroundColor(color);
    }
}
