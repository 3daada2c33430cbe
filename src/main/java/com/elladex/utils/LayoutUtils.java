/*
 * Static helpers for Android screens: they find and fill child views, hide and show the soft
 * keyboard, convert dp to pixels and adjust paddings and margins, manage overlay panels for
 * loading and connectivity, animate a view's height open and closed, and pick slide animations by
 * layout direction. The panel helpers share one convention: registerPanel inflates a panel and
 * tags it with a fixed prefix plus the container's own tag, and setPanelVisibility and
 * overrideLoadingPanelBackground rebuild that same tag to find it. So a panel must be registered
 * before its visibility or background is set, and the container's tag must not change in between.
 * The class holds no fields; the direction-aware helpers read the RTL flag from the app's state
 * manager on each call.
 */
package com.elladex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.elladex.R;
import com.elladex.listeners.HideKeyboardListener;
import com.elladex.ui.views.SmartTextView;

/**
 * Utility class for layout functionalities.
 *
 */
public class LayoutUtils {
    /**
     * Utility method to extract customized TextView component from a container view.
     *
     * @param c          The context.
     * @param v          The container view.
     * @param resourceId The TextView resource id within the container view.
     * @param text       The text that should be set in the control.
     * @param font       The font of the text.
     * @return The extracted control.
     */
    public static SmartTextView extract(Context c, View v, int resourceId, String text, String font) {


        // The cast assumes the id belongs to a SmartTextView; a view of another type throws
        // ClassCastException, while a missing id gives null.
        SmartTextView view = (SmartTextView) v.findViewById(resourceId);
        // A missing id returns null before any text or font is applied, so callers must check the
        // result.
        if (view == null) {
            return null;
        }

        view.setText(text);
        // The typeface comes from FontUtils by the given font key and is applied after the text.
        view.setTypeface(FontUtils.getFont(c, font));

        return view;
    }

    /**
     * Utility method to extract customized TextView component from a container view.
     *
     * @param v          The container view.
     * @param resourceId The TextView resource id within the container view.
     * @param text       The text that should be set in the control.
     * @return The extracted control.
     */
    public static TextView extract(View v, int resourceId, String text) {


        // The same contract as the SmartTextView overload, without a font: null when the id is
        // absent.
        TextView view = (TextView) v.findViewById(resourceId);
        if (view == null) {
            return null;
        }

        view.setText(text);

        return view;
    }

    public static TextView extract(View v, int resourceId, SpannableString spannableString) {
        // Precondition: the id must resolve inside v, because the result is used right away
        // without a null check.
        TextView view = (TextView) v.findViewById(resourceId);
        // Passing the SpannableString keeps its spans, such as styles or links, on the displayed
        // text.
        view.setText(spannableString);

        return view;
    }

    /**
     * Extracts ViewGroup from a container view.
     *
     * @param v          The container view.
     * @param resourceId The ViewGroup resource id within the container view.
     * @return The extracted control.
     */
    public static ViewGroup extractContainer(View v, int resourceId) {

        // Returns null for an unknown id; a view of another type fails the cast.
        return (ViewGroup) v.findViewById(resourceId);

    }

    /**
     * Utility method to extract button component.
     *
     * @param v          The container view.
     * @param resourceId The button resource id in the container view.
     * @return The extracted control.
     */
    public static Button extract(View v, int resourceId) {

        // The cast needs the id to name a Button or a subclass of it.
        return (Button) v.findViewById(resourceId);

    }

    public static HorizontalScrollView extractHScroller(View v, int resId) {
        return (HorizontalScrollView)v.findViewById(resId);
    }

    /**
     * Utility method to extract progress bar component.
     *
     * @param v          The container view.
     * @param resourceId The progress bar resource id in the container view.
     * @param progress   The progress bar value.
     * @return The extracted control.
     */
    public static ProgressBar extract(View v, int resourceId, int progress) {

        // The id must resolve to a ProgressBar, since the result is used without a null check.
        ProgressBar view = (ProgressBar) v.findViewById(resourceId);
        // The primary bar is drawn one step behind the given value and the secondary bar one step
        // ahead. For example, progress 5 gives primary 4 and secondary 6.
        view.setProgress(progress - 1);
        view.setSecondaryProgress(progress + 1);

        return view;

    }

