/*
 * Lists the KYC documents the user still has to deal with and sets status text from the user's KYC
 * state. `updateDocButtons` rebuilds the list: the identity document, then the residency document
 * (each only when present and not NotRequired), then every credit card document. The list is
 * rebuilt on each resume and on each KYCDocumentUpdated notification. Tapping a button hands the
 * document to the dialog manager's approval screen. If no document data is held, the screen
 * closes.
 */
package com.elladex.ui.kyc;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.kyc.KYCDocument;
import com.elladex.models.kyc.KYCExistingDocument;
import com.elladex.models.kyc.KYCUserInfo;
import com.elladex.models.kyc.UserKYCDocuments;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.views.kyc.SmartDocumentButton;
import com.elladex.utils.LayoutUtils;

public class UploadDocumentsActivity extends BaseActivity
        implements SmartDocumentButton.DocButtonListener, NotificationReceivedListener {
    /**
     * Holds one `SmartDocumentButton` per listed document; only `updateDocButtons` empties and
     * refills it.
     */
    private LinearLayout vgDocumentBtnContainer;

    private TextView txtSubtitle;
    private TextView txtBottomText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.upload_documents_layout);

        txtSubtitle = findViewById(R.id.uploadSubtitle);
        txtBottomText = findViewById(R.id.uploadBottomText);
        vgDocumentBtnContainer = findViewById(R.id.documentButtonsContainer);

        ((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through `onBackPressed` so the popup and exit-transition steps there also
                // run for the on-screen back button.
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume and unregistered only in `onDestroy`; each resume also
        // rebuilds the buttons from current data.
        getNotificationsManager().on(NotificationsManager.NotificationType.KYCDocumentUpdated, this);
        updateDocButtons();
    }


    private void updateDocButtons() {
        // Cleared first because this runs on every resume and every update notification, so old
        // buttons would otherwise stay beside the new ones.
        vgDocumentBtnContainer.removeAllViews();
        UserKYCDocuments docs = getDataManager().getUserKYCDocuments();
        // Without document data there is nothing to show; returning here also skips
        // `setUserStatusTitles`.
        if (docs == null) {
            finish();
            return;
        }

        // A missing identity document and one with status NotRequired both get no button.
        if (docs.getIdentityDocument() != null &&
                docs.getIdentityDocument().getDocumentStatus() != KYCDocument.DocumentStatus.NotRequired) {
            SmartDocumentButton docButton = new SmartDocumentButton(this, this);
            docButton.setDocument(docs.getIdentityDocument());
            vgDocumentBtnContainer.addView(docButton);
        }

        // Same rule as for the identity document; its button, when shown, follows the identity
        // button.
        if (docs.getResidencyDocument() != null &&
                docs.getResidencyDocument().getDocumentStatus() != KYCDocument.DocumentStatus.NotRequired) {
            SmartDocumentButton docButton = new SmartDocumentButton(this, this);
            docButton.setDocument(docs.getResidencyDocument());
            vgDocumentBtnContainer.addView(docButton);
        }

        // Credit card documents are not filtered by status; each one gets a button, in list order,
        // after the identity and residency buttons.
        for(KYCExistingDocument doc : docs.getCreditCardDocuments()) {
            SmartDocumentButton docButton = new SmartDocumentButton(this, this);
            docButton.setDocument(doc);
            vgDocumentBtnContainer.addView(docButton);
        }

        // Titles are refreshed after the buttons, so both reflect the same data read.
        setUserStatusTitles();
    }

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationType) {
        super.onNotificationReceived(notificationType);

        switch (notificationType) {
            case KYCDocumentUpdated:
                // Other notification types only reach the base class handling above.
                updateDocButtons();
                break;
        }
    }


    private void setUserStatusTitles() {
        // Statuses not handled below leave both texts unchanged. Pending and Blocked change them
        // only when the reason is MissingDocuments, so Pending with any other reason keeps
        // whatever text was already set.
        KYCUserInfo.UserKYCStatus status = getDataManager().getUser().getKYCInfo().getStatus();
        KYCUserInfo.UserReason reason = getDataManager().getUser().getKYCInfo().getReason();
        switch (status) {
            case New:
                txtSubtitle.setText(getResourceManager().getResource(this, R.string.mo_protect_your_account_subtitle));
                txtBottomText.setText(getResourceManager().getResource(this, R.string.mo_trading_restricted_time_bottom));
                break;
            case Pending:
                if (reason == KYCUserInfo.UserReason.MissingDocuments) {
                    txtSubtitle.setText(getResourceManager().getResource(this, R.string.mo_protect_your_account_subtitle));
                    txtBottomText.setText(getResourceManager().getResource(this, R.string.mo_trading_restricted_time_bottom));
                }
                break;
            case Blocked:
                if (reason == KYCUserInfo.UserReason.MissingDocuments) {
                    txtSubtitle.setText(getResourceManager().getResource(this, R.string.mo_account_blocked_subtitle));
                    // The blocked case clears the bottom text rather than leaving an earlier
                    // message.
                    txtBottomText.setText("");
                }
                break;
            case Approved:
                txtSubtitle.setText(getResourceManager().getResource(this, R.string.mo_approved_subtitle));
                txtBottomText.setText("");
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in `onResume`.
        getNotificationsManager().off(NotificationsManager.NotificationType.KYCDocumentUpdated, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, passing false for this activity.
        getDialogManager().setPausePopups(this, false);
        LayoutUtils.overridePendingExitHorizontalTransition(this);
    }

    @Override
    public void onDocButtonClicked(KYCExistingDocument doc, String documentType) {
        // The document and its type string go to the dialog manager unchanged.
        getDialogManager().showDocumentApproveActivity(this, doc, documentType);
    }
}
