// Stand-in for the ad SDK's native ad view: an empty view, since no native ad ever loads here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
