// Stand-in for the StartApp ad SDK, which no registry here serves: there is no ad server, so the
// fallback ad shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
