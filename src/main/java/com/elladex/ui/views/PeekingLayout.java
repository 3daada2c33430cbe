/*
 * Builds a swipe-to-reveal row: a main container that the user drags sideways to reveal an inner
 * container aligned to one edge. init inflates both containers and any content layouts given in
 * XML. onTouchEvent, which also decides interception, tracks a drag from ACTION_DOWN and clamps
 * the main container between 0 and the inner container's width in the reveal direction. On
 * release, onActionUp snaps the row through open or close, and the direction and RTL flag together
 * pick the sign of the open offset. An optional listener is told when a touch starts, when a snap
 * animation ends and when the parent should stop intercepting.
 */
package com.elladex.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elladex.R;
import com.elladex.utils.MiscUtils;

public class PeekingLayout extends RelativeLayout {

    /**
     * Duration in milliseconds of the snap when open or close is asked to animate; a duration of
     * zero is used otherwise.
     */
    private static final int TOGGLE_ANIMATION_TIME = 100;

    /**
     * Edge the inner container is aligned to and revealed from; with isRTL it decides whether the
     * open position is a positive or a negative x offset.
     */
    private enum PeekingDirection {
        FROM_END,
        FROM_START,
    }

    private RelativeLayout mMainContainer;
    private RelativeLayout mInnerContainer;
    /**
     * Raw screen x of the ACTION_DOWN, compared with later moves to decide whether the drag has
     * passed the touch slop.
     */
    private float initX = (float) 0.0;
    /**
     * Added to each raw touch x to get the main container's x. It is set at ACTION_DOWN to
     * container x minus touch x, so the container keeps its place under the finger, and it is
     * rebased whenever a move is clamped.
     */
    private float xCoOrdinate = (float) 0.0;
    /**
     * Scaled touch slop in pixels; a move nearer than this to initX neither moves the container
     * nor claims the gesture.
     */
    private int mSlop;

    private OnPeekingLayoutListener mPeekingLayoutListener;
    private PeekingDirection mPeekingDirection = PeekingDirection.FROM_END;

    /**
     * Read once in init from the app state manager, so a later layout-direction change is not seen
     * by this view.
     */
    private boolean isRTL = false;

    /**
     * False by default, so touch handling returns false and the row neither drags nor intercepts
     * until enablePeek(true) is called.
     */
    private boolean mIsPeekingEnabled = false;

