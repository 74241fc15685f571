// Stand-in for play-services-ads 19.x, which is not served: only the members AdViewWapps calls.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
