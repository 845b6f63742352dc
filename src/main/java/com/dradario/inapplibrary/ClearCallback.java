/*
 * Reports the end of a cancelled-purchase clear, as failure or completion.
 */
package com.dradario.inapplibrary;

public interface ClearCallback {
    void onClearFailed(Throwable error);

    void onClearFinished();
}
