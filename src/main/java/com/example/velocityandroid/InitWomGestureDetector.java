package com.example.velocityandroid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Lays a full-screen transparent overlay on the activity and routes its touches to fling and pinch
 * detectors. Results are reported to AIR as status events.
 */
public class InitWomGestureDetector implements FREFunction {

    private GestureDetector gDetector;
    private ScaleGestureDetector sDetector;
    private Activity womActivity;
    private Context context;
    private View parentView;
    private ViewGroup gestureDetectionLayer;

    //Event Types
    public static final String PAN_GESTURE_MOVE = "UIPanGestureStateMove";
    public static final String PAN_GESTURE_END = "UIPanGestureStateEnd";
    public static final String PINCH_GESTURE_MOVE = "UIPinchGestureStateMove";
    public static final String PINCH_GESTURE_END = "UIPinchGestureStateEnd";

    public static final String TAG = "wom-ane-android";

    @Override
    public FREObject call(FREContext ctx, FREObject[] freObjects) {
        //Assign extension context to the global var of the VelocityExtensionInitializer class
        VelocityExtensionInitializer.extensionContext = ctx;

        //Assign womActivity variables
        this.womActivity = ctx.getActivity();
        // The overlay is built with the application context rather than the activity.
        this.context = womActivity.getApplicationContext();

        //Create view listeners
        gDetector = new GestureDetector(womActivity, new GListener(ctx));
        sDetector = new ScaleGestureDetector(womActivity, new SGListener(ctx));

        //Create the new transparent view that will overlay the entire stage
        gestureDetectionLayer = new RelativeLayout(this.context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                //Pass every event to both the fling and the scale detector
                gDetector.onTouchEvent(event);
                sDetector.onTouchEvent(event);

                // Only single-pointer events reach the AIR view, so multi-touch is handled by the
                // detectors alone. parentView is read at touch time and is assigned below, once
                // the overlay is attached.
                if (event.getPointerCount() == 1) {
                    //If one pointer, ie, pan down on android, pass the event to the adobe layer
                    parentView.dispatchTouchEvent(event);
                }
                // Returning true claims every event, so the overlay keeps getting the rest of each
                // gesture.
                return true;
            }

        };

        //Now put the overlay over the adobe views
        womActivity.addContentView(gestureDetectionLayer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        //Get the actual Adobe layer -- should be parent view.
        parentView = ((ViewGroup)gestureDetectionLayer.getParent()).getChildAt(0);

        FREObject returnObject = null;
        try {
            // Returns an empty-string object, or null if creation fails on the wrong thread.
            returnObject = FREObject.newObject("");
        } catch (FREWrongThreadException e) {
            Log.wtf(TAG, "Problem with creating FREObject", e);
        }
        return returnObject;

    }

}
