/*
 * Walks the KYC screens: document upload with a shadowed camera, the appropriateness questionnaire
 * for a known user and a new one, and the max-leverage waiver offered at sign-in. Each test signs
 * in, reaches its screen through the drawer or the sign-in flow, and starts every activity the app
 * requests by taking its intent with nextStarted, which drops started intents of other classes.
 * Answers are checked against the server, either by clearing the cached answers and reading them
 * back, or by waiting for the text that the server's reply makes the main screen show.
 */
package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.host.PhoneCamera;
import com.elladex.managers.DataManager;
import com.elladex.models.atest.ATField;
import com.elladex.ui.kyc.KYCApproveDocumentActivity;
import com.elladex.ui.kyc.KYCCameraActivity;
import com.elladex.ui.kyc.UploadDocumentsActivity;
import com.elladex.ui.kyc.questionnaire.ATWelcomeScreenActivity;
import com.elladex.ui.kyc.questionnaire.AppropriatenessTestActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.maxleverage.WaiverModalActivity;
import com.elladex.ui.views.appropriateness_test.ATSpinnerField;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 23, 24 and 26 of the notes: KYC document upload, appropriateness test, max-leverage waiver. */
public class KycJobsTest extends AppTestBase {

    /** A user with no questionnaire answers yet (README's seeded users). */
    private static final String NEW_USER_EMAIL = "cashback@elladex.test";
    /** A trader whose answers make the higher leverage available. */
    private static final String EXPERT_EMAIL = "expert@elladex.test";

    /** Job 23: on the real account, both sides of the saved card are photographed, approved and saved. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void uploadCardDocument() throws Exception {
        // The camera shadow is installed before the app starts, so the camera screen below
        // captures through it.
        PhoneCamera.install();
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        switchToReal(main);
        openMyAccount(main);
        // The Documents item must be enabled once the account is Real, before it is tapped.
        assertTrue("documents are for the real account", main.findViewById(R.id.tvDocuments).isEnabled());
        main.findViewById(R.id.tvDocuments).performClick();
        // nextStarted discards intents for other activities while it waits, so the upload screen
        // is found even if another start comes first.
        UploadDocumentsActivity upload = mHost.start(UploadDocumentsActivity.class, nextStarted(UploadDocumentsActivity.class));
        // identity, proof of residence and the saved card
        ViewGroup buttons = upload.findViewById(R.id.documentButtonsContainer);
        assertEquals(3, buttons.getChildCount());
        // Child 2 is the third button, the saved card's; tapping its full container starts the
        // approval screen.
        buttons.getChildAt(2).findViewById(R.id.docFullButtonContainer).performClick();
        KYCApproveDocumentActivity approve = mHost.start(KYCApproveDocumentActivity.class, nextStarted(KYCApproveDocumentActivity.class));

        // nothing to show yet: the approval screen opens the camera over itself
        Intent cameraIntent = nextStarted(KYCCameraActivity.class);
        // The approval screen is paused while the camera runs over it and resumed only after the
        // camera finishes, as when one activity covers another.
        mHost.setPaused(approve, true);
        KYCCameraActivity camera = mHost.start(KYCCameraActivity.class, cameraIntent);
        // Two captures are needed, the front and then the back; the 500 ms run lets the first
        // one's work finish before the second tap.
        camera.findViewById(R.id.buttonCapture).performClick();
        AppHost.run(500);
        camera.findViewById(R.id.buttonCapture).performClick();
        assertTrue("the camera did not close after the back side", AppHost.waitFor(camera::isFinishing, 20_000));
        mHost.setPaused(approve, false);

        View save = approve.findViewById(R.id.txtSaveDoc);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertTrue("the upload did not finish", AppHost.waitFor(approve::isFinishing, 30_000));
        // The pending label is read through the app's resource manager for the main activity
        // rather than written as a literal.
        String pending = app().getResourceManager().getResource(main, R.string.mo_doc_status_tag_two_side_days_pending);
        // buttons is the same container as before the upload, so the list is checked in place: it
        // must still hold three buttons, with the third showing the label.
        assertTrue("the list does not show the card pending", AppHost.waitFor(() ->
                buttons.getChildCount() == 3 && AppHost.texts(buttons.getChildAt(2)).contains(pending), 20_000));
    }

    /** Job 24: the options show their texts, and the option the user picks is the one the server keeps. */
    @Test
    public void questionnaireSavesThePickedOption() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        openMyAccount(main);
        main.findViewById(R.id.tvTradingProfile).performClick();
        AppropriatenessTestActivity test = mHost.start(AppropriatenessTestActivity.class, nextStarted(AppropriatenessTestActivity.class));
        // the personal and contact pages are locked once the user has deposited: the user steps past them
        for (int page = 0; page < 2; page++) {
            test.findViewById(R.id.btnNext).performClick();
            AppHost.run(500);
        }
        AtomicReference<ATSpinnerField> field = new AtomicReference<>();
        // The whole window is searched for a shown work-status field, up to ten seconds.
        assertTrue("the financial page was not shown", AppHost.waitFor(() -> {
            field.set(workStatusField(test.getWindow().getDecorView()));
            return field.get() != null;
        }, 10_000));
        assertTrue(AppHost.texts(field.get()).contains("Current work status"));
        pick(findSpinner(field.get()), "Retired");
        // Next with the one-second run sends the page's answers before they are read back.
        test.findViewById(R.id.btnNext).performClick();
        AppHost.run(1_000);

