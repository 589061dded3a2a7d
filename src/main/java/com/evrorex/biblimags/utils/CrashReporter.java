/*
 * Forwards caught exceptions to Firebase Crashlytics unless the static flag turns reporting off.
 */
package com.evrorex.biblimags.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {

    private static boolean crashReportingDisabled = false;

    public static void recordException2(Throwable throwable){
        if(!crashReportingDisabled) FirebaseCrashlytics.getInstance().recordException(throwable);
    }

}