    public static void hideSoftKeyboard(Context pContext, View pView) {
        if (pView != null) {
            // Any view in the window will do, because the hide request is made with that view's
            // window token rather than with the focused view itself.
            InputMethodManager imm = (InputMethodManager) pContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for the keyboard to be hidden however it was opened.
            imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Context pContext) {
        // Only an AppCompatActivity can report a focused view here; any other context is a no-op.
        if (pContext instanceof AppCompatActivity) {
            View currentVisibleFocus = ((AppCompatActivity) pContext).getCurrentFocus();
            // With nothing focused there is no window token to pass, so the call ends quietly.
            if (currentVisibleFocus == null) {
                return;
            }
            hideSoftKeyboard(pContext, currentVisibleFocus);
        }
    }

    public static void showSoftKeyboard(Context pContext, View pView) {
        InputMethodManager imm = (InputMethodManager) pContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, and the view should be
        // focused for the keyboard to attach to it.
        imm.showSoftInput(pView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The density scales dp to px, and adding 0.5 before truncating rounds to the nearest
        // pixel. For example, 7 dp at density 1.5 gives 10.5 + 0.5 = 11 px, and 10 dp at density 2
        // gives 20 px.
        float px = dp * metrics.density;
        return (int) (px + 0.5f);
    }

    /**
     * Fixes the specified view's padding after it's background resource is changed.
     *
     * @param view     The view that needs padding fixing.
     * @param resourceId The new background resource id.
     */
    public static void setBackgroundResourceFixPadding(View view, int resourceId) {
        // The four paddings are read before the background changes, because a background drawable
        // that carries its own padding replaces the view's padding when it is set.
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackgroundResource(resourceId);
        // Restores the saved values so the new background changes only the look, not the content
        // inset.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    /**
     * Sets the left padding of the view, keeping the other paddings.
     *
     * @param view The view that needs correction
     * @param leftPadding The new left padding in dp
     */
    public static void fixLeftPadding(Context context, View view, int leftPadding) {
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        // Only the left value is treated as dp and converted; the other three are read back in
        // pixels and kept as they are.
        view.setPadding(convertDpToPixel(context, leftPadding), paddingTop, paddingRight, paddingBottom);
    }

    public static void fixLayoutMarignsAndPaddings(Context context, ViewGroup container) {
        // Only screens with density 1.5 or lower get their spacing tightened; denser screens
        // return with the layout unchanged.
        double density = FontUtils.getDensity(context);
        if (density > 1.5) {
            return;
        }

        // Only direct children are adjusted; nested groups keep their margins.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                int left = linearLayoutParams.leftMargin;
                int top = linearLayoutParams.topMargin;
                int right = linearLayoutParams.rightMargin;
                int bottom = linearLayoutParams.bottomMargin;

                // For LinearLayout children only the top margin shrinks to 85%, truncated. For
                // example, 20 px becomes 17. Each call shrinks it again, so a second call gives
                // 14.
                linearLayoutParams.setMargins(left, (int) ((double) top * 0.85), right, bottom);
                view.setLayoutParams(linearLayoutParams);
            } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int left = relativeLayoutParams.leftMargin;
                int top = relativeLayoutParams.topMargin;
                int right = relativeLayoutParams.rightMargin;
                int bottom = relativeLayoutParams.bottomMargin;

                // RelativeLayout children lose 15% of both their top and bottom margins; the left
                // and right margins stay as they are.
                relativeLayoutParams.setMargins(left, (int) ((double) top * 0.85), right, (int) ((double) bottom * 0.85));
                view.setLayoutParams(relativeLayoutParams);
            }
        }
    }

