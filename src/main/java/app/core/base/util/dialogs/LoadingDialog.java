/*
 * Builds the prompt from dialog_rate and wires up three buttons; each logs its own analytics
 * event, then dismisses the dialog. Only yes and no write the rate-show preference, and only a
 * high rating with yes leads to the review flow.
 */
package app.core.base.util.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RatingBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellalor.Pereface.R;

import app.analytics.firebase.FirebaseTracker;
import app.constants.AppConstants;
import app.util.AppPrefs;

/**
 * Asks the user to rate the app. Yes with four or five stars sends the yes_review_click local
 * broadcast, which the screen answers with the store's review flow; yes or no stops the prompt
 * coming back, while close only puts it off.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        // Fetched once and captured by the listeners below.
        FirebaseTracker tracker = FirebaseTracker.getInstance(getContext());
        AppPrefs prefs = AppPrefs.getInstance(getContext());

        findViewById(R.id.yesButton).setOnClickListener(v -> {
            tracker.logEvent(AppConstants.rateDialogYesEvent);
            prefs.setRateShowNeed(false);
            // A rating of exactly 4 qualifies; anything lower, including no stars, logs the
            // negative event.
            if (ratingBar.getRating() >= 4) {
                tracker.logEvent(AppConstants.ratePositiveEvent);
                // A local broadcast, so only receivers registered in this app process hear it.
                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent(AppConstants.yesReviewClickEvent));
            } else {
                tracker.logEvent(AppConstants.rateNegativeEvent);
            }
            dismiss();
        });
        findViewById(R.id.noButton).setOnClickListener(v -> {
            tracker.logEvent(AppConstants.rateDialogNoEvent);
            prefs.setRateShowNeed(false);
            dismiss();
        });
        findViewById(R.id.closeImage).setOnClickListener(v -> {
            // Leaves the preference as it is, so the prompt can be shown again.
            tracker.logEvent(AppConstants.rateDialogLaterEvent);
            dismiss();
        });
    }
}
