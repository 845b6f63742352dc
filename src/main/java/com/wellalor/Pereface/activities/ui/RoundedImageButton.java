/*
 * Frame that inflates an image, a lock icon and an inner button, then loads a picture into the
 * image with rounded corners through Glide. Child references are looked up in onFinishInflate,
 * which runs when this view itself is inflated from XML, so loadImage, setEnabled and
 * setOnClickListener depend on that having happened. Clicks and enabled state go to the inner
 * button, and clicks pass through DebouncedRoundedButtonClickListener.
 */
package com.wellalor.Pereface.activities.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.wellalor.Pereface.R;

public class RoundedImageButton extends FrameLayout {

    /**
     * Time of the last accepted click, read and written by DebouncedRoundedButtonClickListener;
     * the starting 0 lets the first click through.
     */
    public long lastClickTime = 0;
    FrameLayout mainImageContainer;
    private ImageView lockImage;
    private ImageView mainImage;
    private AppCompatButton button;

    public RoundedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public RoundedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }


    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rounded_image_button, this);
    }

    /**
     * margin is applied in pixels on all four sides of the image inside a match-parent frame.
     * Glide decodes the picture at imageSize + 100 in each dimension, e.g. 400 for an imageSize of
     * 300, then rounds its corners by radius. isLocked only ever shows the lock icon; false leaves
     * it as it was.
     */
    public final void loadImage(Uri uri, int margin, int imageSize, int radius, int secondarySize, boolean isLocked) {

        FrameLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(margin, margin, margin, margin);
        mainImage.setLayoutParams(params);

        Glide.with(getContext()).load(uri)
                .apply(new RequestOptions().transform(new RoundedCorners(radius)).override(imageSize + 100)).into(mainImage);

        if (isLocked) {
            lockImage.setVisibility(VISIBLE);
        }

    }


    public final ImageView getMainImage() {
        return mainImage;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        lockImage = this.findViewById(R.id.lock_image);
        button = this.findViewById(R.id.button1);

        mainImage = this.findViewById(R.id.main_image);
        mainImageContainer = this.findViewById(R.id.main_image_container);
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner button's enabled flag changes; the frame's own flag stays as it is.
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Each listener gets a new wrapper that shares this view's lastClickTime.
        button.setOnClickListener(new DebouncedRoundedButtonClickListener(this, l));
    }

}
