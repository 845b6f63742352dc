// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the listener type the app implements.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
