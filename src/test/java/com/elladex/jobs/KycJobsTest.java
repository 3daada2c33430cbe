package com.elladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.elladex.R;
import com.elladex.adapters.SpinnerAppropriatenessAdapter;
import com.elladex.host.AppHost;
import com.elladex.host.AppTestBase;
import com.elladex.managers.DataManager;
import com.elladex.models.atest.ATField;
import com.elladex.models.enums.CameraState;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.ui.kyc.KYCApproveDocumentActivity;
import com.elladex.ui.kyc.UploadDocumentsActivity;
import com.elladex.ui.kyc.questionnaire.AppropriatenessTestActivity;
import com.elladex.ui.main.MainActivity;
import com.elladex.ui.views.appropriateness_test.ATSpinnerField;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 23, 24 and 26 of the notes: KYC document upload, appropriateness test, max-leverage waiver. */
public class KycJobsTest extends AppTestBase {

    /** Job 23: the documents screen lists the server's documents; a captured card is uploaded and the list updates. */
    @Test
    public void uploadCardDocument() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.onKYCDocumentsClicked();
        UploadDocumentsActivity upload = mHost.start(UploadDocumentsActivity.class, nextStarted(UploadDocumentsActivity.class));
        ViewGroup buttons = upload.findViewById(R.id.documentButtonsContainer);
        // identity, proof of residence and the saved card
        assertEquals(3, buttons.getChildCount());
        KYCExistingDocument card = data().getUserKYCDocuments().getCreditCardDocuments().get(0);
        int filesBefore = card.getResources().size();
        List<String> textsBefore = AppHost.texts(buttons);

        // what the camera screen keeps after taking both sides
        data().saveKYCDocImage(card.getId(), CameraState.FRONT, Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888));
        data().saveKYCDocImage(card.getId(), CameraState.BACK, Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888));
        buttons.getChildAt(2).findViewById(R.id.docFullButtonContainer).performClick();
        KYCApproveDocumentActivity approve = mHost.start(KYCApproveDocumentActivity.class, nextStarted(KYCApproveDocumentActivity.class));
        View save = approve.findViewById(R.id.txtSaveDoc);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        assertTrue("the upload did not finish", AppHost.waitFor(approve::isFinishing, 30_000));
        assertTrue("the document got no file", AppHost.waitFor(() ->
                data().getUserKYCDocuments().getCreditCardDocuments().get(0).getResources().size() > filesBefore, 10_000));
        AppHost.run(500);
        assertNotEquals("the documents list did not change", textsBefore, AppHost.texts(buttons));
    }

    /** Job 24: the test opens with the user's answers; a changed answer is saved and the server keeps it. */
    @Test
    public void appropriatenessTestSavesAnswers() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.onTradingProfileClicked();
        AppropriatenessTestActivity test = mHost.start(AppropriatenessTestActivity.class, nextStarted(AppropriatenessTestActivity.class));
        // personal and contact pages come filled in from the user's answers
        for (int page = 0; page < 2; page++) {
            test.findViewById(R.id.btnNext).performClick();
            AppHost.run(500);
        }
        AtomicReference<ATSpinnerField> found = new AtomicReference<>();
        assertTrue("the financial page was not shown", AppHost.waitFor(() -> {
            found.set(workStatusField(test.getWindow().getDecorView()));
            return found.get() != null;
        }, 10_000));
        ATSpinnerField field = found.get();
        Spinner spinner = findSpinner(field);
        int chosen = spinner.getSelectedItemPosition() == 1 ? 2 : 1;
        String answer = ((SpinnerAppropriatenessAdapter) spinner.getAdapter()).getReverseArray()
                .get(spinner.getAdapter().getItem(chosen).toString());
        spinner.setSelection(chosen);
        AppHost.run(500);
        test.findViewById(R.id.btnNext).performClick();
        AppHost.run(1_000);

        // the app reads the user's answers back from the server
        data().setUserQuestionnaireAnswers(new HashMap<>());
        AtomicReference<Object> read = new AtomicReference<>();
        app().getAppManager().getUserQuestionnaire(read::set);
        assertTrue(AppHost.waitFor(() -> read.get() != null, 30_000));
        assertEquals(List.of(answer), data().getUserQuestionnaireAnswers().get(ATField.CURRENT_WORK_STATUS));
    }

    /** Job 26: upgrading the leverage sends the acceptance; the server keeps it for the user. */
    @Test
    public void maxLeverageWaiver() throws Exception {
        MainActivity main = launchSignedIn(EMAIL, PASSWORD);
        main.onUpgradeLeverageClicked();
        assertEquals(Boolean.TRUE, data().getUser().getMaxLeverage().getUserAnswer());
        AppHost.run(1_000);

        // the user info that the server sends on the next account switch carries the answer
        AtomicReference<Object> switched = new AtomicReference<>();
        app().getAppManager().switchAccount(main, switched::set);
        assertTrue(AppHost.waitFor(() -> switched.get() != null, 30_000));
        assertEquals(Boolean.TRUE, data().getUser().getMaxLeverage().getUserAnswer());
    }

    // ------------------------------------------------------------------ helpers

    private DataManager data() {
        return app().getDataManager();
    }

    private static ATSpinnerField workStatusField(View view) {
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
            if (group.getChildAt(i) instanceof Spinner) {
                return (Spinner) group.getChildAt(i);
            }
        }
        throw new AssertionError("no spinner in the field");
    }

    private static Intent nextStarted(Class<?> activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppHost.waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(activity.getName())) {
                next.set(intent);
            }
            return next.get() != null;
        }, 30_000);
        assertNotNull(activity.getSimpleName() + " was not opened", next.get());
        return next.get();
    }
}
