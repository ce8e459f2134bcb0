// Stand-in for the in-app billing helper: listener told when setup ends.
package com.c.a.a.a;

/** Setup finished. */
public interface i {
    void a(k result);
}
