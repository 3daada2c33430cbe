/*
 * Declares one callback, checkFormValidation, with no arguments and no result.
 */
package com.elladex.cashier.components;

public interface DepositComponentsListener {
    void checkFormValidation();
}
