// Stand-in for OpenCV's Android glue (org.opencv.android, not served): see OpenCVLoader.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class Utils {
    /** Copies an ARGB_8888 bitmap into mat as 8-bit RGBA, one row per bitmap row. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        // Any bitmap config works here via getPixels; OpenCV's takes only ARGB_8888 or RGB_565.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
