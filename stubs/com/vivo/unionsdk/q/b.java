// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.q;

/**
 * The loader's callback.
 */
public interface b {

    void onDataLoadFailed(a_2 error);

    void onDataLoadSucceeded(h result);
}
