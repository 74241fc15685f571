// Stand-in for the MoPub SDK (not served on Maven Central; an ad service): initialising it does nothing.
package com.mopub.common;

import android.content.Context;

public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, Object initializationListener) {
    }
}
