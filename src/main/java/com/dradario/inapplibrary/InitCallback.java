/*
 * Success or failure notification for an initialization, with the failure cause.
 */
package com.dradario.inapplibrary;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(Throwable throwable);
}
