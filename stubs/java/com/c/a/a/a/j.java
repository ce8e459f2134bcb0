// Stand-in for the in-app billing helper: listener told when an inventory query ends.
package com.c.a.a.a;

/** Inventory query finished. */
public interface j {
    void a(k result, l inventory);
}
