/*
 * Handles the feature screen's confirm click. It does nothing until landmarks are loaded. If the
 * activity came from a fresh crop and no eye or mouth point has moved since load, it shows a
 * dialog instead of moving on. Otherwise it opens the main activity.
 */
package com.wellalor.Pereface.activities.features;

import android.view.View;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.shared.DialogHelper;

final class FeatureSelectionClickListener
        implements View.OnClickListener {
   FeatureSelectionActivity activity;

   FeatureSelectionClickListener(FeatureSelectionActivity parent) {
      activity = parent;
   }

   @Override
   public final void onClick(View v) {

      if (activity.featureSelectionView.landmarks == null)
         return;
      // hasChanges only turns true after load when an eye or mouth handle is dragged, so moving
      // only the head or chin points still shows this dialog.
      if ((activity.fromNewImageCrop) && (!activity.featureSelectionView.hasChanges())) {
         DialogHelper.showSimpleDialog(
                 activity.getString(R.string.error_title_move_features),
                 activity.getString(R.string.error_message_move_features),
                 activity,
                 false
         );
         return;
      }
      activity.openMainActivity(activity);
   }
}
