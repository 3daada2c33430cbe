/*
 * Turns an integer style code into a ButtonViewModel that pairs a background drawable with a text
 * color, both loaded from app resources through ContextCompat. getButtonViewModel resolves the
 * code to the private ButtonStyle enum by its explicit value, then switches to one builder method
 * per style. Five builders are also public, so callers can request those styles directly without a
 * code. The class has no fields, so each call depends only on the given Context and, for the
 * negative inline style alone, on the layout direction read from the app's state manager.
 */
package com.elladex.factories;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.utils.MiscUtils;
import com.elladex.view_models.ButtonViewModel;

public class ButtonViewModelFactory
{
    /**
     * The integer codes are given explicitly, so lookup depends on these numbers and not on the
     * order of the constants.
     */
    private enum ButtonStyle
    {
        Grey(0),
        Brand(1),
        Positive(2),
        Negative(3),
        Outline(4),
        Order(5),
        Signal(6),
        PriceAlert(7),
        Bonus(8),
        NegativeInline(9);

        int value;

        ButtonStyle(int value)
        {
            this.value = value;
        }

        /**
         * Linear scan over all ten constants; an unknown code such as 10 or -1 throws
         * IllegalArgumentException with no message instead of falling back to a style.
         */
        static ButtonStyle fromValue(int value)
        {
            for (ButtonStyle style : ButtonStyle.values())
            {
                if (style.value == value) return style;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * A code outside 0..9 throws inside fromValue before the switch is reached; for example, 3
     * resolves to Negative and returns the pair built by getNegativeButtonViewModel.
     */
    public static ButtonViewModel getButtonViewModel(Context context, int buttonStyleValue)
    {
        ButtonStyle style = ButtonStyle.fromValue(buttonStyleValue);

        switch (style)
        {
            case Grey:
                return getGreyButtonViewModel(context);
            case Brand:
                return getBrandButtonViewModel(context);
            case Positive:
                return getPositiveButtonViewModel(context);
            case Negative:
                return getNegativeButtonViewModel(context);
            case Outline:
                return getOutlineButtonViewModel(context);
            case Order:
                return getOrderButtonViewModel(context);
            case Signal:
                return getSignalButtonViewModel(context);
            case PriceAlert:
                return getPriceAlertButtonViewModel(context);
            case Bonus:
                return getBonusButtonViewModel(context);
            case NegativeInline:
                return getNegativeInlineViewModel(context);
            // Every current constant has its own case, so this branch is only reached by a
            // constant added later without a case, which would then get the grey style.
            default:
                return getGreyButtonViewModel(context);
        }
    }

    private static ButtonViewModel getGreyButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_grey_background_color);
        int color = ContextCompat.getColor(context, R.color.button_grey_text_color);
        return new ButtonViewModel(drawable, color);
    }

    /**
     * Public, like the Positive, Negative, Order and PriceAlert builders, so it can be called
     * without a numeric code; it follows the same drawable plus color pattern as the others.
     */
    public static ButtonViewModel getBrandButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_brand_background_color);
        int color = ContextCompat.getColor(context, R.color.text_on_brand_color);
        return new ButtonViewModel(drawable, color);
    }

    public static ButtonViewModel getPositiveButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_positive_background_color);
        int color = ContextCompat.getColor(context, R.color.text_on_positive_color);
        return new ButtonViewModel(drawable, color);
    }

    public static ButtonViewModel getNegativeButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_negative_background_color);
        int color = ContextCompat.getColor(context, R.color.text_on_negative_color);
        return new ButtonViewModel(drawable, color);
    }

    private static ButtonViewModel getOutlineButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_outline_background_color);
        int color = ContextCompat.getColor(context, R.color.button_outline_text_color);
        return new ButtonViewModel(drawable, color);
    }

    public static ButtonViewModel getOrderButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_order_background_color);
        int color = ContextCompat.getColor(context, R.color.button_order_text_color);
        return new ButtonViewModel(drawable, color);
    }

    private static ButtonViewModel getSignalButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_signal_background_color);
        int color = ContextCompat.getColor(context, R.color.button_signal_text_color);
        return new ButtonViewModel(drawable, color);
    }

    public static ButtonViewModel getPriceAlertButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_price_alert_background_color);
        int color = ContextCompat.getColor(context, R.color.button_price_alert_text_color);
        return new ButtonViewModel(drawable, color);
    }

    private static ButtonViewModel getBonusButtonViewModel(Context context)
    {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.button_bonus_background_color);
        int color = ContextCompat.getColor(context, R.color.button_bonus_text_color);
        return new ButtonViewModel(drawable, color);
    }

    /**
     * The only builder that reads app state: the background is chosen by the right-to-left flag at
     * call time, while the text color is the same one the Negative style uses.
     */
    private static ButtonViewModel getNegativeInlineViewModel(Context context)
    {
        boolean isRTL = MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context);
        Drawable drawable = isRTL?  (ContextCompat.getDrawable(context, R.drawable.button_negative_inline_background_color_rtl)) :
                (ContextCompat.getDrawable(context, R.drawable.button_negative_inline_background_color_ltr));
        int color = ContextCompat.getColor(context, R.color.text_on_negative_color);
        return new ButtonViewModel(drawable, color);
    }
}
