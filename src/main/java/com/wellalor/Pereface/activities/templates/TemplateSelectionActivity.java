/*
 * Shows the template catalog as a two-column grid. onCreate loads the items from
 * TemplateRepository and builds the table, and each cell gets a listener that either opens
 * MainActivity with the chosen template or, for the new-photo cell, animates the grid out and
 * opens TitleActivity. The public busy and ready flags, together with reloadPending and the stored
 * templates version, coordinate with those listeners: a tap sets busy and clears ready, and
 * onResume decides whether to rebuild the grid, then clears busy. When launched with a rate extra,
 * it also prepares an in-app review flow and shows it once a local broadcast arrives; a
 * PurchaseManager lives as long as the activity.
 */
package com.wellalor.Pereface.activities.templates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.features.FacePoints;
import com.wellalor.Pereface.activities.main.MainActivity;
import com.wellalor.Pereface.activities.premium.PurchaseManager;
import com.wellalor.Pereface.activities.premium.PurchaseObserver;
import com.wellalor.Pereface.activities.shared.ViewAnimator;
import com.wellalor.Pereface.activities.title.TitleActivity;
import com.wellalor.Pereface.activities.ui.RoundedImageButton;
import com.wellalor.Pereface.activities.ui.TextAndImageButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.constants.AppConstants;
import app.analytics.firebase.FirebaseTracker;
import app.util.AppPrefs;
import app.core.base.util.dialogs.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSelectionActivity extends AppCompatActivity implements PurchaseObserver {
    public String pendingTemplate = null;
    private ViewGroup container;
    private TableLayout templateTable;

    /**
     * Grid items in display order as returned by loadTemplates; index 0 is the new-photo item.
     */
    private ArrayList items;
    /**
     * One view per cell in the same order as items, so animateOut can hide them all.
     */
    private ArrayList itemViews;
    /**
     * True once the grid reflects the loaded templates. Taps clear it so that onResume rechecks
     * the version.
     */
    public boolean ready = false;
    /**
     * Set by animateOut, so the next onResume reloads and rebuilds the grid unconditionally.
     */
    private boolean reloadPending = false;
    /**
     * Version counter read at the last load; it is -1 until onCreate reads it and is compared on
     * resume.
     */
    private long templatesVersion = -1;

    /**
     * Set by the click listeners to drop further taps; onResume clears it.
     */
    public boolean busy = false;

    PurchaseManager billingManager;
    /**
     * Static, and reread from the stored subscription flag on each onResume.
     */
    static boolean isPremium;
    AppPrefs settings;

    ReviewInfo reviewInfo;
    ReviewManager reviewManager;
    /**
     * Runs when the yes-review local broadcast arrives. The review flow only launches if
     * initReview has already obtained a ReviewInfo, and its success and failure results are
     * ignored.
     */
    private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (reviewInfo != null) {
                reviewManager.launchReviewFlow(TemplateSelectionActivity.this, reviewInfo)
                        .addOnSuccessListener(result -> {
                        })
                        .addOnFailureListener(error -> {
                        });
            }}
    };

    /**
     * Decodes only the image bounds, so no bitmap pixels are allocated. It reads the URI's path,
     * which suits file URIs such as those of user templates. On a decoding error BitmapFactory
     * sets outWidth to -1.
     */
    public static int getImageWidth(Uri uri) {
        String pathFromUri = uri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathFromUri, options);

        Pair<Integer, Integer> rawSize = new Pair<>(options.outWidth, options.outHeight);

        return rawSize.first;
    }

    private void initBilling() {
        // The manager receives the application and this activity as its observer; onDestroy
        // releases it.
        billingManager = new PurchaseManager(this.getApplication(), this);
    }

    LoadingDialog progressDialog;

    /**
     * Creates the non-cancelable loading dialog. When the launching intent carries a rate extra
     * other than "no", it requests review info asynchronously, and reviewReceiver can show the
     * flow only after that request succeeds.
     */
    private void initReview() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);

        if (getIntent().hasExtra("rate")) {
            String s = getIntent().getStringExtra("rate");
            if (!s.equals("no")) {
                reviewManager = ReviewManagerFactory.create(this);

                Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            reviewInfo = task.getResult();
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_selection);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(reviewReceiver, new IntentFilter(AppConstants.yesReviewClickEvent));
        FirebaseTracker firebaseTracker = FirebaseTracker.getInstance(this);
        firebaseTracker.logStartActivity(TemplateSelectionActivity.class.getSimpleName());

        initReview();
        initBilling();

        container = findViewById(R.id.container);
        templateTable = findViewById(R.id.template_selection_table);

        settings = AppPrefs.getInstance(getApplicationContext());
        // Reaching the catalog marks onboarding as finished.
        if (!settings.isOnboardingFinished()) {
            AppPrefs.getInstance(getApplicationContext()).setOnboardingFinished(true);
        }

        // Items and version are read together before the table is built, and ready is set only
        // once the grid exists, so the first onResume does not reload.
        TemplateRepository repository = new TemplateRepository(this);
        items = repository.loadTemplates();
        templatesVersion = repository.getTemplatesVersion();

        buildTemplateTable();

        ready = true;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reviewReceiver);
        // Billing resources are released before the superclass teardown.
        billingManager.releasePurchaser();
        super.onDestroy();
    }

    /**
     * Builds and starts the MainActivity intent for a tapped template. Only user templates log the
     * selection event and carry face points: FacePoints is built from the image width, used for
     * both dimensions, the screen density and the stored JSON, and its JSON form travels as
     * features_json. Every template passes its name, user flag, image URI and source screen.
     */
    static void openTemplate(TemplateSelectionActivity activity, View templateView,
                             JSONObject jsonFeatures, Uri dstUri, boolean isUserTemplate, String templateName) {
        float density = activity.getResources().getDisplayMetrics().density;
        Intent intent = new Intent(activity, MainActivity.class);
        if (isUserTemplate) {
            FirebaseTracker firebaseTracker = FirebaseTracker.getInstance(activity);
            firebaseTracker.logEventWithParam(AppConstants.catalogSelectAnimalEvent, "animal_name", templateName);

            int size = TemplateSelectionActivity.getImageWidth(dstUri);
            FacePoints features = new FacePoints(size, size, density, jsonFeatures);

            intent.putExtra("features_json", features.toJSON().toString());
        }
        intent.putExtra("name_template", templateName);
        intent.putExtra("is_user_template", isUserTemplate);
        intent.putExtra("image_uri", dstUri.toString());
        intent.putExtra("from_activity", "TemplateSelection");
        // Turns off the overlay for shared elements during the activity transition.
        activity.getWindow().setSharedElementsUseOverlay(false);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up subscription changes made while another screen was open.
        isPremium = AppPrefs.getInstance(this).isSubscribed();

        //after the "New photo" flow, rebuild the whole catalog
        if (reloadPending) {
            TemplateRepository repository = new TemplateRepository(this);
            items = repository.loadTemplates();
            templatesVersion = repository.getTemplatesVersion();
            buildTemplateTable();

            ready = true;
            reloadPending = false;
        } else {
            //otherwise, if ready is false, rebuild only when the
            //user templates version has changed
            if (ready == false) {
                TemplateRepository repository = new TemplateRepository(this);
                ArrayList loadedItems = repository.loadTemplates();

                // Versions are compared only when both the old and the new list hold at least one
                // item besides the new-photo cell. A load that yields only the new-photo item
                // therefore never replaces the existing grid.
                if (loadedItems.size() > 1 && items.size() > 1) {
                    long newVersion = repository.getTemplatesVersion();

                    if (templatesVersion != newVersion) {
                        items = loadedItems;
                        templatesVersion = newVersion;
                        buildTemplateTable();
                    }
                }

                ready = true;
            }
        }
        // Re-enables taps on every return, whichever branch ran.
        busy = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the billing manager before the default handling.
        billingManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the grid from items, with two cells per TableRow, each a square half of 95% of the
     * screen width. Example: a 1080 px screen at density 3 is 360 dp wide, giving a 171 dp (513
     * px) cell, 9 dp (27 px) outer padding, switch size 36, corner radius 171 and border 13.
     */
    private void buildTemplateTable() {
        templateTable.removeAllViews();
        final ArrayList items = this.items;

        itemViews = new ArrayList();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpDisplayWidth = displayMetrics.widthPixels / displayMetrics.density;

        final float relTableWidth = 0.95f;

        float dpCellWidth = (dpDisplayWidth * relTableWidth) / 2.0f;
        int pxCellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpCellWidth, getResources().getDisplayMetrics());

        float dpOuterPadding = (dpDisplayWidth - dpDisplayWidth * relTableWidth) / 2.0f;
        int pxOuterPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpOuterPadding, getResources().getDisplayMetrics());

        final int pxSwitchSize = pxCellWidth / 14;
        final int pxRoundEdgeRadius = pxCellWidth / 3;
        final int pxBorderSize = pxRoundEdgeRadius / 13;

        // Bottom padding is zero, so only the top and sides get the outer margin.
        templateTable.setPadding(pxOuterPadding, pxOuterPadding, pxOuterPadding, 0);

        TableRow.LayoutParams tableItemLayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        TableRow.LayoutParams rowItemLayoutParams = new TableRow.LayoutParams(
                pxCellWidth,
                pxCellWidth);

        // This placeholder is replaced at index 0, because the loop starts a new row at each even
        // index.
        TableRow currentRow = new TableRow(this);
        JSONArray jsonTemplates = null;
        int nextBundledTemplate = 0;

        // The bundled catalog is parsed again so that each bundled cell can look up an entry by a
        // running counter.
        String rawJsonData = TemplateRepository.loadBundledTemplates(getApplicationContext());
        try {
            JSONObject jsonData = new JSONObject(rawJsonData);
            jsonTemplates = jsonData.getJSONArray("images");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < items.size(); ++index) {
            if (index % 2 == 0) {
                //this is the first cell in a new row
                currentRow = new TableRow(this);
                currentRow.setLayoutParams(tableItemLayoutParams);
            }

            FrameLayout rowItem = new FrameLayout(this);

            TextAndImageButton newPhotoButton = null;
            RoundedImageButton templateButton = null;

            if (((TemplateItem) items.get(index)).type == TemplateItem.newPhotoItem) {
                LinearLayout cellLayout = new LinearLayout(this);
                cellLayout.setOrientation(LinearLayout.HORIZONTAL);

                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated button has no parent at inflation, so its layout params are set
                // explicitly to fill the cell.
                newPhotoButton = (TextAndImageButton) inflater.inflate(R.layout.view_new_photo_button, null);
                newPhotoButton.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The text size can only be derived after layout, so a listener applies it from
                // the cell width.
                newPhotoButton.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this, newPhotoButton, pxCellWidth));

                newPhotoButton.setOnClickListener(new NewPhotoClickListener(this));

                rowItem.addView(newPhotoButton);
            } else {
                LinearLayout cellLayout = new LinearLayout(this);
                cellLayout.setOrientation(LinearLayout.HORIZONTAL);

                JSONObject jsonFeatures = ((TemplateItem) items.get(index)).data;
                Uri dstUri = ((TemplateItem) items.get(index)).uri;
                // Any item that is not a user item, including bundled items, takes the bundled
                // path below.
                boolean isUserTemplate = (((TemplateItem) items.get(index)).type == TemplateItem.userItem);

                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                templateButton = (RoundedImageButton) inflater.inflate(R.layout.view_template_button, null);
                templateButton.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if (!isUserTemplate) {
                    //read the premium flag of the next bundled template; the value is not used

                    int currentBundledTemplate = nextBundledTemplate;
                    nextBundledTemplate += 1;

                    try {
                        JSONObject jsonTemplate = jsonTemplates.getJSONObject(currentBundledTemplate);
                        if (jsonTemplate.has("premium")) {
                            jsonTemplate.getBoolean("premium");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The image loads with the switch size, corner radius and border size derived from
                // the cell width above.
                templateButton.loadImage(dstUri, pxSwitchSize, pxRoundEdgeRadius, pxBorderSize, 500, false);

                //initializing the click listener
                View.OnClickListener clickListener = new TemplateClickListener(this,
                        templateButton, isUserTemplate, ((TemplateItem) items.get(index)).name,
                        templateButton.getMainImage(), jsonFeatures, dstUri);

                templateButton.setOnClickListener(clickListener);

                rowItem.addView(templateButton);
            }

            // Fixed square params make every cell exactly pxCellWidth wide and tall.
            rowItem.setLayoutParams(rowItemLayoutParams);
            currentRow.addView(rowItem);
            
            // With 5 items, rows are added at indices 1, 3 and 4, and the last row holds a single
            // cell.
            if (index % 2 == 1 || index == items.size() - 1) {
                //this is the second cell in a complete row, or the last item in a half-full row
                templateTable.addView(currentRow);
            }

            // Only the first ten cells bounce in; the second argument grows by 60 per index, from
            // 0 to 540.
            if (index < 10) {
                ViewAnimator.bounceIn(rowItem, index * 60 + 0, 500L);
            }

            // Exactly one view is added per item, keeping the indices of itemViews aligned with
            // items.
            if (((TemplateItem) items.get(index)).type == TemplateItem.newPhotoItem) {
                itemViews.add(newPhotoButton);
            } else {
                itemViews.add(templateButton);
            }
        }

    }

    /**
     * Hides every visible cell under a 300 ms Explode transition on the container. It then posts r
     * with zero delay on the current thread's looper, so r runs after the click handling returns,
     * and sets reloadPending so the grid is rebuilt on the next resume.
     */
    static void animateOut(TemplateSelectionActivity activity, Runnable r) {
        Transition tr = new Explode();
        tr.setDuration(300);
        TransitionManager.beginDelayedTransition(activity.container, tr);

        for (int i = 0; i < activity.itemViews.size(); i++) {
            View view = (View) activity.itemViews.get(i);
            if (view.isShown()) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        new Handler().postDelayed(r, 0);
        activity.reloadPending = true;
    }

    /**
     * Logs the new-photo event and starts TitleActivity without finishing this activity, which
     * stays on the back stack.
     */
    static void openTitle(TemplateSelectionActivity activity) {
        FirebaseTracker firebaseTracker = FirebaseTracker.getInstance(activity);
        firebaseTracker.logEvent(AppConstants.newPhotoToPremiumEvent);

        Intent intent = new Intent(activity, TitleActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Purchase callback from PurchaseObserver; premium state is reread in onResume instead.
     */
    @Override
    public void onPurchased() {
    }
}
