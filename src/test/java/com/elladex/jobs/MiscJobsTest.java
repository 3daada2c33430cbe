/*
 * Two Robolectric tests drive the app through AppHost's waiting helpers. The first signs in, waits
 * for the practice welcome dialog to show, then asks the app manager for that system message and
 * expects an empty list, which the test reads as the message being marked read. The second
 * launches the app until MainActivity, handling the introduction on the way. On the introduction
 * it waits for both video paths to be set, taps login, and then checks the first-launch flag, the
 * saved feed video and the sign-up dialog.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.elladex.R;
import com.elladex.api.responses.ConnectorResponse;
import com.elladex.api.responses.SystemMessagesResponseData;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.models.enums.SystemMessageType;
import com.elladex.ui.AppIntroductionActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.trading.PracticeWelcomeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 33 and 39: the server's system messages after login, and the first launch's introduction. */
public class MiscJobsTest extends AppTestBase {

    @Test
    public void practiceWelcomeMessageIsShownAndFlaggedRead() throws Exception {
        launchSignedIn(EMAIL, PASSWORD);
        assertTrue("no practice welcome", AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof PracticeWelcomeDialog && dialog.isShowing()), 20_000));
        // Lets the app's pending work run for 2,000 ms before the server is queried, so the
        // dialog's read report can go out first.
        AppHost.run(2_000);

        AtomicReference<ConnectorResponse> left = new AtomicReference<>();
        // The callback stores the answer in the AtomicReference, and the polling on the next line
        // reads it from there.
        app().getAppManager().getSystemMessage(SystemMessageType.WelcomePracticeWithRealAccount, false, left::set);
        assertTrue("no system messages answer", AppHost.waitFor(() -> left.get() != null, 20_000));
        // An empty message list means the server no longer has an unread welcome for this account.
        assertTrue("the welcome is still unread on the server",
                ((SystemMessagesResponseData) left.get().getData()).getMessages().isEmpty());
    }

    @Test
    public void introductionLoadsItsVideosAndSignUpLeadsToMain() throws Exception {
        AtomicReference<AppIntroductionActivity> intro = new AtomicReference<>();
        // The lambda acts only if the introduction appears while the app is on its way to
        // MainActivity; an assertion failing inside it fails the whole test.
        MainActivity main = mHost.launchUntil(MainActivity.class, 90_000, activity -> {
            if (activity instanceof AppIntroductionActivity) {
                intro.set((AppIntroductionActivity) activity);
                assertTrue("the intro videos were not fetched", AppHost.waitFor(
                        () -> !app().getSettingsUtils().getAppIntroductionFeedFilePath().isEmpty()
                                && !app().getSettingsUtils().getAppIntroductionOpenPositionFilePath().isEmpty(), 30_000));
                // Login is tapped only after both paths are set, so the file check further down
                // has a stored path to resolve.
                activity.findViewById(R.id.btnLogin).performClick();
            }
        });
        assertNotNull("no introduction on the first launch", intro.get());
        assertNotNull("the introduction did not lead to the main screen", main);
        assertTrue(intro.get().isFinishing());
        assertFalse(app().getSettingsUtils().isAppFirstLaunch());
        // The stored path is resolved under the activity's files directory; length() gives 0 for a
        // missing file as well as an empty one, so the check covers both.
        File video = new File(main.getFilesDir(), app().getSettingsUtils().getAppIntroductionFeedFilePath());
        assertTrue("the feed video was not saved", video.length() > 0);

        // The sign-up dialog is recognised by a visible tilFirstName field, not by its class.
        assertTrue("no sign-up dialog", AppHost.waitFor(() -> {
            Dialog dialog = AppHost.latestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tilFirstName) != null
                    && dialog.findViewById(R.id.tilFirstName).getVisibility() == View.VISIBLE;
        }, 30_000));
    }

}
