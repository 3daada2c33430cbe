/*
 * Single-method callback taking two typed arguments and returning nothing.
 */
package com.elladex.utils.callback;

public interface Callback2<P0, P1> {

    void invoke(P0 p0, P1 p1);
}
