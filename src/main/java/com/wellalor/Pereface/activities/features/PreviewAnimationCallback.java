/*
 * Shows a magnified preview bitmap in the activity's overlay image and places it just above a
 * given point inside the rounded layout. It plays the zoom-in animation when showing and the
 * zoom-out animation on exit.
 */
package com.wellalor.Pereface.activities.features;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

final class PreviewAnimationCallback implements PreviewListener {

    FeatureSelectionActivity activity;

    PreviewAnimationCallback(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void playExitAnimation() {
        activity.zoomOutAnimation.playOn(activity.magnifyingImage);
    }

    /**
     * Centres the overlay on x and raises it above y by its height plus 15% of the bitmap height,
     * offset by the rounded layout's position. Centring uses the view's current size, not the
     * params set here. With the layout at (50,100), a 200x200 bitmap and view, and point
     * (120,300), the margins come to 70 and 170.
     */
    private void positionOverlay(Bitmap bitmap, int x, int y) {
        int verticalDiff = (int) (bitmap.getHeight() * -0.15);
        int mTop = (int) activity.roundedLayout.getY();
        int mLeft = (int) activity.roundedLayout.getX();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.magnifyingImage.getLayoutParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        params.leftMargin = mLeft + x - (activity.magnifyingImage.getWidth() / 2);
        params.topMargin = mTop + verticalDiff + y - activity.magnifyingImage.getHeight();
        activity.magnifyingImage.setLayoutParams(params);

        activity.magnifyingImage.invalidate();
    }

    @Override
    public void adjustPosition(Bitmap preview, int x, int y) {
        positionOverlay(preview, x, y);
    }

    @Override
    public void showPreview(Bitmap preview, int x, int y) {
        activity.magnifyingImage.setImageBitmap(preview);
        positionOverlay(preview, x, y);
        activity.zoomInAnimation.playOn(activity.magnifyingImage);
    }
}
