/*
 * Builds and shows the app's shared error, permission and message dialogs, and holds a few drawing
 * and transition helpers. Each dialog method first checks the activity for null. When it is null,
 * the method logs a message and a non-fatal report instead of showing anything. Button presses go
 * to the package's small listener classes, which dismiss the dialog, finish the activity on
 * request, or open the app's system settings page. That settings page is reached only from the
 * permission dialog's positive button, which calls openAppSettings here.
 */
package com.wellalor.Pereface.activities.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.provider.Settings;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.TransitionSet;

import com.wellalor.Pereface.R;

import app.util.AppLogger;

public class DialogHelper
{
    /**
     * Shows the camera-unavailable title and message from fixed resources. The OK button dismisses
     * the dialog and also finishes the activity when finishThisActivityOnOK is true.
     */
    public static void showCameraUnavailableDialog(int messageResId, int okButtonResId, Activity activity, boolean finishThisActivityOnOK)
    {
        if(activity != null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(R.string.error_title_camera_unavailable);
            alertDialog.setMessage(activity.getString(R.string.error_message_camera_unavailable));
            alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok), new FinishIfListener(finishThisActivityOnOK, activity));
            alertDialog.show();
        }
        else
        {
            AppLogger.getInstance().logMessage("DialogManager.cumeraUnavaible activity = null");
            AppLogger.getInstance().logNonFatal("activity = null");
        }
    }

    /**
     * Runs bounds changes and image-matrix changes together rather than one after another, so a
     * shared image can move, resize and rescale as a single transition.
     */
    static public TransitionSet createBoundsTransition()
    {
        TransitionSet boundsTx = new TransitionSet();
        boundsTx.setOrdering(TransitionSet.ORDERING_TOGETHER);
        boundsTx.addTransition(new ChangeBounds());
        boundsTx.addTransition(new ChangeImageTransform());
        return boundsTx;
    }

    /**
     * Opens the system details page for this package. NO_HISTORY keeps that settings screen off
     * the back stack once the user leaves it. A null activity does nothing.
     */
    static void openAppSettings(Activity activity)
    {
        if(activity != null)
        {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" scheme URI tells ACTION_APPLICATION_DETAILS_SETTINGS which app to
            // show.
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            settingsIntent.setData(packageUri);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(settingsIntent);
        }
    }

    /**
     * Draws the text as one path twice, stroke then fill. The white fill covers the inner half of
     * the black stroke, so only an outline is left around each glyph. The paint is left in white
     * FILL style afterwards.
     */
    public static void drawOutlinedText(Canvas canvas, Paint paint, String text, float outlineThickness, int x, int y)
    {
        Path path = new Path();
        paint.getTextPath(text, 0, text.length(), x, y, path);
        // black outline first, then white fill on top
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with text size, and the cast drops the fraction: size 40 with
        // thickness 0.1 gives 4 pixels, and size 30 with thickness 0.15 gives 4, not 4.5.
        paint.setStrokeWidth((int)(paint.getTextSize() * outlineThickness));
        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * The negative button only dismisses. The positive button dismisses and then opens the app's
     * settings page, so the user can grant the permission by hand.
     */
    public static void showPermissionDialog(int messageResId, Activity activity)
    {
        if(activity != null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(R.string.perm_needed_title);
            alertDialog.setMessage(activity.getString(messageResId));
            alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, activity.getString(R.string.perm_ignore), new DismissListener());
            alertDialog.setButton(alertDialog.BUTTON_POSITIVE, activity.getString(R.string.perm_settings), new OpenSettingsListener(activity));

            alertDialog.show();
        }
        else {
            AppLogger.getInstance().logMessage("DialogManager.showPermissionDialog activity = null");
            AppLogger.getInstance().logNonFatal("activity = null");
        }
    }

    public static void showMessage(int messageResId, Activity activity)
    {
        if(activity != null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(messageResId));
            alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok), new DismissListener());
            alertDialog.show();
        }
        else {
            AppLogger.getInstance().logMessage("DialogManager.showMessage activity = null");
            AppLogger.getInstance().logNonFatal("activity = null");
        }
    }

    /**
     * Behaves like the camera dialog on OK, but takes title and message as strings. When the
     * activity is null, the title goes into the log.
     */
    public static void showSimpleDialog(String title, String message, Activity activity, boolean finishThisActivityOnOk)
    {
        if(activity != null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok), new FinishIfOkListener(finishThisActivityOnOk, activity));
            alertDialog.show();
        }
        else
        {
            AppLogger.getInstance().logMessage("DialogManager.showSimpleDialog str = " + title);
            AppLogger.getInstance().logNonFatal("activity = null");
        }
    }
}
