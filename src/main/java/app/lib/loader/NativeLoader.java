/*
 * Holds one logger and builds a fresh ReLinker call for each load, so every library loaded through
 * the same instance logs to that logger.
 */
package app.lib.loader;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Loads a native library by name through ReLinker, which logs each step to the given logger.
 */
public final class NativeLoader {
    private final ReLinker.Logger logger;

    /**
     * Private, so instances come only from of.
     */
    private NativeLoader(ReLinker.Logger logger) {
        this.logger = logger;
    }

    public static NativeLoader of(ReLinker.Logger logger) {
        return new NativeLoader(logger);
    }

    /**
     * Throws UnsatisfiedLinkError when the library can't be found.
     */
    public void load(Context context, String name) {
        ReLinker.log(logger).loadLibrary(context, name);
    }
}
