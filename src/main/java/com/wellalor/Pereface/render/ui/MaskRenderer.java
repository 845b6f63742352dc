/*
 * Drives a native render core from the GL thread. The setters only write request fields into the
 * core's track state: image, mask, steps of -1 or 1, and toggles of 1 or -1, where 0 means nothing
 * is pending. onDrawFrame reads these every frame, reloads the image texture when the requested
 * image has changed, forwards pending steps and toggles to the core, resets them to 0 and renders.
 * onSurfaceCreated starts the mask once; after startMask, the first frame that finds a lifecycle
 * set calls lifecycle.release().
 */
package com.wellalor.Pereface.render.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.bumptech.glide.Glide;

import dallatix.talkingpets.my.render.RenderNativeCore;

import api.Lifecycle;
import state.AssetLocator;
import gl.Texture;
import gl.GlUtil;
import app.util.AppLogger;

public class MaskRenderer implements GLSurfaceView.Renderer {


    private Texture texture = null;
    private Lifecycle lifecycle;

    private final Context context;

    /**
     * Set on the first onSurfaceCreated and cleared by releaseIfReady. While it is false,
     * onDrawFrame draws nothing.
     */
    private boolean surfaceReady = false;

    /**
     * Set by startMask and cleared only when onDrawFrame calls lifecycle.release(), so it stays
     * set across frames while lifecycle is null.
     */
    boolean pendingLifecycleRelease = false;

    private RenderNativeCore renderCore;

    MaskRenderer(Context context){
        renderCore = RenderNativeCore.getInstance(context);
        this.context = context;

        // These null cases are only logged; the constructor still goes on to call initRender.
        if(context == null){
            AppLogger.getInstance().logNonFatal("MaskRenderer. Context is null");
        }

        if(renderCore == null){
            AppLogger.getInstance().logNonFatal("MaskRenderer. Renderer is null");
        }

        AppLogger.getInstance().logMessage("MaskRenderer(initRender)");
       renderCore.initRender(context);
    }

    public void setMask(AssetLocator mask){
        // Only records the path. onDrawFrame applies it when requestedMask differs from
        // activeMask.
        renderCore.getTrackState().requestedMask = mask.getPath();
    }

    public void startMask(){
        renderCore.DestroyRender();
        renderCore.StartMask(renderCore.getMask());
        pendingLifecycleRelease = true;
    }

    public void nextEffect(){
        // Calling this twice before a frame still gives one NextEffect, because the value is set
        // rather than added to.
        renderCore.getTrackState().effectStep = 1;
    }

    public void nextFilter(){
        renderCore.getTrackState().filterStep = 1;
    }

    public void releaseIfReady(){
        if(surfaceReady){
            release();
            // Clearing the flag lets a later onSurfaceCreated start the mask again.
            surfaceReady = false;
        }
    }

    public void prevEffect(){
        renderCore.getTrackState().effectStep = -1;
    }

    public void prevFilter(){
        renderCore.getTrackState().filterStep = -1;
    }

    public void release() {
        if (texture != null) {
            texture.delete();
            texture = null;
        }
        // Clearing loadedImage makes the next frame reload the texture for any non-null requested
        // image.
        renderCore.getTrackState().loadedImage = null;
        renderCore.DestroyRender();


        if (lifecycle != null) {
            lifecycle.reset();
        }
    }

    public double getPitch(String image){
        // Marks the image as a default asset, so the next frame loads it from the assets images
        // folder.
        renderCore.getTrackState().isDefaultImage = true;
        renderCore.getTrackState().image = image;
        return renderCore.GetPitchLevel(image);
    }

    public void setHeadAnimation(boolean state){
        // onDrawFrame forwards 1 as true and -1 as false, then resets the value to 0.
        renderCore.getTrackState().headAnimation = state ? 1: -1;
    }

    public void setImage(String image, double[] landmarks){


        // Stored so onDrawFrame can pass the landmarks to SetImage along with the texture.
        renderCore.getTrackState().landmarks = landmarks;
        renderCore.getTrackState().isDefaultImage = false;
        renderCore.getTrackState().image = image;
    }

    public void setElapsedTime(double time){
        renderCore.SetElapsedTime(time);
    }

    public void setRecordVideo(boolean rec){
        renderCore.SetRecordVideo(rec);
    }

