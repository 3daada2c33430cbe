/*
 * Shows a user's stored KYC document so its images can be reviewed, retaken and uploaded. onCreate
 * picks the document from the data manager by class and builds one review view per side (front and
 * back, or a single view). onResume fills each view from a camera capture held in the data
 * manager's image dictionary, or else downloads the stored resource, with retries and a shared
 * timeout. Retakes go through camera and storage permission checks before the camera screen opens.
 * Saving posts each changed view, and leaving with unsaved captures asks for confirmation. Tapping
 * an image opens a full-screen overlay that rotates with device orientation.
 */
package com.elladex.ui.kyc;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.listeners.ConnectorCallListener;
import com.elladex.listeners.DialogDismissedExtendedListener;
import com.elladex.listeners.SimpleOrientationListener;
import com.elladex.models.enums.CameraState;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.KYCResource;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.views.kyc.KYCDocApproveView;
import com.elladex.utils.ExternalUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;

public class KYCApproveDocumentActivity extends BaseActivity implements KYCDocApproveView.DocApproveViewListener {

    /**
     * Retry limit compared against the attempt counter with <=, so a failing URL is requested at
     * counters 0 through 4 (five requests) before the view is marked as an error.
     */
    private static final int MAX_LOADING_IMAGE_TRIES = 3;
    /**
     * Milliseconds; used as both the total and the tick interval, so the timer fires onFinish
     * once, 12 seconds after starting.
     */
    private static final int LOADING_IMAGE_TIMER = 12000;
    /**
     * Review views in creation order: front then back for two-sided documents, or a single view;
     * every loading, saving and back-press check loops over this list.
     */
    private final ArrayList<KYCDocApproveView> mImageViews = new ArrayList<>();
    private RelativeLayout mContainer;
    private boolean isResExist;
    private KYCExistingDocument mDoc;
    // 1 = portrait, 2 = landscape (as reported by SimpleOrientationListener)
    private int mChosenSide, mOrientation = 1;
    /**
     * Fixed in onCreate from the document class; it controls the number of views and the expected
     * image count, and it selects the side codes passed to the camera screen.
     */
    private boolean isTwoSided;
    private TextView txtSaveDoc;
    private TextView txtTitle;
    private TextView txtDocStatus;
    private RelativeLayout mFullImageContainer;
    private ImageView mFullImage;
    /**
     * Set on the first pause and never cleared; onResume uses it to tell a return from another
     * screen apart from the first resume.
     */
    private boolean mIsOnPause;
    private Animation animScaleIn;
    private Animation animScaleOut;
    private Bitmap mFullImageBitmap;
    /**
     * True while the overlay is attached; back presses and orientation changes act on the overlay
     * only while it is set.
     */
    private boolean mIsFullImage;
    private SimpleOrientationListener mOrientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_approve_documents_activity_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getString on a missing key yields null, and valueOf then throws, so the caller must
        // always send DocumentClass as an exact enum constant name.
        final Bundle extras = getIntent().getExtras();
        registerLoadingPanel();
        String currentDocId = extras.getString("DocumentId");
        String documentClass = extras.getString("DocumentClass");
        String documentTitle = extras.getString("DocumentType");
        switch (KYCDocument.DocumentClass.valueOf(documentClass)) {
            case Identification:
                isTwoSided = true;
                mDoc = getDataManager().getUserKYCDocuments().getIdentityDocument();
                break;
            case ResidencyProof:
                isTwoSided = false;
                mDoc = getDataManager().getUserKYCDocuments().getResidencyDocument();
                break;
            case CreditCard:
                isTwoSided = true;
                // Keeps the last stored credit card document whose id matches the DocumentId
                // extra.
                for (KYCExistingDocument doc : getDataManager().getUserKYCDocuments().getCreditCardDocuments()) {
                    if (doc.getId().equals(currentDocId)) {
                        mDoc = doc;
                    }
                }
                // For credit cards, the title comes from the lookups instead of the DocumentType
                // extra.
                documentTitle = getDataManager().getUserKYCLookups().getCreditCardName();
                break;
            default:
                documentTitle = null;
                break;
        }

