package com.elladex.ui.views.kyc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.models.enums.CameraState;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.models.kyc.KYCDocument.DocumentClass;
import com.elladex.models.kyc.KYCDocument.DocumentReason;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.KYCResource;
import com.elladex.models.kyc.KYCResource.ResourceScanSide;
import com.elladex.utils.MiscUtils;

/**
 * Shows one side of an existing KYC document: its image, side label, review status and a hint or
 * decline reason. The status and texts are fixed once in init(); only the image and flags change
 * later.
 */
public class KYCDocApproveView extends RelativeLayout {

    /**
     * Listener for clicks on the document image and the retry icon
     */
    public interface DocApproveViewListener {
        /**
         * Receives the last bitmap passed to setImage, or null if none has been set yet.
         */
        void onImageClick(Bitmap bitmap);

        /**
         * Receives the camera state this view was built with, so the caller knows which side to
         * capture again.
         */
        void onRetryClick(CameraState state);
    }

    private boolean isNeedToSave = false;
    private CameraState mCameraState;
    private DocApproveViewListener mListener;
    private Bitmap mImage;
    private KYCExistingDocument mDoc;
    private boolean mIsExist;
    private Context mContext;
    private TextView txtState;
    private TextView txtStatus;
    private TextView txtImageText;
    private ImageView imgDoc;
    private RelativeLayout imageErrorContainer;
    private boolean mIsLoading;

    public KYCDocApproveView(Context context) {
        super(context);
    }

    public KYCDocApproveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor inflates the layout and sets the document, listener and views. Views
     * built with the other two have no children, and their methods that touch views or the
     * document throw NullPointerException.
     */
    public KYCDocApproveView(Context context, DocApproveViewListener listener, CameraState cameraState, KYCExistingDocument doc) {
        super(context);
        mListener = listener;
        mCameraState = cameraState;
        mDoc = doc;
        // Kept for the colour, dimension and resource lookups in setImageTexts, setImageMargin and
        // setImage.
        mContext = context;

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.kyc_doc_approve_layout, this, true);

        // Layout preview stops here, after inflation, so the editor still draws the layout without
        // a document or listener.
        if (isInEditMode()) {
            return;
        }

        txtState = (TextView) findViewById(R.id.imageState);
        txtStatus = (TextView) findViewById(R.id.imageStatus);
        txtImageText = (TextView) findViewById(R.id.imageText);
        TextView retryView = (TextView) findViewById(R.id.retryIcon);
        imgDoc = (ImageView) findViewById(R.id.docImage);
        imageErrorContainer = (RelativeLayout) findViewById(R.id.image_error_container);

