// Stand-in for the in-app billing helper: the result of a billing call.
package com.c.a.a.a;

/** A response code (0 = OK) and a message. */
public class k {
    private final int response;
    private final String message;

    public k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Success: the response is 0. */
    public boolean a() {
        return response == 0;
    }

    /** Failure: the response is not 0. */
    public boolean b() {
        return !a();
    }
}
