// Stand-in for Play Core tasks (com.google.android.play.core.tasks): see Task.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
