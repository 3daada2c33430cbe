/*
 * Collects why the user is unhappy through four single-choice options: three fixed reasons and an
 * Other option with a free-text field. It then reports the choice and asks the host to show the
 * thank-you step. Only one option can be checked at a time because a shared checked-change
 * listener unchecks the previous button, clears its line animation, and records the new button.
 * switchRadioButton then sets the animated line and the answer code. sendFeedBack checks that
 * something is chosen and, for Other, that at least two characters were typed, before sending a
 * FEEDBACK_BAD event with resultAnswer.
 */
package com.elladex.ui.rateus;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.elladex.R;
import com.elladex.listeners.IRateUsListener;
import com.elladex.ui.base.BaseFragment;
import com.elladex.ui.views.AnimateLineView;
import com.elladex.ui.views.ErrorRadioButton;
import com.elladex.ui.views.FieldError;
import com.elladex.ui.views.SmartEditText;

public class RateProblemDescriptionFragment extends BaseFragment {

    public static RateProblemDescriptionFragment newInstance() {
        RateProblemDescriptionFragment fragment = new RateProblemDescriptionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private IRateUsListener mIRateUsListener;

    /**
     * Shown when Send is pressed with nothing selected, and hidden again on the first selection.
     */
    private View errorView;
    private ErrorRadioButton radioBtnFirst;
    private AnimateLineView animateLineFirst;

    private ErrorRadioButton radioBtnSecond;
    private AnimateLineView animateLineSecond;

    private ErrorRadioButton radioBtnThird;
    private AnimateLineView animateLineThird;

    private ErrorRadioButton radioBtnOther;
    private AnimateLineView animateLineOther;

    /**
     * Free text used as the answer only when Other is selected; errorOther shows its validation
     * message.
     */
    private SmartEditText edRateUsOther;
    private FieldError errorOther;

    private Button btnRateUsSendFeedback;

    /**
     * Currently checked option, or null until the first choice; both the one-at-a-time logic and
     * the check in sendFeedBack rely on it.
     */
    private ErrorRadioButton selectedButton;

    /**
     * Line view animated for the current selection; it is cleared when another option is picked.
     */
    private AnimateLineView animatedLine;

    public RateProblemDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_problem_description_fragment, container, false);

        errorView = view.findViewById(R.id.errorView);

        radioBtnFirst = (ErrorRadioButton) view.findViewById(R.id.radioBtnFirst);
        animateLineFirst = (AnimateLineView) view.findViewById(R.id.animateLineFirst);

        radioBtnSecond = (ErrorRadioButton) view.findViewById(R.id.radioBtnSecond);
        animateLineSecond = (AnimateLineView) view.findViewById(R.id.animateLineSecond);

        radioBtnThird = (ErrorRadioButton) view.findViewById(R.id.radioBtnThird);
        animateLineThird = (AnimateLineView) view.findViewById(R.id.animateLineThird);

        radioBtnOther = (ErrorRadioButton) view.findViewById(R.id.radioBtnOther);
        animateLineOther = (AnimateLineView) view.findViewById(R.id.animateLineOther);

        edRateUsOther = (SmartEditText) view.findViewById(R.id.edRateUsOther);
        errorOther = (FieldError)view.findViewById(R.id.errorOther);

        btnRateUsSendFeedback = (Button) view.findViewById(R.id.btnRateUsSendFeedback);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each option sits in a container row, so a click anywhere on the row checks its radio
        // button, which then goes through the shared listener.
        setRadioButtonsClick(view, R.id.lContainerRadioButtonFirst);
        setRadioButtonsClick(view, R.id.lContainerRadioButtonSecond);
        setRadioButtonsClick(view, R.id.lContainerRadioButtonThird);
        setRadioButtonsClick(view, R.id.lContainerRadioButtonOther);

        // All four buttons share one listener, and that listener alone keeps the choice exclusive.
        radioBtnFirst.setOnCheckedChangeListener(onCheckedChangeListener);
        radioBtnSecond.setOnCheckedChangeListener(onCheckedChangeListener);
        radioBtnThird.setOnCheckedChangeListener(onCheckedChangeListener);
        radioBtnOther.setOnCheckedChangeListener(onCheckedChangeListener);

        edRateUsOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the text field selects Other, so typing a reason never leaves a fixed
                // reason selected.
                if (hasFocus) {
                    errorOther.hide();
                    radioBtnOther.setChecked(true);
                }
            }
        });

        edRateUsOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes a too-short error shown earlier.
                errorOther.hide();
            }
        });

        btnRateUsSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedBack();
            }
        });
    }

    /**
     * Answer sent to the server. Each of the first three options sets a fixed code. Picking Other
     * keeps the previous value until sendFeedBack replaces it with the typed text.
     */
    String resultAnswer = "";
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Uncheck events also arrive here, including the one this listener triggers below, and
            // are ignored.
            if (isChecked) {
                errorOther.hide();
                // Only the first selection clears the no-selection error state; after that
                // selectedButton never returns to null, so the error cannot reappear.
                if (selectedButton == null) {
                    errorView.setVisibility(View.INVISIBLE);
                    setRadioButtonsErrorState(false);
                } else {
                    // The old line is cleared and the old button unchecked before the new one is
                    // recorded; without this, two options would stay checked.
                    animatedLine.clearCanvas();
                    selectedButton.setChecked(false);
                }
                selectedButton = ((ErrorRadioButton)compoundButton);
                switchRadioButton(selectedButton.getId());
            }
        }
    };

    /**
     * The switch maps each of the four known container ids to its radio button; any other id makes
     * the click do nothing.
     */
    public void setRadioButtonsClick(View view, final int layoutId) {
        view.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (layoutId) {
                    case R.id.lContainerRadioButtonFirst:
                        radioBtnFirst.setChecked(true);
                        break;
                    case R.id.lContainerRadioButtonSecond:
                        radioBtnSecond.setChecked(true);
                        break;
                    case R.id.lContainerRadioButtonThird:
                        radioBtnThird.setChecked(true);
                        break;
                    case R.id.lContainerRadioButtonOther:
                        radioBtnOther.setChecked(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        try {
            mIRateUsListener = (IRateUsListener) context;
        } catch (ClassCastException e) {
            Log.v(FRAGMENT_TAG, "activity must implement IRateUsListener");
        }
    }


    /**
     * Checks run in order. With no selection, the error view is shown and all buttons turn red.
     * Other with fewer than two characters shows the field error and stops. Otherwise the result
     * is sent and the host moves on.
     */
    private void sendFeedBack() {
        if (selectedButton == null) {
            errorView.setVisibility(View.VISIBLE);
            setRadioButtonsErrorState(true);
        } else {
            if (selectedButton.getId() == R.id.radioBtnOther) {
                // Example: "x" has length 1 and is rejected, while "ok" has length 2 and passes.
                // Raw characters are counted, so two spaces also pass.
                if (edRateUsOther.getText().toString().length() < 2) {
                    errorOther.setErrorMessage(getResourceManager().getResource(getActivity(), R.string.mo_rate_us_specify_the_reason_error_text),true);
                    errorOther.show();
                    return;
                }
                // For Other, the typed text replaces whatever code resultAnswer held from an
                // earlier choice.
                resultAnswer = edRateUsOther.getText().toString();
            }
            // The event is sent before the listener call, which in RateUsActivity replaces this
            // fragment with the thank-you step.
            sendResultToServer();
            mIRateUsListener.pressSendFeedbackButton();
        }
    }

    /**
     * Turns the red error look on or off for all four options together.
     */
    private void setRadioButtonsErrorState(boolean errorState) {
        radioBtnFirst.setErrorState(errorState);
        radioBtnSecond.setErrorState(errorState);
        radioBtnThird.setErrorState(errorState);
        radioBtnOther.setErrorState(errorState);
    }

    private void sendResultToServer() {
        getAppManager().sendRateUsReportClientEvent("FEEDBACK_BAD", resultAnswer);
    }

    /**
     * Maps the checked button id to its line view and answer code. Other sets no code because its
     * text is read in sendFeedBack.
     */
    private void switchRadioButton(int radioButtonId) {
        switch (radioButtonId) {
            case R.id.radioBtnFirst: {
                animateLineFirst.startAnimation();
                animatedLine = animateLineFirst;
                resultAnswer = "TECHNICAL_ISSUE";
                break;
            }
            case R.id.radioBtnSecond: {
                animateLineSecond.startAnimation();
                animatedLine = animateLineSecond;
                resultAnswer = "NOT_EARNING_ENOUGH";
                break;
            }
            case R.id.radioBtnThird: {
                animateLineThird.startAnimation();
                animatedLine = animateLineThird;
                resultAnswer = "NOT_EASY_TO_USE";
                break;
            }
            case R.id.radioBtnOther: {
                animateLineOther.startAnimation();
                animatedLine = animateLineOther;
                break;
            }
        }
    }
}
