/*
 * Click handler for one template cell. It holds everything needed to open the editor for that
 * template, plays a short fade on the tapped button, and hands the stored data to
 * TemplateSelectionActivity.openTemplate.
 */
package com.wellalor.Pereface.activities.templates;

import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.wellalor.Pereface.activities.ui.RoundedImageButton;

import org.json.JSONObject;

class TemplateClickListener implements View.OnClickListener {
    private TemplateSelectionActivity activity;
    private RoundedImageButton button;
    private boolean isUserTemplate;
    private String templateName;
    /**
     * The button's main image view, passed to openTemplate as the template's view.
     */
    private View view;
    /**
     * Face-point JSON for user templates; bundled items supply null.
     */
    private JSONObject templateJson;
    private Uri imageUri;

    TemplateClickListener(TemplateSelectionActivity activity,
                          RoundedImageButton button, boolean isUserTemplate, String templateName,
                            View view, JSONObject templateJson, Uri imageUri)
    {
        this.activity = activity;
        this.button = button;
        this.isUserTemplate = isUserTemplate;
        this.templateName = templateName;
        this.view = view;
        this.templateJson = templateJson;
        this.imageUri = imageUri;
    }

    @Override
    public final void onClick(View order) {
        // Taps are ignored while another transition is running; onResume resets busy.
        if (!activity.busy) {
            //Start the "button tapped" animation
            AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
            anim.setDuration(300);
            // An AlphaAnimation does not change the view's own alpha, so the resting alpha is set
            // to fully opaque first and the 300 ms fade runs from half to full opacity on top of
            // it.
            button.setAlpha(1.0f);

            button.startAnimation(anim);

            // Clearing ready makes onResume check the stored templates version on return, and busy
            // blocks further taps until then.
            activity.ready = false;
            activity.busy = true;
            TemplateSelectionActivity.openTemplate(activity, this.view, this.templateJson, this.imageUri, this.isUserTemplate, this.templateName);
        }
    }
}
