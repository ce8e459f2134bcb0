// Stand-in for the licence check library's callback interface.
package com.google.android.a.a;

/** Licence check callback (no members). */
public interface a {
}
