/*
 * Builds app-specific folder paths on external storage and reads the height of the system status
 * bar.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

public final class PathUtils {

    public static String getImagesDir(Context context) {
        // The data directory's absolute path is passed as the subdirectory type, and a fixed
        // folder name is added to the end of the result.
        return context.getExternalFilesDir(
                Environment.getDataDirectory().getAbsolutePath())
                .getAbsolutePath() + "/Images";
    }

    public static String getAnimalPetsDir(Context context) {
        return context.getExternalFilesDir(
                Environment.getDataDirectory().getAbsolutePath())
                .getAbsolutePath() + "/AnimalPets";
    }


    public static float getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name. If it is not found the id is 0, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        int statusBarHeightID =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(statusBarHeightID);
    }

    public static boolean isSupported() {
        return true;
    }
}
