/*
 * Sets a switch to match whether the current landmarks have ear points. In the cases checked
 * below, it also swaps the placeholder image for the feature selection view.
 */
package com.wellalor.Pereface.activities.features;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.wellalor.Pereface.activities.shared.BuildFlags;

public class SwitchStateUpdater implements Runnable {
    private FeatureSelectionActivity activity;
    private SwitchCompat switchView;

    SwitchStateUpdater(FeatureSelectionActivity activity, SwitchCompat switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    public final void run() {

        FacePoints landmarks = activity.featureSelectionView.landmarks;
        // Null landmarks count as having no ears, so the switch is left unchecked.
        if (landmarks != null && landmarks.hasEars) {
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }

        // The swap happens here only before Lollipop or when the activity has no shared element
        // transition; otherwise this leaves visibility unchanged.
        if (!BuildFlags.isLollipopOrLater || activity.noSharedElementTransition) {
            activity.placeholderImage.setVisibility(View.GONE);
            activity.featureSelectionView.setVisibility(View.VISIBLE);
        }
    }
}
