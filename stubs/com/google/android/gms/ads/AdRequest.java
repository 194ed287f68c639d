// Stand-in for the ad service's request (stubs/): an ad service is not rebuilt here. It carries
// nothing; only the members the editor calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