        // Both click handlers call mListener without a null check, so a listener must be supplied.
        imgDoc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onImageClick(mImage);
            }
        });

        retryView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onRetryClick(mCameraState);
            }
        });

        // Only BACK maps to the back side. FRONT and SINGLE both use the front status here and in
        // checkIsExist.
        ResourceScanSide side;
        if (mCameraState == CameraState.BACK) {
            side = ResourceScanSide.Back;
        } else {
            side = ResourceScanSide.Front;
        }

        // An approved side cannot be retaken, so its retry icon is removed.
        if ((side == ResourceScanSide.Back && mDoc.getBackStatus() == KYCDocument.DocumentStatus.Approved)
                || (side == ResourceScanSide.Front && mDoc.getFrontStatus() == KYCDocument.DocumentStatus.Approved)) {
            retryView.setVisibility(View.GONE);
        }

        // check whether the document already has a resource for this side
        mIsExist = checkIsExist();

        // This must run after mIsExist is set, because every document class branches on it.
        setImageTexts();
        if (mCameraState == CameraState.SINGLE)
            setImageMargin();
    }

    /**
     * A SINGLE view gets an extra bottom margin under the image. The cast needs docImage's parent
     * in the layout to be a RelativeLayout.
     */
    private void setImageMargin() {
        LayoutParams params = (LayoutParams) imgDoc.getLayoutParams();
        params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.kyc_approve_view_bottom_margin);
        imgDoc.setLayoutParams(params);

    }

    /**
     * True if any resource of the document has the side derived from the camera state. An empty
     * resource list gives false.
     */
    private boolean checkIsExist() {
        ResourceScanSide side = mCameraState == CameraState.BACK ? ResourceScanSide.Back : ResourceScanSide.Front;
        for (KYCResource resource : mDoc.getResources()) {
            if (resource.getSide() == side)
                return true;
        }
        return false;
    }

    private void setImageTexts() {
        // Only BACK selects the back-side status, reason and hint texts. FRONT and SINGLE use the
        // front side, as in init and checkIsExist.
        boolean isBackSide = mCameraState == CameraState.BACK;
        // This default is kept only when the status is Approved. Every other path replaces it.
        int imageText = R.string.mo_approved;
        int statusText = 0;

        switch (mDoc.getDocumentClass()) {
            case Identification:
                if (mIsExist) {
                    // Per-side status: the back status when isBackSide is true, otherwise the
                    // front status.
                    switch (isBackSide ? mDoc.getBackStatus() : mDoc.getFrontStatus()) {
                        case Approved:
                            statusText = R.string.mo_approved;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_approved_status_text_color));
                            break;
                        case Pending:
                            statusText = R.string.mo_pending_approval;
                            imageText = isBackSide ? R.string.mo_make_sure_the_doc : R.string.mo_make_sure_your_name;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_pending_status_text_color));
                            break;
                        case Declined:
                            statusText = R.string.mo_declined_try_again;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_declined_status_text_color));
                            imageText = setDeclinedReason(isBackSide ? mDoc.getBackReason() : mDoc.getFrontReason(), mDoc.getDocumentClass());
                            break;
                        default:
                            statusText = 0;
                            imageText = isBackSide ? R.string.mo_make_sure_the_doc : R.string.mo_make_sure_your_name;
                            // With no known status the status label is hidden, and statusText
                            // stays 0.
                            txtStatus.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    txtStatus.setVisibility(View.GONE);
                    imageText = isBackSide ? R.string.mo_make_sure_the_doc : R.string.mo_make_sure_your_name;
                }

                int backFrontText = isBackSide ? R.string.mo_back : R.string.mo_front;

                txtState.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, backFrontText));
                txtImageText.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, imageText));
                // The visibility check also keeps statusText 0 from reaching the resource lookup,
                // because every path that leaves it 0 hides the label first.
                if (txtStatus.getVisibility() == View.VISIBLE)
                    txtStatus.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, statusText));
                break;

            case CreditCard:
                if (mIsExist) {
                    switch (isBackSide ? mDoc.getBackStatus() : mDoc.getFrontStatus()) {
                        case Approved:
                            statusText = R.string.mo_approved;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_approved_status_text_color));
                            break;
                        case Pending:
                            imageText = isBackSide ? R.string.mo_credit_card_back_image_save_text : R.string.mo_credit_card_front_image_save_text;
                            statusText = R.string.mo_pending_approval;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_pending_status_text_color));
                            break;
                        case Declined:
                            statusText = R.string.mo_declined_try_again;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_declined_status_text_color));
                            imageText = setDeclinedReason(isBackSide ? mDoc.getBackReason() : mDoc.getFrontReason(), mDoc.getDocumentClass());
                            break;
                        default:
                            txtStatus.setVisibility(View.GONE);
                            imageText = isBackSide ? R.string.mo_credit_card_back_image_save_text : R.string.mo_credit_card_front_image_save_text;
                            break;
                    }
                } else {
                    txtStatus.setVisibility(View.GONE);
                    imageText = isBackSide ? R.string.mo_credit_card_back_image_save_text : R.string.mo_credit_card_front_image_save_text;
                }

                backFrontText = isBackSide ? R.string.mo_back : R.string.mo_front;

                txtState.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, backFrontText));
                // imageText is 0 when the decline reason has no credit-card text. The hint then
                // keeps the layout's text.
                if (imageText != 0)
                    txtImageText.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, imageText));
                if (txtStatus.getVisibility() == View.VISIBLE)
                    txtStatus.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, statusText));
                break;

            // Proof of residency uses the document-wide status and reason, not per-side values,
            // and its label reads "document".
            case ResidencyProof:
                if (mIsExist) {
                    txtState.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, R.string.mo_document));
                    switch (mDoc.getDocumentStatus()) {
                        case Approved:
                            statusText = R.string.mo_approved;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_approved_status_text_color));
                            break;
                        case Pending:
                            statusText = R.string.mo_pending_approval;
                            imageText = R.string.mo_make_sure_three_months;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_pending_status_text_color));
                            break;
                        case Declined:
                            statusText = R.string.mo_declined_try_again;
                            txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.approve_doc_declined_status_text_color));
                            imageText = setDeclinedReason(mDoc.getReason(), mDoc.getDocumentClass());
                            break;
                        default:
                            txtStatus.setVisibility(View.GONE);
                            imageText = R.string.mo_make_sure_three_months;
                            break;
                    }
                } else {
                    // With no uploaded resource, the label shows the residency name from the
                    // user's KYC lookups instead of a string resource.
                    txtState.setText(MiscUtils.getApp(mContext).getDataManager().getUserKYCLookups().getResidencyName());
                    imageText = R.string.mo_make_sure_three_months;
                    txtStatus.setVisibility(View.GONE);
                }

                txtImageText.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, imageText));
                if (txtStatus.getVisibility() == View.VISIBLE)
                    txtStatus.setText(MiscUtils.getApp(mContext).getResourceManager().getResource(mContext, statusText));
                break;
        }
    }

    /**
     * Maps a decline reason to a string resource for the given class. It returns 0 when the class
     * or reason has no mapping. A null reason throws NullPointerException at the enum switch.
     */
    private int setDeclinedReason(DocumentReason reason, DocumentClass documentClass) {
        int text = 0;
        switch (documentClass) {
            case Identification:
                switch (reason) {
                    case Birth:
                        text = R.string.mo_declined_identification_birth;
                        break;
                    case Date:
                        text = R.string.mo_declined_identification_date;
                        break;
                    case Nationality:
                        text = R.string.mo_declined_identification_nationality;
                        break;
                    case Side:
                        text = R.string.mo_declined_identification_side;
                        break;
                    // HiddenDetails and Other share one message for identification documents.
                    case HiddenDetails:
                    case Other:
                        text = R.string.mo_declined_identification_hidden_details;
                        break;
                    case Blurry:
                        text = R.string.mo_declined_identification_blurry;
                        break;
                    case Partial:
                        text = R.string.mo_declined_identification_partial;
                        break;
                    case Expired:
                        text = R.string.mo_declined_identification_expired;
                        break;
                }
                break;

            case CreditCard:
                switch (reason) {
                    case Small:
                        text = R.string.mo_declined_creditcard_small;
                        break;
                    case Blurry:
                        text = R.string.mo_declined_creditcard_blurry;
                        break;
                    case WrongCard:
                        text = R.string.mo_declined_creditcard_wrong_card;
                        break;
                    case Digits:
                        text = R.string.mo_declined_creditcard_digits;
                        break;
                    case CardHolder:
                        text = R.string.mo_declined_creditcard_card_holder;
                        break;
                    case Info:
                        text = R.string.mo_declined_creditcard_info;
                        break;
                    case Other:
                        text = R.string.mo_declined_creditcard_other;
                        break;
                }
                break;

            case ResidencyProof:
                switch (reason) {
                    case Blurry:
                        text = R.string.mo_declined_residencyproof_blurry;
                        break;
                    case Authority:
                        text = R.string.mo_declined_residencyproof_authority;
                        break;
                    case IssueDate:
                        text = R.string.mo_declined_residencyproof_issue_date;
                        break;
                    case Address:
                        text = R.string.mo_declined_residencyproof_address;
                        break;
                    case Old:
                        text = R.string.mo_declined_residencyproof_old;
                        break;
                    case Other:
                        text = R.string.mo_declined_residencyproof_other;
                        break;
                    case PartialAddress:
                        text = R.string.mo_declined_residencyproof_partial_address;
                        break;
                    case WrongName:
                        text = R.string.mo_declined_residencyproof_wrong_name;
                        break;
                    case HandWritten:
                        text = R.string.mo_declined_residencyproof_hand_written;
                        break;
                }
                break;

            default:
                break;
        }

        return text;
    }

    /**
     * The bitmap is also the one handed to onImageClick. For SINGLE the placeholder background is
     * cleared so only the bitmap shows.
     */
    public void setImage(Bitmap image) {
        mImage = image;
        if(mCameraState == CameraState.SINGLE)
            imgDoc.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        imgDoc.setImageBitmap(mImage);
    }

    public CameraState getState() {
        return mCameraState;
    }

    public KYCExistingDocument getDoc() {
        return mDoc;
    }

    public Bitmap getImage() {
        return mImage;
    }

    /**
     * This flag and the loading flag are only stored here. This view never reads them itself.
     */
    public boolean isNeedToSave() {
        return isNeedToSave;
    }

    public void setIsNeedToSave(boolean isNeedToSave) {
        this.isNeedToSave = isNeedToSave;
    }

    public boolean IsLoading() {
        return mIsLoading;
    }

    public void setIsLoading(boolean loading) {
        mIsLoading = loading;
    }

    /**
     * Shows or hides the error overlay on the image. It needs the views set up by init().
     */
    public void setImageError(boolean isShow) {
        imageErrorContainer.setVisibility(isShow ? VISIBLE : GONE);
    }
}
