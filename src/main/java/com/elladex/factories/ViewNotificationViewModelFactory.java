/*
 * Builds the view models for in-app notification banners about margin checks, price alerts,
 * trades, orders, referral bonuses and connectivity. Each static method reads localized text
 * through the app's ResourceManager, filling named placeholders from a HashMap where the string
 * needs values. It resolves a color from R.color and wraps the body in a SpannableString. It then
 * returns a Simple, Button or Icon notification view model. The methods keep no state between
 * calls. The position and order builders look up the Asset for the position's symbol in
 * DataManager to get its display name and units.
 */
package com.elladex.factories;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.helpers.Triplet;
import com.elladex.managers.DataManager;
import com.elladex.managers.ResourceManager;
import com.elladex.models.Asset;
import com.elladex.models.Position;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.PriceAlertDirection;
import com.elladex.ui.enums.NotificationViewIconType;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.ResourceUtils;
import com.elladex.view_models.notifications.ButtonNotificationViewModel;
import com.elladex.view_models.notifications.IconNotificationViewModel;
import com.elladex.view_models.notifications.SimpleNotificationViewModel;

import java.util.HashMap;

/**
 * Stateless holder of static builders; callers pass any Context and get a ready view model back
 * without creating an instance.
 */
public class ViewNotificationViewModelFactory {


