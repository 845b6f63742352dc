/*
 * GL helpers: an error check that logs rather than throws, and texture creation; both need a
 * current GL context on the calling thread.
 */
package gl;

import android.opengl.GLES20;

import app.util.AppLogger;

/**
 * OpenGL utility
 */
public class GlUtil {

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            AppLogger.getInstance().logNonFatal(op + ": GLES20 error: " + error);
        }
    }

    /**
     * Leaves the new texture bound to the given target with linear filtering, which
     * Texture.uploadBitmap relies on.
     */
    public static int generateTexture(int type) {
        checkGlError("check errors pre generateTexture");
        int[] textures = new int[1];
        int handle;
        GLES20.glGenTextures(1, textures, 0);
        handle = textures[0];
        GLES20.glBindTexture(type, handle);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("check errors generateTexture");
        return handle;
    }

}
