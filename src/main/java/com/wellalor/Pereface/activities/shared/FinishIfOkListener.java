/*
 * Closes the dialog on any button press, then finishes the stored activity only if shouldFinish
 * was true when the listener was built. DialogHelper's simple-message dialog attaches it to its
 * neutral OK button.
 */
package com.wellalor.Pereface.activities.shared;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishIfOkListener implements DialogInterface.OnClickListener
{
    private boolean shouldFinish;
    private Activity activity;

    FinishIfOkListener(boolean shouldFinish, Activity activity)
    {
        this.shouldFinish = shouldFinish;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        if (shouldFinish)
        {
            activity.finish();
        }
    }
}
