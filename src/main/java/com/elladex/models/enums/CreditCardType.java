/*
 * Pairs each card constant with a display name. toString returns that name, and fromString matches
 * it without regard to case, falling back to NotSupported when nothing matches. equalsName matches
 * the same name exactly.
 */
package com.elladex.models.enums;

/**
 * Used to indicate Credit Card type.
 */

public enum  CreditCardType
{
    AmericanExpressSpaced("American Express Spaced"),
    AmericanExpress("American Express"),
    Maestro("Maestro"),
    MasterCardSpaced("MasterCard Spaced"),
    MasterCard("MasterCard"),
    Visa("VISA"),
    VisaElectron("VisaElectron"),
    Invalid("Invalid"),
    Unresolved("Unresolved"),
    /**
     * Shares the name Unresolved with the constant above. fromString("unresolved") therefore stops
     * at Unresolved first, and NotSupported comes back only as the fallback. It still prints as
     * Unresolved.
     */
    NotSupported("Unresolved"),
    Astropay("Astropay"),;

    private final String name;

    CreditCardType(String name)
    {
        this.name = name;
    }

    /**
     * Checks whether the given text is exactly this type's name.
     */
    public boolean equalsName(String value)
    {
        // Case-sensitive: Visa.equalsName("VISA") is true, but Visa.equalsName("Visa") is false.
        return this.name.equals(value);
    }

    public static CreditCardType fromString(String text)
    {
        for (CreditCardType b : CreditCardType.values())
        {
            // equalsIgnoreCase returns false for null, so null text ends at the fallback. For
            // example, "visa" matches Visa, while "Amex" matches no constant and yields
            // NotSupported.
            if (b.name.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return NotSupported;
    }

    @Override
    public String toString()
    {
        return name;
    }

}
