/*
 * Confirms a deal before it is opened. It shows the asset, direction, live rate, amount and
 * computed margin together with a regulatory warning, and requires the user to complete the input
 * container's pattern. onCreate reads the deal from intent extras, loads the asset and quote by
 * symbol, and closes at once if the asset is unknown. While resumed it listens for symbol
 * notifications, and each one reloads the asset and quote and redraws the rate and margin. A
 * changed rate is drawn in a positive or negative colour, then redrawn in the default colour 500
 * ms after the last change. Open deal approves the risk statement, returns result 1011 and
 * finishes; an invalid pattern shows an error instead.
 */
package com.elladex.ui.spanishregulation;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.listeners.NotificationReceivedListener;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Asset;
import com.elladex.models.Quote;
import com.elladex.models.enums.OrderSide;
import com.elladex.models.enums.OrderType;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.views.AnimatedCircleCheckMarkView;
import com.elladex.ui.views.FieldError;
import com.elladex.ui.views.ReadMoreTextView;
import com.elladex.ui.views.SmartTextView;
import com.elladex.ui.views.layout.SpanishRegulationInputContainer;
import com.elladex.utils.FontUtils;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.HashMap;

/**
 * The input container calls back here when the pattern is complete, when its error should be
 * hidden, and when it needs scrolling into view.
 */
