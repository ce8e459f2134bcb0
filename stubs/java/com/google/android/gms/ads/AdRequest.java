// Stand-in for the ads library's ad request and its builder.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, as there is no ad network here. */
public class AdRequest {

    /** Builds an ad request. */
    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
