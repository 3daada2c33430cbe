/*
 * Confirmation dialog for quitting the app, shown full width with a subtitle that names the brand.
 * Its close and "oops" buttons only dismiss it. The confirm button ends the activity and then
 * terminates the process. The context it is built with is used both for layout direction and as
 * the activity to finish, so it must be an AppCompatActivity.
 */
package com.elladex.ui.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elladex.R;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

public class ExitDialog extends Dialog {

    private Context context;

    public ExitDialog(Context context) {
        super(context, R.style.MyAppTheme_Dialog_Center);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exit_dialog);

        // The window attributes are copied and re-applied with MATCH_PARENT width so the dialog
        // spans the screen instead of wrapping its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutUtils.setLayoutDirection(context, view);
        TextView txtSubtitle = view.findViewById(R.id.txtSubtitle);

        // The subtitle resource is formatted with one substitution, the BRAND key mapped to the
        // brand name string.
        HashMap<String, String> keyValueList = new HashMap<String, String>() {{
            put("BRAND", getContext().getString(R.string.brand_name));
        }};
        txtSubtitle.setText(MiscUtils.getApp(getContext()).getResourceManager().getResourceFormatted(getContext(), R.string.mo_exit_subtitle_branded, keyValueList));

        final Button btnDoIt = view.findViewById(R.id.btnDoIt);
        btnDoIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        // One listener is shared by the close and oops buttons, so both only dismiss.
        View.OnClickListener onCloseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        Button btnDialogClose = view.findViewById(R.id.btnDialogClose);
        btnDialogClose.setOnClickListener(onCloseClickListener);

        final Button btnOops = view.findViewById(R.id.btnOops);
        btnOops.setOnClickListener(onCloseClickListener);
    }

    /**
     * Order matters: the dialog is dismissed first, the state manager is told the activity is
     * pausing, the activity is finished, and only then is the process stopped; the cast throws
     * ClassCastException if the dialog was built on a context that is not an AppCompatActivity.
     */
    private void doExit() {
        dismiss();
        MiscUtils.getApp(context).getStateManager().setOnActivityPaused();
        ((AppCompatActivity) context).finish();
        // System.exit ends the whole process with status -2, so nothing after this call runs.
        System.exit(-2);
    }
}
