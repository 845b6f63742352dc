// Stand-in for OpenCV's Android glue (org.opencv.android, not served): see OpenCVLoader.
package org.opencv.android;

/**
 * Fewer status codes than OpenCV's.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
