/*
 * Sends fling gestures from an Android GestureDetector to the AIR side as status events, carrying
 * the fling's start point and velocity.
 */
package com.example.velocityandroid;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.fre.FREContext;

class GListener extends GestureDetector.SimpleOnGestureListener {

    private FREContext freContext;

     GListener(FREContext freContext) {
        super();
        this.freContext = freContext;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The payload is "x,y,vx,vy" for the first touch. The Y velocity is negated, so an upward
        // fling with velocityY -800 is sent as 800.
        String fling = e1.getX() + "," + e1.getY() + "," + velocityX + "," + -(velocityY);
        freContext.dispatchStatusEventAsync(InitWomGestureDetector.PAN_GESTURE_END,
                fling);
        Log.i(InitWomGestureDetector.TAG, "OnFlingPerformed");
        return super.onFling(e1, e2, velocityX, velocityY);
    }




}
