package com.elladex.helpers;

/**
 * Immutable group of three values, the three-element counterpart of android.util.Pair.
 */
public class Triplet<A, B, C> {

    private final A mFirst;
    private final B mSecond;
    private final C mThird;

    public Triplet(A first, B second, C third) {
        mFirst = first;
        mSecond = second;
        mThird = third;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }

    public C getThird() {
        return mThird;
    }
}
