/*
 * Runs a camera screen that photographs one or two sides of a KYC document and hands each shot to
 * the data manager. The intent extras give the document id, the class and the starting side. The
 * class fixes the layout and orientation, and setUI binds the views and opens the camera through
 * acquireCamera. A capture, or an image picked from the gallery, goes through addImage. addImage
 * rotates the image and saves it under the current side, then either switches from front to back
 * and reopens the camera, or closes the screen after a short overlay animation. The camera is
 * released in onPause and reacquired in onResume and on configuration changes.
 */
package com.elladex.ui.kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.models.enums.CameraState;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.views.kyc.CameraView;
import com.elladex.utils.ExternalUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class KYCCameraActivity extends BaseActivity {
    /**
     * Flash modes that updateFlashButton cycles through in this order; the values are the
     * remainders of (state + 1) % 3.
     */
    private static final int FLASH_AUTO = 0;
    private static final int FLASH_ON = 1;
    private static final int FLASH_OFF = 2;

    private int mFlashState = FLASH_AUTO;
    /**
     * Set only when the starting state code is 1; it makes addImage move from the front side to
     * the back side after the first shot.
     */
    private boolean isTwoSides = false;
    private Camera mCamera;
    private FrameLayout mContainer;
    private CameraState mState;
    private String mDocId;
    /**
     * Either 0 or 180; it is added to the preview rotation and the saved-image rotation on devices
     * that MiscUtils flags.
     */
    private int mOffsetDegree = 0;
    private CameraView mPreview;
    private TextView txtSubtitle;
    private TextView txtTitle;
    private TextView txtFlash;
    private ImageView mGalleryImg;
    private Camera.PictureCallback mPicture;
    /**
     * The orientation the screen works in; it chooses the rotation and exit animation in addImage
     * and onBackPressed, and onConfigurationChanged updates it.
     */
    private int mOrientation;
    private KYCDocument.DocumentClass mClass;
    /**
     * Read once in onCreate; when false, the gallery thumbnail is hidden and no picker is offered.
     */
    private boolean mAllowGallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // DocumentClass must be the exact name of a DocumentClass constant, or valueOf below
        // throws.
        mDocId = extras.getString("DocumentId");
        String cls = extras.getString("DocumentClass");
        int state = extras.getInt("CameraState");
        mAllowGallery = ExternalUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        mState = setCameraState(state);
        if (MiscUtils.ShouldAddOffsetDegree())
            mOffsetDegree = 180;

        mClass = KYCDocument.DocumentClass.valueOf(cls);
        // Identification and CreditCard lock the screen to landscape; ResidencyProof follows the
        // sensor with a portrait layout.
        switch (mClass) {
            case Identification:
                mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.camera_view_landscape_layout);

                break;
            case ResidencyProof:
                mOrientation = Configuration.ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                setContentView(R.layout.camera_view_portrait_layout);
                break;
            case CreditCard:
                mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.camera_view_landscape_layout);
                break;
        }
        // Must follow setContentView, because setUI looks up views in the layout just set.
        setUI();

    }

    private void setUI() {
        // Decodes the captured bytes into a bitmap; if decodeByteArray returns null, addImage
        // drops it.
        mPicture = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap res = BitmapFactory.decodeByteArray(data, 0, data.length);
                addImage(res);
            }
        };

        TextView txtCancel = (TextView) findViewById(R.id.txtCancel);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button captureButton = (Button) findViewById(R.id.buttonCapture);

        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The null check covers the case where no camera could be opened, because no
                // preview exists then.
                if (mPreview != null)
                    mPreview.takePicture(null, null, mPicture);
            }
        });
        // Acquired here, before updateFlashButton below, because that method reads its parameters
        // from mCamera.
        acquireCamera();

        final RelativeLayout flashCont = (RelativeLayout) findViewById(R.id.flashContainer);
        flashCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFlashButton(true);
            }
        });
        txtFlash = (TextView) findViewById(R.id.flashText);

        txtTitle = (TextView) findViewById(R.id.cameraTitle);
        txtSubtitle = (TextView) findViewById(R.id.cameraSubtitle);
        mGalleryImg = (ImageView) findViewById(R.id.picImage);
        if (mAllowGallery) {
            // With false, the image from the last returned row is shown as the thumbnail on the
            // picker button.
            setGalleryImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
            mGalleryImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 is matched in onActivityResult.
                    startActivityForResult(i, 2);
                }
            });
        } else {
            mGalleryImg.setVisibility(View.GONE);
        }
        // Passing false applies the current flash state without advancing it, so a rebuilt UI
        // keeps the user's choice.
        updateFlashButton(false);
        setTitles();
    }

    /**
     * Picks title and subtitle strings from the document class and side. For ResidencyProof the
     * title is hidden and only a subtitle is set. For any side other than FRONT or BACK, both ids
     * stay 0.
     */
    private void setTitles() {
        int resourceTitle = 0;
        int resourceSubtitle = 0;
        switch (mClass) {
            case Identification:
                switch (mState) {
                    case FRONT:
                        resourceTitle = R.string.mo_camera_preview_identity_front_title;
                        resourceSubtitle = R.string.mo_camera_preview_identity_front_subtitle;
                        break;
                    case BACK:
                        resourceTitle = R.string.mo_camera_preview_identity_back_title;
                        resourceSubtitle = R.string.mo_camera_preview_identity_back_subtitle;
                        break;
                    default:
                }
                break;
            case ResidencyProof:
                txtTitle.setVisibility(View.INVISIBLE);
                resourceSubtitle = R.string.mo_make_sure_three_months;
                break;
            case CreditCard:
                switch (mState) {
                    case FRONT:
                        resourceTitle = R.string.mo_camera_preview_credit_card_front_title;
                        resourceSubtitle = R.string.mo_camera_preview_credit_card_front_subtitle;
                        break;
                    case BACK:
                        resourceTitle = R.string.mo_camera_preview_credit_card_back_title;
                        resourceSubtitle = R.string.mo_camera_preview_credit_card_back_subtitle;
                        break;
                    default:
                }
                break;
        }

        // The visibility check skips the title that was hidden for ResidencyProof.
        if (txtTitle.getVisibility() == View.VISIBLE)
            txtTitle.setText(getResourceManager().getResource(KYCCameraActivity.this, resourceTitle));
        txtSubtitle.setText(getResourceManager().getResource(KYCCameraActivity.this, resourceSubtitle));
    }

    @Override
    protected void onSystemConnected() {

    }

    @Override
    protected void updateNetworkStatus() {

    }

    /**
     * With update true, advances the state from AUTO to ON to OFF and back to AUTO; for example,
     * state 2 becomes (2 + 1) % 3 = 0. It then pushes the mode to the camera and sets the label.
     * Any failure, including mCamera being null, is printed and leaves the label unchanged.
     */
    private void updateFlashButton(boolean update) {
        if (update)
            mFlashState = (mFlashState + 1) % 3;
        String mode = Camera.Parameters.FLASH_MODE_AUTO;
        int text = 0;
        switch (mFlashState) {
            case FLASH_ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                text = R.string.mo_on;
                break;
            case FLASH_OFF:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                text = R.string.mo_off;
                break;
            case FLASH_AUTO:
                text = R.string.mo_auto;
        }
        try {
            Camera.Parameters p = mCamera.getParameters();
            p.setFlashMode(mode);
            mCamera.setParameters(p);
            txtFlash.setText(getResourceManager().getResource(KYCCameraActivity.this, text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DATA file path from the last row returned for uri. For the picker result, that row
     * is the chosen image, which is decoded and sent through addImage. Otherwise the image is
     * decoded with the flag true and shown on the gallery button. On any failure the cursor is
     * closed and the button is hidden.
     */
    private void setGalleryImage(Uri uri, boolean fromGallery) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn,
                null, null, null);
        if (cursor == null)
            return;
        cursor.moveToLast();
        int idx = cursor.getColumnIndex(filePathColumn[0]);
        try {
            String img = cursor.getString(idx);
            // Closed before decoding, so the cursor is released on the success path as well.
            cursor.close();
            File imageFile = new File(img);
            if (fromGallery) {
                Bitmap bmp = ExternalUtils.decodeFile(imageFile, false);
                addImage(bmp);
            } else {
                Bitmap bmp = ExternalUtils.decodeFile(imageFile, true);
                mGalleryImg.setImageBitmap(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
            mGalleryImg.setVisibility(View.GONE);
        }
    }

    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns null instead of throwing when Camera.open fails, for example when another app holds
     * the camera; callers check for null.
     */
    private static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Releasing here frees the camera while this screen is in the background; onResume opens it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireCamera();
    }

    /**
     * Reloads the layout for the new orientation and rebinds the views with setUI, which
     * reacquires the camera itself. In landscape, the preview angle is 0 when the display is at
     * ROTATION_270 and mOffsetDegree otherwise; for example, it is 180 at ROTATION_90 on an offset
     * device.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_in_down);
        mOrientation = newConfig.orientation;
        int currOrientation = this.getWindowManager().getDefaultDisplay().getRotation();
        acquireCamera();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int angle = currOrientation == Surface.ROTATION_270 ? 0 : mOffsetDegree;
            setContentView(R.layout.camera_view_landscape_layout);
            setUI();
            if (mCamera != null)
                mCamera.setDisplayOrientation(angle);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.camera_view_portrait_layout);
            setUI();
        }
    }

    /**
     * Chooses the exit animation from mOrientation: slide right in landscape, slide down
     * otherwise. addImage also calls this to close the screen after the last shot.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.no_slide, mOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                R.anim.slide_out_right : R.anim.slide_out_down);
        super.onBackPressed();
    }

    /**
     * Does nothing when no camera is held. Otherwise it empties the preview container, so the
     * CameraView built for the released camera is removed.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            ((FrameLayout) findViewById(R.id.camera_preview)).removeAllViews();
            mPreview = null;
        }
    }

    /**
     * Starts from a released camera, opens the default camera, and sets the preview rotation and
     * picture size. It then adds a new CameraView to the preview container. It finishes the
     * activity when the device reports no camera, and returns early when opening fails.
     */
    private void acquireCamera() {
        releaseCamera();
        try {
            if (checkCameraHardware(this)) {
                if (mCamera == null)
                    mCamera = getCameraInstance();
                if (mCamera != null)
                    mCamera.reconnect();
            } else
                finish();
            if (mCamera == null)
                return;
            int displayOffset = 0;
            // ResidencyProof uses a portrait layout, so its preview gets 90 more degrees; for
            // example, with offset 180 the display orientation is 270.
            if (mClass == KYCDocument.DocumentClass.ResidencyProof)
                displayOffset = 90;
            mCamera.setDisplayOrientation(mOffsetDegree + displayOffset);
            Camera.Parameters param = mCamera.getParameters();
            List<Camera.Size> sizes = param.getSupportedPictureSizes();
            Camera.Size csize = null;
            int MAX_WIDTH = 2000;
            int MAX_HEIGHT = 2000;
            // API 19 gets a lower cap: 1500 × 2000 = 3,000,000 pixels instead of 2000 × 2000 =
            // 4,000,000.
            if (Build.VERSION.SDK_INT == 19) {
                MAX_WIDTH = 1500;
            }
            // Takes the first size in the camera's reported list whose pixel count is within the
            // cap; for example, 1920 × 1080 = 2,073,600 fits under either cap. The list order
            // comes from the camera, so this is not necessarily the largest size that fits.
            for (Camera.Size size : sizes) {
                if (size.width * size.height <= MAX_WIDTH * MAX_HEIGHT) {
                    csize = size;
                    break;
                }
            }
            if (csize == null)
                return;
            Log.i("camera", "Chosen resolution: " + csize.width + " " + csize.height);
            param.setPictureSize(csize.width, csize.height);
            mCamera.setParameters(param);


        } catch (IOException e) {
            e.printStackTrace();
        }

        mPreview = new CameraView(this, mCamera);

        ((FrameLayout) findViewById(R.id.camera_preview)).addView(mPreview);
        // The parent view that addImage lays captured images over.
        mContainer = (FrameLayout) findViewById(R.id.camera_container);
    }

    /**
     * Rotates the bitmap to match the working orientation and saves it under mDocId and the
     * current side. It then shows the bitmap as an overlay that animates away after 1 s, taking
     * 400 ms.
     */
    private void addImage(Bitmap bmp) {
        if (bmp == null)
            return;

        // Examples with offset 180: a 4000 × 3000 shot in portrait rotates by 90 + 180 = 270, and
        // a 3000 × 4000 shot in landscape rotates by (270 + 180) % 360 = 90. A shot that already
        // matches the orientation rotates by 180.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT && bmp.getHeight() < bmp.getWidth()) {
            // Add 90 degrees rotation to rotate the document if it's Residency Proof
            // Add custom angle if needed (according to specific device), to enable proper displaying

            bmp = LayoutUtils.rotateImage(bmp, 90 + mOffsetDegree);
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && bmp.getHeight() > bmp.getWidth()) {
            // Add 270 degrees rotation to turn a portrait shot into landscape
            // Add custom angle if needed (according to specific device), to enable proper displaying

            bmp = LayoutUtils.rotateImage(bmp, (270 + mOffsetDegree) % 360);
        } else if (mOffsetDegree != 0) {
            bmp = LayoutUtils.rotateImage(bmp, mOffsetDegree);
        }


        // Saved before the animation, using mState as it is before any switch to BACK below.
        getDataManager().saveKYCDocImage(mDocId, mState, bmp);

        final ImageView view = new ImageView(this);
        Animation animation;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setImageBitmap(bmp);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        mContainer.addView(view);
        animation = AnimationUtils.loadAnimation(this,
                mOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                        R.anim.slide_out_right : R.anim.no_slide);
        animation.setStartOffset(1000);
        animation.setDuration(400);
        // True only for the front side of a two-sided capture. It is captured before mState
        // changes, so the front shot's animation does not close the screen once mState becomes
        // BACK.
        final boolean haveBack = isTwoSides && mState == CameraState.FRONT;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContainer.removeView(view);
                // After the last shot of a capture, or after a single-sided capture, the screen
                // closes through onBackPressed.
                if (!haveBack || mState == CameraState.SINGLE) {
                    KYCCameraActivity.this.onBackPressed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Switches to the back side right away, while the front overlay is still showing, then
        // updates the titles and reopens the camera.
        if (haveBack) {
            view.startAnimation(animation);
            mState = CameraState.BACK;
            setTitles();
            acquireCamera();
        } else {
            view.startAnimation(animation);
        }
    }

    /**
     * Only request code 2 (the gallery picker from setUI) with RESULT_OK is handled; data must
     * then carry the chosen image URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    setGalleryImage(data.getData(), true);
            }
        }
    }

    /**
     * Maps the intent code: 0 is single, 1 is the front of a two-sided document and sets
     * isTwoSides, 2 is the front alone, and 3 is the back alone. Any other value gives null.
     */
    private CameraState setCameraState(int cameraState) {
        switch (cameraState) {
            case 0:
                return CameraState.SINGLE;
            case 1:
                isTwoSides = true;
                return CameraState.FRONT;
            case 2:
                return CameraState.FRONT;
            case 3:
                return CameraState.BACK;
            default:
                return null;
        }
    }
}