    /**
     * Margin failure banner: the subtitle receives the whole-number amount and the active
     * account's currency symbol, and the title and button label come from fixed strings. The
     * negative brand color and negative button style mark it as an error, and the first
     * constructor argument here is false, unlike most builders below.
     */
    public static ButtonNotificationViewModel generateMarginValidationViewModel(Context context, int amount) {
        HashMap<String, String> parameters = new HashMap();
        parameters.put("AMOUNT", String.valueOf(amount));
        parameters.put("CURRENCY", MiscUtils.getApp(context).getStateManager().getActiveAccountCurrencySymbol(context));
        // The keys AMOUNT and CURRENCY must match the placeholders inside the subtitle string, or
        // those placeholders are left unfilled by the formatter.
        String errorBody = MiscUtils.getApp(context).getResourceManager().getResourceFormatted(context, R.string.mo_margin_validation_subtitle, parameters);
        String errorHeader = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_margin_validation_title);
        String errorButton = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_margin_validation_button_text);
        int color = ContextCompat.getColor(context, R.color.brand_negative);
        return new ButtonNotificationViewModel(false, errorHeader, new SpannableString(errorBody), color, errorButton, ButtonViewModelFactory.getNegativeButtonViewModel(context));
    }


    /**
     * Price alert banner without a button: the symbol is first turned into a display name, then
     * ResourceManager returns a title and body pair built from that name and the current rate,
     * already formatted as a string by the caller.
     */
    public static SimpleNotificationViewModel generateSimplePriceAlertViewModel(Context context, String currentRate, String symbol) {
        String assetName = MiscUtils.getApp(context).getResourceManager().getAssetName(symbol);
        Pair<String, String> messages = MiscUtils.getApp(context).getResourceManager().getPriceAlertsReachedNotificationTextsForPush(assetName, currentRate);
        int color = ContextCompat.getColor(context, R.color.price_alert_theme_color);
        // Pair.first becomes the title and Pair.second the body text.
        return new SimpleNotificationViewModel(true, messages.first, new SpannableString(messages.second), color);
    }

    /**
     * Confirms that a price alert was set; the caller's id goes into the trailing constructor
     * slot, which the other builders fill with display ids.
     */
    public static SimpleNotificationViewModel generateConfirmationPriceAlertViewModel(Context context, String id) {
        Pair<String, String> messages = MiscUtils.getApp(context).getResourceManager().getPriceAlertsSetNotificationTexts();
        int color = ContextCompat.getColor(context, R.color.price_alert_theme_color);
        return new SimpleNotificationViewModel(true, messages.first, new SpannableString(messages.second), color, id);
    }

    /**
     * Price alert banner with a button: the reached-alert texts also depend on the alert
     * direction, and the Triplet supplies title, body and button label in that order.
     */
    public static ButtonNotificationViewModel generateButtonPriceAlertViewModel(Context context, String currentRate, String symbol, PriceAlertDirection direction) {
        String assetName = MiscUtils.getApp(context).getResourceManager().getAssetName(symbol);
        Triplet<String, String, String> messages = MiscUtils.getApp(context).getResourceManager().getPriceAlertsReachedNotificationTexts(assetName, currentRate, direction);
        int color = ContextCompat.getColor(context, R.color.price_alert_theme_color);
        // The id slot is the symbol joined directly to the enum constant name, so the same symbol
        // yields a different id for each direction.
        return new ButtonNotificationViewModel(true, messages.getFirst(), new SpannableString(messages.getSecond()), color, symbol + direction.name(), messages.getThird(), ButtonViewModelFactory.getPriceAlertButtonViewModel(context));
    }


    /**
     * Generic trading error: the title is a fixed apology string, and the caller's error text is
     * shown unchanged as the body.
     */
    public static SimpleNotificationViewModel generateTradingErrorViewModel(Context context, String errorText) {
        String title = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_we_are_sorry);
        int color = ContextCompat.getColor(context, R.color.brand_negative);
        return new SimpleNotificationViewModel(true, title, new SpannableString(errorText), color);
    }

    /**
     * Phone verification success shown as a title only, with a null body; the bonus amount is
     * inserted into the title string.
     */
    public static SimpleNotificationViewModel generatePhoneVerificationReceivedViewModel(Context context, String bonusAmount) {
        HashMap<String, String> parameters = new HashMap();
        // String.valueOf leaves a non-null string argument unchanged, so the caller's formatting
        // of the bonus is kept.
        parameters.put("AMOUNT", String.valueOf(bonusAmount));
        String title = MiscUtils.getApp(context).getResourceManager().getResourceFormatted(context, R.string.mo_phone_verification_confirmed, parameters);
        int color = ContextCompat.getColor(context, R.color.phone_verification_received_background_color);
        return new SimpleNotificationViewModel(true, title, null, color);
    }


    /**
     * Title-only notice in the main brand color, with no body and no parameters.
     */
    public static SimpleNotificationViewModel generateMaxLeverageWaivedViewModel(Context context) {

        String title = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_max_leverage_waived_title);

        int color = ContextCompat.getColor(context, R.color.brand_color);

        return new SimpleNotificationViewModel(true, title, null, color);
    }

    /**
     * Closed position banner: the title names the side and asset, and the body lists amount, close
     * price, units and PnL. The PnL is tinted by its sign, and the banner ends with a
     * positive-style button.
     */
    public static ButtonNotificationViewModel generateClosedPositionViewModel(Context context, Position position) {
        ResourceManager resourceManager = MiscUtils.getApp(context).getResourceManager();
        // The asset is looked up by the position's symbol, and its name and units feed both the
        // title and the body.
        Asset asset = DataManager.getInstance(context).getAssets().get(position.getSymbol());
        HashMap<String, String> titleParameters = new HashMap<>();
        // Only OrderSide.Sell selects the sell label; every other side value shows the buy label.
        int resourceId = position.getSide().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy;
        titleParameters.put("DIRECTION", MiscUtils.getApp(context).getResourceManager().getResource(context, resourceId));
        titleParameters.put("ASSET_NAME", asset.getName());
        String title = resourceManager.getResourceFormatted(context, R.string.mo_position_closed_notification_title, titleParameters);

        HashMap<String, String> bodyParameters = new HashMap<>();
        // The amount goes through the app's simple display formatter, while RATE on the next line
        // is the close price's plain String.valueOf form.
        bodyParameters.put("AMOUNT", MiscUtils.getSimpleDisplayValue(context, position.getAmount(), MiscUtils.ValueType.None, false, true, false));
        bodyParameters.put("RATE", String.valueOf(position.getClosePrice()));
        // The formatted PnL is kept in its own variable because the same text is searched for in
        // the finished body to place the color span.
        String pnl = ResourceUtils.wrapNonBreakingText(MiscUtils.getDisplayValue(position.getPNL(), MiscUtils.ValueType.ABC, true));
        bodyParameters.put("PNL", pnl);
        bodyParameters.put("UNITS", asset.getUnits());
        String rawBodyText = resourceManager.getResourceFormatted(context, R.string.mo_position_closed_notification_body, bodyParameters);
        // The span lookup below depends on the PnL text appearing unchanged inside the body after
        // this second wrapping pass.
        String wrappedBodyText = ResourceUtils.wrapNonBreakingText(rawBodyText);

        // Color the PnL part of the body by its sign
        SpannableString spannableBody = new SpannableString(wrappedBodyText);
        // Three-way sign check: for example a PnL of 12.5 gives brand_positive, 0 gives
        // trading_neutral and -3 gives brand_negative.
        int textColor = position.getPNL() > 0 ? R.color.brand_positive : ((position.getPNL() == 0 ? R.color.trading_neutral : R.color.brand_negative));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, textColor));
        // The span covers the first occurrence of the PnL text, from its start index to start plus
        // its length. SPAN_EXCLUSIVE_EXCLUSIVE stops the color from spreading to text inserted at
        // either edge.
        spannableBody.setSpan(foregroundColorSpan, wrappedBodyText.indexOf(pnl), wrappedBodyText.indexOf(pnl) + pnl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The title color is positive regardless of the PnL sign; only the PnL text in the body
        // carries the sign color.
        int titleColor = ContextCompat.getColor(context, R.color.brand_positive);
        String button = resourceManager.getResource(context, R.string.mo_close_position_notification_button);
        return new ButtonNotificationViewModel(true, title, spannableBody, titleColor, position.getDisplayId(), button, ButtonViewModelFactory.getPositiveButtonViewModel(context));
    }

    /**
     * Order deletion notice: title only, naming the asset, in the orders color, and keyed by the
     * position's display id.
     */
    public static SimpleNotificationViewModel generateDeleteOrderViewModel(Context context, Position position) {
        Asset asset = DataManager.getInstance(context).getAssets().get(position.getSymbol());
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("ASSET_NAME", asset.getName());
        String titleText = MiscUtils.getApp(context).getResourceManager().getResourceFormatted(context, R.string.mo_order_deleted_notification_title, parameters);
        int titleColor = ContextCompat.getColor(context, R.color.notification_orders_color);
        return new SimpleNotificationViewModel(true, titleText, null, titleColor, position.getDisplayId());
    }

    /**
     * REFER A FRIEND
     */
    public static SimpleNotificationViewModel generateReferAFriendBonusWelcomeViewModel(Context context) {
        // Referral welcome: a fixed message used as the title, with a null body.
        String titleText = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.notifications_refer_a_friend_friend_registered_message);
        int titleColor = ContextCompat.getColor(context, R.color.refer_a_friend_theme_color);
        return new SimpleNotificationViewModel(true,
                titleText,
                null,
                titleColor);
    }

    /**
     * Referral bonus message: the currency sign and amount are passed in already formatted and go
     * into the title's ABC_SIGN and REFERRAL_BONUS_AMOUNT placeholders.
     */
    public static SimpleNotificationViewModel generateReferAFriendBonusReleasedViewModel(Context context, String currencySign, String bonusAmount) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("ABC_SIGN", currencySign);
        parameters.put("REFERRAL_BONUS_AMOUNT", bonusAmount);
        String titleText = MiscUtils.getApp(context).getResourceManager().getResourceFormatted(context, R.string.notifications_refer_a_friend_bonus_received_message, parameters);
        int titleColor = ContextCompat.getColor(context, R.color.refer_a_friend_theme_color);
        return new SimpleNotificationViewModel(true,
                titleText,
                null,
                titleColor);
    }


    /**
     * POSITIONS
     */
    public static SimpleNotificationViewModel generateOpenPositionViewModel(Context context, Position position) {
        // Opened position banner: the title uses the same side and asset-name steps as the closed
        // position title, and the body uses the shared opened-deal body string.
        ResourceManager resourceManager = MiscUtils.getApp(context).getResourceManager();
        Asset asset = DataManager.getInstance(context).getAssets().get(position.getSymbol());
        HashMap<String, String> titleParameters = new HashMap<>();
        titleParameters.put("DIRECTION", resourceManager.getResource(context, position.getSide().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy));
        titleParameters.put("ASSET_NAME", asset.getName());
        String titleText = resourceManager.getResourceFormatted(context, R.string.mo_position_opened_notification_title, titleParameters);

        HashMap<String, String> subtitleParameters = new HashMap<>();
        subtitleParameters.put("AMOUNT", MiscUtils.getSimpleDisplayValue(context, position.getAmount(), MiscUtils.ValueType.None, false, true, false));
        subtitleParameters.put("UNITS", asset.getUnits());
        // This uses the position's price rather than its close price, which the closed banner
        // uses.
        subtitleParameters.put("RATE", String.valueOf(position.getPrice()));
        String subtitleText = resourceManager.getResourceFormatted(context, R.string.mo_deal_opened_notification_body, subtitleParameters);
        // A second line is added only when the maximum fixed margin is above zero; with zero or
        // less the body is the single deal line.
        if (position.getMaxFixedMarginAmount() > 0) {
            HashMap<String, String> extraSubtitleParameters = new HashMap<>();
            // The extra line is built from its own map, so its AMOUNT holds the raw margin value
            // and does not clash with the AMOUNT used in the first line.
            extraSubtitleParameters.put("CURRENCY", MiscUtils.getApp(context).getStateManager().getActiveAccountCurrencySymbol(context));
            extraSubtitleParameters.put("AMOUNT", String.valueOf(position.getMaxFixedMarginAmount()));
            String extraSubtitleText = resourceManager.getResourceFormatted(context, R.string.mo_max_potential_loss, extraSubtitleParameters);
            // Joined with a newline so the potential loss appears on its own line below the deal
            // details.
            subtitleText = subtitleText + "\n" + extraSubtitleText;
        }

        int titleColor = ContextCompat.getColor(context, R.color.brand_positive);
        // Unlike the closed banner, no color spans are set; the body is plain text in a
        // SpannableString.
        return new SimpleNotificationViewModel(true, titleText, new SpannableString(subtitleText), titleColor, position.getDisplayId());
    }

    /**
     * Edit confirmation for a position: a fixed title in the positive color with no body.
     */
    public static SimpleNotificationViewModel generatePositionEditedViewModel(Context context) {
        String titleText = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_deal_succesfully_edited);
        int color = ContextCompat.getColor(context, R.color.brand_positive);
        return new SimpleNotificationViewModel(true, titleText, null, color);
    }

    /**
     * Same shape as the position edit notice, but with the order-specific string and the order
     * theme color.
     */
    public static SimpleNotificationViewModel generateOrderEditedViewModel(Context context) {
        String titleText = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_order_successfully_edited);
        int color = ContextCompat.getColor(context, R.color.order_theme_color);
        return new SimpleNotificationViewModel(true, titleText, null, color);
    }


    /**
     * ORDERS
     */
    public static ButtonNotificationViewModel generateOpenOrderViewModel(Context context, Position position) {
        // Opened order banner: it builds the title, body and optional max-loss line with the same
        // steps as the opened position builder, but uses the order-opened title string.
        ResourceManager resourceManager = MiscUtils.getApp(context).getResourceManager();
        Asset asset = DataManager.getInstance(context).getAssets().get(position.getSymbol());
        HashMap<String, String> titleParameters = new HashMap<>();
        titleParameters.put("DIRECTION", resourceManager.getResource(context, position.getSide().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy));
        titleParameters.put("ASSET_NAME", asset.getName());
        String titleText = resourceManager.getResourceFormatted(context, R.string.mo_order_opened_notification_title, titleParameters);

        HashMap<String, String> subtitleParameters = new HashMap<>();
        subtitleParameters.put("AMOUNT", MiscUtils.getSimpleDisplayValue(context, position.getAmount(), MiscUtils.ValueType.None, false, true, false));
        subtitleParameters.put("UNITS", asset.getUnits());
        subtitleParameters.put("RATE", String.valueOf(position.getPrice()));
        String subtitleText = resourceManager.getResourceFormatted(context, R.string.mo_deal_opened_notification_body, subtitleParameters);
        // The max-loss line follows the same rule as for positions: it is added only when the
        // fixed margin amount is greater than zero.
        if (position.getMaxFixedMarginAmount() > 0) {
            HashMap<String, String> extraSubtitleParameters = new HashMap<>();
            extraSubtitleParameters.put("CURRENCY", MiscUtils.getApp(context).getStateManager().getActiveAccountCurrencySymbol(context));
            extraSubtitleParameters.put("AMOUNT", String.valueOf(position.getMaxFixedMarginAmount()));
            String extraSubtitleText = resourceManager.getResourceFormatted(context, R.string.mo_max_potential_loss, extraSubtitleParameters);
            subtitleText = subtitleText + "\n" + extraSubtitleText;
        }

        // The orders color and the order-style button set this banner apart from the position
        // variants.
        int titleColor = ContextCompat.getColor(context, R.color.notification_orders_color);
        String button = resourceManager.getResource(context, R.string.mo_deal_opened_notification_button);
        return new ButtonNotificationViewModel(true, titleText, new SpannableString(subtitleText), titleColor, position.getDisplayId(), button, ButtonViewModelFactory.getOrderButtonViewModel(context));
    }

    /**
     * Order execution banner: it uses the executed-order title with the opened-deal body and
     * max-loss rule. It styles the result like a filled position, with the positive color and a
     * positive button.
     */
    public static ButtonNotificationViewModel generateOrderExecutedViewModel(Context context, Position order) {
        ResourceManager resourceManager = MiscUtils.getApp(context).getResourceManager();
        Asset asset = DataManager.getInstance(context).getAssets().get(order.getSymbol());
        HashMap<String, String> titleParameters = new HashMap<>();
        titleParameters.put("DIRECTION", resourceManager.getResource(context, order.getSide().equals(OrderSide.Sell) ? R.string.mo_sell : R.string.mo_buy));
        titleParameters.put("ASSET_NAME", asset.getName());
        String titleText = resourceManager.getResourceFormatted(context, R.string.mo_order_executed_notification_title, titleParameters);

        HashMap<String, String> subtitleParameters = new HashMap<>();
        // The amount is inserted through getSimpleDisplayValue, as for opened positions and
        // orders.
        subtitleParameters.put("AMOUNT", MiscUtils.getSimpleDisplayValue(context, order.getAmount(), MiscUtils.ValueType.None, false, true, false));
        subtitleParameters.put("UNITS", asset.getUnits());
        // The rate is the order's price, inserted as its plain String.valueOf form.
        subtitleParameters.put("RATE", String.valueOf(order.getPrice()));
        String subtitleText = resourceManager.getResourceFormatted(context, R.string.mo_deal_opened_notification_body, subtitleParameters);
        // When the fixed margin is zero or negative, the body stays on one line.
        if (order.getMaxFixedMarginAmount() > 0) {
            HashMap<String, String> extraSubtitleParameters = new HashMap<>();
            extraSubtitleParameters.put("CURRENCY", MiscUtils.getApp(context).getStateManager().getActiveAccountCurrencySymbol(context));
            extraSubtitleParameters.put("AMOUNT", String.valueOf(order.getMaxFixedMarginAmount()));
            String extraSubtitleText = resourceManager.getResourceFormatted(context, R.string.mo_max_potential_loss, extraSubtitleParameters);
            subtitleText = subtitleText + "\n" + extraSubtitleText;
        }

        int titleColor = ContextCompat.getColor(context, R.color.brand_positive);
        String button = resourceManager.getResource(context, R.string.mo_deal_opened_notification_button);
        // The button label is the same string used by the opened order banner; only the button
        // style differs.
        return new ButtonNotificationViewModel(true, titleText, new SpannableString(subtitleText), titleColor, order.getDisplayId(), button, ButtonViewModelFactory.getPositiveButtonViewModel(context));
    }


    /**
     * CONNECTIVITY
     */
    public static IconNotificationViewModel generateNoConnectivityViewModel(Context context) {
        // Offline banner: an expanded explanation goes in the body, and an animated drawable is
        // shown as its icon. As with the margin banner, the first argument is false.
        String titleText = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_no_internet_connection);
        int titleColor = ContextCompat.getColor(context, R.color.brand_negative);
        SpannableString subtitleText = new SpannableString(MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_phone_connectivity_no_internet_connection_expand));
        NotificationViewIconType iconType = NotificationViewIconType.ANIMATED_IMAGE;
        // The int holds a drawable resource id, not a name, and is read together with the icon
        // type chosen above.
        int iconName = R.drawable.no_connectivity_animation;
        return new IconNotificationViewModel(false, titleText, subtitleText, titleColor, iconType, iconName);
    }

    /**
     * Reconnection banner paired with the offline one: positive color, an updating-data body and a
     * progress bar icon type with its drawable.
     */
    public static IconNotificationViewModel generateConnectivityBackViewModel(Context context) {
        String titleText = MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_phone_connectivity_were_back);
        int titleColor = ContextCompat.getColor(context, R.color.brand_positive);
        SpannableString subtitleText = new SpannableString(MiscUtils.getApp(context).getResourceManager().getResource(context, R.string.mo_phone_connectivity_updating_data));
        // PROGRESS_BAR here, set against the ANIMATED_IMAGE type of the offline banner, tells the
        // view which kind of icon to show for this drawable.
        NotificationViewIconType iconType = NotificationViewIconType.PROGRESS_BAR;
        int iconName = R.drawable.progress_round_positive;
        return new IconNotificationViewModel(false, titleText, subtitleText, titleColor, iconType, iconName);
    }

}
