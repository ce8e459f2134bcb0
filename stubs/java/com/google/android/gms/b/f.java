// Stand-in for the gms state holder used by m: one long field per name that m.java reads or writes.
// Generated: grep -o 't\.[A-Za-z_][A-Za-z0-9_]*' m.java | sort -u (C locale), one field each.
package com.google.android.gms.b;

/** Shared state of m; every field starts at 0. */
public class f {
    long A, B, C, D, F, G, H, I;
    long J, K, L, M, N, O, P, Q;
    long S, T, V, W, X, Y, a, aA;
    long aB, aC, aD, aE, aG, aH, aI, aJ;
    long aK, aL, aN, aO, aP, aQ, aR, aS;
    long aT, aU, aV, aW, aX, aY, aZ, aa;
    long ab, ac, ae, af, ag, ah, ai, aj;
    long ak, al, am, an, ao, ap, aq, ar;
    long as, at, au, av, aw, ax, ay, az;
    long b, bA, bB, bC, bD, bE, bF, bG;
    long bH, bI, bJ, bK, bL, bM, bN, bO;
    long bP, bQ, bR, bT, bU, bV, bW, bX;
    long bY, bZ, ba, bb, bc, bd, be, bg;
    long bh, bi, bj, bk, bl, bm, bn, bo;
    long bp, bq, br, bs, bt, bu, bv, bw;
    long bx, by, bz, c, cb, cc, cd, ce;
    long cf, cg, ch, ci, d, e, f, g;
    long h, i, j, k, l, n, o, p;
    long q, r, s, t, u, v, w, x;
    long y, z;
}
