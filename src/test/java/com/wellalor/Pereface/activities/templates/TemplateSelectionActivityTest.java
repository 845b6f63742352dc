/*
 * Exercises the template catalog, which fills a table with a new-photo cell, the stored user
 * templates and the bundled templates. Each cell's button starts the matching screen with extras
 * that describe the template. One test first stores a user template through TemplateRepository,
 * then checks the cell count and each intent. The two rating tests open the catalog with a rate
 * extra, drive the prompt dialog, and detect a store review request by lines logged under the
 * ReviewManager tag.
 */
package com.wellalor.Pereface.activities.templates;

import static com.wellalor.Pereface.Waits.className;
import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;
import com.wellalor.Pereface.activities.features.FacePoints;
import com.wellalor.Pereface.activities.main.MainActivity;
import com.wellalor.Pereface.activities.title.TitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.core.base.util.dialogs.LoadingDialog;
import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class TemplateSelectionActivityTest {
    @Before
    public void freshProcess() {
        Waits.freshProcess();
    }

    /**
     * Flattens the table: each row holds wrapper groups whose first child is the cell, so cells
     * come out row by row, left to right, with the new-photo cell at index 0.
     */
    private static List<View> cells(TemplateSelectionActivity catalog) {
        List<View> cells = new ArrayList<>();
        TableLayout table = catalog.findViewById(R.id.template_selection_table);
        for (int row = 0; row < table.getChildCount(); row++) {
            ViewGroup cellsOfRow = (ViewGroup) table.getChildAt(row);
            for (int i = 0; i < cellsOfRow.getChildCount(); i++) cells.add(((ViewGroup) cellsOfRow.getChildAt(i)).getChildAt(0));
        }
        return cells;
    }

    private static void tap(View cell) {
        cell.findViewById(R.id.button1).performClick();
    }

    @Test
    public void theCatalogListsNewPhotoUserAndBundledTemplatesAndOpensEach() throws Exception {
        // The 120×120 photo matches the FacePoints dimensions saved with it as the user template.
        File photo = Waits.image(120, 120);
        new TemplateRepository(RuntimeEnvironment.getApplication())
                .addUserTemplate(new FacePoints(120, 120, 1f).toJSON(), Uri.fromFile(photo));
        ActivityController<TemplateSelectionActivity> controller = Robolectric.buildActivity(TemplateSelectionActivity.class).setup();
        TemplateSelectionActivity catalog = controller.get();
        List<View> cells = cells(catalog);
        // Six cells: the new-photo cell, the one stored user template at index 1, and bundled
        // templates from index 2 onward.
        assertEquals(6, cells.size());
        assertTrue(AppPrefs.getInstance(catalog).isOnboardingFinished());

        tap(cells.get(1));
        Intent user = nextStarted(100);
        assertEquals(MainActivity.class.getName(), className(user));
        assertTrue(user.getBooleanExtra("is_user_template", false));
        assertEquals(Uri.fromFile(photo).toString(), user.getStringExtra("image_uri"));
        // features_json carries the stored FacePoints JSON, which includes a chinPoint entry.
        assertTrue(user.getStringExtra("features_json").contains("chinPoint"));
        tap(cells.get(2));
        // A second tap right after a launch starts nothing; the catalog takes taps again only
        // after a pause and resume, hence the pause().resume() before each further tap.
        assertNull(nextStarted(100));

        controller.pause().resume();
        tap(cells.get(2));
        Intent bundled = nextStarted(100);
        assertFalse(bundled.getBooleanExtra("is_user_template", true));
        // Bundled templates come from the app assets, so their image URI points into android_asset
        // rather than to a stored file, and is_user_template is false.
        assertTrue(bundled.getStringExtra("image_uri").startsWith("file:///android_asset/assets/images/pet"));
        assertEquals("TemplateSelection", bundled.getStringExtra("from_activity"));

        controller.pause().resume();
        tap(cells.get(0));
        assertEquals(TitleActivity.class.getName(), className(nextStarted(1000)));
    }

    @Test
    public void yesOnTheRatePromptStartsTheStoreReviewAndStopsThePrompt() {
        // Both rating tests open the catalog with rate=yes and build the prompt dialog themselves,
        // so what is tested is the dialog's buttons.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectionActivity.class).putExtra("rate", "yes");
        TemplateSelectionActivity catalog = Robolectric.buildActivity(TemplateSelectionActivity.class, intent).setup().get();
        LoadingDialog prompt = new LoadingDialog(catalog);
        prompt.show();
        prompt.findViewById(R.id.yesButton).performClick();
        // A store review request shows as exactly one ReviewManager log line; after it the prompt
        // closes and AppPrefs stops asking for the prompt again.
        Waits.until(() -> ShadowLog.getLogsForTag("ReviewManager").size() == 1, 1000);
        assertFalse(prompt.isShowing());
        assertFalse(AppPrefs.getInstance(catalog).isRateShowNeed());
    }

    @Test
    public void aLowRatingOrNoDoesNotAskForAStoreReview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectionActivity.class).putExtra("rate", "yes");
        TemplateSelectionActivity catalog = Robolectric.buildActivity(TemplateSelectionActivity.class, intent).setup().get();
        LoadingDialog prompt = new LoadingDialog(catalog);
        prompt.show();
        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(2);
        // With a rating of 2 set just before, yes must not request a review, and neither must
        // closing a second prompt.
        prompt.findViewById(R.id.yesButton).performClick();
        LoadingDialog later = new LoadingDialog(catalog);
        later.show();
        later.findViewById(R.id.closeImage).performClick();
        Waits.until(() -> !later.isShowing(), 1000);
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());
    }
}
