/*
 * Validates user input: EditText contents against regular expressions, postal codes and card
 * numbers. The EditText checks trim the text, clear any earlier error and set errorMessage on the
 * field when a check fails. Card handling has two steps. resolveCreditCard picks a CreditCardType
 * from however many leading digits are given, returning Unresolved while they are too few to
 * decide. validateCreditCard then applies that type's length rule and the Luhn checksum to the
 * full number.
 */
package com.elladex.utils;

import android.widget.EditText;

import com.elladex.models.enums.CreditCardType;

import java.util.regex.Pattern;

/**
 * This class provides basic methods to validate using regular expressions
 */
public class ValidationUtils {

    /** Validate email address **/
    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /** Validate postal code **/
    private static final String POSTAL_CODE_REGEX = "^[^\\x00-\\x2f\\x3a-\\x40\\x5b-\\x60\\x7b-\\xbf]*$";


    /**
     * Validate EditText as an email address
     * @param editText
     * @param required
     * @param errorMessage
     * @return true for success, false for failure
     */
    public static boolean isEmailAddress(EditText editText, boolean required, String errorMessage)
    {
        return isValid(editText, EMAIL_REGEX, required, errorMessage);
    }

    public static boolean isPostalCode(String postalCode){
        // Pattern.matches must match the whole string. The excluded ranges cover control
        // characters, space and ASCII punctuation such as '-'. ASCII digits and letters and
        // characters above \xbf still match. Because of the * quantifier, an empty string also
        // passes.
        return Pattern.matches(POSTAL_CODE_REGEX, postalCode);
    }


    /**
     * Validate EditText with regular expression
     * @param editText
     * @param regex
     * @param errorMessage
     * @return true for success, false for failure
     */
    public static boolean isValid(EditText editText, String regex, boolean required, String errorMessage) {

        String text = editText.getText().toString().trim();
        // Clearing first means a field that was fixed no longer shows an earlier error.
        editText.setError(null);

        // length 0 means there is no text
        if (required && !hasText(editText, errorMessage))
            return false;

        // text does not match the supplied regular expression
        if (required && !Pattern.matches(regex, text)) {
            // When required is false, neither check runs and any text, even empty text, returns
            // true.
            editText.setError(errorMessage);
            return false;
        }

        // text matched the supplied regular expression
        return true;
    }


    /**
     * Check EditText to have a text
     * @param editText
     * @param errorMessage
     * @return true for success, false for failure
     */
    public static boolean hasText(EditText editText, String errorMessage) {

        // Because the text is trimmed, input made only of spaces counts as empty and gets
        // errorMessage.
        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() == 0) {
            editText.setError(errorMessage);
            return false;
        }

