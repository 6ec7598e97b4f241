/*
 * Entry point of the native extension: the runtime calls initialize, then createContext for each
 * context it needs, and dispose at shutdown.
 */
package com.example.velocityandroid;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class VelocityExtensionInitializer implements FREExtension {

    public static final String TAG = "VelocityExtensionInitializer";

    public static FREContext extensionContext;
    public static Context appContext;

    @Override
    public void initialize() {
        Log.i(TAG, "Extension initialized");

    }

    @Override
    public FREContext createContext(String contextType) {
        Log.i(TAG, "Context created");
        // contextType is ignored, and each call returns a new WomAndroidContext.
        return new WomAndroidContext();
    }

    @Override
    public void dispose() {
        Log.i(TAG, "Extension disposed.");
        // Clearing the static references drops the context stored by InitWomGestureDetector, so
        // nothing holds it after disposal.
        appContext = null;
        extensionContext = null;
    }
}
