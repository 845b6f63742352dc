/*
 * Owns one 2D texture id: create() makes and binds it, uploadBitmap fills level 0 and delete()
 * frees it.
 */
package gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Texture
 */
public class Texture {
    private int textureId;

    /**
     * Writes to whatever texture is bound to GL_TEXTURE_2D, so call it right after create() or a
     * bind.
     */
    public void uploadBitmap(Bitmap bitmap) {
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public void create() {
        this.textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
    }

    public void delete() {
        int[] scratch = new int[1];
        scratch[0] = this.textureId;
        GLES20.glDeleteTextures(1, scratch, 0);
    }
}
