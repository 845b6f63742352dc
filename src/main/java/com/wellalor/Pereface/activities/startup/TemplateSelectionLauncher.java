/*
 * Runnable that opens template selection from the startup activity and then finishes the startup
 * activity, so back does not return to it.
 */
package com.wellalor.Pereface.activities.startup;

import android.content.Intent;

import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;

final class TemplateSelectionLauncher implements Runnable {
    private StartupActivity activity;

    TemplateSelectionLauncher(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(activity, TemplateSelectionActivity.class);
        activity.startActivity(intent);
        // Passing 0 for both the enter and exit animations makes the switch happen without a
        // visible transition.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
