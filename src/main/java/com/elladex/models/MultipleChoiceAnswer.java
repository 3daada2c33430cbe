/*
 * Holds one answer option: its text and checked state, both changeable through setters, and an
 * option id fixed when the object is built.
 */
package com.elladex.models;

public class MultipleChoiceAnswer {
    private String txtAnswer;
    private boolean isChecked;
    private String mOptionId;

    public MultipleChoiceAnswer(String answer, boolean isChecked, String id) {
        txtAnswer = answer;
        this.isChecked = isChecked;
        mOptionId = id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getAnswer() {
        return txtAnswer;
    }

    public void setAnswer(String answer) {
        txtAnswer = answer;
    }

    public String getOptionId() {
        return mOptionId;
    }
}
