/*
 * Wraps a native rendering library behind a lazily created singleton, with capitalised public
 * methods forwarding to private native ones. getInstance creates the object and loads
 * "native-lib", and initRender then initialises native assets and builds the mask list unless
 * remote config says "fini". StartMask, or the first ChangeMask, sets mIsInit, which gates render
 * and DestroyRender. DestroyRender clears it, so the next ChangeMask starts a mask again. Each
 * render call passes the samples of one shared PlaybackState.
 */
package dallatix.talkingpets.my.render;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppLogger;
import state.AssetLocator;
import state.PlaybackState;
import app.lib.loader.NativeLoader;

import java.util.ArrayList;
import java.util.List;

public class RenderNativeCore {
    /**
     * sInstance is assigned before the library load, so an UnsatisfiedLinkError is only logged,
     * and the instance is still returned. Later calls see a non-null sInstance and do not attempt
     * the load again.
     */
    static public RenderNativeCore getInstance(Context context) {
        if (sInstance == null) {
            try {
                sInstance = new RenderNativeCore();
                NativeLoader.of(AppLogger.getInstance()).load(context, "native-lib");
            } catch (UnsatisfiedLinkError ule) {
                AppLogger.getInstance().logMessage("load render_engine_lib - UnsatisfiedLinkError");
                AppLogger.getInstance().logNonFatal("Failed to load render_engine_lib. Message= " + ule.getMessage());
            }

        }

        return sInstance;
    }
    public static final String TAG = "RenderNativeCore";
    private static final boolean VERBOSE = false;

    // --------------------------------------------------------------------------------------------
    // FIELDs
    // --------------------------------------------------------------------------------------------
    private static RenderNativeCore sInstance;
    /**
     * Filled once by initRender. While it is non-empty, later initRender calls skip native
     * initialisation, and getMasks hands out this same list.
     */
    private List<AssetLocator> mMasks = new ArrayList<>();
    private String mCurrentMask = null;

    private boolean mIsInit = false;
    private Context mContext;
    private PlaybackState mFaceTrackState = new PlaybackState();
    /**
     * Sent as the first argument of every native render call. It stays 0 until SetAnimationLevel
     * changes it.
     */
    int mAnimationlevel = 0;

    // --------------------------------------------------------------------------------------------
    // METHOD
    // --------------------------------------------------------------------------------------------

    public void SetElapsedTime(double timeInMS) { setElapsedTime(timeInMS); }

    public void SetSize(int width, int height) {}

    public String GetCoreVersion() { return getCoreVersion(); }

    public double SetDefaultImage(int index, int width, int height, String defaultImgPath) {
        return setDefaultImage(index,width, height, defaultImgPath);
    }

    public void SetImage(int index, int width, int height, double[] pixels) {
        setImage(index, width, height, pixels);
    }

    /**
     * Before initialisation this goes through StartMask, which sets mIsInit. After that, only the
     * native changeMask runs, and the name is recorded once the native call returns.
     */
    public void ChangeMask(String mask) {
        if (!mIsInit)
            StartMask(mask);
        else {
            changeMask(mask);
            mCurrentMask = mask;
        }
    }

    public String GetSoundPath() { return getSoundPath(); }

    public double GetPitchLevel(String path) { return getPitchLevel(path); }

    public void SetAnimationLevel(int level) {
        mAnimationlevel = level;
    }

    public void StartMask(String mask) {
        mCurrentMask = mask;
        mIsInit = true;
        startMask(mask);
    }

    /**
     * Does nothing when not initialised, so the native destroy runs at most once per StartMask.
     */
    public void DestroyRender() {
        if (!mIsInit) return;

        AppLogger.getInstance().logMessage("RenderNativeCore : DestroyRender");
        mIsInit = false;
        destroy();
    }
    public void initRender(Context context){
        mContext = context;
        AppLogger.getInstance().logMessage("RenderNativeCore : initRender");
        // mContext is replaced even when masks are already loaded and the rest is skipped.
        if (!mMasks.isEmpty()) return;

        // When the remote value is "fini", native init never runs and mMasks stays empty. A later
        // initRender call therefore checks again.
        String finiCoreKey = FirebaseRemoteConfig.getInstance().getString("fini_native_lib");
        if (finiCoreKey.equals("fini")) {
            return;
        }

        AppLogger.getInstance().logMessage("RenderNativeCore : initRender - initAssets");
        init("", mContext.getAssets());

        // The native list holds pairs: mask name, then "1" when the mask is active
        Object[] masks = getMaskList();
        // Each pair becomes one locator. For example, {"cat","1","dog","0"} yields "cat" (active,
        // icon "cat/icon.png") and "dog" (inactive). A trailing unpaired element is dropped by the
        // integer division.
        for (int i = 0; i < masks.length / 2; ++i) {
            boolean active = masks[2 *  i + 1].toString().equals("1");
            mMasks.add(new AssetLocator(masks[2 * i].toString(), masks[2 * i].toString() + "/icon.png", active));
        }
        // The first name in the native list becomes the current mask, so this step needs at least
        // one element.
        mCurrentMask = masks[0].toString();
    }

    private native void init(String path, AssetManager assetManager);
    public native void initTracking(String path, AssetManager assetManager);
    public native Object[] trackPoints(long textureId);
    private native Object[] getMaskList();

    public List<AssetLocator> getMasks() { return mMasks; }

    public String getMask() { return mCurrentMask; }

    /**
     * This is the same instance render reads samples from, so changes made through it show up in
     * the next frame.
     */
    public PlaybackState getTrackState() {
        return  mFaceTrackState;
    }

    public void SetRecordVideo(boolean enable) {setRecordVideo(enable);}
    public void SetHeadAnimation(boolean enable){ setHeadAnimation(enable); }
    public void SetTeethVisibility(boolean visible){ setTeethVisibility(visible);}
    public void PrevEffect(){ prevEffect(); }
    public void NextEffect(){ nextEffect(); }
    public void PrevFilter(){ prevFilter(); }
    public void NextFilter(){ nextFilter(); }
    public boolean HasEffect(){ return  hasEffect();}
    public boolean isLoaded() {return mIsInit;}

    public void render(int time){
        if (!mIsInit) return;

        // The time argument is not used. The native call gets the animation level, 1 as the GLES
        // version, and the current tracking samples.
        render(mAnimationlevel, 1, mFaceTrackState.getSamples());
    }

    private native void setElapsedTime(double timeInMS);
    private native String getCoreVersion();
    private native void render(int animationLevel, int glesVersion, float[] trackingPlaybackState);
    private native double setDefaultImage(int index, int width, int height, String defaultImgPath);
    private native void setImage(int index, int width, int height, double[] pixels);
    private native void changeMask(String mask);
    private native String getSoundPath();
    private native double getPitchLevel(String path);
    private native void startMask(String path);
    private native void destroy();
    private native void setRecordVideo(boolean enable);
    private native void setHeadAnimation(boolean enable);
    private native void setTeethVisibility(boolean enable);
    private native void prevEffect();
    private native void nextEffect();
    private native void prevFilter();
    private native void nextFilter();
    private native boolean hasEffect();
}
