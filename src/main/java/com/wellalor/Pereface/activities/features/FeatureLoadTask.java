/*
 * Loads a FeatureSelectionView's data on a background thread while its progress bar, if it has
 * one, is shown. When loading finishes, it hides the bar, runs an optional callback and redraws
 * the view.
 */
package com.wellalor.Pereface.activities.features;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

final class FeatureLoadTask extends AsyncTask<Object,Object,Object> {

    private FeatureSelectionView view;
    private Runnable callback;

    FeatureLoadTask(FeatureSelectionView view, Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    protected final void onPreExecute() {
        ProgressBar bar = this.view.progressBar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a worker thread and makes the three static setup calls in this order; onPostExecute
     * runs on the UI thread only after all of them return.
     */
    protected final Object doInBackground(Object[] params) {
        FeatureSelectionView.loadSourceBitmap(this.view);
        FeatureSelectionView.initPaints(this.view);
        FeatureSelectionView.initLandmarks(this.view);
        return null;
    }

    protected final void onPostExecute(Object params) {
        ProgressBar bar = this.view.progressBar;
        if (bar != null) {
            bar.setVisibility(View.INVISIBLE);
        }
        // The callback runs before invalidate, so any changes it makes appear in the same redraw.
        if (this.callback != null) {
            this.callback.run();
        }
        this.view.invalidate();
    }
}