        txtSaveDoc = findViewById(R.id.txtSaveDoc);
        txtTitle = findViewById(R.id.docApproveTitle);
        txtDocStatus = findViewById(R.id.txtDocStatus);
        LinearLayout imageLayout = findViewById(R.id.imageLayout);
        TextView txtCancel = findViewById(R.id.txtCancel);
        mContainer = findViewById(R.id.approveDocumentContainer);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtTitle.setText(documentTitle);

        setDocStatusTag();
        txtSaveDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is acted on only when the save label is visible; it becomes visible
                // once a camera capture is shown.
                if (view.getVisibility() == View.VISIBLE) {
                    saveImages();
                }
            }
        });
        if (isTwoSided) {
            KYCDocApproveView img_view_front = new KYCDocApproveView(this, this, CameraState.FRONT, mDoc);
            KYCDocApproveView img_view_back = new KYCDocApproveView(this, this, CameraState.BACK, mDoc);
            img_view_front.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            img_view_back.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

            imageLayout.addView(img_view_front);
            imageLayout.addView(img_view_back);
            mImageViews.add(img_view_front);
            mImageViews.add(img_view_back);
        } else {
            KYCDocApproveView img_view_small = new KYCDocApproveView(this, this, CameraState.SINGLE, mDoc);
            imageLayout.addView(img_view_small);
            mImageViews.add(img_view_small);
        }

        createFullImage();

        // True when the document already has server resources, or when the image dictionary holds
        // exactly one image per side. Example: a two-sided document with no resources and one
        // captured image gives size 1 != 2, so isResExist is false.
        isResExist = !(mDoc.getResources().isEmpty() && getDataManager().getUserKYCDocuments().getImageDocDictionary().size() != (isTwoSided ? 2 : 1));
        if (!isResExist && MiscUtils.isOnline(KYCApproveDocumentActivity.this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // A two-sided document opens the camera with side value 1 and a single-sided
                    // one with 0; onRetryClick uses different values for retakes.
                    showCameraView(isTwoSided ? 1 : 0);
                }
            }, 400);
        }
    }

    /**
     * Builds the full-screen overlay once; it stays detached until onImageClick adds it to
     * mContainer.
     */
    private void createFullImage() {
        mFullImageContainer = new RelativeLayout(this);
        mFullImageContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mFullImageContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.camera_button_container_alpha_background_color));
        mFullImage = new ImageView(this);
        mFullImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mFullImage.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        mFullImageContainer.addView(mFullImage);
        animScaleIn = AnimationUtils.loadAnimation(this, R.anim.appear_from_center);
        animScaleOut = AnimationUtils.loadAnimation(this, R.anim.disappear_from_center);
        animScaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching only after the scale-out animation ends lets the animation play.
                // Resetting mOrientation to 1 and redrawing leaves the unrotated bitmap in the
                // ImageView for the next opening.
                mContainer.removeView(mFullImageContainer);
                mIsFullImage = false;
                mOrientation = 1;
                changeImageOrientation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFullImage();
            }
        });
        mOrientationListener = new SimpleOrientationListener(this) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
                // Orientation is always recorded, but the image is redrawn only while the overlay
                // is shown; onImageClick does not apply it, so a landscape device shows the
                // unrotated image until the next change.
                if (orientation == 2) {
                    mOrientation = 2;
                    if (mIsFullImage) {
                        changeImageOrientation();
                    }
                } else if (orientation == 1) {
                    mOrientation = 1;
                    if (mIsFullImage) {
                        changeImageOrientation();
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Requires mFullImageBitmap to be set, which onImageClick does before the overlay can be
     * shown. Example: a 1000x2000 bitmap in landscape (mOrientation 2) is rotated 90 degrees and
     * stretched with FIT_XY; a 2000x1000 bitmap is rotated but uses FIT_CENTER.
     */
    private void changeImageOrientation() {
        boolean isPortrait = mFullImageBitmap.getHeight() > mFullImageBitmap.getWidth();
        boolean isNeedTurn = mOrientation == 2;
        // Clearing first forces the ImageView to take the new bitmap even when the same instance
        // is set again.
        mFullImage.setImageBitmap(null);
        mFullImage.setImageBitmap(isNeedTurn ? LayoutUtils.rotateImage(mFullImageBitmap, 90) :
                mFullImageBitmap);
        mFullImage.setScaleType(isPortrait && isNeedTurn ? ImageView.ScaleType.FIT_XY :
                ImageView.ScaleType.FIT_CENTER);
    }

    private void closeFullImage() {
        mFullImageContainer.startAnimation(animScaleOut);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed because the camera screen may have added images to the dictionary while this
        // activity was paused.
        isResExist = !(mDoc.getResources().isEmpty() &&
                getDataManager().getUserKYCDocuments().getImageDocDictionary().size() != (isTwoSided ? 2 : 1));
        // After a pause with still no images (for example, the camera was left without a capture),
        // the activity backs out instead of showing empty views.
        if (!isResExist && mIsOnPause) {
            onBackPressed();
        } else {
            setImages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsOnPause = true;
    }

    @Override
    public void onDestroy() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        LayoutUtils.overridePendingExitHorizontalTransition(this);
        // Captured images are dropped from the shared dictionary whenever the screen closes,
        // whether through the cancel dialog or after a successful upload.
        if (getDataManager().getUserKYCDocuments() != null) {
            getDataManager().getUserKYCDocuments().clearUserImages();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the overlay is shown only closes the overlay.
        if (mIsFullImage) {
            closeFullImage();
            return;
        }
        boolean showCancelDialog = false;
        for (KYCDocApproveView imgView : mImageViews) {
            if (imgView.isNeedToSave()) {
                showCancelDialog = true;
                break;
            }
        }
        
        if (showCancelDialog) {
            // Any unsaved capture triggers the confirmation. Choosing close finishes the activity,
            // which also clears the images; choosing back leaves the screen as it is.
            getDialogManager().ShowCancelDialog(this, new DialogDismissedExtendedListener() {
                @Override
                public void onDialogDismissedClose(Dialog dialog) {
                    finish();
                }

                @Override
                public void onDialogDismissedBack(Dialog dialog) {
                }
            });
        } else {
            super.onBackPressed();
            LayoutUtils.overridePendingExitHorizontalTransition(this);
            getDataManager().getUserKYCDocuments().clearUserImages();
        }
    }

    /**
     * A fresh camera capture takes precedence over the stored resource for each view.
     */
    private void setImages() {
        boolean isFromCamera;
        for (KYCDocApproveView imgView : mImageViews) {
            isFromCamera = checkIfImageFromCamera(imgView);
            if (!isFromCamera) {
                checkIfImageExist(imgView);
            }
        }
    }

    private void saveImages() {
        // Each changed view is uploaded separately; the loading panel stays up until every view
        // has stopped loading.
        for (final KYCDocApproveView imgView : mImageViews) {
            if (imgView.isNeedToSave()) {
                imgView.setIsLoading(true);
                setLoadingPanelVisibility(true, getResourceManager().getResource(KYCApproveDocumentActivity.this, R.string.mo_saving));
                postImage(imgView, txtTitle.getText().toString());
            }
        }
    }

    private void postImage(final KYCDocApproveView imgView, final String title) {
        getAppManager().postKYCImage(KYCApproveDocumentActivity.this, imgView, mDoc,
                title, new ConnectorCallListener() {
                    @Override
                    public void onConnectorCallDone(ConnectorResponse response) {
                        imgView.setIsLoading(false);
                        // Hides the panel only when no view is still loading, so parallel uploads
                        // keep it up until the last one returns.
                        if (checkImagesLoading(true)) {
                            setLoadingPanelVisibility(false);
                        }

                        // A null response ends the callback with the view already marked as not
                        // loading, and shows no error.
                        if (response == null)
                            return;

                        if (response.getError() != null) {
                            setLoadingPanelVisibility(false);
                            // The retry action posts the same view with the same title again.
                            getDialogManager().showErrorDialog(KYCApproveDocumentActivity.this,
                                    () -> postImage(imgView, title));
                        } else {
                            // Any successful response closes the screen.
                            finish();
                        }
                    }
                });
    }

    private Boolean checkIfImageFromCamera(KYCDocApproveView img) {
        // Dictionary key is the document id followed by the view's state name, for example the id
        // plus "FRONT".
        Bitmap imageBitmap = getDataManager().getUserKYCDocuments().getImageDocDictionary().get(mDoc.getId() + img.getState().toString());
        if (imageBitmap == null) return false;
        if (txtSaveDoc.getVisibility() != View.VISIBLE) {
            txtSaveDoc.setVisibility(View.VISIBLE);
        }
        // Marks the capture as unsaved, which makes back presses ask for confirmation and lets
        // saveImages post it.
        img.setIsNeedToSave(true);
        img.setImageError(false);
        img.setImage(imageBitmap);
        return true;
    }

    private void checkIfImageExist(KYCDocApproveView view) {
        // Only a BACK view maps to the Back side; FRONT and SINGLE both map to Front.
        KYCResource.ResourceScanSide expectedResourceScanSide = view.getState() == CameraState.BACK ? KYCResource.ResourceScanSide.Back :
                KYCResource.ResourceScanSide.Front;
        String url;
        if (isTwoSided) {
            // Every resource matching the side starts its own load into the same view, so the last
            // load to finish decides the image shown.
            for (KYCResource res : mDoc.getResources()) {
                if (res.getSide() == expectedResourceScanSide) {
                    url = res.getUrl();
                    loadUrlImage(view, url, 0);
                }
            }
        } else {
            // Single-sided documents show only the first resource, whatever its side.
            if (mDoc.getResources().size() > 0) {
                url = mDoc.getResources().get(0).getUrl();
                loadUrlImage(view, url, 0);
            }
        }

    }

    private void loadUrlImage(final KYCDocApproveView img, final String url, final int counter) {
        img.setIsLoading(true);
        // checkImagesLoading(false) is true only when every view is loading. The timeout starts
        // when the last view begins loading, and again on each retry while all views are still
        // loading.
        if (checkImagesLoading(false)) {
            new CountDownTimer(LOADING_IMAGE_TIMER, LOADING_IMAGE_TIMER) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    setLoadingPanelVisibility(false);
                    for (KYCDocApproveView imgView : mImageViews) {
                        // On timeout, views still loading without an image are shown as errors.
                        // Views that already have an image have their error state cleared.
                        if (imgView.getImage() == null && imgView.IsLoading()) {
                            imgView.setImageError(true);
                            imgView.setIsLoading(false);
                        } else if (imgView.getImage() != null)
                            imgView.setImageError(false);
                    }
                }
            }.start();
        }
        setLoadingPanelVisibility(true, getResourceManager().getResource(KYCApproveDocumentActivity.this, R.string.mo_loading));
        getAppManager().loadKYCImage(url, bitmap -> {
            if (bitmap == null) {
                // Retries recurse with counter + 1; each retry marks the view as loading again and
                // re-shows the panel.
                if (counter <= MAX_LOADING_IMAGE_TRIES) {
                    loadUrlImage(img, url, counter + 1);
                    return;
                }
                img.setImageError(true);
                img.setIsLoading(false);
            } else {
                img.setImageError(false);
                img.setImage(bitmap);
            }
            img.setIsLoading(false);
            if (checkImagesLoading(true)) {
                setLoadingPanelVisibility(false);
            }
        });
    }

    /**
     * With checkIsFinish false, returns true if all views are loading. With true, returns true if
     * none are loading. An empty view list yields true in both cases.
     */
    private boolean checkImagesLoading(boolean checkIsFinish) {
        Boolean isImagesLoading = true;
        for (KYCDocApproveView imgView : mImageViews) {
            if (checkIsFinish == imgView.IsLoading()) {
                isImagesLoading = false;
            }
        }
        return isImagesLoading;
    }

    private void showCameraView(int chosenSide) {
        mChosenSide = chosenSide;
        showCameraActivity();
    }

    private void setDocStatusTag() {
        KYCDocument.DocumentStatus docStatus = KYCDocument.DocumentStatus.Unknown;
        // For two-sided documents, Declined on either side wins over Pending. When neither side
        // has either status, the result stays Unknown and the tag is hidden.
        if (mDoc.isTwoSides()) {
            if (mDoc.getFrontStatus() == KYCDocument.DocumentStatus.Declined || mDoc.getBackStatus() == KYCDocument.DocumentStatus.Declined) {
                docStatus = KYCDocument.DocumentStatus.Declined;
            } else if (mDoc.getFrontStatus() == KYCDocument.DocumentStatus.Pending || mDoc.getBackStatus() == KYCDocument.DocumentStatus.Pending) {
                docStatus = KYCDocument.DocumentStatus.Pending;
            }
        } else {
            docStatus = mDoc.getDocumentStatus();
        }
        switch (docStatus) {
            case Declined:
                txtDocStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.doc_approve_declined_status_background));
                txtDocStatus.setText(getResourceManager().getResource(this, R.string.mo_document_declined));
                break;
            case Pending:
                txtDocStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.doc_approve_pending_status_color));
                txtDocStatus.setText((getResourceManager().getResource(this, R.string.mo_document_pending)));
                break;
            default:
                txtDocStatus.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public void onImageClick(Bitmap bitmap) {
        // Ignores taps on views without an image, and taps while the overlay is already shown.
        if (bitmap == null || mIsFullImage) {
            return;
        }
        mFullImageBitmap = bitmap;
        mFullImage.setImageBitmap(bitmap);
        mContainer.addView(mFullImageContainer);
        mFullImageContainer.startAnimation(animScaleIn);
        mIsFullImage = true;
    }

    @Override
    public void onRetryClick(CameraState state) {
        if (isTwoSided) {
            // Retakes send 2 for the front and 3 for the back of two-sided documents, and 0
            // otherwise; showCameraActivity and the permission callback read the value from
            // mChosenSide.
            mChosenSide = state == CameraState.FRONT ? 2 : 3;
        } else {
            mChosenSide = 0;
        }
        showCameraActivity();
    }

    private void showCameraActivity() {
        // The camera permission is checked first (request code 0); the storage permission (request
        // code 1) is checked only once the camera is allowed.
        if (!ExternalUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ExternalUtils.requestPermission(this, Manifest.permission.CAMERA, 0);
        } else if (checkGalleryPermission()) {
            getDialogManager().showCameraActivity(KYCApproveDocumentActivity.this, mDoc, mChosenSide);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // A granted camera permission continues to the storage check. A denial leaves the
                // screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkGalleryPermission()) {
                        getDialogManager().showCameraActivity(KYCApproveDocumentActivity.this, mDoc, mChosenSide);
                    }
                }
                break;
            }
            case 1:
                // Request code 1 opens the camera screen without reading grantResults.
                getDialogManager().showCameraActivity(KYCApproveDocumentActivity.this, mDoc, mChosenSide);
                break;

            default:
                break;
        }
    }

    private boolean checkGalleryPermission() {
        // Requests storage access and returns false only when it is missing and no rationale
        // should be shown. When a rationale should be shown, it returns true even though the
        // permission is not granted.
        if (!ExternalUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ExternalUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1);
            return false;
        }

        return true;
    }
}
