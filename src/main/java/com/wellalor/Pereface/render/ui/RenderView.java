/*
 * Runs all GL work on one HandlerThread: surface callbacks, pause, resume and recording toggles
 * post tasks to it. A context and window surface exist only while the holder is set, rendering
 * isn't paused and no recording is under way. gl, eglSurface, holder, width and height are touched
 * only on that thread; paused and recording are volatile because the UI thread writes them. Frames
 * are drawn only when refreshFrame is called.
 */
package com.wellalor.Pereface.render.ui;

import android.content.Context;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import api.Lifecycle;
import state.AssetLocator;

/**
 * The pet's render surface. A render thread of its own owns the GL context and its MaskRenderer:
 * it starts the renderer once the surface exists and draws a frame on each refreshFrame. Pausing,
 * a lost surface or recording (the encoder then drives the renderer) release the renderer, and
 * resuming starts it again.
 */
public class RenderView extends RecordableSurfaceView implements SurfaceHolder.Callback {
    private final MaskRenderer renderer;
    private final Handler renderThread;
    /**
     * True while a draw task is queued, so repeated refreshFrame calls collapse into one.
     */
    private final AtomicBoolean framePending = new AtomicBoolean(false);
    private GlContext gl;
    private EGLSurface eglSurface;
    private SurfaceHolder holder;
    private int width, height;
    private volatile boolean paused, recording;

    public RenderView(Context context) {
        super(context, null);
        renderer = new MaskRenderer(context);
        HandlerThread thread = new HandlerThread("RenderThread");
        thread.start();
        renderThread = new Handler(thread.getLooper());
        getHolder().addCallback(this);
    }

    public MaskRenderer getRenderer() {
        return renderer;
    }

    public void setRenderCallback(Lifecycle callback) {
        renderer.setLifecycle(callback);
    }

    private boolean running() {
        return holder != null && !paused && !recording;
    }

    /**
     * On the render thread: a context and window surface, then the renderer.
     */
    private void start() {
        // A no-op when already started or not allowed to run; surfaceCreated, resumeRendering and
        // the end of recording all call it, and whichever comes last with every condition met does
        // the work.
        if (!running() || eglSurface != null) return;
        gl = new GlContext();
        eglSurface = gl.windowSurface(holder.getSurface());
        gl.makeCurrent(eglSurface);
        renderer.onSurfaceCreated(null, null);
        // width is still 0 if surfaceChanged hasn't run yet; it then sets the size itself.
        if (width > 0) renderer.onSurfaceChanged(null, width, height);
    }

    /**
     * On the render thread.
     */
    private void stop() {
        if (eglSurface == null) return;
        renderer.releaseIfReady();
        gl.releaseSurface(eglSurface);
        // A null eglSurface marks the renderer as stopped for start, refreshFrame and
        // surfaceChanged.
        gl.release();
        eglSurface = null;
    }

    private void runAndWait(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        renderThread.post(() -> {
            task.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the caller goes on without waiting for the task.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        renderThread.post(() -> {
            holder = surfaceHolder;
            start();
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int newWidth, int newHeight) {
        renderThread.post(() -> {
            width = newWidth;
            height = newHeight;
            if (eglSurface != null) renderer.onSurfaceChanged(null, width, height);
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Waits, because the surface must not be drawn after surfaceDestroyed returns.
        runAndWait(() -> {
            stop();
            holder = null;
        });
    }

    public void pauseRendering() {
        paused = true;
        // paused is set first, so a start already queued does nothing when it runs.
        renderThread.post(this::stop);
    }

    public void resumeRendering() {
        paused = false;
        renderThread.post(this::start);
    }

    /**
     * Recording hands the renderer to the encoder until it ends.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (recording) {
            // Waits, so the renderer is released here before the encoder thread sets it up on its
            // own context.
            runAndWait(this::stop);
        } else {
            renderThread.post(this::start);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Draws one frame, unless one is still waiting to be drawn.
     */
    public void refreshFrame() {
        if (framePending.compareAndSet(false, true)) {
            renderThread.post(() -> {
                // Cleared before drawing, so a request made during the draw queues another frame.
                framePending.set(false);
                if (eglSurface == null) return;
                renderer.onDrawFrame(null);
                gl.swap(eglSurface);
            });
        }
    }

    /**
     * Leaving the window ends the render thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        renderThread.post(this::stop);
        // quitSafely still runs tasks already queued, so the stop posted above runs before the
        // thread ends.
        renderThread.getLooper().quitSafely();
    }

    public void setTrackingParams(float[] params) {
        renderer.setLandmarks(params);
    }

    public void setHeadAnimation(boolean enabled) {
        renderer.setHeadAnimation(enabled);
    }

    public void nextFilter() {
        renderer.nextFilter();
    }

    public void previousFilter() {
        renderer.prevFilter();
    }

    public void nextEffect() {
        renderer.nextEffect();
    }

    public void previousEffect() {
        renderer.prevEffect();
    }

    /**
     * Shows a bundled image and gives the level of its voice (the pitch bar's 0..2).
     */
    public double getTypicalLevel(String image) {
        return renderer.getPitch(image);
    }

    public void loadUserImage(String imageUri, double[] landmarks) {
        renderer.setImage(imageUri, landmarks);
    }

    public void setMask(AssetLocator mask) {
        renderer.setMask(mask);
    }
}
