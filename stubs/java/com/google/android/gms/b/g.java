// Stand-in for the gms interface that m implements: a transform from an input to an output buffer.
package com.google.android.gms.b;

/** Transforms input into output. */
public interface g {
    void a(byte[] input, byte[] output);
}
