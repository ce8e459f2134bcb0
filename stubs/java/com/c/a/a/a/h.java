// Stand-in for the in-app billing helper: listener told when a purchase flow ends.
package com.c.a.a.a;

/** Purchase finished: the result, and the purchase (null on failure). */
public interface h {
    void a(k result, m purchase);
}
