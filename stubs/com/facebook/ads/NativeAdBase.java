// Stand-in for the ad SDK's native ad base: only the cache flag the app passes.
package com.facebook.ads;

public class NativeAdBase {
    public enum MediaCacheFlag {
        ALL
    }
}
