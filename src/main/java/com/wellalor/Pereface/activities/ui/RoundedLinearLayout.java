/*
 * Linear layout that clips everything it draws, background and children alike, to a rounded
 * rectangle whose corner radius is 5% of its width.
 */
package com.wellalor.Pereface.activities.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {


    private Path clipPath = new Path();
    private float cornerRadius = 0;


    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip limited to this view, so whatever the parent draws
        // afterwards is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        // Example: a 400 px wide view gets a radius of 20; the int cast truncates, so a 390 px
        // width gives 19.
        int radius = (int) (w * 0.05);

        cornerRadius = radius;

        RectF rect = new RectF(0, 0, w, h);

        // The path is rebuilt on every size change so the clip follows the new bounds.
        clipPath = new Path();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }
}
