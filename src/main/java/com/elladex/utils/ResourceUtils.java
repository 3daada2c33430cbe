/*
 * Static helpers that map resource names and card types to resource ids, turn HTML strings into
 * styled text and rewrite strings for display. The name lookups all go through
 * getResourceIdByName. The card lookup keeps one static map that is built lazily. The text helpers
 * share no state.
 */
package com.elladex.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.elladex.R;
import com.elladex.models.enums.CreditCardType;

import java.util.Collection;
import java.util.HashMap;

public class ResourceUtils {

    public static int getResourceIdByName(Context context, String name, String resourceType) {
        // getIdentifier searches this app's package and returns 0 when no resource of that name
        // and type exists, so callers must treat 0 as not found.
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }

    public static int getDrawableResourceId(Context context, String name) {
        return getResourceIdByName(context, name, "drawable");
    }

    public static int getStringResourceId(Context context, String name) {
        return getResourceIdByName(context, name, "string");
    }

    private static HashMap<CreditCardType, Integer> mCreditCards;
    public static int getCreditCardAsset(CreditCardType cardType) {

        // The map is filled on the first call and kept for the life of the process; the Spaced
        // variants reuse the images of their plain types.
        if (mCreditCards == null) {
            mCreditCards = new HashMap<>();
            mCreditCards.put(CreditCardType.AmericanExpress, R.drawable.card_amex);
            mCreditCards.put(CreditCardType.AmericanExpressSpaced, R.drawable.card_amex);
            mCreditCards.put(CreditCardType.Visa, R.drawable.card_visa);
            mCreditCards.put(CreditCardType.VisaElectron, R.drawable.card_electron);
            mCreditCards.put(CreditCardType.Maestro, R.drawable.card_maestro);
            mCreditCards.put(CreditCardType.MasterCard, R.drawable.card_mastercard);
            mCreditCards.put(CreditCardType.MasterCardSpaced, R.drawable.card_mastercard);
        }
        // Any type not in the map, such as Unresolved, NotSupported or null, gets the Visa image.
        if (mCreditCards.containsKey(cardType))
            return mCreditCards.get(cardType);

        else
            return R.drawable.card_visa;
    }

    @SuppressWarnings("deprecation")
    public static Spanned getHtmlResource(String resourceString) {
        // FROM_HTML_MODE_LEGACY exists only from Android N; older versions use the one-argument
        // overload, whose deprecation warning the annotation silences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(resourceString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(resourceString);
        }
    }

    public static String wrapNonBreakingText(String inputString){
        // Adds a U+2060 word joiner after each slash, hyphen and plus so that no line break falls
        // right after them; "A/B" becomes "A/", then the joiner, then "B". The plus is escaped
        // because replaceAll takes a regex.
        String output = inputString.replaceAll("/", "/\u2060");
        output = output.replaceAll("-", "-\u2060");
        output = output.replaceAll("\\+", "+\u2060");
        // Collapses the doubled joiners that appear where the input already had a joiner after one
        // of these characters.
        output = output.replaceAll("\u2060\u2060","\u2060");
        return output;
    }

    public static String surrondTermsWithUnderline(String base, String... terms){
        String output = base;
        // Each term is replaced in the text as already changed, so order matters: base "abc" with
        // terms "abc" then "b" gives "<u>a<u>b</u>c</u>". Null and empty terms are skipped.
        for (String term : terms){
            if (!TextUtils.isEmpty(term))
                output = output.replace(term, "<u>"+term+"</u>");
        }
        return output;
    }

    public static String surrondTermsWithUnderline(String base, Collection<String> terms){
        String output = base;
        for (String term : terms){
            if (!TextUtils.isEmpty(term))
                output = output.replace(term, "<u>"+term+"</u>");
        }
        return output;
    }
}
