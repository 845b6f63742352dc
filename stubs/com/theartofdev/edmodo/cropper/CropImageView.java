/*
 * Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served).
 * It shows the image, rotates it, and crops the largest centred window of the fixed aspect ratio
 * (no dragging of the window), saving the crop at the asked size. Loading and saving run off the
 * main thread; their results arrive on it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    /** The crop is always scaled to exactly the asked size. */
    public enum RequestSizeOptions { RESIZE_EXACT }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The end of a save; a failed save is logged and carries its error. */
    public static class CropResult {
        private final Exception error;

        CropResult(Exception error) {
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1, minWidth, minHeight;
    private boolean fixedAspectRatio;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap decoded = BitmapFactory.decodeStream(in);
                post(() -> show(decoded));
            } catch (Exception e) {
                post(() -> show(null));
            }
        }, "CropImageView load").start();
    }

    private void show(Bitmap image) {
        bitmap = image;
        setImageBitmap(image);
    }

    /** The window is not zoomed into. */
    public void setAutoZoomEnabled(boolean autoZoom) {
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /** Sets the aspect ratio of the crop window. */
    public void setAspectRatio(int aspectX, int aspectY) {
        // Unlike the library, which also turns the fixed aspect ratio on here and throws at once
        // for a value of 0 or below, this keeps the ratio unused until setFixedAspectRatio(true).
        // A zero aspectX or aspectY then makes crop() divide by zero on the save thread, so the
        // save fails and its CropResult carries the error.
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /** Sets the smallest size a crop may have, in image pixels. */
    public void setMinCropResultSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /** Rotates the image by the given degrees, clockwise. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        show(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** The largest centred window of the aspect ratio (or the whole image), never below the minimum size. */
    private Bitmap crop(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int cropWidth = width, cropHeight = height;
        if (fixedAspectRatio) {
            cropWidth = Math.min(width, height * aspectX / aspectY);
            cropHeight = cropWidth * aspectY / aspectX;
        }
        cropWidth = Math.min(width, Math.max(cropWidth, minWidth));
        cropHeight = Math.min(height, Math.max(cropHeight, minHeight));
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat format, int quality,
                                      int reqWidth, int reqHeight, RequestSizeOptions options) {
        Bitmap source = bitmap;
        new Thread(() -> {
            Exception error = null;
            try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                if (source == null) throw new IllegalStateException("no image to crop");
                Bitmap.createScaledBitmap(crop(source), reqWidth, reqHeight, true).compress(format, quality, out);
            } catch (Exception e) {
                Log.e("CropImageView", "crop not saved", e);
                error = e;
            }
            CropResult result = new CropResult(error);
            post(() -> {
                if (listener != null) listener.onCropImageComplete(this, result);
            });
        }, "CropImageView save").start();
    }
}
