package com.elladex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The emulated phone's camera. Robolectric's camera hands an empty byte array to the picture callback; this one
 * hands over a JPEG of the size the app chose, as a phone's camera does. A test registers it with
 * {@code @Config(shadows = PhoneCamera.class)} and gives the phone its camera with {@link #install()}.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    @RealObject
    private Camera mCamera;

    /**
     * The phone has a camera, and its user has let the app take and read photos. As on a phone, bytes that are no
     * image decode to no bitmap (Robolectric would make one up).
     */
    public static void install() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            jpeg.onPictureTaken(photo(size.width, size.height), mCamera);
        }
    }

    /** A card on a desk: a light card with a dark stripe on a grey ground. */
    private static byte[] photo(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean card = x > width / 8 && x < width * 7 / 8 && y > height / 8 && y < height * 7 / 8;
                boolean stripe = card && y > height / 4 && y < height / 3;
                image.setRGB(x, y, stripe ? 0x202020 : card ? 0xE8E4D8 : 0x707070);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
