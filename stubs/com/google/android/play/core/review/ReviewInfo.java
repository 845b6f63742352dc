// Stand-in for Play Core's in-app review (com.google.android.play.core.review): see ReviewManager.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