        return true;
    }

    public static boolean isEmpty(EditText editText){

        // Works like hasText but sets no error on the field.
        String text = editText.getText().toString().trim();
        if(text.isEmpty() || text.length() == 0 || text.equals("") || text == null) {
            return true;
        }
        return false;
    }

    public static CreditCardType resolveCreditCard(String input){
        // Spaces are dropped, so "4111 1111" and "41111111" resolve the same way; any other
        // non-digit makes Integer.parseInt throw NumberFormatException.
        String material = input.replace(" ", "");
        int matLen = material.length();

        if (matLen == 0) return CreditCardType.Unresolved;

        // The first digit picks the branch; 0, 1, 7, 8 and 9 reach the default group and give
        // NotSupported.
        switch (Integer.parseInt(material.substring(0, 1))){
            case 1:
            case 7:
            case 8:
            case 9:
            default:
                return CreditCardType.NotSupported;

            case 2: //MasterCard(2221->2720)
                // With two or three digits, only the first two decide. 23 to 26 give MasterCard
                // because every value from 2300 to 2699 lies in 2221 to 2720. Other pairs such as
                // 22 or 27 stay Unresolved until four digits settle it, for example "2221" gives
                // MasterCard and "2100" gives Unresolved.
                if (matLen < 2) return CreditCardType.Unresolved;

                if (matLen <= 3) {
                    int sc = Integer.parseInt(material.substring(0, 2));
                    if (sc >= 23 && sc <= 26) return CreditCardType.MasterCard;
                    else return CreditCardType.Unresolved;
                }

                if (matLen >= 4) {
                    int medium = Integer.parseInt(material.substring(0, 4));
                    if (medium >= 2221 && medium <= 2720) return CreditCardType.MasterCard;
                    else return CreditCardType.Unresolved;
                }



            case 3: //American Express
                if (matLen == 1) return CreditCardType.Unresolved;

                if (matLen >= 2){
                    int pf = Integer.parseInt(material.substring(0, 2));
                    switch (pf) {
                        case 34:
                        case 37:
                            return CreditCardType.AmericanExpress;
                        default:
                            return CreditCardType.NotSupported;
                    }
                }
                //length is 1. We need 2

                return CreditCardType.Unresolved;


            case 4: //Visa, Visa Electron
                if (matLen == 1) return CreditCardType.Unresolved;
                if (matLen >= 2) {
                    int sc = Integer.parseInt(material.substring(0,2));
                    // Any 4x prefix other than 40, 41, 45, 48 and 49 is Visa at once. Those five
                    // stay Unresolved at two digits and need more digits.
                    if (sc != 40
                        && sc != 41
                        && sc != 45
                        && sc != 48
                        && sc != 49) return CreditCardType.Visa;
                }

                if (matLen >= 3) {
                    int trd = Integer.parseInt(material.substring(0,3));
                    // Only 402, 417, 450, 484 and 491 go on to the fourth digit; "403", for
                    // example, is Visa here.
                    if (trd != 402
                            && trd != 417
                            && trd != 450
                            && trd != 484
                            && trd != 491) return CreditCardType.Visa;
                }

                if (matLen >= 4) {
                    int medium = Integer.parseInt(material.substring(0, 4));
                    switch (medium) {
                        case 4026:
                        case 4508:
                        case 4844:
                        case 4913:
                        case 4917:
                            return CreditCardType.VisaElectron;
                        default:
                            // 4175 alone stays open for 417500, the only six-digit VisaElectron
                            // prefix. So "4175" and "41750" give Unresolved, "417500" gives
                            // VisaElectron and "417501" gives Visa.
                            if (medium != 4175) return CreditCardType.Visa;
                    }
                }
                if (matLen >= 5){
                    int nextMed = Integer.parseInt(material.substring(0, 5));
                    if (nextMed != 41750) return CreditCardType.Visa;
                }
                if (matLen >= 6) {
                    int electron = Integer.parseInt(material.substring(0, 6));
                    if (electron == 417500) return CreditCardType.VisaElectron;
                    else return CreditCardType.Visa;
                }

                return CreditCardType.Unresolved;


            // 51 to 55 give MasterCard. Only 50 and 58 go on, then only 501 to 503 and 589; with
            // four digits only 5018, 5020, 5038 and 5893 give Maestro, any other four digits give
            // Unresolved. Every other prefix gives NotSupported.
            case 5: //Maestro (500000 - 509999), MasterCard (510000 - 559999)
                if (matLen == 1) return CreditCardType.Unresolved;

                if (matLen >= 2){
                    int sc = Integer.parseInt(material.substring(0,2));
                    if (sc >= 51 && sc <= 55) return CreditCardType.MasterCard;
                    else if (sc != 50 && sc != 58) return CreditCardType.NotSupported;
                }

                if (matLen >= 3) {
                    int third = Integer.parseInt(material.substring(0, 3));
                    if ((third < 501 || third > 503)
                            && third != 589) return CreditCardType.NotSupported;

                }

                if (matLen >= 4) {
                    // For example, "5018" gives Maestro and "5019" gives Unresolved, while "5040"
                    // already returned NotSupported at three digits.
                    int medium = Integer.parseInt(material.substring(0,4));
                    switch (medium){
                        case 5018:
                        case 5020:
                        case 5038:
                        case 5893:
                            return CreditCardType.Maestro;
                        case 509:
                        default:
                            return CreditCardType.Unresolved;
                    }
                }

                return CreditCardType.Unresolved;



            case 6: if (matLen == 1) return CreditCardType.Unresolved;

                // Narrows like the 5 branch: only 63 and 67 pass at two digits, and only 630, 675
                // and 676 pass at three. Unlike that branch, an unlisted four-digit prefix gives
                // NotSupported, so "676" alone is Unresolved but "6760" is NotSupported.
                if (matLen >= 2) {
                    int sc = Integer.parseInt(material.substring(0, 2));
                    if (sc != 63 && sc != 67) return CreditCardType.NotSupported;
                }

                if (matLen >= 3) {
                    int third = Integer.parseInt(material.substring(0, 3));
                    if (third != 630 && third != 675 && third != 676)
                        return CreditCardType.NotSupported;
                }

                if (matLen >= 4) {
                    int medium = Integer.parseInt(material.substring(0, 4));
                    switch (medium){
                        case 6304:
                        case 6759:
                        case 6761:
                        case 6762:
                        case 6763:
                            return CreditCardType.Maestro;
                        default:
                            return CreditCardType.NotSupported;
                    }
                }

                return CreditCardType.Unresolved;


        }
    }

    public static boolean validateCreditCard(String input, CreditCardType ccType){

        // The length counts every character, so the number must come without spaces; a space or
        // any other non-digit makes Integer.valueOf throw in the checksum, and the catch returns
        // false.
        int length = input.length();
        // Types with no case here, such as Unresolved and the Spaced variants, skip the length
        // check and go straight to the checksum.
        switch (ccType){
            case NotSupported: return false;
            case Visa: if (length != 16) return false;
                break;
            case VisaElectron:
                if (length != 16) return false;
                break;
            case AmericanExpress: if (length != 15) return false;
                break;
            case MasterCard:
            case Maestro:
                if (length < 16 || length > 19) return false;
                break;
        }

        try {
            int chkSum = 0;
            //Luhn checksum
            String[] digits = new String[length];
            for (int i = 0; i < length; i++){
                digits[i] = input.charAt(i) + "";
            }

            // Walking from the rightmost digit in steps of two, each step adds that digit plus
            // double the digit to its left. A doubled value over 9 is reduced to its digit sum, so
            // 8*2 = 16 becomes 1+6 = 7. When the length is odd, the loop ends at index 0 and adds
            // the first digit undoubled.
            for (int j = length - 1; j >= 0; j -= 2){
                if (j > 0) {
                    int doubled = Integer.valueOf(digits[j - 1]) * 2;
                    if (doubled > 9) {
                        String doubledText = doubled + "";
                        int head = Integer.valueOf(doubledText.substring(0, 1));
                        int tail = Integer.valueOf(doubledText.substring(1));
                        doubled = head + tail;
                    }
                    chkSum += Integer.valueOf(digits[j]) + doubled;
                } else {
                    chkSum += Integer.valueOf(digits[0]);
                }
            }

            // For "59", 5*2 = 10 becomes 1, and 1 plus 9 gives 10, so it passes. With a type that
            // has no case above, an empty input sums to 0 and also returns true.
            return chkSum % 10 == 0;

        } catch (Exception exc){
            exc.printStackTrace();
            return false;
        }
    }

    public static int getDigitCount(Double number){
        int digits = 0;
        try {
            // Counts the digits of the integer part: 123.7 truncates to 123, log10 gives about
            // 2.09, and adding 1 then casting gives 3. An integer part of 0 or below counts as one
            // digit. A null number throws inside the try, so 0 is returned.
            digits = number.intValue() > 0 ? (int) (Math.log10(number.intValue()) + 1) : 1;
        } catch (Exception e){
            e.printStackTrace();
        }

        return digits;
    }
}
