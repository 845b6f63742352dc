/*
 * A control panel that inflates its own child layout, binds the pitch seek bar and head switch
 * once inflation ends, and fills a container with one clickable view per mask from the native
 * renderer. Selecting a mask clears the previous highlight, logs an analytics event and passes the
 * mask to the hosting MainActivity's render view. The constructors inflate the children first, and
 * onFinishInflate then looks them up, so the fields hold views only after that callback.
 * setEnabled and logPlayEvent depend on those fields being set.
 */
package com.wellalor.Pereface.activities.main;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.render.ui.MaskItemView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.constants.AppConstants;
import app.analytics.firebase.FirebaseTracker;
import state.AssetLocator;
import audio.PlaybackEngine;
import app.util.AppPrefs;

import java.util.List;

import dallatix.talkingpets.my.render.RenderNativeCore;

/**
 * Container for all controls.
 * <p>
 * <list>
 * <li> Pitch seek bar & switches
 * <li> Masks list with the selected indicator
 * </list>
 */
public class ControlsView extends ConstraintLayout {
    /*
     * State
     */

    public boolean pitchChanging = false;

    public boolean maskChanging = false;

    /**
     * Pitch seek bar.
     * Progress range from 0 to 100.
     */
    public SeekBar pitchSeekBar;

    /**
     * Set in onFinishInflate. Its checked-change events go to a ControlsCheckListener built with
     * this view.
     */
    SwitchCompat headSwitch;


    // Cache
    private Rect bounds = new Rect();
    private Paint paint = new Paint();
    /**
     * Container for {@link MaskItemView}.
     */
    ViewGroup maskContainer;

    /**
     * Current mask.
     */
    MaskItemView selectedMaskView;
    public FirebaseAnalytics analytics;
    /**
     * Reused for every play event and cleared before each use, so keys from an earlier event never
     * carry over.
     */
    Bundle analyticsParams = new Bundle();

    public ControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Adds view_controls as children of this layout, so onFinishInflate can find them by id.
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_controls, this);
    }

    public ControlsView(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }



    /**
     * Returns the raw seek bar progress, which onFinishInflate limits to 0 through 100.
     */
    public final double getPitchLevel() {
        return pitchSeekBar.getProgress();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        analytics = FirebaseAnalytics.getInstance(getContext());
        pitchSeekBar = findViewById(R.id.pitch_seek_bar);
        headSwitch = findViewById(R.id.switch_head);
        // Below Android N the whole pitch bar row is hidden, though the seek bar is still set up
        // below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            findViewById(R.id.pitch_bar_common).setVisibility(GONE);
        }

        // Starts the bar at its midpoint, 50 of 100.
        pitchSeekBar.setMax(100);
        pitchSeekBar.setProgress(50);
        pitchSeekBar.setOnSeekBarChangeListener(new ControlsSeekListener(this));
        headSwitch.setOnCheckedChangeListener(new ControlsCheckListener(this));


        // Runs last, because selecting the first mask logs analytics and needs the fields above.
        populateMasks();
    }

    /**
     * Resets the pitch and mask change flags.
     */
    public final void resetState() {
        pitchChanging = false;
        maskChanging = false;
    }

    protected MaskItemView createMaskItemView(AssetLocator mask) {
        final MaskItemView maskView = new MaskItemView(getContext(), mask);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedMaskItemView(maskView);
            }
        });
        return maskView;
    }

    protected void populateMasks() {
        maskContainer = findViewById(R.id.masksLayout);
        // Clearing first keeps a repeated call from adding duplicate mask views.
        maskContainer.removeAllViews();

        List<AssetLocator> masks = RenderNativeCore.getInstance(getContext()).getMasks();
        for (AssetLocator mask : masks) {
            maskContainer.addView(createMaskItemView(mask));
        }

        // Select first
        if (masks.size() > 0) {
            // Goes through the normal selection path, so an analytics event and applyMask also run
            // during inflation. With an empty list nothing is selected and selectedMaskView stays
            // null.
            setSelectedMaskItemView((MaskItemView) maskContainer.getChildAt(0));
        }
    }

    /**
     * Also disables or enables all child controls.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pitchSeekBar.setEnabled(enabled);
        headSwitch.setEnabled(enabled);

        // Mask views are enabled one by one, since only the container's direct children are
        // walked.
        for (int i = 0; i < maskContainer.getChildCount(); i++) {
            maskContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * @param pitchLevel New pitch level 0 to 2
     */
    public final void setPitchLevel(double pitchLevel) {
        // Clamps the input to 0 through 2 before conversion. For example, -0.5 becomes 0 and 3.1
        // becomes 2.0. The converted value is truncated to an int progress.
        if (pitchLevel < 0) {
            pitchLevel = 0;
        } else if (pitchLevel > 2.0) {
            pitchLevel = 2.0;
        }

        pitchSeekBar.setProgress((int) PlaybackEngine.gainToVolume(pitchLevel));
    }


    /**
     * @param maskItemView View container for the mask.
     */
    public void setSelectedMaskItemView(MaskItemView maskItemView) {
        FirebaseTracker.getInstance(getContext()).logEventWithParam(AppConstants.animalChooseMaskEvent, "mask_name", maskItemView.getMask().getPath());
        // Null only on the first selection. After that, exactly one mask view is marked selected.
        if (selectedMaskView != null) {
            selectedMaskView.setSelected(false);
        }

        selectedMaskView = maskItemView;
        selectedMaskView.setSelected(true);

        //
        // Update render view's mask.
        //
        AssetLocator mask = selectedMaskView.getMask();
        applyMask(mask);
    }

    public void logPlayEvent() {
        //Analytics
        analyticsParams.clear();
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "PlayButton");
        // Needs a selected mask, which exists only when populateMasks found at least one.
        analyticsParams.putString(FirebaseAnalytics.Param.COUPON, selectedMaskView.getMask().getPath());
        analytics.logEvent(AppConstants.mainActivityEvent, analyticsParams);
       // Taking the absolute value also counts a stored first-open time up to ten minutes in the
       // future.
       long diff = System.currentTimeMillis() - AppPrefs.getInstance(getContext()).getTimeFirstOpen();
       // Within ten minutes of the first open
       if(Math.abs(diff) < 600000L){
           analytics.logEvent(AppConstants.firstPlayButtonEvent, new Bundle());
       }
    }

    /**
     * @param assetLocator Mask to show in the render view.
     */
    protected void applyMask(AssetLocator assetLocator) {
        ((MainActivity) getContext()).renderView.setMask(assetLocator);
    }


}
