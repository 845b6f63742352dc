/*
 * Compound button made of an image and a text inside a clickable inner button, styled from XML
 * attributes. The constructors inflate the layout and read resource ids for text color, image,
 * tint, text and background; onFinishInflate then looks up the child views and applies those ids.
 * TitleActivity sizes the text through setTextSize, measureText and the text view's size, and sets
 * the image-to-text weights. Clicks reach the inner button through
 * DebouncedTextButtonClickListener.
 */
package com.wellalor.Pereface.activities.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.wellalor.Pereface.R;

public class TextAndImageButton extends FrameLayout {
    /**
     * Each attribute's position here is the index passed to getResourceId in readAttributes: 0
     * text color, 1 image, 2 tint, 3 text, 4 background.
     */
    public static final int[] READ_ATTRS = {
            android.R.attr.textColor,
            android.R.attr.src,
            android.R.attr.tint,
            android.R.attr.text,
            R.attr.backgroundTint};

    public ImageView imageView;
    public AppCompatButton button;
    /**
     * Time of the last accepted click, read and written by DebouncedTextButtonClickListener; the
     * starting 0 lets the first click through.
     */
    public long lastClickTime = 0;
    private int textColorResId;
    private int imageResId;
    private int tintResId;
    private int textResId;
    private int backgroundResId;
    private TextView textView;
    private ViewGroup container;

    public TextAndImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TextAndImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_text_and_image_button, this);

        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, READ_ATTRS);
        // getResourceId returns 0 for an attribute that is not set, and applyStyle needs the text
        // color, image, tint and text to be resource references, because id 0 names no resource.
        imageResId = typedArray.getResourceId(1, 0);
        textResId = typedArray.getResourceId(3, 0);
        textColorResId = typedArray.getResourceId(0, 0);
        tintResId = typedArray.getResourceId(2, 0);
        backgroundResId = typedArray.getResourceId(4, 0);
        // recycle hands the array back for reuse, so it has to follow the last read.
        typedArray.recycle();
    }

    public final void setTextSize(int unit, float value) {
        this.textView.setTextSize(unit, value);
    }

    /**
     * Width and height are 0 until the text view has been laid out.
     */
    public final int getTextWidth() {
        return this.textView.getWidth();
    }

    public final int getTextHeight() {
        return this.textView.getHeight();
    }

    /**
     * Measures the tight ink bounds of the current text with a paint that copies the text view's
     * typeface and pixel size, so the result follows the last setTextSize call; text drawn 250 by
     * 40 px returns those values.
     */
    public final TextBounds measureText() {
        android.graphics.Paint textPaint = new android.graphics.Paint();
        Rect bounds = new Rect();
        textPaint.setTypeface(textView.getTypeface());
        textPaint.setTextSize(textView.getTextSize());
        textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
        return new TextBounds(bounds.width(), bounds.height());
    }

    public void applyStyle() {
        Context context = this.getContext();

        imageView.setImageDrawable(ContextCompat.getDrawable(context, imageResId));
        imageView.setColorFilter(ContextCompat.getColor(context, tintResId));

        textView.setTextColor(ContextCompat.getColor(context, textColorResId));
        textView.setText(textResId);
        // Without backgroundTint the inner button gets the theme's selectable item background.
        // With it, only its presence counts: the container gets 30 px padding and a fixed ripple
        // drawable is used.
        if (backgroundResId == 0) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            button.setBackgroundResource(typedArray.getResourceId(0, 0));
            typedArray.recycle();
        } else {
            this.container.setPadding(30, 30, 30, 30);
            button.setBackgroundResource(R.drawable.title_button_with_ripple);
        }
    }

    public final void setWeights(float imageWeight, float textWeight) {
        // The casts require both children to sit in a LinearLayout in the inflated layout, and
        // this must run after onFinishInflate has set imageView and textView.
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        imageLayoutParams.weight = imageWeight;
        imageView.setLayoutParams(imageLayoutParams);
        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textLayoutParams.weight = textWeight;
        textView.setLayoutParams(textLayoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = this.findViewById(R.id.image_view);
        textView = this.findViewById(R.id.text_view);
        button = this.findViewById(R.id.button1);
        container = this.findViewById(R.id.container);
        // Runs after the lookups because applyStyle writes to imageView, textView, button and
        // container.
        applyStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
        // A disabled button dims its image and text to half opacity; the frame's own enabled flag
        // stays as it is.
        imageView.setAlpha(enabled ? 1.0f : 0.5f);
        textView.setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Each listener gets a new wrapper that shares this view's lastClickTime.
        button.setOnClickListener(new DebouncedTextButtonClickListener(this, l));
    }
}
