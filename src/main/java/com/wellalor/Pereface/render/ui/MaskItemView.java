/*
 * Shows one mask as an item: it inflates its layout into itself, keeps the AssetLocator and has
 * Glide load the image at the locator's asset URL into the image view. getMask hands the same
 * locator back to callers.
 */
package com.wellalor.Pereface.render.ui;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellalor.Pereface.R;

import state.AssetLocator;

public class MaskItemView extends FrameLayout {
    public static final String TAG = MaskItemView.class.toString();

    ImageView imageView;
    ImageView lockImage;

    AssetLocator mask;

    public MaskItemView(Context context, AssetLocator mask) {
        super(context);
        // Passing this as the root attaches the layout's views as children, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.view_item_mask, this);

        imageView = (ImageView) findViewById(R.id.imageView);
        lockImage = (ImageView) findViewById(R.id.lock_image);

        this.mask = mask;

        Glide.with(context).load(Uri.parse(this.mask.getAssetUrl())).into(imageView);


    }

    public AssetLocator getMask() {
        return mask;
    }
}
