/*
 * AppHost.startServer starts the server the app talks to, and launchUntil steps the app through
 * its screens until MainActivity shows or the time runs out. On each screen a hook records it and
 * taps past the introduction. After the main screen, an optional sign-in fills the latest dialog
 * and waits until the state manager no longer reports a guest. host.finish and server.stop run in
 * finally, so a failed assertion still shuts both down.
 */
package com.elladex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.elladex.host.AppHost;
import com.elladex.ui.AppIntroductionActivity;
import com.elladex.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The app's start under Robolectric (README): runs the stand-in server and the app from its launcher to the main
 * screen, printing each screen's activity and texts and saving its picture under target/screens. With
 * -Demail=... -Dpassword=... it then signs in through the app's own sign-in dialog, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts the screens shown so far, starting at 1; it numbers both the printed headings and the
     * picture file names.
     */
    private int mScreen;

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.startServer();
        AppHost host = new AppHost();
        try {
            // The callback sees each activity that launchUntil reaches; a null return is treated
            // as never reaching MainActivity.
            MainActivity main = host.launchUntil(MainActivity.class, 120_000, activity -> {
                show(activity);
                if (activity instanceof AppIntroductionActivity) {
                    // a first launch shows the introduction: the user taps "Already a member? Log in"
                    activity.findViewById(R.id.txtSecondaryAction).performClick();
                }
            });
            if (main == null) {
                throw new AssertionError("the app did not reach MainActivity");
            }
            AppHost.run(3_000);
            show(main);
            // Sign-in only happens when -Demail is given and not empty; the password defaults to
            // an empty text.
            String email = System.getProperty("email", "");
            if (!email.isEmpty()) {
                // The dialog taken is the latest one AppHost saw, and its email, password and
                // login views are looked up by the sign-in layout's ids.
                Dialog dialog = AppHost.latestDialog();
                ((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
                ((EditText) dialog.findViewById(R.id.editPassword)).setText(System.getProperty("password", ""));
                dialog.findViewById(R.id.btnLogin).performClick();

                // Both conditions must hold: the user is no longer a guest and the dialog has
                // closed; otherwise the test fails after the wait.
                if (!AppHost.waitFor(() -> !com.elladex.utils.MiscUtils.getApp(main).getStateManager().getIsGuest() && !dialog.isShowing(), 60_000)) {
                    throw new AssertionError("sign-in did not finish");
                }
                AppHost.run(3_000);
                show(main);
            }
        } finally {
            host.finish();
            server.stop();
        }
    }

    private void show(Activity activity) {
        AppHost.run(1_000);
        View root = activity.getWindow().getDecorView();
        Dialog dialog = AppHost.latestDialog();
        System.out.println("== screen " + (++mScreen) + ": " + activity.getClass().getName());
        System.out.println("   texts: " + AppHost.texts(root));
        // Dialog texts are printed only for a dialog that is showing and owned by this activity,
        // so a dialog left from an earlier screen is not repeated.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("   dialog texts: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        save(root, "screen-" + mScreen + "-" + activity.getClass().getSimpleName() + ".png");
    }

    private static void save(View root, String name) {
        // A view that is not laid out yet has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so such screens are printed but get no picture.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder can be changed with -Dscreens.dir; mkdirs only returns false when the folder
        // already exists.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   picture: " + new File(dir, name).getPath());
        } catch (java.io.IOException e) {
            // A picture that cannot be written fails the whole run instead of being skipped.
            throw new RuntimeException(e);
        }
    }
}
