// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.p;

/**
 * Tells the callback that the load brought no shortcuts: -5.
 */
class g$u$d extends g$u$c {

    g$u$d(g$u parent) {
        super(parent, -5);
    }
}
