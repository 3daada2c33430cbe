/*
 * Detects swipes by comparing pointer positions with a stored reference point on each monitored
 * axis. It fires an empty hook once per change of direction and never consumes the event.
 * ACTION_DOWN sets the reference points. ACTION_MOVE fires hooks once movement passes the
 * threshold and then moves the reference forward. ACTION_UP repeats the check without moving it.
 */
package com.elladex.listeners;

import android.view.MotionEvent;
import android.view.View;

public class CustomOnTouchListener implements View.OnTouchListener, OnTouchSwipeListenter {
    /**
     * Records the last direction reported on an axis. This class never resets it to IDLE, so a
     * later gesture in the same direction fires nothing until the opposite direction has been
     * reported.
     */
    public static enum MoveState
    {
        POSITIVE, NEGATIVE, IDLE;
    }
    public static enum MonitorAxes
    {
        Y, X, BOTH
    }
    private CustomOnTouchListener.MoveState mYMove = CustomOnTouchListener.MoveState.IDLE;
    private CustomOnTouchListener.MoveState mXMove = CustomOnTouchListener.MoveState.IDLE;
    /**
     * The reference moves only when the threshold is crossed, so small moves add up until together
     * they exceed it.
     */
    private float mLastYpos;
    private float mYThresh;
    private float mLastXpos;
    private float mXThresh;
    private MonitorAxes mAxes;

    /**
     * Thresholds are compared strictly against raw coordinate deltas. A null axes value matches no
     * branch, so no hook fires.
     */
    public CustomOnTouchListener(float Ythreshold, float Xthreshold, CustomOnTouchListener.MonitorAxes axes){
        super();
        mYThresh = Ythreshold;
        mXThresh = Xthreshold;
    mAxes=axes;

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float deltaY=0,deltaX=0;
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            if(mAxes==MonitorAxes.Y || mAxes==MonitorAxes.BOTH) {
                mLastYpos = event.getY();
            }
            if(mAxes==MonitorAxes.X || mAxes==MonitorAxes.BOTH) {
                mLastXpos=event.getX();
            }
        }

        else if(event.getAction()== MotionEvent.ACTION_MOVE){
            if(mAxes==MonitorAxes.Y || mAxes==MonitorAxes.BOTH) {
                deltaY= event.getY()-mLastYpos;
                // Example with mYThresh 20 and a down at y=100. A move to 125 gives 25, fires
                // onSwipeUp, stores POSITIVE and moves the reference to 125. A move to 140 gives
                // 15 and does nothing. A move to 150 gives 25, but POSITIVE is already stored, so
                // only the reference moves.
                if(Math.abs(deltaY)>mYThresh )
                {
                    // Screen Y grows downward, so a negative delta fires onSwipeDown. On X, a
                    // negative delta fires onSwipeRight.
                    if(deltaY<0 && mYMove!=CustomOnTouchListener.MoveState.NEGATIVE)
                    {onSwipeDown();
                        mYMove=CustomOnTouchListener.MoveState.NEGATIVE;
                    }


                    else if(deltaY>0 && mYMove!=CustomOnTouchListener.MoveState.POSITIVE)
                    {onSwipeUp();
                        mYMove=CustomOnTouchListener.MoveState.POSITIVE;
                    }

                    mLastYpos=event.getY();
                }

            }
            if(mAxes==MonitorAxes.X || mAxes==MonitorAxes.BOTH) {
                deltaX= event.getX()-mLastXpos;
                if(Math.abs(deltaX)>mXThresh)
                {
                    if(deltaX<0 && mXMove!=CustomOnTouchListener.MoveState.NEGATIVE)
                    {onSwipeRight();
                        mXMove=CustomOnTouchListener.MoveState.NEGATIVE;
                    }


                    if(deltaX>0 && mXMove!=CustomOnTouchListener.MoveState.POSITIVE)
                    {onSwipeLeft();
                        mXMove=CustomOnTouchListener.MoveState.POSITIVE;
                    }

                    mLastXpos=event.getX();
                }

            }

        }

        else if(event.getAction()== MotionEvent.ACTION_UP){
            // The release is checked against the reference left by the last crossing, so a final
            // stretch past the threshold still fires if the direction differs.
            if(mAxes==MonitorAxes.Y || mAxes==MonitorAxes.BOTH) {
                deltaY= event.getY()-mLastYpos;
                if(Math.abs(deltaY)>mYThresh)
                {
                    if(deltaY<0)
                    {if( mYMove!=CustomOnTouchListener.MoveState.NEGATIVE){
                     onSwipeDown();mYMove=CustomOnTouchListener.MoveState.NEGATIVE;
                    }

                    }

                    if(deltaY>0)
                    {
                       if( mYMove!=CustomOnTouchListener.MoveState.POSITIVE)
                        { onSwipeUp();
                            mYMove=CustomOnTouchListener.MoveState.POSITIVE;
                        }
                    }


                }
                deltaY=0.f;
            }
            if(mAxes==MonitorAxes.X || mAxes==MonitorAxes.BOTH) {
                deltaX= event.getX()-mLastXpos;
                if(Math.abs(deltaX)>mXThresh)
                {
                    if(deltaX<0)
                    {
                        if( mXMove!=CustomOnTouchListener.MoveState.NEGATIVE){
                        onSwipeRight();
                            mXMove=CustomOnTouchListener.MoveState.NEGATIVE;
                        }

                    }

                    if(deltaX>0)
                    {
                        if( mXMove!=CustomOnTouchListener.MoveState.POSITIVE)
                        { onSwipeLeft();
                            mXMove=CustomOnTouchListener.MoveState.POSITIVE;
                        }
                    }


                }
                deltaX=0.f;
            }
        }
        // Returning false leaves each event to the view's own handling. MOVE and UP only reach
        // this listener if something consumes ACTION_DOWN.
        return false;
    }

    /**
     * The four hooks are empty here, so nothing happens unless they are overridden.
     */
    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }
 }
