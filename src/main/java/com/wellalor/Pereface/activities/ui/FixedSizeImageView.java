/*
 * Image view that measures as a square whose side is the size returned by
 * ImageCropActivity.getMaxCropSize, whatever size its parent offers.
 */
package com.wellalor.Pereface.activities.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.wellalor.Pereface.activities.crop.ImageCropActivity;

public class FixedSizeImageView extends AppCompatImageView {

    public FixedSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so super.onMeasure takes this size for width and height
        // regardless of the layout attributes or the drawable's own size.
        int size = ImageCropActivity.getMaxCropSize(getContext());
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        );
    }
}
