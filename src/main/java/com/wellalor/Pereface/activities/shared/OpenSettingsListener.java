/*
 * Dismisses the dialog first, then passes the stored activity to DialogHelper.openAppSettings,
 * which shows this package's system settings page and does nothing for a null activity.
 */
package com.wellalor.Pereface.activities.shared;

import android.app.Activity;
import android.content.DialogInterface;

final class OpenSettingsListener implements DialogInterface.OnClickListener
{
    private Activity activity;

    OpenSettingsListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        DialogHelper.openAppSettings(activity);
    }
}
