/*
 * Turns an Android Bitmap into a single-channel grayscale OpenCV Mat and leaves the caller's
 * bitmap unchanged.
 */
package app.util;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BitmapConverter {

    public static Mat bitmapToGrayMat(Bitmap bmp) {
        Mat image = new Mat();
        // Copies the bitmap to ARGB_8888 first, so bitmapToMat yields the four-channel RGBA Mat
        // that COLOR_RGBA2GRAY expects.
        Utils.bitmapToMat(bmp.copy(Bitmap.Config.ARGB_8888, true), image);
        Mat gray_image = new Mat();
        Imgproc.cvtColor(image, gray_image, Imgproc.COLOR_RGBA2GRAY);
        return gray_image;
    }

}
