/*
 * Adds to a SurfaceView a render mode and a link to renderer callbacks. The mode is held in an
 * AtomicInteger, so different threads can set and read it without locking. The callbacks are held
 * through a WeakReference, so the view does not keep the callback object alive, and
 * getRendererCallbacks returns null once that object has been collected or if none was set.
 */
package com.wellalor.Pereface.render.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordableSurfaceView extends SurfaceView {

    private static final String TAG = RecordableSurfaceView.class.getSimpleName();

    /**
     * Mode values accepted by setRenderMode. The view starts in RENDER_MODE_CONTINUOUSLY (1).
     */
    public static int RENDER_MODE_WHEN_DIRTY = 0;
    public static int RENDER_MODE_CONTINUOUSLY = 1;

    private WeakReference<RendererCallbacks> rendererCallbacksRef;
    private AtomicInteger renderMode = new AtomicInteger(RENDER_MODE_CONTINUOUSLY);

    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public int getRenderMode() {
        return renderMode.get();
    }

    public RendererCallbacks getRendererCallbacks() {
        return (rendererCallbacksRef != null ? rendererCallbacksRef.get() : null);
    }

    public void setRenderMode(final int renderMode) {
        this.renderMode.set(renderMode);
    }

    // Recording
    private boolean recordingEnabled = false;


    private AtomicBoolean pauseRequested = new AtomicBoolean(false);
    private AtomicBoolean resumeRequested = new AtomicBoolean(false);

    private AtomicBoolean released = new AtomicBoolean(false);

    private AtomicBoolean initialized = new AtomicBoolean(false);

    public void setRendererCallbacks(final RendererCallbacks rendererCallbacks) {
        // Each call replaces the previous reference. The caller must hold its own strong
        // reference, or the callbacks may be collected.
        this.rendererCallbacksRef = new WeakReference<>(rendererCallbacks);
    }

    /**
     * Declares no methods, so any implementing object can be stored.
     */
    public interface RendererCallbacks {

    }
    public RecordableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordableSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
