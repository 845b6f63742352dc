package com.wellalor.Pereface.activities.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.templates.SkinConfig;
import com.wellalor.Pereface.activities.templates.TemplateRepository;

import java.io.File;

/**
 * LinearLayout that draws the app's main background image.
 * The background is loaded once in the constructor.
 * If no custom background exists, falls back to the default bgr_main resource.
 */
public class AppBackgroundView extends LinearLayout
{
    /**
     * Stays null when no custom background was decoded; showBackgroundImage() checks this to
     * decide whether to do anything.
     */
    private ImageView backgroundImage = null;

    /**
     * Only constructors taking attributes exist, so this view is meant to be inflated from layout
     * XML.
     */
    public AppBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupBackground(context);
    }

    public AppBackgroundView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    /**
     * Decodes the custom background file into a full-size image view,
     * or uses the default background resource when there is none.
     */
    private void setupBackground(Context context) {
        TemplateRepository repo = new TemplateRepository(context);
        SkinConfig skinConfig = repo.getSkinConfig();
        if (skinConfig.hasBackground()) {
            File bgFile = skinConfig.getBackgroundFile();
            // When the skin reports a background but gives no file, or a file that can't be
            // decoded, execution falls through to the default resource below.
            Bitmap bitmap = bgFile == null ? null : BitmapFactory.decodeFile(bgFile.getAbsolutePath(), null);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                backgroundImage = new ImageView(context);
                backgroundImage.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                backgroundImage.setAdjustViewBounds(true);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                backgroundImage.setImageDrawable(drawable);
                addView(backgroundImage);
                // Returning here skips the default bgr_main resource, so only one of the two
                // backgrounds is ever set up.
                return;
            }
        }
        setBackgroundResource(R.drawable.bgr_main);
    }

    /**
     * Shows the custom background image in place of the background resource.
     * No-op if no custom background was loaded.
     */
    public final void showBackgroundImage() {
        if (backgroundImage != null) {
            // A resource id of 0 removes the current background drawable so only the image view is
            // drawn.
            setBackgroundResource(0);
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }
}