    /**
     * Sets up a touch listener for non-EditText elements to hide the keyboard.
     *
     * @param view                        The root view of the elements.
     * @param context                     The context.
     * @param skipViewsIds                Specific elements in the view to skip from this keyboard hiding
     *                                    functionality.
     * @param beforeAfterKeyboardListener Registered listener for events before and after the keyboard hides.
     */
    public static void setupFormKeyboardHiding(View view, final Context context, final SparseIntArray skipViewsIds,
                                               final HideKeyboardListener beforeAfterKeyboardListener) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // A view whose id is in skipViewsIds makes the method return before the recursion
            // below, so its whole subtree keeps its own touch handling.
            if (skipViewsIds != null && skipViewsIds.indexOfKey(view.getId()) > -1) {
                return;
            }

            // Setting this listener replaces any touch listener the view already had.
            view.setOnTouchListener((v, event) -> {
                if (beforeAfterKeyboardListener != null) {
                    beforeAfterKeyboardListener.onBeforeKeyboardHidden();
                }

                hideSoftKeyboard(context);

                if (beforeAfterKeyboardListener != null) {
                    beforeAfterKeyboardListener.onAfterKeyboardHidden();
                }

                // Returning false leaves the event unconsumed, so the view still gets its normal
                // click and scroll handling after the keyboard is hidden.
                return false;
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // EditTexts get no listener but are still visited here, so every descendant of a
            // container that is not skipped gets the hiding listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupFormKeyboardHiding(innerView,
                        context, skipViewsIds,
                        beforeAfterKeyboardListener);
            }
        }
    }

    /**
     * Registers a loading panel with default background.
     *
     * @param context   Context.
     * @param container The container to register the loading panel in.
     */
    public static void registerLoadingPanel(Context context, ViewGroup container) {
        // The loading panel is registered under the prefix "loadingPanelTag", the same prefix that
        // both setLoadingPanelVisibility overloads and overrideLoadingPanelBackground look up.
        registerPanel(context, container, "loadingPanelTag", R.layout.loading);
    }

    /**
     * Registers a connectivity panel.
     *
     * @param context   Context.
     * @param container The container to register the panel in.
     */
    public static void registerConnectivityPanel(Context context, ViewGroup container) {
        // The connectivity panel uses its own prefix, so it can sit in the same container as a
        // loading panel without clashing.
        registerPanel(context, container, "connectivityPanelTag", R.layout.connectivity_layout);
    }

    private static void registerPanel(Context context, ViewGroup container, String prefix, int layoutId) {
        // The panel gets a copy of the container's width and height, so it covers the same area as
        // the container.
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(container.getLayoutParams());
        // The tag combines the prefix with the container's tag. For example, a container tagged
        // "Login" gives "loadingPanelTagLogin", which keeps panels in different tagged containers
        // apart.
        String tag = prefix;
        if (container.getTag() != null) {
            tag += container.getTag();
        }

        // Registering twice replaces the old panel instead of stacking a second one with the same
        // tag.
        View oldPanel = container.findViewWithTag(tag);
        if (oldPanel != null) {
            container.removeView(oldPanel);
        }

        View panelView = View.inflate(context, layoutId, null);
        panelView.setTag(tag);
        panelView.setLayoutParams(containerParams);

        // The panel is added last, after every existing child.
        container.addView(panelView, container.getChildCount());
        // A new panel always starts hidden; callers must show it through the visibility setters.
        setPanelVisibility(container, prefix, false);
    }

    /**
     * Sets the loading panel visibility.
     *
     * @param container The container that hold the loading panel.
     * @param isVisible The visibility of the loading panel.
     */
    public static void setLoadingPanelVisibility(ViewGroup container, boolean isVisible) {
        setPanelVisibility(container, "loadingPanelTag", isVisible);
    }

    /**
     * Sets the loading panel visibility with the loading text.
     *
     * @param container   The container that hold the loading panel.
     * @param isVisible   The visibility of the loading panel.
     * @param loadingText The loading text.
     */
    public static void setLoadingPanelVisibility(ViewGroup container, boolean isVisible, String loadingText) {
        setPanelVisibility(container, "loadingPanelTag", isVisible);

        // The text view is searched across the whole container, so this relies on txtLoading being
        // present in it, normally inside the loading panel.
        TextView loadingTextView = (TextView) container.findViewById(R.id.txtLoading);
        // The text is set only when showing with a non-null string; hiding leaves the previous
        // text in place.
        if (isVisible && loadingText != null) {
            loadingTextView.setText(loadingText);
            loadingTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set connectivity panel visibility.
     *
     * @param container The container that hold the connectivity panel.
     * @param isVisible The visibility flag.
     */
    public static void setConnectivityPanelVisibility(ViewGroup container, boolean isVisible) {
        // Uses the connectivity prefix, so only a panel added by registerConnectivityPanel is
        // affected.
        setPanelVisibility(container, "connectivityPanelTag", isVisible);
    }

    private static void setPanelVisibility(ViewGroup container, String tag, boolean isVisible) {
        // A null container or a panel that was never registered is ignored without error.
        if (container == null) {
            return;
        }

        String tagSuffix = tag;
        if (container.getTag() != null) {
            tagSuffix += container.getTag();
        }

        // The tag is rebuilt the same way as in registerPanel, so a container whose tag changed
        // since registration can no longer find its panel.
        ViewGroup panelContainer = (ViewGroup) container.findViewWithTag(tagSuffix);
        if (panelContainer == null) {
            return;
        }

        // Hiding uses GONE rather than INVISIBLE, so a hidden panel takes up no layout space.
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        // For containers whose tag contains "PhoneVerification", the panel height is set to the
        // container's last measured height; other containers keep the height copied at
        // registration.
        if (container.getTag() != null && container.getTag().toString().contains("PhoneVerification"))
                        panelContainer.getLayoutParams().height = container.getMeasuredHeight();

        panelContainer.setVisibility(visibility);
    }

    /**
     * Overrides loading panel background.
     *
     * @param container  The container that hold the loading panel.
     * @param drawableId The loading panel background resource id from drawable folder.
     */
    public static void overrideLoadingPanelBackground(ViewGroup container, int drawableId) {
        // The lookup appends the container's tag, matching the tag used at registration.
        ViewGroup panelContainer = (ViewGroup) container.findViewWithTag(container.getTag() != null
                ? "loadingPanelTag" + container.getTag() : "loadingPanelTag");
        // Containers without a registered loading panel are left unchanged.
        if (panelContainer == null) {
            return;
        }

        panelContainer.setBackgroundResource(drawableId);
    }

    /**
     * Scrolls the passed scroll view to its bottom and requests focus on the given view
     * without notifying its focus change listener.
     *
     * @param scrollView the Scrollview to scroll
     * @param focusView  The view to focus after scrolling.
     */
    public static void scrollToBottom(final ScrollView scrollView, final View focusView) {

        // The focus listener is captured now, before the posted block runs, so the same listener
        // is put back afterwards.
        final View.OnFocusChangeListener currentListener = focusView.getOnFocusChangeListener();

        // Posting defers the scroll until after the pending layout pass, so the height used below
        // is the laid-out one.
        scrollView.post(() -> {
            // Scrolls down by one viewport height from the current position.
            scrollView.scrollBy(0, scrollView.getHeight());

            // The listener is removed around requestFocus so this programmatic focus does not
            // trigger it, then restored on the following line.
            focusView.setOnFocusChangeListener(null);
            focusView.requestFocus();
            focusView.setOnFocusChangeListener(currentListener);
        });
    }


    public static void setLayoutDirection(Context context, View layout) {
        // The RTL setting from the app's state manager decides the direction; in every other case
        // the layout is forced to LTR.
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }


    public static void overridePendingEnterHorizontalTransition(AppCompatActivity activity) {
        if (MiscUtils.getApp(activity).getStateManager().getLayoutDirectionRTL(activity)) {
            // The new screen slides in from the right in RTL and from the left otherwise, while
            // the old one stays in place with no_slide.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_slide);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.no_slide);
        }
    }

    public static void overridePendingExitHorizontalTransition(AppCompatActivity activity) {
        // The exit mirrors the enter helper: the incoming screen stays put while the outgoing one
        // slides away toward the side that matches the direction.
        if (MiscUtils.getApp(activity).getStateManager().getLayoutDirectionRTL(activity)) {
            activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_out_left);
        } else {
            activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_out_right);
        }
    }

    public static void overridePendingFullHorizontalTransition(AppCompatActivity activity) {
        // Both screens move: in RTL the new one enters from the right while the old one leaves to
        // the right, and LTR uses the left-side pair.
        if (MiscUtils.getApp(activity).getStateManager().getLayoutDirectionRTL(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    public static void setTransactionHorizontalAnimation(FragmentTransaction transaction, Context context) {
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            // The arguments are enter, exit, popEnter and popExit: only the entering fragment and
            // the popped fragment slide, while the others stay still.
            transaction.setCustomAnimations(R.animator.slide_in_left_animator, R.animator.no_slide,
                    R.animator.no_slide, R.animator.slide_out_left_animator);
        } else {
            transaction.setCustomAnimations(R.animator.slide_in_right_animator, R.animator.no_slide,
                    R.animator.no_slide, R.animator.slide_out_right_animator);
        }
    }

    public static void setTransactionFullHorizontalAnimation(FragmentTransaction transaction, Context context) {
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            // All four slots slide; the pop pair runs the push pair in the opposite direction, and
            // RTL swaps left and right.
            transaction.setCustomAnimations(R.animator.slide_in_left_animator, R.animator.slide_out_right_animator,
                    R.animator.slide_in_right_animator, R.animator.slide_out_left_animator);
        } else {
            transaction.setCustomAnimations(R.animator.slide_in_right_animator, R.animator.slide_out_left_animator,
                    R.animator.slide_in_left_animator, R.animator.slide_out_right_animator);
        }
    }

    public static void setTransactionFullHorizontalAnimation(FragmentTransaction transaction, boolean isForwardAnimation) {

        // A forward animation matches the RTL branch of the Context overload, and a backward one
        // matches its LTR branch.
        if (isForwardAnimation) {
            transaction.setCustomAnimations(R.animator.slide_in_left_animator, R.animator.slide_out_right_animator,
                    R.animator.slide_in_right_animator, R.animator.slide_out_left_animator);
        } else {
            transaction.setCustomAnimations(R.animator.slide_in_right_animator, R.animator.slide_out_left_animator,
                    R.animator.slide_in_left_animator, R.animator.slide_out_right_animator);
        }
    }

    public static void setReverseTransactionFullHorizontalAnimation(FragmentTransaction transaction, Context context) {
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            // Each branch uses the opposite set from setTransactionFullHorizontalAnimation with
            // the same context, for navigation that goes in reverse.
            transaction.setCustomAnimations(R.animator.slide_in_right_animator, R.animator.slide_out_left_animator,
                    R.animator.slide_in_left_animator, R.animator.slide_out_right_animator);
        } else {
            transaction.setCustomAnimations(R.animator.slide_in_left_animator, R.animator.slide_out_right_animator,
                    R.animator.slide_in_right_animator, R.animator.slide_out_left_animator);
        }
    }

    public static void setTransactionHorizontalExitAnimation(FragmentTransaction transaction, Context context) {
        if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
            // Only popExit slides; the entering, exiting and popEnter fragments all stay still.
            transaction.setCustomAnimations(R.animator.no_slide, R.animator.no_slide,
                    R.animator.no_slide, R.animator.slide_out_left_animator);
        } else {
            transaction.setCustomAnimations(R.animator.no_slide, R.animator.no_slide,
                    R.animator.no_slide, R.animator.slide_out_right_animator);
        }
    }

    public static void expand(final View view, Context context) {
        // A duration of 0 tells the main overload to work out the duration from the target height.
        expand(view, context, null, 0);
    }
    public static void expand(final View view, Animation.AnimationListener animationListener) {
        // Uses the view's own context for the display size.
        expand(view, view.getContext(), animationListener, 0);
    }

    public static void expand(final View view, Context context, Animation.AnimationListener animationListener, int duration) {
        if (view == null) {
            return;
        }

        // Measuring with UNSPECIFIED in both axes gives the height the view needs with no
        // constraint from its parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // The display height caps the target. For example, content measuring 3000 px on a 2000 px
        // display expands only to 2000 px.
        int display = size.y;
        // Never expand beyond the display height
        final int targetHeightAllowed = (targetHeight > display) ? display : targetHeight;

        // The view is shrunk to 1 px before it is made visible, so it appears from almost nothing
        // instead of flashing at full size.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly with time. On the last frame it becomes WRAP_CONTENT
                // rather than the fixed target, so the view can still resize if its content
                // changes later.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeightAllowed * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system the view's bounds change, so the
                // layout is redone on each frame.
                return true;
            }
        };

        // With no duration given, the animation runs 2 ms per dp of height. For example, 600 px at
        // density 2 gives 600 ms.
        duration = (duration == 0) ? (int) (targetHeightAllowed * 2 / view.getContext().getResources().getDisplayMetrics().density) : duration;
        animation.setDuration(duration);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        collapse(view, null, 0);
    }

    public static void collapse(final View view, int duration) {
        collapse(view, null, duration);
    }

    public static void collapse(final View view, Animation.AnimationListener animationListener) {
        collapse(view, animationListener, 0);
    }

    public static void collapse(final View view, Animation.AnimationListener animationListener, int duration) {
        // Starts from the last measured height, so the view should already have been laid out; an
        // unmeasured view gives 0 and collapses at once.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (view == null) {
                    return;
                }
                // On the last frame the view is made GONE instead of being set to height 0. Its
                // layout height stays at the last frame's small value, which expand sets again
                // anyway.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height falls linearly. For example, 400 px at interpolatedTime 0.25
                    // gives 400 − 100 = 300 px.
                    view.getLayoutParams().height =
                            initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The default duration is 1 ms per dp, half the rate used by expand. For example, 300 px
        // at density 2 gives 150 ms.
        duration = (duration == 0) ? (int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density) : duration;
        animation.setDuration(duration);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        view.startAnimation(animation);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A ListView with no adapter keeps its height unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View itemView;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row view is created fresh, with no recycled view, and measured without
            // constraints, so the rows' own heights set the total.
            itemView = listAdapter.getView(i, null, listView);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Dividers sit only between rows. For example, three rows of 100 px with a 2 px divider
        // give 300 + 2 × 2 = 304 px, and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void hideAllChildren(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View tmpView = viewGroup.getChildAt(i);
            // Groups are entered recursively but keep their own visibility; only leaf views become
            // INVISIBLE, so they still take up layout space.
            if (tmpView instanceof ViewGroup) {
                hideAllChildren((ViewGroup) tmpView);
            } else if (tmpView != null) {
                tmpView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        // The rotation is about the origin; createBitmap with this matrix returns a bitmap sized
        // to the rotated bounds. For example, 90 degrees turns 200×100 into 100×200.
        matrix.postRotate(angle);
        // The scaled bitmap has the same size as the source, with filtering on, and is used as the
        // input for the rotation.
        Bitmap tmp = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
        return Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
    }

    public static void setSwitchResources(SwitchCompat switchCompat, Context context) {
        // The thumb layers are sized to 22 dp in both width and height, converted to pixels for
        // the current screen.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics());

        //Apply sizes to the drawables
        LayerDrawable onModeLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.toggle_thumb_on).mutate();
        // The three layers are looked up by id in the thumb drawable's layer list; each id must
        // name a GradientDrawable layer in both the on and off drawables.
        GradientDrawable shadowOn = (GradientDrawable) onModeLayerDrawable.findDrawableByLayerId(R.id.thumb_shadow);
        GradientDrawable thumbOn = (GradientDrawable) onModeLayerDrawable.findDrawableByLayerId(R.id.thumb);
        GradientDrawable innerCircleOn = (GradientDrawable) onModeLayerDrawable.findDrawableByLayerId(R.id.thumb_top);

        shadowOn.setSize(radius, radius);
        thumbOn.setSize(radius, radius);
        innerCircleOn.setSize(radius, radius);

        // The new layer list keeps the drawing order shadow, thumb, then top circle, so the top
        // circle is painted last.
        Drawable[] onModeDrawables = new Drawable[3];
        onModeDrawables[0] = shadowOn;
        onModeDrawables[1] = thumbOn;
        onModeDrawables[2] = innerCircleOn;

        LayerDrawable offModeLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.toggle_thumb_off).mutate();
        GradientDrawable shadowOff = (GradientDrawable) offModeLayerDrawable.findDrawableByLayerId(R.id.thumb_shadow);
        GradientDrawable thumbOff = (GradientDrawable) offModeLayerDrawable.findDrawableByLayerId(R.id.thumb);
        GradientDrawable innerCircleOff = (GradientDrawable) offModeLayerDrawable.findDrawableByLayerId(R.id.thumb_top);

        shadowOff.setSize(radius, radius);
        thumbOff.setSize(radius, radius);
        innerCircleOff.setSize(radius, radius);

        Drawable[] offModeDrawables = new Drawable[3];
        offModeDrawables[0] = shadowOff;
        offModeDrawables[1] = thumbOff;
        offModeDrawables[2] = innerCircleOff;

        LayerDrawable onMode = new LayerDrawable(onModeDrawables);
        LayerDrawable offMode = new LayerDrawable(offModeDrawables);

        StateListDrawable stl = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the checked entry must come
        // before the empty state set, which matches everything.
        stl.addState(new int[]{android.R.attr.state_checked}, onMode);
        stl.addState(new int[] {}, offMode);

        switchCompat.setThumbDrawable(stl);

        // mutate() gives these track drawables their own state, so resizing them does not change
        // other users of the same resources.
        GradientDrawable trackOn = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.toggle_background_on).mutate();
        GradientDrawable trackOff = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.toggle_background_off).mutate();

        // The track is 46×24 dp. Like the thumb size, these values are truncated to int pixels
        // rather than rounded.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        trackOn.setSize(width, height);
        trackOff.setSize(width, height);

        StateListDrawable stlBackground = new StateListDrawable();
        stlBackground.addState(new int[]{android.R.attr.state_checked}, trackOn);
        stlBackground.addState(new int[] {}, trackOff);

        switchCompat.setTrackDrawable(stlBackground);

        // Empty on and off texts leave the switch showing only its drawables.
        switchCompat.setTextOff("");
        switchCompat.setTextOn("");
    }

    public static int updateAlphaPercentage(int originalColor, int percentage) {
        // The percentage is clamped to 0..100 before it scales the color.
        if (percentage > 100) {
            percentage = 100;
        }

        if (percentage < 0) {
            percentage = 0;
        }

        // The existing alpha is scaled, not replaced. For example, alpha 200 at 50% gives 100, and
        // alpha 255 at 33% gives 84.15, rounded to 84; the RGB channels are unchanged.
        return Color.argb(Math.round(Color.alpha(originalColor) * (percentage / 100F)), Color.red(originalColor), Color.green(originalColor), Color.blue(originalColor));
    }

    public static boolean listViewCanScroll(ListView listView) {
        // Direction 1 checks downward and −1 upward, so this is true when the list can scroll
        // either way.
        return listView.canScrollList(1) || listView.canScrollList(-1);
    }

    public static boolean isViewVisibleOnParent(View view) {
        View parent;
        //noinspection PointlessBooleanExpression,ConstantConditions
        if (view != null && view.getParent() != null && view.getParent() instanceof View) {
            // The parent must be a View; a null view, a missing parent or a non-View parent all
            // give false.
            parent = (View) view.getParent();
        } else {
            return false;
        }
        Rect bounds = new Rect();
        parent.getHitRect(bounds);
        Rect globalVisibleRect = new Rect();
        view.getGlobalVisibleRect(globalVisibleRect);
        // getLocalVisibleRect overwrites bounds with the visible part of the view in its own
        // coordinates, and returns true when any part of the view is visible.
        return view.getLocalVisibleRect(bounds);
    }
}
