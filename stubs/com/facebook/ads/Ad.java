// Stand-in for the ad SDK, which no registry here serves: there is no ad server, so every load
// answers with a no-fill error.
package com.facebook.ads;

public interface Ad {
}