    void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setTeethVisibility(boolean state){

        renderCore.getTrackState().teethVisibility = state ? 1: -1;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Before the first onSurfaceCreated, or after releaseIfReady, nothing is drawn, not even
        // the clear.
        if(!surfaceReady){
            return;
        }

        GlUtil.checkGlError("onDrawFrame begin");

        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The image texture is reloaded only when another image has been requested.
        if(renderCore.getTrackState().loadedImage != renderCore.getTrackState().image){
            // Only this image is recorded as loaded below, so one asked for while it loads is
            // loaded on a later frame.
            String requested = renderCore.getTrackState().image;

            Bitmap imageBitmap;
            boolean success = true;
            try {
                if(renderCore.getTrackState().isDefaultImage){
                    String path = "file:///android_asset/assets/images/" + renderCore.getTrackState().image;
                    // submit().get() blocks the GL thread until Glide has finished decoding.
                    // Default images are requested at 1000x1000.
                    Bitmap resource = Glide.with(context)
                            .asBitmap()
                            .load(Uri.parse(path))

                            .submit(1000,1000)
                            .get();
                    Matrix flip = new Matrix();
                    // A y scale of -1 flips the bitmap upside down before it is uploaded.
                    flip.postScale(1, -1);
                    imageBitmap = Bitmap.createBitmap(resource,  0, 0, resource.getWidth(), resource.getHeight(), flip, true);

                }
                else {
                    Uri uri = Uri.parse(renderCore.getTrackState().image);
                    Matrix flip = new Matrix();
                    flip.preScale(1, -1);
                    String path = uri.getPath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This bounds-only decode reads the file's width and height without loading
                    // pixels, so Glide can request the image at its own size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);

                    Bitmap resource = Glide.with(context)
                            .asBitmap()
                            .load(uri)
                            .submit(options.outWidth, options.outHeight)
                            .get();
                    imageBitmap = Bitmap.createBitmap(resource,  0, 0, resource.getWidth(), resource.getHeight(), flip, true);
                }


            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                AppLogger.getInstance().logNonFatal("exception:=" + e.getMessage() + " uri=" + renderCore.getTrackState().image+ " isDefault" + renderCore.getTrackState().isDefaultImage + " prev = " + renderCore.getTrackState().loadedImage);
                imageBitmap = null;
            }

            // The texture object is created once and reused for later images.
            if(texture==null){
                texture = new Texture();
                texture.create();
            }
            // On failure the texture is left unchanged, but loadedImage is still set below, so the
            // same failing image is not retried on every frame.
            if(success) {
                texture.uploadBitmap(imageBitmap);
                if (renderCore.getTrackState().isDefaultImage) {
                    renderCore.SetDefaultImage(texture.getTextureId(), imageBitmap.getWidth(), imageBitmap.getHeight(), renderCore.getTrackState().image);
                } else {
                    renderCore.SetImage(texture.getTextureId(), imageBitmap.getWidth(), imageBitmap.getHeight(), renderCore.getTrackState().landmarks);
                }
            }

            renderCore.getTrackState().loadedImage = requested;
        }

        // A value of -1 goes to PrevFilter and any other non-zero value to NextFilter; resetting
        // it to 0 makes each request run once.
        if(renderCore.getTrackState().filterStep != 0){
            if(renderCore.getTrackState().filterStep == -1){
                renderCore.PrevFilter();
            }
            else {
                renderCore.NextFilter();
            }
            renderCore.getTrackState().filterStep = 0;
        }

        if(renderCore.getTrackState().effectStep != 0){
            if(renderCore.getTrackState().effectStep == -1){
                renderCore.PrevEffect();
            }
            else {
                renderCore.NextEffect();
            }
            renderCore.getTrackState().effectStep = 0;
        }

        if(renderCore.getTrackState().headAnimation != 0){
            renderCore.SetHeadAnimation(renderCore.getTrackState().headAnimation == 1);
            renderCore.getTrackState().headAnimation = 0;
        }

        if(renderCore.getTrackState().teethVisibility != 0){
            renderCore.SetTeethVisibility(renderCore.getTrackState().teethVisibility == 1);
            renderCore.getTrackState().teethVisibility = 0;
        }

        // This is a reference comparison, so ChangeMask runs once for each new requested value.
        if(renderCore.getTrackState().activeMask != renderCore.getTrackState().requestedMask){
            renderCore.ChangeMask(renderCore.getTrackState().requestedMask);
            renderCore.getTrackState().activeMask = renderCore.getTrackState().requestedMask;
        }

        renderCore.render(renderCore.getTrackState().renderFlag ? 1: 0);

        // Lifecycle release waits for the first frame rendered after startMask.
        if(pendingLifecycleRelease){
            if(lifecycle != null){
                pendingLifecycleRelease = false;
                lifecycle.release();
            }
        }

        GlUtil.checkGlError("onDrawFrame end");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The core is restarted with its current mask; the new width and height are not passed to
        // it.
        renderCore.DestroyRender();
        renderCore.StartMask(renderCore.getMask());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Guards against restarting the mask on a later onSurfaceCreated unless releaseIfReady has
        // cleared the flag.
        if(!surfaceReady){
            startMask();
            surfaceReady = true;
        }
    }

    public void setLandmarks(float[] landmarks) {
        renderCore.getTrackState().setSamples(landmarks);
    }

}