public class SpanishRegulationActivity extends BaseActivity implements NotificationReceivedListener,
        SpanishRegulationInputContainer.OnSpanishRegulationListener {

    /**
     * Deal parameters taken from the intent extras. Without extras they keep their defaults: a
     * null symbol and zero amount.
     */
    private String mSymbol;
    private OrderSide mOrderSide;
    private OrderType mOrderType;
    private double mAmount;
    /**
     * Recomputed on every margin update as amount times pip value times the quote's conversion
     * value.
     */
    private double mMargin;

    // Data members
    private Asset mAsset;
    /**
     * Both are reloaded from the data manager by mSymbol on each symbol notification.
     */
    private Quote mQuote;

    // Quotes handling objects
    private int mDefaultQuoteColor;
    /**
     * Colours for a rising or falling quote; mDefaultQuoteColor marks an unchanged quote and is
     * what the timer restores.
     */
    private int mPositiveQuoteColor;
    private int mNegativeQuoteColor;
    private Typeface mFont;
    /**
     * The runnable is built in onCreate; the handler is created lazily on the first coloured rate
     * update.
     */
    private Runnable mChangeColorRunnable;
    private Handler mChangeColorHandler;

    /**
     * Bound once in initViews and used by every later UI update.
     */
    View cLayoutRoot;
    Button btnCloseDialog;
    ScrollView scrollView;
    ConstraintLayout constraintContentLayout;
    SpanishRegulationInputContainer spanishRegulationInputContainer;
    FieldError fieldError;
    ReadMoreTextView rmtvDescription;
    SmartTextView ivIcon;
    AnimatedCircleCheckMarkView accmIcon;
    View tvTitle;
    TextView tvSideIcon;
    TextView tvAssetName;
    TextView tvDirectionRate;
    TextView tvAmountValue;
    TextView tvMarginValue;
    Button btnOpenDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the top; closeActivity plays the matching slide-out upward.
        overridePendingTransition(R.anim.slide_in_down, R.anim.no_slide);
        setContentView(R.layout.spanish_regulation_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Views must be bound before any update below writes to them.
        initViews();

        // Init objects
        initColors();
        initFont();
        // The colour-reset runnable must exist before updateUiValues can schedule it.
        initChangeColorRunnable();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSymbol = extras.getString("extra.symbol");
            mAmount = extras.getDouble("extra.amount");
            mOrderType = (OrderType) extras.getSerializable("extra.dealType");
            mOrderSide = (OrderSide) extras.getSerializable("extra.dealSide");
        }

        updateDataValues();

        if (mAsset == null) {
            closeActivity();
            return;
        }

        tvAssetName.setText(mAsset.getName());

        int sideResId = mOrderSide == OrderSide.Buy ? R.string.icon_triangle_up : R.string.icon_triangle_down;
        tvSideIcon.setText(getResources().getString(sideResId));

        btnOpenDeal.setText(getResourceManager().getResource(this, mOrderType == OrderType.Market ? R.string.mo_action_open_position : R.string.mo_action_open_order));

        // The amount is set once here; notifications refresh only the rate and margin.
        tvAmountValue.setText(MiscUtils.getDisplayValue(mAmount, MiscUtils.ValueType.ABC, false, true));

        // Update the read more text
        updateDescriptionText();

        updateUiValues();
    }

    void initViews() {
        cLayoutRoot = findViewById(R.id.cLayoutRoot);
        // Taps on background areas only dismiss the soft keyboard.
        cLayoutRoot.setOnClickListener(onOutsideClickListener);

        btnCloseDialog = findViewById(R.id.btnDialogClose);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        ivIcon = findViewById(R.id.ivIcon);
        accmIcon = findViewById(R.id.accmIcon);
        scrollView = findViewById(R.id.scrollView);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(onOutsideClickListener);
        constraintContentLayout = findViewById(R.id.constraintContentLayout);
        constraintContentLayout.setOnClickListener(onOutsideClickListener);

        spanishRegulationInputContainer = findViewById(R.id.InputContainer);
        spanishRegulationInputContainer.setRtlDirection(getStateManager().getLayoutDirectionRTL(this));
        spanishRegulationInputContainer.setmOnSpanishRegulationListener(this);

        // Runs once, since it unregisters itself on the first layout pass. It pins the container's
        // height to its measured height plus the vertical margin dimension, and that fixed height
        // is set before the first-launch views are hidden.
        spanishRegulationInputContainer.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    spanishRegulationInputContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ConstraintLayout.LayoutParams spanishRegulationInputContainerLayoutParams =
                            (ConstraintLayout.LayoutParams) spanishRegulationInputContainer.getLayoutParams();
                    spanishRegulationInputContainerLayoutParams.height = spanishRegulationInputContainer.getHeight() +
                            getResources().getDimensionPixelSize(R.dimen.spanish_regulation_input_margin_vertical);
                    spanishRegulationInputContainer.setLayoutParams(spanishRegulationInputContainerLayoutParams);
                    spanishRegulationInputContainer.hideFirstLaunchViews();
                }
            });

        fieldError = findViewById(R.id.fieldError);
        rmtvDescription = findViewById(R.id.rmtvDescription);
        rmtvDescription.setOnClickListener(onOutsideClickListener);

        tvSideIcon = findViewById(R.id.tvSideIcon);
        tvAssetName = findViewById(R.id.tvAssetName);
        tvDirectionRate = findViewById(R.id.tvDirectionRate);
        tvAmountValue = findViewById(R.id.tvAmountValue);
        tvMarginValue = findViewById(R.id.tvMarginValue);
        btnOpenDeal = findViewById(R.id.btnOpenDeal);
        btnOpenDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a valid pattern approves the risk statement. The result code is set before
                // finish so the caller receives it.
                if(spanishRegulationInputContainer.isValid()) {
                    getAppManager().approveRiskStatement(null);
                    setResult(1011);
                    closeActivity();
                } else {
                    // Show error.
                    showInputError();
                }
            }
        });
    }

    View.OnClickListener onOutsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutUtils.hideSoftKeyboard(view.getContext(), view);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are paired with onPause, so symbol updates arrive only while the activity
        // is in the foreground.
        getNotificationsManager().on(NotificationsManager.NotificationType.Symbol, mSymbol, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getNotificationsManager().off(NotificationsManager.NotificationType.Symbol, mSymbol, this);
    }

    @Override
    public void onBackPressed() {
        // Offline, the back key is ignored and the screen stays open.
        if (!MiscUtils.isOnline(this)) {
            return;
        }
        closeActivity();
    }

    // Notifications management

    @Override
    public void onNotificationReceived(NotificationsManager.NotificationType notificationsType) {
        super.onNotificationReceived(notificationsType);
        // Only Symbol notifications trigger a reload; other types fall through after the base
        // class handles them.
        switch (notificationsType) {
            case Symbol:
                updateDataValues();
                updateUiValues();
                break;
        }
    }

    private void updateDataValues() {
        updateAsset();
        updateQuotes();
    }

    private void updateAsset() {
        mAsset = getDataManager().getAssets().get(mSymbol);
    }

    private void updateQuotes() {
        mQuote = getDataManager().getQuotes().get(mSymbol);
    }

    private void updateUiValues() {
        updateDirectionRate();
        updateMargin();
    }

    /**
     * Picks a colour from the quote's changing state. For any colour other than the default, it
     * restarts the 500 ms timer that redraws the rate in the default colour.
     */
    private void updateDirectionRate() {
        Quote.ChangingState changingState = mQuote.getChangingState();

        int color = getChangedColor(changingState);
        if (color != mDefaultQuoteColor) {
            // Color changed in the last 500 millis
            launchTimerForChangingColor();
        }
        // A sell shows the bid and a buy shows the ask, at the asset's quote precision.
        tvDirectionRate.setText(MiscUtils.quoteValueToSpannableString(mOrderSide == OrderSide.Sell ? mQuote.getBid() : mQuote.getAsk(), mAsset.getQuotePrecision(), 0f, mFont, color));
    }

    private void updateMargin() {
        // Calculate margin from the current asset pip value and quote conversion value
        mAsset = getDataManager().getAssets().get(mSymbol);
        // For example, an amount of 10000, a pip value of 0.01 and a conversion value of 1.1 give
        // a margin of 110.
        mMargin = mAmount * ((double) mAsset.getPipValue()) * mQuote.getBc2AbcValue();
        tvMarginValue.setText(MiscUtils.getDisplayValue(mMargin, MiscUtils.ValueType.ABC, false));
    }

    private void updateDescriptionText() {
        HashMap<String, String> args = new HashMap<>();
        args.put("ASSET_NAME", mAsset.getName());
        args.put("SPREAD", String.valueOf(mAsset.getSpread()));
        args.put("CURRENCY", getStateManager().getActiveAccountCurrencySymbol(this));

        int resId;
        // Questionnaire level 3 is the only value that selects the level 3 warning text.
        if(getDataManager().getUserQuestionnaireLevel() == 3) {
            resId = R.string.mo_spanish_regulation_warning_regulation_3;
        } else {
            // All other levels get the level 1 warning
            resId = R.string.mo_spanish_regulation_warning_regulation_1;
        }

        // Labels for expanding and collapsing the long warning text, set before the text itself.
        rmtvDescription.setTrimExpandedText(getResourceManager().getResource(this, R.string.mo_read_less));
        rmtvDescription.setTrimCollapsedText(getResourceManager().getResource(this, R.string.mo_read_more));
        rmtvDescription.setText(getResourceManager().getResourceFormatted(this, resId, args));
    }

    private void showInputError() {
        // Shows the error bubble, marks the container with its error background and drops its
        // focus.
        fieldError.setErrorMessage(getResourceManager().getResource(this, R.string.mo_spanish_regulation_typed_text_error), true);
        fieldError.show();
        spanishRegulationInputContainer.setErrorDrawableBackground();
        spanishRegulationInputContainer.clearFocus();
    }

    // Initialization

    private void initFont() {
        // Initialize the typeface
        mFont = FontUtils.getFont(this, R.string.spanish_regulation_font_key);
    }

    private void initColors() {
        mDefaultQuoteColor = ContextCompat.getColor(this, R.color.table_item_top_text_color);
        mPositiveQuoteColor = ContextCompat.getColor(this, R.color.brand_positive);
        mNegativeQuoteColor = ContextCompat.getColor(this, R.color.brand_negative);
    }

    // Utilities

    private void closeActivity() {
        // The keyboard is hidden before finishing, and the exit animation mirrors the entry slide
        // from onCreate.
        LayoutUtils.hideSoftKeyboard(this);
        finish();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_up);
    }

    /**
     * INCREASED maps to the positive colour and DECREASED to the negative one; every other state
     * uses the default colour.
     */
    private int getChangedColor(Quote.ChangingState dir) {
        int color;
        switch (dir) {
            case INCREASED: {
                color = mPositiveQuoteColor;
                break;
            }
            case DECREASED: {
                color = mNegativeQuoteColor;
                break;
            }
            default: {
                color = mDefaultQuoteColor;
            }
        }
        return color;
    }

    // Handler utils

    private void launchTimerForChangingColor() {
        if (mChangeColorHandler == null) {
            mChangeColorHandler = new Handler();
        }
        // Removing the pending callback restarts the delay, so a burst of changes keeps the colour
        // until 500 ms after the last one.
        mChangeColorHandler.removeCallbacks(mChangeColorRunnable);
        mChangeColorHandler.postDelayed(mChangeColorRunnable, 500);
    }

    private void initChangeColorRunnable() {
        mChangeColorRunnable = new Runnable() {
            @Override
            public void run() {
                // Display the current with the default color.
                tvDirectionRate.setText(MiscUtils.quoteValueToSpannableString(mOrderSide == OrderSide.Sell ? mQuote.getBid() : mQuote.getAsk(), mAsset.getQuotePrecision(), 0f, mFont, mDefaultQuoteColor));
            }
        };
    }

    @Override
    public void onPatternComplete() {
        // Swaps the static icon for the animated check mark and clears any shown error.
        LayoutUtils.hideSoftKeyboard(this);
        ivIcon.setVisibility(View.GONE);
        accmIcon.startAnimator(true);
        fieldError.hide();
    }

    @Override
    public void onRemoveGlobalErrorBubble() {
        fieldError.hide();
    }

    @Override
    public void scrollIfNeeded(int bottomY) {
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);
        // The container's Y offset in its parent plus the offset it reports gives the point to
        // compare with the visible area's bottom.
        int indicatorY = (int)(spanishRegulationInputContainer.getY() + bottomY);
        // Scrolls only when the point lies below the visible area. With a visible bottom of 800
        // and a container bottom of 950, it scrolls down by 150.
        if (indicatorY > scrollBounds.bottom) {
            // Scrolls far enough to reveal the container's full bottom edge, not just the reported
            // point.
            scrollView.scrollBy(0, spanishRegulationInputContainer.getBottom() - scrollBounds.bottom);
        }
    }
}
