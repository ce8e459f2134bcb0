// Stand-in for the in-app billing helper: the inventory (offered skus and owned purchases).
package com.c.a.a.a;

import java.util.Map;

/** Sku details and purchases, looked up by sku. */
public class l {
    private final Map<String, o> details;
    private final Map<String, m> purchases;

    l(Map<String, o> details, Map<String, m> purchases) {
        this.details = details;
        this.purchases = purchases;
    }

    /** Details of sku, or null if not offered. */
    public o a(String sku) {
        return details.get(sku);
    }

    /** Purchase of sku, or null if not owned. */
    public m b(String sku) {
        return purchases.get(sku);
    }

    /** Whether sku is owned. */
    public boolean c(String sku) {
        return purchases.containsKey(sku);
    }
}
