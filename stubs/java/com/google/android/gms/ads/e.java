// Stand-in for the ads library's ad request builder.
package com.google.android.gms.ads;

/** Builds an ad request; the builder is its own request. */
public class e {

    /** Builds the request. */
    public e a() {
        return this;
    }
}
