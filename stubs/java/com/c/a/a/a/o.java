// Stand-in for the in-app billing helper: details of a sku on offer.
package com.c.a.a.a;

/** Details of one sku. */
public class o {
    private final String sku;

    public o(String sku) {
        this.sku = sku;
    }
}
