/*
 * Dialog button listener that only dismisses the dialog it was clicked in, whatever button index
 * it receives.
 */
package com.wellalor.Pereface.activities.shared;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    DismissListener()
    {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
