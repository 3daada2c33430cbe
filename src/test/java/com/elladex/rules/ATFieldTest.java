/*
 * Unit-tests ATField's rules directly, with no screens. isRequired takes the answers given so far,
 * keyed by field, and getValidationRules returns predicates over a typed string. The only helper
 * requires a field to have exactly one rule and returns it.
 */
package com.elladex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elladex.models.atest.ATField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/** The appropriateness test's field rules: which fields need an answer, and the MiFIR number checks. */
@RunWith(RobolectricTestRunner.class)
public class ATFieldTest {

    @Test
    public void mifirIsRequiredOnlyForIcelandicNationals() {
        Map<ATField, List<String>> answers = new EnumMap<>(ATField.class);
        // An empty answers map stands for nothing answered yet.
        assertFalse("nationality unanswered", ATField.MIFIR.isRequired(answers));
        answers.put(ATField.NATIONALITY, Collections.singletonList("GB"));
        assertFalse(ATField.MIFIR.isRequired(answers));
        // IS as the second of two nationalities is enough to require the number.
        answers.put(ATField.NATIONALITY, Arrays.asList("GB", "IS"));
        assertTrue(ATField.MIFIR.isRequired(answers));

        assertTrue(ATField.NAME.isRequired(Collections.emptyMap()));
        assertTrue(ATField.MIFIR2.isRequired(Collections.emptyMap()));
        assertFalse(ATField.FINISH.isRequired(Collections.emptyMap()));
    }

    @Test
    public void icelandTaxNumberNeedsTenDigitsAValidCheckDigitAndCentury() {
        Function1<String, Boolean> rule = only(ATField.MIFIR);
        // Two valid numbers; each failing case below changes one thing: the ninth digit, the last
        // digit, the length, or a letter in place of a digit.
        assertTrue(rule.invoke("1234567859"));
        assertTrue(rule.invoke("1201743399"));
        assertFalse("wrong check digit", rule.invoke("1234567869"));
        assertFalse("century digit neither 9 nor 0", rule.invoke("1234567851"));
        assertFalse("too short", rule.invoke("123456785"));
        assertFalse("not digits", rule.invoke("12345678a9"));
    }

    @Test
    public void residenceTaxNumberIsEightToSixteenCharacters() {
        Function1<String, Boolean> rule = only(ATField.MIFIR2);
        // Both boundaries are tested: 7 and 17 characters fail, 8 and 16 pass.
        assertFalse(rule.invoke("1234567"));
        assertTrue(rule.invoke("12345678"));
        assertTrue(rule.invoke("1234567890123456"));
        assertFalse(rule.invoke("12345678901234567"));
        // NAME has no rules at all, unlike the two tax fields.
        assertTrue(ATField.NAME.getValidationRules().isEmpty());
    }

    /**
     * Fails the test unless the field has exactly one rule, then returns that rule.
     */
    private static Function1<String, Boolean> only(ATField field) {
        List<Function1<String, Boolean>> rules = field.getValidationRules();
        assertEquals(1, rules.size());
        return rules.get(0);
    }
}