        // the answers read back from the server
        data().setUserQuestionnaireAnswers(new HashMap<>());
        AtomicReference<Object> read = new AtomicReference<>();
        // getUserQuestionnaire calls back with its result; read::set stores it, so the wait can
        // tell that the reply arrived.
        app().getAppManager().getUserQuestionnaire(read::set);
        assertTrue(AppHost.waitFor(() -> read.get() != null, 30_000));
        // The option shown as "Retired" must be stored as RETIRED, the only answer under the
        // work-status key.
        assertEquals(List.of("RETIRED"), data().getUserQuestionnaireAnswers().get(ATField.CURRENT_WORK_STATUS));
    }

    /** Job 24: a new user on the real account is asked for the questionnaire at sign-in; it opens with the phone. */
    @Test
    public void newUsersQuestionnaireOpens() throws Exception {
        MainActivity main = launchSignedIn(NEW_USER_EMAIL, PASSWORD);
        // the first sign-in asks for consent to collect statistics
        assertTrue("no consent dialog", AppHost.waitFor(() ->
                app().getDialogManager().isCollectStatisticsDialogIsShown(main.getSupportFragmentManager()), 10_000));
        // The consent dialog is found by its fragment tag and agreed to, so it does not sit over
        // the screens that follow.
        main.getSupportFragmentManager().findFragmentByTag("showCollectStatisticsDialog").requireView()
                .findViewById(R.id.btnCollectStatisticsAgree).performClick();
        // The session switches to Real, signs out and signs in again, so the questionnaire is met
        // at a sign-in on the real account.
        switchToReal(main);
        logOut(main);
        AppHost.run(500);
        signIn(NEW_USER_EMAIL, PASSWORD);

        // The welcome screen must be started by the second sign-in; its introduction button then
        // starts the questionnaire.
        ATWelcomeScreenActivity welcome = mHost.start(ATWelcomeScreenActivity.class, nextStarted(ATWelcomeScreenActivity.class));
        welcome.findViewById(R.id.btnATIntroduction).performClick();
        AppropriatenessTestActivity test = mHost.start(AppropriatenessTestActivity.class, nextStarted(AppropriatenessTestActivity.class));
        // the first page and the contact page after it, with the answers known from registration
        AtomicReference<List<String>> texts = new AtomicReference<>();
        // The decor view's texts are polled until both the phone label and a text containing the
        // registered digits show; contains allows a prefix or other text around the number.
        assertTrue("the questionnaire shows no phone", AppHost.waitFor(() -> {
            texts.set(AppHost.texts(test.getWindow().getDecorView()));
            return texts.get().contains("Phone number") && texts.get().stream().anyMatch(t -> t.contains("2071234568"));
        }, 10_000));
        // The first name known from registration must show on the same screen as well.
        assertTrue(texts.get().toString(), texts.get().contains("Cara"));
    }

    /** Job 26: an eligible trader is offered the higher leverage on sign-in; upgrading is kept by the server. */
    @Test
    public void maxLeverageWaiver() throws Exception {
        MainActivity main = launchSignedIn(EXPERT_EMAIL, PASSWORD);
        // The waiver screen must be started by the sign-in itself.
        WaiverModalActivity waiver = mHost.start(WaiverModalActivity.class, nextStarted(WaiverModalActivity.class));
        TextView upgrade = waiver.findViewById(R.id.btnUpgradeLeverage);
        assertEquals("Upgrade my leverage", upgrade.getText().toString());
        upgrade.performClick();
        // The click finishes the waiver screen at once, before any server reply arrives.
        assertTrue(waiver.isFinishing());

        // the server keeps the answer and sends the waived message, which the main screen shows
        String waived = app().getResourceManager().getResource(main, R.string.mo_max_leverage_waived_title);
        // The waived title must appear among the main screen's texts within 20 seconds.
        assertTrue("the server did not keep the answer", AppHost.waitFor(() ->
                AppHost.texts(main.getWindow().getDecorView()).contains(waived), 20_000));
    }

    // ------------------------------------------------------------------ helpers

    private DataManager data() {
        return app().getDataManager();
    }

    /** The menu's My Account page. */
    private void openMyAccount(MainActivity main) {
        main.findViewById(R.id.btnMenu).performClick();
        AppHost.run(500);
        main.findViewById(R.id.txtMyAccount).performClick();
        // The Documents view appearing in the main activity shows that the My Account page has
        // been built.
        assertTrue("My Account did not open", AppHost.waitFor(() -> main.findViewById(R.id.tvDocuments) != null, 10_000));
        AppHost.run(500);
    }

    /** Taps the spinner, then the option with the text in the list that drops down. */
    private static void pick(Spinner spinner, String text) {
        // Clicking the spinner opens its dropdown in a separate window, which the 300 ms run lets
        // attach.
        spinner.performClick();
        AppHost.run(300);
        // Robolectric's window manager shadow lists the root views added to it, and the last one
        // is taken as the newest window, the dropdown.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                spinner.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = findView(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) {
                // Options are matched by their toString; performItemClick gets the row's child
                // view, whose index is the item position minus the first visible position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                AppHost.run(300);
                return;
            }
        }
        // An option that never matches fails the test and names the text.
        throw new AssertionError("no option reads " + text);
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition checks for a ViewGroup first, so for a plain view the search ends at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ATSpinnerField workStatusField(View view) {
        // isShown needs the view and all its ancestors to be visible, so a field on a hidden page
        // is passed over.
        if (view instanceof ATSpinnerField && view.isShown() && ((ATSpinnerField) view).getField() == ATField.CURRENT_WORK_STATUS) {
            return (ATSpinnerField) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ATSpinnerField field = workStatusField(((ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Spinner findSpinner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only the field's direct children are looked at.
            if (group.getChildAt(i) instanceof Spinner) {
                return (Spinner) group.getChildAt(i);
            }
        }
        throw new AssertionError("no spinner in the field");
    }

    private static Intent nextStarted(Class<?> activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppHost.waitFor(() -> {
            // Each poll takes one intent off the queue; intents for other activities are dropped,
            // not put back.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(activity.getName())) {
                next.set(intent);
            }
            return next.get() != null;
        }, 30_000);
        // If no intent for the activity arrives within 30 seconds, the assertion names the
        // activity that was not opened.
        assertNotNull(activity.getSimpleName() + " was not opened", next.get());
        return next.get();
    }
}
