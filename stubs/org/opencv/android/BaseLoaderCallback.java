// Stand-in for OpenCV's Android glue (org.opencv.android, not served): see OpenCVLoader.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

/** The default answer to a failed start is to log it. */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    /**
     * Context is ignored; OpenCV's keeps it for error dialogs.
     */
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        Log.e("OpenCVLoader", "OpenCV did not start, status " + status);
    }
}
