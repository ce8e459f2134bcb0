// Stand-in for the in-app billing helper: a purchase.
package com.c.a.a.a;

/** A purchase of one sku. */
public class m {
    private final String sku;

    public m(String sku) {
        this.sku = sku;
    }

    /** The sku bought. */
    public String a() {
        return sku;
    }
}
