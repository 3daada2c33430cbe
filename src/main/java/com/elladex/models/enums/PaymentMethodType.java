/*
 * Four plain constants with no fields or methods; ordinals run from CreditCard 0 to Other 3.
 */
package com.elladex.models.enums;

public enum PaymentMethodType
{
    CreditCard,
    EWallet,
    BankTransfer,
    Other
}
