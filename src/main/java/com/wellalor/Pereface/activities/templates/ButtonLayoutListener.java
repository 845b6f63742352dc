/*
 * Sets the text size of the "new photo" button from the grid's cell width once the button has been
 * laid out, then unregisters itself so later layout passes leave the size alone.
 */
package com.wellalor.Pereface.activities.templates;

import android.util.TypedValue;
import android.view.ViewTreeObserver;

import com.wellalor.Pereface.activities.ui.TextAndImageButton;

class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private TextAndImageButton button;
    /**
     * Holds the cell width in pixels; the text size is one tenth of it by integer division, so a
     * 513 px cell gives 51 px text.
     */
    private int padding;

    ButtonLayoutListener(TemplateSelectionActivity activity, TextAndImageButton button, int padding) {
        this.button = button;
        this.padding = padding;
    }

    @Override
    public final void onGlobalLayout()
    {
        //size the text from the cell width once, on the first layout
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding / 10);
        button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
