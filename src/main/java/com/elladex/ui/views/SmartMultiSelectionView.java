/*
 * Builds a checkbox list from a list of answers. setAnswersList inflates one checkbox per answer
 * into the container from the inflated layout, and each check change is reported to the listener
 * with that answer's option id. isCleared tells whether none of the created checkboxes is checked.
 * The container is looked up in init, which returns early in the layout editor.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.listeners.MultiChoiceListener;
import com.elladex.models.MultipleChoiceAnswer;

import java.util.ArrayList;

public class SmartMultiSelectionView extends RelativeLayout {
    private LayoutInflater mInflater;
    private TextView txtTitle;
    private LinearLayout mAnswerContainer;

    /**
     * Replaced by setAnswersList, while the checkbox list below is only ever appended to.
     */
    private ArrayList<MultipleChoiceAnswer> mAnswers = new ArrayList<>();
    private ArrayList<CheckBox> mCheckBoxArray = new ArrayList<>();
    private MultiChoiceListener mListener;

    public SmartMultiSelectionView(Context context) {
        super(context);
        init(context);
    }

    public SmartMultiSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartMultiSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's views directly under this view.
        mInflater.inflate(R.layout.smart_multi_selection_view, this, true);

        if (isInEditMode()) {
            return;
        }

        // Left null in the layout editor.
        mAnswerContainer = findViewById(R.id.answersContainer);
    }

    public void setListener() {

    }

    public void setTitle(String title) {

    }

    /**
     * Has to be set before any checkbox changes state, because the change handler calls the
     * listener without a null check.
     */
    public void setListener(MultiChoiceListener listner) {
        this.mListener = listner;
    }

    public void setAnswersList(ArrayList<MultipleChoiceAnswer> answers) {
        this.mAnswers = answers;
        // Each call appends new checkboxes after the existing ones; earlier ones stay in the
        // container and in mCheckBoxArray.
        for (MultipleChoiceAnswer answer : answers) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with no parent, so the XML root's layout params are dropped and the
            // container's defaults apply.
            SmartCheckbox check = (SmartCheckbox) inflater.inflate(R.layout.multi_selection_check_box, null, false);
            mCheckBoxArray.add(check);
            // The checked state is set before the listener is attached, so the initial state does
            // not fire a callback.
            check.setChecked(answer.isChecked());
            check.setText(answer.getAnswer());
            check.setTag(answer.getAnswer());
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // answer is captured per loop pass, so each box reports its own option id.
                    mListener.onMultiChoiceListener(isChecked, answer.getOptionId());
                }
            });

            mAnswerContainer.addView(check);
        }
    }

    public boolean isCleared() {
        // Also returns true when no answers have been added.
        for (CheckBox checkBox : mCheckBoxArray) {
            if (checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
