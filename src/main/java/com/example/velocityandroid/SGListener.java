/*
 * Reports pinch gestures as status events carrying the focus point and the change in scale since
 * the previous callback. onScaleBegin resets lastScale to 1, and onScale and onScaleEnd each
 * divide the current factor by lastScale and then store the new factor.
 */
package com.example.velocityandroid;

import android.util.Log;
import android.view.ScaleGestureDetector;

import com.adobe.fre.FREContext;

class SGListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private FREContext freContext;
    private float lastScale;

    SGListener(FREContext freContext) {
        super();
        this.freContext = freContext;
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        // Example: factors of 1.1 and then 1.21 send 1.1 (1.1/1) and then 1.1 (1.21/1.1).
        float scaleChange = scale / lastScale;
        lastScale = scale;
        // The third field is always 0, so the payload keeps the same four-field layout as the
        // fling event.
        String pinch = detector.getFocusX() + "," + detector.getFocusY() + "," + 0 + "," + scaleChange;
        freContext.dispatchStatusEventAsync(InitWomGestureDetector.PINCH_GESTURE_MOVE, pinch);
        Log.i(InitWomGestureDetector.TAG, "OnScalePerforming");
        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastScale = 1;
        Log.i(InitWomGestureDetector.TAG, "OnScaleBegin");
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        float scaleChange = scale / lastScale;
        lastScale = scale;
        String pinch = detector.getFocusX() + "," + detector.getFocusY() + "," + 0 + "," + scaleChange;
        freContext.dispatchStatusEventAsync(InitWomGestureDetector.PINCH_GESTURE_END, pinch);
        Log.i(InitWomGestureDetector.TAG, "OnScaleEnd");
        super.onScaleEnd(detector);
    }

}
