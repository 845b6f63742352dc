/*
 * Callbacks for showing, moving and dismissing a magnified preview at a point.
 */
package com.wellalor.Pereface.activities.features;

import android.graphics.Bitmap;

interface PreviewListener {
    void showPreview(Bitmap bitmap, int x, int y);
    void adjustPosition(Bitmap bitmap, int x, int y);
    void playExitAnimation();
}