    public PeekingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PeekingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PeekingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflation must come first because both containers are found by id in the inflated
     * peeking_layout. The alignment rule is added to the inner container's existing params, which
     * the cast assumes are RelativeLayout params.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.peeking_layout, PeekingLayout.this, true);

        mMainContainer = findViewById(R.id.peekingLayoutMainContainer);
        mInnerContainer = findViewById(R.id.peekingLayoutInnerContainer);

        isRTL = MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context);

        LayoutParams layoutParams = (LayoutParams) mInnerContainer.getLayoutParams();
        layoutParams.addRule(mPeekingDirection == PeekingDirection.FROM_END ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_START);

        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mSlop = vc.getScaledTouchSlop();

        // Content layouts come only from XML attributes; a missing attribute yields resource id 0,
        // which the checks skip. The typed array is recycled in finally even if inflating a
        // content layout throws.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PeekingLayout);
            try {
                // index 1: layout inflated into the main container
                int mainContentLayoutId = typedArray.getResourceId(1, 0);
                if (mainContentLayoutId > 0)
                    inflater.inflate(mainContentLayoutId, mMainContainer, true);
                // index 0: layout inflated into the inner container
                int innerContentLayoutId = typedArray.getResourceId(0, 0);
                if (innerContentLayoutId > 0)
                    inflater.inflate(innerContentLayoutId, mInnerContainer, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void enablePeek(boolean enable) {
        this.mIsPeekingEnabled = enable;
    }

    /**
     * Targets the fully open x: one inner-container width away from 0, with the sign chosen by
     * direction and RTL. For example, FROM_END in a left-to-right layout with an inner width of
     * 200 targets -200. The width is read at call time, so before layout the target is 0.
     */
    public void open(boolean animate, final boolean shouldUpdateOnAnimationEnd) {
        float newPositionX = 0;

        switch (mPeekingDirection) {
            case FROM_END:
                if (isRTL)
                    newPositionX = mInnerContainer.getWidth();
                else
                    newPositionX = -mInnerContainer.getWidth();
                break;
            case FROM_START:
                if (isRTL)
                    newPositionX = -mInnerContainer.getWidth();
                else
                    newPositionX = mInnerContainer.getWidth();
                break;
        }

        mMainContainer.animate()
                .x(newPositionX)
                .setDuration(animate ? TOGGLE_ANIMATION_TIME : 0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Both calls wait for the animation to finish and only happen when the
                        // caller asked for them. setIsAnimating(false) ends the state that
                        // ACTION_DOWN started.
                        if (mPeekingLayoutListener != null && shouldUpdateOnAnimationEnd) {
                            mPeekingLayoutListener.setIsAnimating(false);
                            mPeekingLayoutListener.setIsOpened(PeekingLayout.this, true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    /**
     * Slides the main container back to x = 0, the closed position for every direction, with the
     * same timing and listener rules as open.
     */
    public void close(boolean animate, final boolean shouldUpdateOnAnimationEnd) {
        mMainContainer.animate()
                .x(0)
                .setDuration(animate ? TOGGLE_ANIMATION_TIME : 0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mPeekingLayoutListener != null && shouldUpdateOnAnimationEnd) {
                            mPeekingLayoutListener.setIsAnimating(false);
                            mPeekingLayoutListener.setIsOpened(PeekingLayout.this, false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsPeekingEnabled)
            return false;

        switch (event.getActionMasked()) {
            // Example: with the container at 0 and a finger down at raw x 500, the offset is -500,
            // so a move to 380 puts the container at -120.
            case MotionEvent.ACTION_DOWN:
                initX = event.getRawX();
                xCoOrdinate = mMainContainer.getX() - event.getRawX();

                if (mPeekingLayoutListener != null)
                    mPeekingLayoutListener.setIsAnimating(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float containerPositionX = event.getRawX() + xCoOrdinate;

                // Clamps the new x between closed (0) and fully open (plus or minus the inner
                // width). On a clamp the offset is rebased to the clamped x minus the touch x, so
                // a drag back responds at once. Example for FROM_END left-to-right, inner width
                // 200, offset -500: a move to 250 gives -250, clamped to -200 with a new offset of
                // -450, and a move back to 260 then gives -190.
                switch (mPeekingDirection) {
                    case FROM_END:
                        if (isRTL) {
                            if (containerPositionX > mInnerContainer.getWidth()) {
                                containerPositionX = mInnerContainer.getWidth();
                                xCoOrdinate = mInnerContainer.getWidth() - event.getRawX();
                            } else if (containerPositionX < 0) {
                                containerPositionX = 0;
                                xCoOrdinate = -event.getRawX();
                            }
                        } else {
                            if (containerPositionX > 0) {
                                containerPositionX = 0;
                                xCoOrdinate = -event.getRawX();
                            } else if (containerPositionX < -mInnerContainer.getWidth()) {
                                containerPositionX = -mInnerContainer.getWidth();
                                xCoOrdinate = -event.getRawX() - mInnerContainer.getWidth();
                            }
                        }
                        break;
                    case FROM_START:
                        if (isRTL) {
                            if (containerPositionX > 0) {
                                containerPositionX = 0;
                                xCoOrdinate = mMainContainer.getX() - event.getRawX();
                            } else if (containerPositionX < -mInnerContainer.getWidth()) {
                                containerPositionX = -mInnerContainer.getWidth();
                                xCoOrdinate = -event.getRawX() - mInnerContainer.getWidth();
                            }
                        } else {
                            if (containerPositionX > mInnerContainer.getWidth()) {
                                containerPositionX = mInnerContainer.getWidth();
                                xCoOrdinate = mInnerContainer.getWidth() - event.getRawX();
                            } else if (containerPositionX < 0) {
                                containerPositionX = 0;
                                xCoOrdinate = mMainContainer.getX() - event.getRawX();
                            }
                        }
                        break;
                }

                // Below the slop the container stays still and false is returned, so small jitters
                // stay with the children. Past it, the parent is asked to stop intercepting and
                // the move is consumed.
                if (Math.abs(event.getRawX() - initX) > mSlop) {
                    if (mPeekingLayoutListener != null)
                        mPeekingLayoutListener.requestDisallowInterceptTouchEvent(event);

                    mMainContainer.setX(containerPositionX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The value passed on is the x the finger would put the container at, not a width.
                float mainContainerOriginalWidth = event.getRawX() + xCoOrdinate;
                onActionUp(mainContainerOriginalWidth);
                break;
            // Any other action, such as ACTION_CANCEL, also snaps the row open or closed and
            // consumes the event.
            default:
                onActionUp(event.getRawX() + xCoOrdinate);
                return true;
        }
        return false;
    }

    /**
     * Snaps to the nearer end, using half the inner width (integer division) as the threshold.
     * Example for FROM_END left-to-right, inner width 200: a release at -120 is past -100 and
     * opens, while -50 closes. Both paths animate and report to the listener.
     */
    private void onActionUp(float mainContainerOriginalWidth) {
        switch (mPeekingDirection) {
            case FROM_END:
                if (isRTL) {
                    if (mainContainerOriginalWidth < mInnerContainer.getWidth() / 2)
                        this.close(true, true);
                    else
                        this.open(true, true);
                } else {
                    if (mainContainerOriginalWidth > -mInnerContainer.getWidth() / 2)
                        this.close(true, true);
                    else
                        this.open(true, true);
                }
                break;
            case FROM_START:
                if (isRTL) {
                    if (mainContainerOriginalWidth > -mInnerContainer.getWidth() / 2)
                        this.close(true, true);
                    else
                        this.open(true, true);
                } else {
                    if (mainContainerOriginalWidth < mInnerContainer.getWidth() / 2)
                        this.close(true, true);
                    else
                        this.open(true, true);
                }
                break;
        }
    }

    public void setOnPeekingLayoutListener(OnPeekingLayoutListener mListener) {
        this.mPeekingLayoutListener = mListener;
    }

    /**
     * setIsAnimating(true) arrives on touch down and false after a reported snap. setIsOpened
     * gives the final state. requestDisallowInterceptTouchEvent is called on each move past the
     * slop.
     */
    public interface OnPeekingLayoutListener {
        void setIsAnimating(boolean isAnimating);

        void setIsOpened(PeekingLayout peekingLayout, boolean isOpened);

        void requestDisallowInterceptTouchEvent(MotionEvent event);
    }

}
