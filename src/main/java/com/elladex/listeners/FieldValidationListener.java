/*
 * Validation-state callbacks: valid, invalid with or without the failing ValidationRule list,
 * resolved, clearing an error, and showing an error by type string.
 */
package com.elladex.listeners;

import com.elladex.models.ValidationRule;

import java.util.ArrayList;

public interface FieldValidationListener {
    void onFieldValid();

    void onFieldInvalid();

    void onFieldInvalid(ArrayList<ValidationRule> rules);

    void onFieldResolved();

    void onClearValidationError();

    void onShowValidationError(String errorType);
}
