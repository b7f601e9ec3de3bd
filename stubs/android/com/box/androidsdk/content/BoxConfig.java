// Stand-in for the Box Android SDK (com.box:box-android-sdk), which is not served to this build.
// It holds only the SDK's static application context, which the app's BoxContentProvider and
// BoxSession.authenticate(..) set.
package com.box.androidsdk.content;

import android.content.Context;

public class BoxConfig {

    public static Context APPLICATION_CONTEXT;
}
