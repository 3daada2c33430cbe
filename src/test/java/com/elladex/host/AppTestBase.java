package com.elladex.host;

import android.app.Dialog;
import android.widget.EditText;

import com.elladex.R;
import com.elladex.Trade360App;
import com.elladex.ui.AppIntroductionActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.utils.MiscUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: the stand-in server runs for the test class, and each test starts the app from its
 * launcher to the main screen, as a guest or signed in through the app's own sign-in dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    public static final String EMAIL = "demo@elladex.test";
    public static final String PASSWORD = "Demo1234";

    private static StandInServer sServer;
    protected final AppHost mHost = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void finishApp() throws Exception {
        mHost.finish();
    }

    protected Trade360App app() {
        return MiscUtils.getApp(null);
    }

    /** Starts the app from its launcher and waits on the main screen, with the guest's sign-in dialog up. */
    protected MainActivity launchAsGuest() throws Exception {
        MainActivity main = mHost.launchUntil(MainActivity.class, 90_000, activity -> {
            if (activity instanceof AppIntroductionActivity) {
                AppHost.run(500);
                activity.findViewById(R.id.txtSecondaryAction).performClick();
            }
        });
        assertNotNull("the app did not reach the main screen", main);
        assertTrue("no assets on the main screen",
                AppHost.waitFor(() -> !app().getDataManager().getAssets().isEmpty(), 30_000));
        AppHost.run(500);
        return main;
    }

    /** Starts the app and signs in with the given credentials in the app's sign-in dialog. */
    protected MainActivity launchSignedIn(String email, String password) throws Exception {
        MainActivity main = launchAsGuest();
        signIn(email, password);
        return main;
    }

    protected void signIn(String email, String password) {
        if (AppHost.latestDialog().findViewById(R.id.etFirstName).isShown()) {
            // the sign-up form (what a link shows a first-time guest): the user taps "Already a member? Log in"
            AppHost.latestDialog().findViewById(R.id.txtAuthSwitchLink).performClick();
            AppHost.run(300);
        }
        Dialog dialog = AppHost.latestDialog();
        ((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        assertTrue("sign-in did not finish",
                AppHost.waitFor(() -> !app().getStateManager().getIsGuest() && !dialog.isShowing(), 60_000));
        AppHost.run(1_000);
    }
}
