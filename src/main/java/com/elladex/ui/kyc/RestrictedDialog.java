/*
 * Shows a full-screen dialog telling a user they are restricted, with a title and subtitle chosen
 * by the reason passed in. For RestrictedCountry the subtitle is built from fixed HTML text. For
 * any other reason it comes from a formatted string resource in which the compliance department
 * name is tappable. Tapping the name opens an email draft to the compliance address through
 * openMailLink, and both buttons close the dialog.
 */
package com.elladex.ui.kyc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.models.kyc.KYCUserInfo;
import com.elladex.ui.base.BaseDialog;
import com.elladex.ui.views.SmartTextView;

import java.util.HashMap;

public class RestrictedDialog extends BaseDialog {

    /**
     * Fixed at construction; setReason branches on it once, during onCreate.
     */
    private final KYCUserInfo.UserReason mReason;
    private SmartTextView mTitle;
    private SmartTextView mSubtitle;

    public RestrictedDialog(Context context, KYCUserInfo.UserReason reason) {
        super(context);
        this.mReason = reason;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.restricted_dialog_layout);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Set layout dimensions
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        View v = getView();

        Button close = (Button) v.findViewById(R.id.btnClose);
        // One listener serves both the close button and the blue button, so both simply dismiss
        // the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        close.setOnClickListener(listener);
        Button blue = (Button) v.findViewById(R.id.btnCloseBlue);
        blue.setOnClickListener(listener);
        mTitle = (SmartTextView) v.findViewById(R.id.restrictedTitle);
        mSubtitle = (SmartTextView) v.findViewById(R.id.restrictedSubtitle);
        // Runs after mTitle and mSubtitle are found, because setReason writes to them.
        setReason();
    }

    private void setReason() {
        if (mReason == KYCUserInfo.UserReason.RestrictedCountry) {
            mTitle.setText(getResourceManager().getResource(mContext, R.string.mo_restricted_country_title));

            int greenColor = ContextCompat.getColor(getContext(), R.color.div_title_text_color);
            String txt = "Legal restrictions prevent the use of our trading platform" +
                    " in your country. <br /> <br /> <br />\n" +
                    "Click <a href=\"https://www.trading-portal.example/unsupported-country-uae/\">here</a>" +
                    " if you\u2019re from the UAE.";
            SpannableString spannableString = new SpannableString(txt);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    openMailLink();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(greenColor);
                }
            };
            // The span covers the four characters of the first "here" in the raw string, with the
            // tags still counted.
            spannableString.setSpan(clickableSpan, txt.indexOf("here"), txt.indexOf("here") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSubtitle.setText(spannableString);
            mSubtitle.setMovementMethod(LinkMovementMethod.getInstance());

            // Html.fromHtml turns the br tags into line breaks and the anchor into a URL span in
            // the displayed text.
            mSubtitle.setText(Html.fromHtml(txt));
        } else {
            mTitle.setText(getResourceManager().getResource(mContext, R.string.mo_restricted_user_title));
            // The department name replaces the COMPLIANCE_DEPT placeholder, then is searched for
            // so that only the name becomes clickable.
            String cmplcDept = getResourceManager().getResource(mContext, R.string.mo_compliance_dept);
            HashMap<String, String> args = new HashMap<>();
            args.put("COMPLIANCE_DEPT", cmplcDept);
            String txt = getResourceManager().getResourceFormatted(mContext, R.string.mo_restricted_user_subtitle, args);
            // Finds the first occurrence only. The formatted text must contain the name, because
            // -1 here would give setSpan an invalid range. For example, a name of length 10 found
            // at index 25 gives a span from 25 to 35.
            final int titleStart = txt.indexOf(cmplcDept);
            int greenColor = ContextCompat.getColor(getContext(), R.color.back_button_gray_color);
            SpannableString spannableString = new SpannableString(txt);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    openMailLink();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The span is drawn without an underline and in the color read from resources,
                    // instead of the default link style.
                    ds.setUnderlineText(false);
                    ds.setColor(greenColor);
                }
            };
            spannableString.setSpan(clickableSpan, titleStart, titleStart + cmplcDept.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSubtitle.setText(spannableString);
            // LinkMovementMethod is what routes taps on the span to its onClick.
            mSubtitle.setMovementMethod(LinkMovementMethod.getInstance());
            
        }
    }

    /**
     * Builds a mailto: intent to the compliance address from resources. The subject is formatted
     * by putting the user's user name into the EMAIL placeholder.
     */
    private void openMailLink() {
        HashMap<String, String> args = new HashMap<>();
        args.put("EMAIL", getDataManager().getUser().getUserName());
        String subject = getResourceManager().getResourceFormatted(mContext, R.string.mo_compliance_mail_subject, args);
        String email = getResourceManager().getResource(mContext, R.string.mo_compliance_mail);
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        sendTo.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            mContext.startActivity(sendTo);
        } catch (ActivityNotFoundException e) {
            // No email app is installed, so there is nothing to open.
        }
    }
}
