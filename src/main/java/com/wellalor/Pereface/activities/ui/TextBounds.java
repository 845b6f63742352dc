/*
 * Immutable width and height pair that carries measured text size from
 * TextAndImageButton.measureText to the text fitting in TitleActivity.
 */
package com.wellalor.Pereface.activities.ui;

public final class TextBounds {
    private float width;
    private float height;

    public TextBounds(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public final float getWidth() {
        return this.width;
    }

    public final float getHeight() {
        return this.height;
    }
}
