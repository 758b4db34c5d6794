/*
 * Copies app_id and app_key via getParam into static fields at application start, for
 * PlatformSDK.init to read.
 */
package com.zalrilin.qile.sdk;

import com.zalrilin.qile.CrashApplication;

public class PlatformApplication extends CrashApplication {

    private static final String TAG = "PlatformApplication";

    public static String app_id;
    public static String app_key;

    @Override
    public void onCreate() {
        super.onCreate();
        app_id = getParam("app_id");
        app_key = getParam("app_key");
    }
}
