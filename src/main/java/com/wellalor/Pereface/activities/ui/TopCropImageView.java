/*
 * Image view that scales its drawable uniformly to cover the padded area with no offset, so the
 * top-left corner stays fixed and any overflow is cut off at the right or bottom. Each layout and
 * frame change recomputes the scale.
 */
package com.wellalor.Pereface.activities.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix set by updateImageMatrix is only used in MATRIX mode.
        setScaleType(ScaleType.MATRIX);
    }


    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Matrix matrix = getImageMatrix();
            int pWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int pHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int dWidth = drawable.getIntrinsicWidth();
            int dHeight = drawable.getIntrinsicHeight();
            // Pick the side that makes the image fill the view
            float scale;
            // Cross-multiplying compares aspect ratios without division: a 200×100 drawable in a
            // 100×100 area gives 20000 > 10000, so it is wider than the view, scale = 100/100 = 1,
            // and the extra 100 px of width is cut off on the right.
            if (dWidth * pHeight > dHeight * pWidth) {
                // Scale the height of the image in relation to the view
                scale = (float) pHeight / (float) dHeight;
            } else {
                // The image needs to be scaled according to its width
                scale = (float) pWidth / (float) dWidth;
            }
            // setScale replaces any earlier scale or translation held in the matrix.
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super.setFrame, so getWidth still reports the old size here; onLayout
        // repeats the update with the new size.
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }
}
