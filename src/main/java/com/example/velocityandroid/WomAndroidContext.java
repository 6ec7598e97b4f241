/*
 * Gives AIR the gesture extension's one function and builds a new instance on each getFunctions
 * call. dispose does nothing but log with the initializer's tag.
 */
package com.example.velocityandroid;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The gesture extension's context: registers initWomGestureDetector.
 */
public class WomAndroidContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("initWomGestureDetector", new InitWomGestureDetector());
        return functions;
    }

    @Override
    public void dispose() {
        Log.i(VelocityExtensionInitializer.TAG, "Context disposed.");
    }
}
